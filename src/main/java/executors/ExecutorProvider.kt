package executors

import java.util.concurrent.Executor

/**
 * The command runs inside execute, so its exception reaches the caller.
 */
object ExecutorProvider {
    /** Runs each command on the calling thread. */
    @JvmField
    val direct = Executor { it.run() }
}
