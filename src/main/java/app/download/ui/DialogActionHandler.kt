/*
 * Turns a no-argument callback into one of two actions on the history fragment, chosen by
 * actionType: 0 sends MainActivity to its home screen and any other value asks the user to confirm
 * deleting all files.
 */
package app.download.ui

import androidx.appcompat.app.AlertDialog
import com.all.social.video.downloader.R
import com.video.downloader.activity.MainActivity

class DialogActionHandler(val owner: DownloadHistoryFragment, val actionType: Int) : () -> Unit {
    /**
     * Both branches call perform, which does the real switch on actionType.
     */
    override fun invoke() {
        when (actionType) {
            0 -> perform()
            else -> perform()
        }
    }

    fun perform() {
        when (actionType) {
            0 -> {
                // requireActivity throws when the fragment is detached, so the null check comes
                // first.
                if (owner.activity != null) {
                    (owner.requireActivity() as MainActivity).openHome()
                }
            }
            else -> {
                val context = owner.requireContext()
                AlertDialog.Builder(context).apply {
                    setMessage(context.getString(R.string.confirm_delete_all_files_message))
                    setNegativeButton(R.string.cancel_button_label, DialogClickListener(1))
                    setPositiveButton(R.string.ok_button_label, DialogClickListener(2))
                    // With cancel disabled, back and outside taps do not dismiss it; only its two
                    // buttons do.
                    setCancelable(false)
                }.create().show()
            }
        }
    }
}
