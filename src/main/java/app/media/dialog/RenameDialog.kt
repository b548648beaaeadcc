package app.media.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.all.social.video.downloader.R
import model.MediaInfo

/**
 * Hosts the rename form. The error LiveData drives the visibility of the error view.
 */
class RenameDialog(val mediaInfo: MediaInfo) : DialogFragment() {
    var onNameChanged: ((String) -> Unit)? = null
    var errorView: TextView? = null
    val mediaInfoLiveData = MutableLiveData<String?>(null)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Observed with the fragment as owner, not a view owner, since the content belongs to an
        // AlertDialog. A null or empty value hides the error.
        mediaInfoLiveData.observe(this, Observer { s ->
            if (s.isNullOrEmpty()) {
                errorView?.visibility = View.GONE
            } else {
                errorView?.text = s
                errorView?.visibility = View.VISIBLE
            }
        })
        // The layout is set through setView, so its views are looked up in the show listener, not
        // here.
        val builder = AlertDialog.Builder(requireContext(), theme)
        builder.setView(R.layout.dialog_rename)
        val dialog = builder.create()
        dialog.setOnShowListener(
            RenameDialogShowListener(
                renameDialog = this,
                dialog = dialog
            )
        )
        return dialog
    }
}
