package observers

import androidx.lifecycle.Observer
import app.download.ui.HomeFragment
import app.ui.list.DownloadTaskAdapter
import com.video.downloader.activity.MainActivity

/**
 * Kind 2 (event, home): a link handed to the running app goes into home's input and is submitted,
 * then the event is cleared. Kind 3 (home, adapter): when the home native ad arrives, the list
 * goes back to its top, where the ad shows.
 */
class HomeEventObserver(val kind: Int, private val first: Any, private val second: Any) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            2 -> {
                // Clearing the event to "" below fires this again; the empty check stops that
                // loop.
                val link = value as String?
                if (link.isNullOrEmpty()) return
                val home = second as HomeFragment
                home.binding.urlInput.setText(link)
                // The text alone is not enough; the live data value is what submits the link.
                home.textLiveData.value = link
                (first as MainActivity.HomeEvent).value = ""
            }
            else -> {
                val adapter = second as DownloadTaskAdapter
                // Scroll only when the map holds a home ad and the list has rows to scroll.
                if ((value as Map<*, *>)["home"] != null && adapter.itemCount > 0) {
                    (first as HomeFragment).binding.rvList.scrollToPosition(0)
                }
            }
        }
    }
}
