/*
 * A one-shot Future whose outcome is set by complete, fail or cancel. A latch releases get once
 * one of them wins. Only the first outcome counts; later calls return false and change nothing.
 * Listeners added before the outcome wait in a list and then run on their executors; listeners
 * added after it run at once.
 */
package future

import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/** A future completed from outside; listeners run once it is done, at once if it already is. */
class CompletableResult : Future<Any?> {
    private val done = CountDownLatch(1)
    private val listeners = ArrayList<Pair<Runnable, Executor>>()
    private var value: Any? = null
    private var error: Throwable? = null
    private var cancelled = false

    fun complete(result: Any?) = finish { value = result }

    fun fail(throwable: Throwable) = finish { error = throwable }

    override fun cancel(mayInterruptIfRunning: Boolean) = finish { cancelled = true }

    private fun finish(set: () -> Unit): Boolean {
        val pending: List<Pair<Runnable, Executor>>
        synchronized(this) {
            // Checking and setting under the lock lets only the first caller win. The latch counts
            // down inside the lock, so isDone is already true for any later caller.
            if (isDone) return false
            set()
            done.countDown()
            pending = ArrayList(listeners)
            listeners.clear()
        }
        // Listeners are handed to their executors after the lock is released, so a slow executor
        // does not hold it.
        pending.forEach { it.second.execute(it.first) }
        return true
    }

    fun addListener(listener: Runnable, executor: Executor) {
        synchronized(this) {
            if (!isDone) {
                listeners.add(listener to executor)
                return
            }
        }
        executor.execute(listener)
    }

    override fun isCancelled() = synchronized(this) { cancelled }

    override fun isDone() = done.count == 0L

    override fun get(): Any? {
        done.await()
        return result()
    }

    override fun get(timeout: Long, unit: TimeUnit): Any? {
        if (!done.await(timeout, unit)) throw TimeoutException()
        return result()
    }

    private fun result(): Any? {
        // Order matters. A cancelled result throws CancellationException before any stored error
        // is checked. A failure is wrapped in ExecutionException. Success returns the value, which
        // may be null.
        if (cancelled) throw CancellationException()
        error?.let { throw ExecutionException(it) }
        return value
    }
}
