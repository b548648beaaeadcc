/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package logging

import android.util.Log

object Logger {
    const val TAG = "VideoDownloader"

    @JvmStatic
    fun log(message: String) {
        Log.d(TAG, message)
    }
}
