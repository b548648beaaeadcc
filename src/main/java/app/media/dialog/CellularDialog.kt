/*
 * A confirmation dialog before a mobile-data download, titled with the media caption.
 */
package app.media.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.all.social.video.downloader.R
import model.MediaInfo

/** Asks before [media] downloads over mobile data; OK runs [onConfirm]. */
class CellularDialog(val media: MediaInfo, private val onConfirm: DialogInterface.OnClickListener) : DialogFragment() {
    /**
     * Rebuilt each time the fragment creates its dialog; Cancel has no listener and only closes,
     * so only OK runs onConfirm.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(media.caption)
            .setMessage(R.string.home_cellular_message)
            .setNegativeButton(R.string.cancel_button_label, null)
            .setPositiveButton(R.string.ok_button_label, onConfirm)
            .create()
}
