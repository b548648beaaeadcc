package app.download

import future.CompletableResult
import model.MediaInfo

/** Kind 8 runs once the media row is inserted: the media joins allMediaLive and its task starts. */
class MediaInsertedRunnable(
    private val future: CompletableResult,
    private val manager: DownloadManager,
    private val mediaInfo: MediaInfo,
    private val resume: Boolean,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            8 -> {
                // A failed insert throws here, so no task starts for a row that does not exist.
                future.get()
                // With no list loaded yet, a new one is started.
                val list = manager.allMediaLive.value ?: ArrayList()
                // Index 0 puts the newest media at the top.
                list.add(0, mediaInfo)
                manager.allMediaLive.postValue(list)
                manager.enqueueTask(mediaInfo, resume)
            }
        }
    }
}
