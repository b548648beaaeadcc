package callbacks

import android.content.DialogInterface
import app.download.DownloadManager
import model.MediaInfo

/** A cellular-data confirmation's OK. Kind 5: resumes the download with Wi-Fi only off. */
class CellularDialogAction(val kind: Int, private val manager: DownloadManager, private val media: MediaInfo) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The same media resumes or restarts with true, whatever button index which holds.
        manager.resumeOrRestart(media, true)
    }
}
