package app.download

import future.CompletableResult
import model.MediaInfo

/** Kind 10 hands the startup query's rows to the manager and marks it ready. */
class MediaListLoadedRunnable(private val kind: Int, private val future: CompletableResult, private val manager: DownloadManager) : Runnable {
    override fun run() {
        when (kind) {
            10 -> {
                @Suppress("UNCHECKED_CAST")
                manager.allMediaLive.postValue(ArrayList(future.get() as List<MediaInfo>))
                // A failed query throws at get() above, so neither flag is set. initialized is set
                // before the ready task completes, so waiters see it true.
                manager.initialized.set(true)
                manager.readyTaskSource.setResult(manager)
            }
        }
    }
}
