/*
 * Binds a settings row made of a title and a switch, storing switch changes in the SettingItem at
 * the adapter position and passing them to its listener.
 */
package app.ui.list

import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import com.all.social.video.downloader.R

class SwitchViewHolder(val adapter: SettingAdapter, itemView: View) :
    SettingBaseViewHolder(itemView), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {
    val title: TextView = itemView.findViewById(R.id.title)
    val toggle: Switch = itemView.findViewById(R.id.checkbox)

    init {
        toggle.setOnCheckedChangeListener(this)
        itemView.setOnClickListener(this)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // A null checked marks an item without toggle state, so the change is neither stored nor
        // reported.
        if (adapter.getItem(bindingAdapterPosition).checked != null) {
            adapter.getItem(bindingAdapterPosition).checked = isChecked
            adapter.getItem(bindingAdapterPosition).listener?.onCheckedChange(
                bindingAdapterPosition, isChecked
            )
        }
    }

    override fun onClick(v: View?) {
        if (adapter.getItem(bindingAdapterPosition).checked != null) {
            // Flipping the switch fires onCheckedChanged, so the listener gets onCheckedChange
            // before onItemClick.
            toggle.isChecked = !toggle.isChecked

            adapter.getItem(
                bindingAdapterPosition
            ).listener?.onItemClick()
        }
    }
}
