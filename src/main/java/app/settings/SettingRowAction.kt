package app.settings

import com.video.downloader.activity.MainActivity
import common.Prefs

/** Kind 0 saves the row's switch under key; kind 1 opens the language screen. */
class SettingRowAction(
    private val activity: MainActivity,
    private val kind: Int,
    private val key: String = ""
) : SettingActionListener {
    override fun onCheckedChange(position: Int, checked: Boolean) {
        // Kind 1 rows ignore switch changes, and kind 0 rows ignore taps. position is not used.
        if (kind == 0) {
            Prefs.getDefault(activity).edit().putBoolean(key, checked).apply()
        }
    }

    override fun onItemClick() {
        if (kind == 1) {
            activity.openLanguageSelection(true, false)
        }
    }
}
