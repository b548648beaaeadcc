package social

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Opens a Facebook (kind 1) or Twitter (kind 2) post by its link, in the site's app when it is
 * installed, else in whatever shows web pages.
 */
class OpenVideoTask(private val activity: Activity, private val kind: Int, private val link: String) : Runnable {
    override fun run() {
        // Any kind other than 1 opens in the Twitter app.
        val app = when (kind) {
            1 -> "com.facebook.katana"
            else -> "com.twitter.android"
        }
        openInApp(activity, link, app)
    }
}

internal fun openInApp(activity: Activity, link: String, app: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app)
    // When no installed app takes the link, dropping the package lets any browser open it.
    if (intent.resolveActivity(activity.packageManager) == null) intent.setPackage(null)
    // Still throws ActivityNotFoundException when nothing at all can show the link.
    activity.startActivity(intent)
}
