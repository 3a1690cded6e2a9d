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

class DynamicBlockingQueue<E> implements Iterable<E>, BlockingQueue<E>, Collection<E>, Queue<E> {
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

	boolean add(Object e) {
		return queue.add(e)
	}

	boolean contains(Object o) {
		return queue.contains(o)
	}

	int drainTo(Collection c) {
		return queue.drainTo(c)
	}

	int drainTo(Collection c, int maxElements) {
		return queue.drainTo(c, maxElements)
	}

	/**
	 * This timed offer, like put and add, skips the pool-size check.
	 */
	boolean offer(Object e, long timeout, TimeUnit unit) throws InterruptedException {
		return queue.offer(e, timeout, unit)
	}

	Object poll(long timeout, TimeUnit unit) throws InterruptedException {
		return queue.poll(timeout, unit)
	}

	void put(Object e) throws InterruptedException {
		queue.put(e)
	}

	int remainingCapacity() {
		return queue.remainingCapacity()
	}

	boolean remove(Object o) {
		return queue.remove(o)
	}

	Object take() throws InterruptedException {
		return queue.take()
	}

	Iterator iterator() {
		return queue.iterator()
	}

	boolean addAll(Collection c) {
		return queue.addAll(c)
	}

	void clear() {
		queue.clear()
	}

	boolean containsAll(Collection c) {
		return queue.containsAll(c)
	}

	boolean isEmpty() {
		return queue.isEmpty()
	}

	boolean removeAll(Collection c) {
		return queue.removeAll(c)
	}

	boolean retainAll(Collection c) {
		return queue.retainAll(c)
	}

	int size() {
		return queue.size()
	}

	Object[] toArray() {
		return queue.toArray()
	}

	public <T> Object[] toArray(Object... a) {
		return queue.toArray(a)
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
