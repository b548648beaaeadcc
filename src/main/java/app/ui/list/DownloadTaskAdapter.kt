package app.ui.list

import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ads.ConfigValue
import app.download.DownloadManager
import com.all.social.video.downloader.R
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import model.MediaInfo

/**
 * The downloads list of the home screen and, with history set, of the history screen, in list
 * (mode 0) or grid (mode 1) layout. A row button shows only while its handler is set. A loaded
 * native ad shows as the first row.
 */
class DownloadTaskAdapter(
    private val manager: DownloadManager,
    var parentView: RecyclerView?,
    var mode: Int,
    private val history: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items = ArrayList<MediaInfo>()
    var nativeAd: Any? = null
    var onItemClick: ((MediaInfo) -> Unit)? = null
    var onItemLongClick: ((MediaInfo) -> Unit)? = null
    var onPlayClick: ((MediaInfo) -> Unit)? = null
    var onShareClick: ((MediaInfo) -> Unit)? = null
    var onDeleteClick: ((MediaInfo) -> Unit)? = null
    var onInfoClick: ((MediaInfo) -> Unit)? = null
    var onMoreClick: ((MediaInfo) -> Unit)? = null
    var downloadListener: ((MediaInfo) -> Unit)? = null
    var onEmptyClick: (() -> Unit)? = null

    /** The shown rows: the items, or one empty row (null) for an empty history. */
    private var rows: List<MediaInfo?> = emptyList()

    /** Takes the items and the mode into the rows and the list's layout manager. */
    fun rebuildItems() {
        // The items are copied, so later changes to items show only after the next rebuild and a
        // notify. An empty list shows no rows outside history.
        rows = if (history && items.isEmpty()) listOf(null) else ArrayList(items)
        parentView?.let { list ->
            val grid = mode == 1
            // The manager is replaced only when it is missing or of the wrong kind, so a rebuild
            // in the same mode keeps the current manager and its state.
            if (list.layoutManager == null || (list.layoutManager is GridLayoutManager) != grid) {
                // The grid has two columns.
                list.layoutManager = if (grid) GridLayoutManager(list.context, 2) else LinearLayoutManager(list.context)
            }
        }
    }

    /** The loaded native ad; while it shows, each item sits one position lower. */
    val ad get() = (nativeAd as? ConfigValue)?.ad as? NativeAd

    /**
     * Maps an adapter position to a row. Position 0 never gets here while the ad shows, because
     * the callers handle the ad row first.
     */
    private fun row(position: Int) = rows[if (ad != null) position - 1 else position]

    /**
     * Three items with an ad make four positions. An empty history with an ad makes two: the ad
     * and the empty row.
     */
    override fun getItemCount() = rows.size + if (ad != null) 1 else 0

    /**
     * View types: 0 list, 1 grid, 2 empty, 3 ad. The mode must stay 0 or 1 so it never equals
     * EMPTY or AD.
     */
    override fun getItemViewType(position: Int) = if (ad != null && position == 0) AD else if (row(position) == null) EMPTY else mode

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            EMPTY -> R.layout.item_download_empty
            AD -> R.layout.admob_native_ad_big_item
            // Every other type, mode 0 included, gets the list layout.
            1 -> R.layout.item_download_task_grid
            else -> R.layout.item_download_task
        }
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder.itemView
        if (holder.itemViewType == AD) {
            // This holds only while nativeAd still has a loaded ad when an AD row binds. Change
            // nativeAd only together with a notify.
            val ad = ad!!
            (row as NativeAdView).apply {
                iconView = findViewById<ImageView>(R.id.ad_icon).apply { setImageDrawable(ad.icon?.drawable) }
                headlineView = findViewById<TextView>(R.id.ad_headline).apply { text = ad.headline }
                bodyView = findViewById<TextView>(R.id.ad_body).apply { text = ad.body }
                callToActionView = findViewById<Button>(R.id.ad_call_to_action).apply { text = ad.callToAction }
                // The ad is set after the asset views are registered, so the view links them to
                // it.
                nativeAd = ad
            }
            return
        }
        val media = row(position)
        if (media == null) {
            // With no onEmptyClick set, the button does nothing.
            row.findViewById<View>(R.id.btnGoHome).setOnClickListener { onEmptyClick?.invoke() }
            return
        }
        val size = Formatter.formatShortFileSize(row.context, media.size)
        row.findViewById<TextView>(R.id.tvName).text = media.fileName
        // A download not finished shows how much of it has arrived.
        row.findViewById<TextView>(R.id.tvInfo).text = if (media.isDownloaded()) size
            else Formatter.formatShortFileSize(row.context, manager.getDownloadedBytes(media)) + " / " + size
        row.setOnClickListener { onItemClick?.invoke(media) }
        // The long click counts as handled only while a handler is set. Without one, the normal
        // long press goes on.
        row.setOnLongClickListener { onItemLongClick?.invoke(media); onItemLongClick != null }
        // A history row can be marked for deleting all marked rows.
        row.findViewById<CheckBox>(R.id.cbSelect).apply {
            isVisible = history
            // The mark lives on the item and not on the view, so a recycled row shows its own
            // item's state.
            isChecked = media.isSelected
            setOnClickListener { media.isSelected = isChecked }
        }
        // Only a finished download has a file to play or share.
        val completed = manager.isCompleted(media)
        bind(row, R.id.btnPlay, media, onPlayClick.takeIf { completed })
        bind(row, R.id.btnShare, media, onShareClick.takeIf { completed })
        // The download button shows only until the file is fully downloaded.
        bind(row, R.id.btnDownload, media, downloadListener.takeUnless { media.isDownloaded() })
        bind(row, R.id.btnInfo, media, onInfoClick)
        bind(row, R.id.btnDelete, media, onDeleteClick)
        bind(row, R.id.btnMore, media, onMoreClick)
    }

    private fun bind(row: View, id: Int, media: MediaInfo, handler: ((MediaInfo) -> Unit)?) {
        row.findViewById<View>(id).apply {
            // A null handler hides the button. The listener is still replaced, so a recycled view
            // never acts on an earlier row's item.
            isVisible = handler != null
            setOnClickListener { handler?.invoke(media) }
        }
    }

    companion object {
        /**
         * EMPTY and AD must differ from the modes 0 and 1, which also serve as view types.
         */
        private const val EMPTY = 2
        private const val AD = 3
    }
}
