/*
 * Wraps a BlockingQueue so that a ThreadPoolExecutor grows its pool before it queues work. The
 * single-argument offer refuses the element while the attached executor is below its maximum pool
 * size, and queues it otherwise. Every other method forwards unchanged to the wrapped queue. The
 * executor is set after construction, and the queue must be set before any call.
 */
package com.cyvonix.eaio.concurrent

import groovy.transform.Synchronized

import java.util.concurrent.BlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class DynamicBlockingQueue<E> implements Iterable<E>, BlockingQueue<E>, Collection<E>, java.util.Queue<E> {
	BlockingQueue<E> queue
	/**
	 * When null, the single-argument offer queues every element directly.
	 */
	ThreadPoolExecutor executor

	DynamicBlockingQueue(BlockingQueue<E> queue = null) {
		this.queue = queue
	}

	// Two offers may both be refused for one free thread; the one that cannot start it is queued.
	void setExecutor(ThreadPoolExecutor executor) {
		this.executor = executor
		def rejected = executor?.rejectedExecutionHandler
		executor?.rejectedExecutionHandler = { Runnable r, ThreadPoolExecutor ex ->
			if (ex.isShutdown() || !queue.offer(r)) rejected.rejectedExecution(r, ex)
		} as RejectedExecutionHandler
	}

	// Only queue once the executor cannot start any more threads.
	@Synchronized
	boolean offer(def e) {
		// A false return makes the executor try to start a new thread. For example, with a maximum
		// of 4 and a poolSize of 3, 3 >= 4 is false, so nothing is queued; at a poolSize of 4 the
		// element is queued.
		return  (!executor || executor.poolSize >= executor.maximumPoolSize) ?
		queue.offer(e) : false
	}

	boolean add(Object arg0) {
		return queue.add(arg0)
	}

	boolean contains(Object arg0) {
		return queue.contains(arg0)
	}

	int drainTo(Collection arg0) {
		return queue.drainTo(arg0)
	}

	int drainTo(Collection arg0, int arg1) {
		return queue.drainTo(arg0, arg1)
	}

	/**
	 * This timed offer, like put and add, skips the pool-size check.
	 */
	boolean offer(Object arg0, long arg1, TimeUnit arg2) throws InterruptedException {
		return queue.offer(arg0, arg1, arg2)
	}

	Object poll(long arg0, TimeUnit arg1) throws InterruptedException {
		return queue.poll(arg0, arg1)
	}

	void put(Object arg0) throws InterruptedException {
		queue.put(arg0)
	}

	int remainingCapacity() {
		return queue.remainingCapacity()
	}

	boolean remove(Object arg0) {
		return queue.remove(arg0)
	}

	Object take() throws InterruptedException {
		return queue.take()
	}

	Iterator iterator() {
		return queue.iterator()
	}

	boolean addAll(Collection arg0) {
		return queue.addAll(arg0)
	}

	void clear() {
		queue.clear()
	}

	boolean containsAll(Collection arg0) {
		return queue.containsAll(arg0)
	}

	boolean isEmpty() {
		return queue.isEmpty()
	}

	boolean removeAll(Collection arg0) {
		return queue.removeAll(arg0)
	}

	boolean retainAll(Collection arg0) {
		return queue.retainAll(arg0)
	}

	int size() {
		return queue.size()
	}

	Object[] toArray() {
		return queue.toArray()
	}

	public <T> Object[] toArray(Object... arg0) {
		return queue.toArray(arg0)
	}

	def element() {
		return queue.element()
	}

	def peek() {
		return queue.peek()
	}

	def poll() {
		return queue.poll()
	}

	def remove() {
		return queue.remove()
	}
}
