/*
 * Observer for HomeFragment's list, with actionType choosing what the value holds. Type 0 takes a
 * list of MediaInfo, sorts it and puts it into the adapter's items. Any other type takes a map of
 * ads and passes its "home" entry to the adapter.
 */
package app.download.ui

import ads.ConfigValue
import androidx.lifecycle.Observer
import app.ui.list.DownloadTaskAdapter
import config.FeatureFlags
import model.MediaInfo
import sort.MediaComparator

class MediaListObserver(val owner: HomeFragment, val actionType: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when(actionType) {
            0 -> {
                val mediaList = value as List<MediaInfo>
                val sortedList = mediaList.sortedWith(MediaComparator(10))
                // Throws unless rvList already has a DownloadTaskAdapter.
                val adapter = owner.binding.rvList.getAdapter() as DownloadTaskAdapter
                val items = adapter.items
                // The adapter's own list is changed in place, then rebuilt and fully redrawn.
                items.clear()
                items.addAll(sortedList)
                adapter.rebuildItems()
                adapter.notifyDataSetChanged()
            }
            else -> {
                val adMap = value as HashMap<String, Any?>
                // A missing "home" key gives null.
                val nativeAd = adMap.get("home") as ConfigValue?
                if (FeatureFlags.getBoolean("enabled_home_native_ads")) {
                    val adapter = owner.binding.rvList.getAdapter() as DownloadTaskAdapter
                    adapter.nativeAd = nativeAd
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
