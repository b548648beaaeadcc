/*
 * Shows one square swatch per entry of ThemeColors.colors and dims every swatch except the
 * selected one to 40% opacity. The first selection is the index stored under pref_theme_color in
 * the default preferences, or 0 when nothing is stored. A tap selects that swatch and then reports
 * its index to the listener given through setColorPickListener.
 */
package com.video.downloader.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.media.dialog.ColorPickListener
import common.Prefs
import util.ThemeColors

/** A row of swatches, one per theme colour; the saved one is shown fully opaque. */
class ThemePickerView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var listener: ColorPickListener? = null

    init {
        // Converts 40 dp to pixels. At density 2.0 each swatch is 80 px square, with a 20 px
        // margin after it.
        val size = (40 * resources.displayMetrics.density).toInt()
        ThemeColors.colors.forEachIndexed { index, color ->
            val swatch = View(context)
            swatch.setBackgroundColor(ContextCompat.getColor(context, color))
            swatch.setOnClickListener {
                select(index)
                listener?.onColorPicked(context, index)
            }
            addView(swatch, LayoutParams(size, size).apply { marginEnd = size / 4 })
        }
        select(Prefs.getDefault(context).getInt("pref_theme_color", 0))
    }

    fun setColorPickListener(listener: ColorPickListener) {
        this.listener = listener
    }

    /**
     * An index outside 0 until childCount, such as a stale stored value, leaves every swatch
     * dimmed and unselected.
     */
    private fun select(index: Int) {
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = i == index
            getChildAt(i).alpha = if (i == index) 1f else 0.4f
        }
    }
}
