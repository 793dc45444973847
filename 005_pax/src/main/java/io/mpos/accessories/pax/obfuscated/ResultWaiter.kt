/*
 * Hands one result from a producer thread to waiting threads. deliverResult puts it into a
 * one-slot queue. The first waiter takes it out and caches it, so later waits return that same
 * result at once.
 */
package io.mpos.accessories.pax.obfuscated

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Record the value to return in a single-slot blocking queue
 * and retrieve it in a blocking operation
 */
internal class ResultWaiter (private val name: String) {
    private val queue: BlockingQueue<Result2> = ArrayBlockingQueue(1)
    private var result: Result2? = null

    fun waitForResult(timeout: Long, unit: TimeUnit): Result2 {
        synchronized(queue) {
            // Locking on the queue makes concurrent waiters take turns: one blocks in poll while
            // the others wait for the lock, then they see the cached result. If poll times out,
            // TimeoutException is thrown and nothing is cached.
            result.let { res ->
                if (res == null) {
                    result = queue.poll(timeout, unit)
                        ?: throw TimeoutException("Result did not arrive within $timeout $unit")
                }
                return result!!
            }
        }
    }

    fun awaitResult(): Result2 {
        // Waits at most one day.
        return waitForResult(1, TimeUnit.DAYS)
    }

    /**
     * add throws IllegalStateException while an earlier result still sits in the slot. Once that
     * result has been taken, a new delivery is accepted but never returned, because waiters use
     * the cached first result.
     */
    fun deliverResult(value: Any?) {
        queue.add(Result2.success(value))
    }

    override fun toString() = "WaitFor{$name}"
}
