package app.download.ui

import ads.ConfigValue
import androidx.lifecycle.Observer
import app.ui.list.DownloadTaskAdapter
import config.FeatureFlags
import model.MediaInfo
import sort.MediaComparator

/**
 * Type 0 takes the task list; any other type takes a map of ad config values keyed by placement.
 */
class MediaListObserver(val owner: HomeFragment, val actionType: Int) : Observer<Any?> {
    override fun onChanged(p1: Any?) {
        when(actionType) {
            0 -> {
                val protectedList = p1 as List<MediaInfo>
                // The list is sorted before it is copied into the adapter's own items list, so the
                // adapter keeps the same list instance.
                val attrs = protectedList.sortedWith(MediaComparator(10))
                val adapter = owner.binding.rvList.getAdapter() as DownloadTaskAdapter
                val newData = adapter.items
                newData.clear()
                newData.addAll(attrs)
                adapter.rebuildItems()
                adapter.notifyDataSetChanged()
            }
            else -> {
                val protectedList = p1 as HashMap<String, Any?>
                val nativeAd = protectedList.get("home") as ConfigValue?
                if (FeatureFlags.getBoolean("enabled_home_native_ads")) {
                    val adapter = owner.binding.rvList.getAdapter() as DownloadTaskAdapter
                    adapter.nativeAd = nativeAd
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
