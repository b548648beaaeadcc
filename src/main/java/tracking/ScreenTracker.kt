package tracking

import android.os.Bundle
import androidx.core.os.bundleOf
import firebase.FirebaseHolder

/** Screen views and screen events, sent to Firebase Analytics. */
object ScreenTracker {
    /**
     * Sent as the standard screen_view event, with the name under screen_name.
     */
    fun logScreen(screen: String) = logEvent(bundleOf("screen_name" to screen), "screen_view")

    fun logEvent(params: Bundle?, name: String) = FirebaseHolder.instance().analytics.logEvent(name, params)
}
