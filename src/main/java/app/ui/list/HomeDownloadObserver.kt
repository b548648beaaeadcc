/*
 * Caches the six views of a found-media row through findViewById when the holder is created, so
 * binding code can set them directly without searching the layout again.
 */
package app.ui.list

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.all.social.video.downloader.R

/** A row of the found-media list; a tap hands its item to the adapter's quality listener. */
class HomeDownloadObserver(adapter: VideoQualityAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val loading: ProgressBar = view.findViewById(R.id.loading)
    val sizeText: TextView = view.findViewById(R.id.sizeText)
    val audioView: TextView = view.findViewById(R.id.audioView)
    val formatText: TextView = view.findViewById(R.id.formatText)
    val qualityText: TextView = view.findViewById(R.id.qualityText)
    val downloadIcon: ImageView = view.findViewById(R.id.downloadIcon)

    init {
        view.setOnClickListener {
            // The position is read at tap time, not when the holder is made, because a recycled
            // holder is later bound to other rows; the same position goes to the listener as its
            // second argument.
            adapter.qualityClickListener?.invoke(adapter.items[bindingAdapterPosition], bindingAdapterPosition)
        }
    }
}
