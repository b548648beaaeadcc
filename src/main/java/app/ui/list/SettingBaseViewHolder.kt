/*
 * Common supertype so SettingAdapter can bind its different row holders.
 */
package app.ui.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class SettingBaseViewHolder(view: View) : RecyclerView.ViewHolder(view)
