/*
 * Runs commands one after another, even on a parallel executor. Commands queue here, and only one
 * wrapped command is handed over at a time. The next one goes over when the current one finishes,
 * even if it throws.
 */
package exec

import java.util.ArrayDeque
import java.util.concurrent.Executor

/** Runs the transactions one after another on the given executor. */
class TransactionExecutor(private val executor: Executor) : Executor {
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null

    @Synchronized
    override fun execute(command: Runnable) {
        tasks.offer(Runnable {
            try {
                command.run()
            } finally {
                scheduleNext()
            }
        })
        // Starts the chain only when nothing is running. Otherwise the running command's finally
        // block picks up this one.
        if (active == null) scheduleNext()
    }

    @Synchronized
    private fun scheduleNext() {
        active = tasks.poll()
        active?.let { executor.execute(it) }
    }
}
