package analytics

import android.util.Log

object Analytics {
    fun logEvent(name: String, key: String?, type: String?, error: String?) {
        Log.i("Analytics", "$name key=$key type=$type error=$error")
    }
}
