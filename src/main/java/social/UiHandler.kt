package social

import android.os.Handler
import android.os.Looper

object UiHandler {
    private val handler = Handler(Looper.getMainLooper())

    /** Runs the action on the main thread: now when called there, else posted to it. */
    @JvmStatic
    fun doActionInMain(action: Runnable) {
        // Unlike MainThreadExecutor, a call made on the main thread runs before this returns.
        if (Looper.myLooper() == Looper.getMainLooper()) action.run() else handler.post(action)
    }
}
