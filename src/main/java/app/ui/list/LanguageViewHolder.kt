/*
 * Holds one language row's flag, name and radio button, and gives both the radio button and the
 * whole row an ActionClickListener, so a tap on either selects this row's language in the adapter.
 */
package app.ui.list

import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.all.social.video.downloader.R

class LanguageViewHolder(val adapter: LanguageAdapter, itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    val flagIcon: ImageView
    val languageName: TextView
    val checkBox: RadioButton

    init {
        flagIcon = itemView.findViewById(R.id.icon)
        languageName = itemView.findViewById(R.id.language_name)
        checkBox = itemView.findViewById(R.id.check_box)

        checkBox.setOnClickListener(
            ActionClickListener(
                0,
                adapter,
                this
            )
        )
        // Codes 0 and 1 take the same path in ActionClickListener.
        itemView.setOnClickListener(
            ActionClickListener(
                1,
                adapter,
                this
            )
        )
    }
}
