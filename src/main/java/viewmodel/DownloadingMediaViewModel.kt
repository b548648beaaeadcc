package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import core.AppComponents

class DownloadingMediaViewModel(application: Application) : AndroidViewModel(application) {
    /** Hands the observer the queue of downloads in progress on every change. */
    fun observeDownloading(owner: LifecycleOwner, observer: Observer<Any?>) {
        // LiveData drops the observer when the owner is destroyed, so callers need not remove it.
        AppComponents.getInstance().downloadManager().queueLive.observe(owner, observer)
    }
}
