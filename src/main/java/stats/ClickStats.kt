package stats

import common.Prefs
import core.AppComponents

/** Click counts kept across runs. */
object ClickStats {
    /**
     * Read once when ClickStats is first used; the app context must be set by then, or !! throws.
     */
    var fabDownloadClicks = Prefs.getDefault(AppComponents.getContext()!!).getLong("click_fab_download_count", 0)
}
