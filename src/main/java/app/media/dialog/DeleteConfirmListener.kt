package app.media.dialog

import android.content.DialogInterface
import app.download.DownloadManager
import core.AppComponents
import model.MediaInfo

/**
 * The OK of a delete confirmation. Kind 0, the one in use: stops and drops the media's download,
 * drops its row, and deletes its file.
 */
class DeleteConfirmListener(val kind: Int, private val mediaInfo: MediaInfo) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // dialog and which are ignored, so the same delete runs for any button this is set on.
        val manager = AppComponents.getInstance().downloadManager()
        // A running download stops before it is dropped, as the delete-all does.
        manager.taskMap[mediaInfo.key]?.cancel()
        manager.removeDownload(mediaInfo)
        DownloadManager.deleteFile(mediaInfo)
    }
}
