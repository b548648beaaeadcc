/*
 * Each row pairs a view type with a SettingItem. onCreateViewHolder maps that type to a layout and
 * a holder class, and onBindViewHolder fills the holder from the row's item, choosing what to set
 * by the holder's class. Each holder receives the adapter when it is made.
 */
package app.ui.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.all.social.video.downloader.R

/** Rows as (view type, item); the switches are set without telling the listeners. */
class SettingAdapter(private val rows: List<Pair<Int, SettingItem>>) : RecyclerView.Adapter<SettingBaseViewHolder>() {
    fun getItem(position: Int) = rows[position].second

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = rows[position].first

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingBaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // TYPE_SETTING and any other type not listed here get a plain setting row.
        return when (viewType) {
            TYPE_SWITCH -> SwitchViewHolder(this, inflater.inflate(R.layout.setting_switch_item, parent, false))
            TYPE_THEME -> ThemePickerViewHolder(this, inflater.inflate(R.layout.setting_theme_item, parent, false))
            else -> SettingViewHolder(this, inflater.inflate(R.layout.setting_item, parent, false))
        }
    }

    override fun onBindViewHolder(holder: SettingBaseViewHolder, position: Int) {
        val item = getItem(position)
        // A ThemePickerViewHolder matches neither branch, so binding leaves its inflated views as
        // they are.
        if (holder is SettingViewHolder) {
            // The icon is set only when present; a reused holder may keep an old image, but the
            // next line then hides it.
            item.icon?.let { holder.icon.setImageResource(it) }
            holder.icon.isVisible = item.icon != null
            // A row with a description is a switch row; one without shows its title big and opens
            // something when tapped.
            holder.title.text = item.title
            holder.description.text = item.desc
            holder.titleBig.text = item.title
            holder.title.isVisible = item.desc != null
            holder.description.isVisible = item.desc != null
            holder.titleBig.isVisible = item.desc == null
            holder.toggle.isVisible = item.desc != null
            holder.toggle.setOnCheckedChangeListener(null)
            // A null checked shows as off, and the listener is attached again afterwards so later
            // taps by the user reach the holder.
            holder.toggle.isChecked = item.checked == true
            holder.toggle.setOnCheckedChangeListener(holder)
        } else if (holder is SwitchViewHolder) {
            holder.title.text = item.title
            // A switch row whose checked is null shows only its title, with no toggle.
            holder.toggle.isVisible = item.checked != null
            holder.toggle.setOnCheckedChangeListener(null)
            holder.toggle.isChecked = item.checked == true
            holder.toggle.setOnCheckedChangeListener(holder)
        }
    }

    companion object {
        const val TYPE_SETTING = 0
        const val TYPE_SWITCH = 1
        const val TYPE_THEME = 2
    }
}
