/*
 * Builds the settings rows as pairs of view type and item, reading each switch's current value
 * from the preferences given by Prefs.getDefault at build time.
 */
package app.settings

import app.ui.list.SettingAdapter
import app.ui.list.SettingItem
import com.all.social.video.downloader.R
import com.video.downloader.activity.MainActivity
import common.Prefs

/** The settings list: a row per preference the app reads (defaults as the readers use them). */
object SettingRows {
    fun create(activity: MainActivity, premium: SettingActionListener): List<Pair<Int, SettingItem>> {
        // Read once, so a list built earlier does not see later writes.
        val prefs = Prefs.getDefault(activity)
        // Each switch row shows the stored value, or default when unset, and saves changes under
        // the same key; for example, turning wifi-only off writes false to
        // pref_download_with_wifi_only and the next build shows it off.
        fun switch(type: Int, icon: Int?, title: Int, desc: Int?, key: String, default: Boolean) =
            type to SettingItem(
                true, icon, activity.getString(title), desc?.let { activity.getString(it) },
                prefs.getBoolean(key, default), SettingRowAction(activity, 0, key), false
            )

        // Link rows carry no description and no checked value; the given listener handles the tap.
        fun link(icon: Int, title: Int, listener: SettingActionListener) =
            SettingAdapter.TYPE_SETTING to SettingItem(true, icon, activity.getString(title), null, null, listener, false)

        // List order is display order; the theme row gets no listener from here.
        return listOf(
            switch(SettingAdapter.TYPE_SETTING, android.R.drawable.stat_sys_download, R.string.setting_wifi_only,
                R.string.setting_wifi_only_desc, "pref_download_with_wifi_only", true),
            switch(SettingAdapter.TYPE_SETTING, android.R.drawable.ic_popup_reminder, R.string.setting_noti5_download,
                R.string.setting_noti5_download_desc, "pref_noti5_download", true),
            switch(SettingAdapter.TYPE_SWITCH, null, R.string.setting_noti5_download_completed, null,
                "pref_noti5_download_completed", true),
            switch(SettingAdapter.TYPE_SWITCH, null, R.string.setting_noti5_download_failed, null,
                "pref_noti5_download_failed", true),
            switch(SettingAdapter.TYPE_SETTING, android.R.drawable.ic_menu_gallery, R.string.setting_add_to_gallery,
                R.string.setting_add_to_gallery_desc, "pref_auto_add_to_gallery", false),
            SettingAdapter.TYPE_THEME to SettingItem(true, null, activity.getString(R.string.setting_theme_color), null, null, null, false),
            link(android.R.drawable.ic_menu_sort_alphabetically, R.string.setting_language, SettingRowAction(activity, 1)),
            link(android.R.drawable.btn_star_big_on, R.string.setting_premium, premium)
        )
    }
}
