/*
 * Checks that DynamicBlockingQueue, once given its ThreadPoolExecutor through the executor
 * property, makes the pool start threads up to its maximum before it queues tasks, and that
 * without an executor it acts as the wrapped queue. The pool tests block tasks on a latch so
 * threads stay busy while sizes are checked, then release the latch so the pool can finish.
 */
package com.cyvonix.eaio.concurrent

import org.junit.Test

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class DynamicBlockingQueueTest {
	static ThreadPoolExecutor pool(DynamicBlockingQueue<Runnable> queue, int max) {
		// The assignment is the last expression, so the method returns the new executor after
		// wiring it into the queue; the core size is always 1.
		queue.executor = new ThreadPoolExecutor(1, max, 1, TimeUnit.MINUTES, queue)
	}

	@Test
	void growsThePoolToItsMaximumBeforeQueueing() {
		def queue = new DynamicBlockingQueue<Runnable>(new LinkedBlockingQueue<Runnable>())
		def executor = pool(queue, 3)
		def gate = new CountDownLatch(1)
		def done = new CountDownLatch(5)
		5.times { executor.execute { gate.await(); done.countDown() } }
		// Core 1, maximum 3: the first task gets the core thread, the next two get new threads
		// because the queue refuses them, and tasks four and five are queued.
		assert executor.poolSize == 3
		assert queue.size() == 2
		gate.countDown()
		assert done.await(5, TimeUnit.SECONDS)
		executor.shutdown()
	}

	@Test
	void atTheMaximumAFullQueueRejectsAndShutdownNowHandsBackTheQueued() {
		def queue = new DynamicBlockingQueue<Runnable>(new ArrayBlockingQueue<Runnable>(1))
		def executor = pool(queue, 1)
		def gate = new CountDownLatch(1)
		// shutdownNow interrupts this blocked task, so the interrupt is caught here.
		executor.execute { try { gate.await() } catch (InterruptedException byShutdownNow) { } }
		Runnable queued = { }
		executor.execute(queued)
		try {
			executor.execute { }
			assert false, 'a full queue at the maximum must reject'
		} catch (RejectedExecutionException expected) {
		}
		assert executor.shutdownNow() == [queued]
	}

	@Test
	void withoutAnExecutorItForwardsToTheWrappedQueue() {
		def queue = new DynamicBlockingQueue<String>(new LinkedBlockingQueue<String>())
		assert queue.offer('a') && queue.offer('b') && queue.offer('c')
		assert queue.size() == 3
		assert queue.peek() == 'a'
		assert queue.poll() == 'a'
		assert queue.take() == 'b'
		def drained = []
		assert queue.drainTo(drained) == 1
		assert drained == ['c'] && queue.isEmpty()
	}

	@Test
	void belowTheMaximumOnlyTheSingleArgumentOfferRefuses() {
		def queue = new DynamicBlockingQueue<Runnable>(new LinkedBlockingQueue<Runnable>())
		pool(queue, 2)
		Runnable task = { }
		assert !queue.offer(task)
		assert queue.offer(task, 1, TimeUnit.SECONDS)
		queue.put(task)
		assert queue.add(task)
		assert queue.size() == 3
	}

	@Test
	void aTaskThatLosesTheLastFreeThreadToAnotherIsQueued() {
		def queue = new DynamicBlockingQueue<Runnable>(new LinkedBlockingQueue<Runnable>())
		def starting = new CountDownLatch(1), started = new CountDownLatch(1)
		// The factory stalls each thread creation until started is released, so the second execute
		// runs while the first still holds the only thread slot.
		def factory = { Runnable r -> starting.countDown(); started.await(); new Thread(r) } as ThreadFactory
		queue.executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.MINUTES, queue, factory)
		def done = new CountDownLatch(2)
		Thread.start { queue.executor.execute { done.countDown() } }
		starting.await()
		queue.executor.execute { done.countDown() }
		started.countDown()
		assert done.await(5, TimeUnit.SECONDS)
		queue.executor.shutdown()
	}
}
