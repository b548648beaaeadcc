/*
 * Binds a settings row with an icon, titles and a switch, writing each switch change into the
 * SettingItem at the adapter position and forwarding it to that item's listener.
 */
package app.ui.list

import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.all.social.video.downloader.R

class SettingViewHolder(
    val adapter: SettingAdapter,
    view: View
) : SettingBaseViewHolder(view), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    val icon: ImageView = itemView.findViewById(R.id.icon)
    val title: TextView = itemView.findViewById(R.id.title)
    val description: TextView = itemView.findViewById(R.id.desc)
    val titleBig: TextView = itemView.findViewById(R.id.titleBig)
    val toggle: Switch = itemView.findViewById(R.id.checkbox)

    init {
        toggle.setOnCheckedChangeListener(this)
        itemView.setOnClickListener(this)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Stored first, so the listener sees the item already updated.
        adapter.getItem(bindingAdapterPosition).checked = isChecked

        adapter.getItem(bindingAdapterPosition).listener?.onCheckedChange(
            bindingAdapterPosition, isChecked
        )
    }

    override fun onClick(v: View?) {
        // Flipping the switch fires onCheckedChanged, so a row tap updates checked and calls
        // onCheckedChange before onItemClick runs.
        toggle.isChecked = !toggle.isChecked
        adapter.getItem(bindingAdapterPosition).listener?.onItemClick()
    }
}
