package social

import android.app.Activity

/**
 * Opens an Instagram (kind 1: post type such as "p" or "reel", and code) or TikTok (kind 2: author
 * and video id) video by its web page, in the site's app when it is installed.
 */
class OpenAuthorVideoTask(
    private val activity: Activity,
    private val first: String,
    private val second: String,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            // "reel" and "ABC" give the path /reel/ABC/. Any kind other than 1 opens TikTok.
            1 -> openInApp(activity, "https://www.instagram.com/$first/$second/", "com.instagram.android")
            else -> openInApp(activity, "https://www.tiktok.com/@$first/video/$second", "com.zhiliaoapp.musically")
        }
    }
}
