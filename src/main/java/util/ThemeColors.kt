package util

import com.all.social.video.downloader.R

/** The colours the user can pick as theme, indexed by pref_theme_color. */
object ThemeColors {
    /**
     * The order is the stored index, so reordering changes every saved theme choice.
     */
    @JvmField
    val colors = listOf(R.color.theme_color_blue, R.color.theme_color_red, R.color.theme_color_green, R.color.theme_color_purple)
}
