package app.download

import model.MediaInfo

/** Kind 1 finishes a removal after the row is deleted: drops the media from allMediaLive and deletes its file. */
class MediaInfoAction(private val manager: DownloadManager, private val mediaInfo: MediaInfo, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> {
                val list = manager.allMediaLive.value
                // Posts only when the media was in the list, so observers are not told of a
                // non-change.
                if (list != null && list.remove(mediaInfo)) manager.allMediaLive.postValue(list)
                // The file is deleted even when the media was not in the list.
                DownloadManager.deleteFile(mediaInfo)
            }
        }
    }
}
