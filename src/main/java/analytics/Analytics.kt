package analytics

import android.util.Log

/** App events. There is no analytics service here, so each event goes to the log. */
object Analytics {
    @JvmStatic
    fun logEvent(name: String, key: String?, type: String?, error: String?) {
        // Null fields are logged as the text null.
        Log.i("Analytics", "$name key=$key type=$type error=$error")
    }
}
