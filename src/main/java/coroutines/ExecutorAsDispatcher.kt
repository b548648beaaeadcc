/*
 * Adapts any Executor to a coroutine dispatcher by handing each block straight to it.
 */
package coroutines

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ExecutorCoroutineDispatcher

/** Runs coroutines on an executor. */
class ExecutorAsDispatcher(override val executor: Executor) : ExecutorCoroutineDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) = executor.execute(block)

    /**
     * Shuts down only an ExecutorService. Closing a dispatcher built on a plain Executor does
     * nothing.
     */
    override fun close() {
        (executor as? ExecutorService)?.shutdown()
    }
}
