/*
 * Settings row holding a ThemePickerView, which sends its color picks to this holder as its
 * ColorPickListener.
 */
package app.ui.list

import android.view.View
import app.media.dialog.ColorPickListener
import com.all.social.video.downloader.R
import com.video.downloader.view.ThemePickerView

class ThemePickerViewHolder(
    val adapter: SettingAdapter, itemView: View
) : SettingBaseViewHolder(itemView), ColorPickListener {
    init {
        val themePicker =
            itemView.findViewById<ThemePickerView>(R.id.themes_list)
        themePicker.setColorPickListener(this)
    }
}
