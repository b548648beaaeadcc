/*
 * Reacts to each URL posted for checking by parsing it and posting the outcome to the home
 * fragment's live data. Status 0 with items posts the items, reusing stored records where they
 * exist, and logs success. Status 0 with no items either logs a classified error or asks for
 * login, depending on the link type and the login state. Status 2 asks for login. Every non-empty
 * URL ends by posting false to errorLiveData.
 */
package app.download.ui

import androidx.lifecycle.Observer
import config.FeatureFlags
import core.AppComponents
import java.util.regex.Pattern
import logging.Logger
import account.Accounts as LoginChecker
import parsing.MediaSourceChecker
import analytics.Analytics
import model.MediaInfo

class UrlResultObserver(private val fragmentHome: HomeFragment) : Observer<String?> {

    override fun onChanged(url: String?) {
        // Empty values are skipped, which keeps the reset of urlLiveData below from starting
        // another parse.
        if (!url.isNullOrEmpty()) {
            val parseResult = MediaSourceChecker.parse(url)
            // The source is cleared after one parse, so the same URL is not handled again.
            MediaSourceChecker.urlLiveData.postValue("")
            // Statuses other than 0 and 2 post nothing except the errorLiveData update below.
            when (parseResult.status) {
                0 -> {
                    val mediaInfoList: List<MediaInfo> = parseResult.items
                    if (mediaInfoList.isNotEmpty()) {
                        val downloadManager = AppComponents.getInstance().downloadManager()
                        // Reuse a stored record when one exists, otherwise mark the item as not downloaded
                        val newItems = mediaInfoList.map {
                            val itemUrl = it.url
                            val external = it.externalUrl
                            val info = "checkURL $itemUrl , ${it.caption} , $external , ${it.format} , ${it.key}"
                            Logger.log(info)
                            val existing = downloadManager.findMediaInfo(it.key)
                            if (existing != null) {
                                // A stored record wins over the parsed item, so a known download
                                // keeps its saved state. A copy is posted rather than the stored
                                // object itself.
                                existing.copy()
                            } else {
                                // New items are tagged with state -1 by mutating the parsed object
                                // in place.
                                it.apply { state = -1 }
                            }
                        }
                        fragmentHome.statusLiveData.postValue(newItems)
                        // first() cannot throw here because the list is non-empty in this branch.
                        val extractor = mediaInfoList.first().type
                        Analytics.logEvent("succeed_get_data", null, extractor, null)

                    } else {
                        // The link parsed to nothing. Only supported types report anything, and
                        // unsupported or undetected types post nothing at all.
                        val type = MediaSourceChecker.detectType(url)
                        if (type != null && MediaSourceChecker.isSupported(type)) {
                            if (LoginChecker.isLoggedIn()) {
                                // Posting an empty list tells the home screen that the logged-in
                                // fetch returned no media.
                                fragmentHome.statusLiveData.postValue(emptyList<MediaInfo>())
                                // Classify the kind of Facebook link for the error report
                                val category = when {
                                    Pattern.compile("https?://(www\\.)?facebook.com/watch/.*").matcher(url).matches() ||
                                        Pattern.compile("https?://(fb\\.)?watch/.*").matcher(url).matches() -> "watch"
                                    Pattern.compile("https?://(fb\\.)?gg/.*").matcher(url).matches() -> "games"
                                    Pattern.compile("https?://(www\\.)?facebook.com/.*/videos/.*").matcher(url).matches() -> "video"
                                    Pattern.compile("https?://(www\\.)?facebook.com/groups/.*").matcher(url).matches() -> "groups"
                                    Pattern.compile("https?://(www\\.)?facebook.com/.*/posts/.*").matcher(url).matches() -> "posts"
                                    Pattern.compile("https?://(www\\.)?facebook.com/stories/.*").matcher(url).matches() -> "story"
                                    else -> "other"
                                }
                                var host: String? = null
                                // With the flag off, host stays null and the report reads
                                // "host=null". With it on, an empty host falls back to pageHost.
                                if (FeatureFlags.getBoolean("log_error_host")) {
                                    host = parseResult.host
                                    if (host.isNullOrEmpty()) {
                                        host = parseResult.pageHost
                                    }
                                }
                                Analytics.logEvent("error_get_data", category, type, "${parseResult.error} host=$host")
                            } else {
                                // When a supported link yields no items and the user is not logged
                                // in, the home screen is asked to prompt for login.
                                fragmentHome.authStateLiveData.postValue("show_require_login")
                            }
                        }
                    }
                }

                2 -> fragmentHome.authStateLiveData.postValue("show_require_login")
            }
            // This is posted for every non-empty URL, whatever its status, after the
            // status-specific posts above.
            fragmentHome.errorLiveData.postValue(false)
        }
    }

}
