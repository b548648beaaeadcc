package util

import android.webkit.MimeTypeMap

/**
 * Null becomes "", for which MimeTypeMap returns an empty extension.
 */
object FileUtils {
    /** The extension of the url's file name, "" when it has none. */
    @JvmStatic
    fun getExtension(url: String?): String = MimeTypeMap.getFileExtensionFromUrl(url ?: "")
}
