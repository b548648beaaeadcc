/*
 * Routes a one-argument callback by actionType. Types 0 to 3 expect a MediaInfo and pass it to
 * handle. Any other type reads the argument as a Number and hands it to setLayoutMode on the
 * history fragment.
 */
package app.download.ui

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.media.dialog.DeleteConfirmListener
import app.media.dialog.MediaInfoDetailDialog
import com.all.social.video.downloader.R
import model.MediaInfo

class MediaActionHandler(val owner: DownloadHistoryFragment, val actionType: Int) : Function1<Any?, Unit> {

    /**
     * 0 replaces any open detail dialog with a new one. 1 asks for delete confirmation, and the OK
     * button passes the item to DeleteConfirmListener. Other values, including 3, open the
     * file-operation dialog.
     */
    fun handle(mediaInfo: MediaInfo) {
        when (actionType) {
            0 -> {
                owner.parentFragmentManager.findFragmentByTag("DialogMediaInfoDetail")?.let { fragment ->
                    if (fragment is DialogFragment) {
                        fragment.dismiss()
                    }
                }
                MediaInfoDetailDialog(mediaInfo).show(owner.parentFragmentManager, "DialogMediaInfoDetail")
            }
            1 -> {
                val context = owner.requireContext()
                AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.confirm_delete_file_message))
                    .setNegativeButton(R.string.cancel_button_label, DialogClickListener(4))
                    .setPositiveButton(R.string.ok_button_label, DeleteConfirmListener(0, mediaInfo))
                    .setCancelable(false)
                    .create()
                    .show()
            }
            2 -> DownloadHistoryFragment.showMediaInfoDialog(owner, mediaInfo)
            else -> DownloadHistoryFragment.showMediaInfoDialog(owner, mediaInfo)
        }
    }

    override fun invoke(value: Any?) {
        when (actionType) {
            // A value that is not a MediaInfo throws ClassCastException for types 0 to 3.
            0 -> handle(value as MediaInfo)
            1 -> handle(value as MediaInfo)
            2 -> handle(value as MediaInfo)
            3 -> handle(value as MediaInfo)
            else -> owner.setLayoutMode((value as Number).toInt())
        }
    }
}
