/*
 * Wraps the FrameLayout row that LanguageAdapter uses for ad container items, exposing it as
 * container.
 */
package app.ui.list

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

class AdContainerViewHolder(adapter: LanguageAdapter, itemView: FrameLayout) :
    RecyclerView.ViewHolder(itemView) {
    val container: View = itemView
}
