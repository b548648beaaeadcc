/*
 * Lists the available formats of a media item, with size, quality or an audio marker, container
 * format and a download or play icon for each entry. Rows are HomeDownloadObserver holders
 * inflated from video_quality_item, and onBindViewHolder rebuilds every part of a row from the
 * MediaInfo at its position.
 */
package app.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.download.DownloadManager
import model.MediaInfo
import com.all.social.video.downloader.R

class VideoQualityAdapter(downloadManager: DownloadManager, val items: List<MediaInfo>) :
    RecyclerView.Adapter<HomeDownloadObserver>() {
    var qualityClickListener: ((item: MediaInfo, itemPosition: Int) -> Unit)? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: HomeDownloadObserver, position: Int) {
        val item = items[position]

        // A size of zero or less means the size is not known yet, so a loading indicator replaces
        // the size text.
        if (item.size > 0) {
            holder.loading.visibility = View.GONE
            holder.sizeText.visibility = View.VISIBLE
            // Sizes are divided by 1,000,000: 2,500,000 gives 2.5 and uses the MB string, while
            // 450,000 gives 0.45, so the KB string shows 450.
            val mb = item.size.toFloat() / 1000000.0f
            if (mb >= 1) {
                holder.sizeText.text = holder.itemView.resources
                    .getString(R.string.file_size_mb)
                    .format(
                        mb
                    )
            } else {
                holder.sizeText.text = holder.itemView.resources
                    .getString(R.string.file_size_kb)
                    .format(
                        (item.size / 1000).toInt()
                    )
            }
        } else {
            holder.loading.visibility = View.VISIBLE
            holder.sizeText.visibility = View.GONE
        }

        // A MIME type starting with audio, in any case, hides the quality and format labels and
        // shows the audio marker instead.
        val isAudio = item.mimeType.startsWith("audio", true)
        holder.audioView.visibility = if (isAudio) View.VISIBLE else View.GONE
        holder.formatText.visibility = if (isAudio) View.GONE else View.VISIBLE
        holder.qualityText.visibility = if (isAudio) View.GONE else View.VISIBLE
        if (!isAudio) {
            if (item.qualityLabel.isNullOrEmpty()) {
                holder.qualityText.text = "N/A"
                holder.qualityText.setTextColor(
                    ContextCompat.getColor(
                        holder.itemView.context, R.color.naQualityColor
                    )
                )
            } else {
                holder.qualityText.text = item.qualityLabel
                // Labels containing hd in any case, such as 1080p HD, get the HD color, and all
                // others get the SD color.
                holder.qualityText.setTextColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        if (item.qualityLabel!!.contains("hd", true)) R.color.hdQualityColor else R.color.sdQualityColor
                    )
                )
            }
            holder.formatText.text = item.format.ifEmpty { "n/a" }
        }

        val iconTint = ContextCompat.getColor(
            holder.itemView.context, R.color.iconDownloadQuality
        )
        holder.downloadIcon.setColorFilter(iconTint)

        // Downloaded entries show a play icon instead of the download icon.
        if (item.isDownloaded()) {
            holder.downloadIcon.setImageResource(R.drawable.ic_play_arrow)
        } else {
            holder.downloadIcon.setImageResource(R.drawable.ic_download)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeDownloadObserver {
        return HomeDownloadObserver(
            this,
            LayoutInflater.from(parent.context).inflate(R.layout.video_quality_item, parent, false)
        )
    }
}
