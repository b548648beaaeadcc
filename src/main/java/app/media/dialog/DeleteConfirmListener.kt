package app.media.dialog

import android.content.DialogInterface
import app.download.DownloadManager
import core.AppComponents
import model.MediaInfo

/**
 * The OK of a delete confirmation. Kind 0, the one in use: drops the media's download and row, and
 * deletes its file.
 */
class DeleteConfirmListener(val kind: Int, private val mediaInfo: MediaInfo) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        AppComponents.getInstance().downloadManager().removeDownload(mediaInfo)
        DownloadManager.deleteFile(mediaInfo)
    }
}
