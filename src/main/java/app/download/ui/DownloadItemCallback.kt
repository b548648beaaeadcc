package app.download.ui

import androidx.appcompat.app.AlertDialog
import app.download.DownloadManager
import app.media.dialog.DeleteConfirmListener
import com.all.social.video.downloader.R
import com.video.downloader.activity.MainActivity
import model.MediaInfo

/**
 * A home download row's handler. Kind 0 (tap): a finished download plays, another resumes.
 * Kind 1 (long press): opens the page the media came from. Kind 2 (delete): asks, then deletes.
 */
class DownloadItemCallback(
    private val home: HomeFragment,
    private val manager: DownloadManager,
    private val kind: Int
) : (MediaInfo) -> Unit {
    override fun invoke(media: MediaInfo) {
        when (kind) {
            0 -> MediaInfoAction(home, manager, if (manager.isCompleted(media)) 0 else 2).invoke(media)
            1 -> (home.requireActivity() as MainActivity).openBrowser(media.mediaSourceFrom)
            else -> AlertDialog.Builder(home.requireContext())
                .setMessage(R.string.confirm_delete_file_message)
                .setNegativeButton(R.string.cancel_button_label, null)
                .setPositiveButton(R.string.ok_button_label, DeleteConfirmListener(0, media))
                .show()
        }
    }
}
