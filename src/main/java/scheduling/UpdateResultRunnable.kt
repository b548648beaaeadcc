package scheduling

import app.download.DownloadManager
import future.CompletableResult
import model.MediaInfo

/** Runs after an update transaction: observers of allMediaLive see the change, then the callback runs. */
class UpdateResultRunnable(
    private val future: CompletableResult,
    private val list: List<MediaInfo>,
    private val manager: DownloadManager,
    private val callback: Function1<Any, Unit>?
) : Runnable {
    override fun run() {
        // A failed update throws here, so the callback runs only for rows really written.
        future.get()
        // Reposting the same value makes observers fire again, though the list object is
        // unchanged.
        manager.allMediaLive.postValue(manager.allMediaLive.value)
        callback?.invoke(list)
    }
}
