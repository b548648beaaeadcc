package common

import android.annotation.SuppressLint
import androidx.lifecycle.Observer
import app.download.ui.DownloadHistoryFragment
import com.video.downloader.activity.MainActivity

/**
 * Kind 1, the one in use: a value another screen shares is taken once by the history screen,
 * which redraws its list.
 */
class StateObserver(
    val kind: Int,
    private val state: MainActivity.SharedState,
    private val owner: DownloadHistoryFragment
) : Observer<Any?> {
    @SuppressLint("NotifyDataSetChanged")
    override fun onChanged(value: Any?) {
        // Null is what this observer writes itself, so that change is skipped.
        if (value == null) return
        // Clearing the value first makes each shared value cause one redraw only.
        state.value = null
        owner.adapter.notifyDataSetChanged()
    }
}
