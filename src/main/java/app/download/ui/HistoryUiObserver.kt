package app.download.ui

import android.annotation.SuppressLint
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import model.MediaInfo

/**
 * Kind 0 takes the saved media into the history list, kind 1 whether a banner ad is
 * loaded (shows or hides its container), kind 2 the map of native ads by placement.
 */
class HistoryUiObserver(private val owner: DownloadHistoryFragment, private val kind: Int) : Observer<Any?> {
    @SuppressLint("NotifyDataSetChanged")
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val adapter = owner.adapter
                // Refilled in place, so the adapter keeps its list instance. rebuildItems runs
                // after the refill and before any redraw.
                adapter.items.clear()
                adapter.items.addAll(value as List<MediaInfo>)
                adapter.rebuildItems()
                // The adapter is attached on the first delivery, once it has items. Later
                // deliveries redraw every row.
                if (owner.binding.rvList.adapter == null) owner.binding.rvList.adapter = adapter
                else adapter.notifyDataSetChanged()
            }
            1 -> owner.containerView.isVisible = value == true
            else -> {
                // Null when no history ad is loaded, which clears the ad from the list.
                owner.adapter.nativeAd = (value as Map<String, Any?>)["download_history"]
                owner.adapter.notifyDataSetChanged()
            }
        }
    }
}
