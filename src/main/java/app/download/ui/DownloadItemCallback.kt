package app.download.ui

import androidx.appcompat.app.AlertDialog
import app.download.DownloadManager
import app.media.dialog.DeleteConfirmListener
import com.all.social.video.downloader.R
import com.video.downloader.activity.MainActivity
import model.MediaInfo
import parsing.MediaSourceChecker
import social.OpenAuthorVideoTask

/**
 * A home download row's handler. Kind 0 (tap): a finished download plays, another resumes.
 * Kind 1 (long press): opens the page the media came from (a TikTok or Instagram item by its
 * "<first>@<second>" form). Kind 2 (delete): asks, then deletes.
 */
class DownloadItemCallback(
    private val home: HomeFragment,
    private val manager: DownloadManager,
    private val kind: Int
) : (MediaInfo) -> Unit {
    override fun invoke(media: MediaInfo) {
        when (kind) {
            // MediaInfoAction kind 0 runs for a finished download, kind 2 for any other.
            0 -> MediaInfoAction(home, manager, if (manager.isCompleted(media)) 0 else 2).invoke(media)
            1 -> {
                // Appending "" guarantees a second element, so from[1] never fails. "a@b" gives
                // [a, b, ""], "a@b@c" gives [a, "b@c", ""], "a" gives [a, ""], and an empty source
                // gives ["", ""].
                val from = media.mediaSourceFrom.orEmpty().split('@', limit = 2) + ""
                when {
                    // The TikTok check comes first. The last argument is 2 for a TikTok source and
                    // 1 for Instagram.
                    MediaSourceChecker.isTikTokSource(media.source) -> OpenAuthorVideoTask(home.requireActivity(), from[0], from[1], 2).run()
                    MediaSourceChecker.isIns(media.source) -> OpenAuthorVideoTask(home.requireActivity(), from[0], from[1], 1).run()
                    else -> (home.requireActivity() as MainActivity).openBrowser(media.mediaSourceFrom)
                }
            }
            else -> AlertDialog.Builder(home.requireContext())
                .setMessage(R.string.confirm_delete_file_message)
                .setNegativeButton(R.string.cancel_button_label, null)
                .setPositiveButton(R.string.ok_button_label, DeleteConfirmListener(0, media))
                .show()
        }
    }
}
