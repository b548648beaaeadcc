package runner

import android.os.CancellationSignal
import future.CompletableResult
import java.util.concurrent.Callable

/**
 * Kind 5 runs the callable `first` and completes the future `second` with its result or failure;
 * kind 4 cancels the signal `second` when the future `first` was cancelled.
 */
class FutureRunnable(private val first: Any, private val second: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            4 -> if ((first as CompletableResult).isCancelled) (second as CancellationSignal).cancel()
            5 -> {
                val future = second as CompletableResult
                // A future cancelled before the run skips the callable entirely.
                if (future.isCancelled) return
                // Catching Throwable means errors as well as exceptions reach the future instead
                // of the thread.
                try {
                    future.complete((first as Callable<*>).call())
                } catch (e: Throwable) {
                    future.fail(e)
                }
            }
        }
    }
}
