package app.media.dialog

import android.content.Context
import common.Prefs

/** Told which of util.ThemeColors was picked; the pick becomes the theme colour (an index). */
interface ColorPickListener {
    fun onColorPicked(context: Context, index: Int) {
        // apply() saves in the background. The index is stored unchecked.
        Prefs.getDefault(context).edit().putInt("pref_theme_color", index).apply()
    }
}
