/*
 * Adapts a coroutine dispatcher to Executor. Each command is dispatched with an empty coroutine
 * context and runs where the dispatcher sends it.
 */
package coroutines

import java.util.concurrent.Executor
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

/** Runs tasks on a coroutine dispatcher. */
class DispatcherAsExecutor(val dispatcher: CoroutineDispatcher) : Executor {
    override fun execute(command: Runnable) = dispatcher.dispatch(EmptyCoroutineContext, command)
}
