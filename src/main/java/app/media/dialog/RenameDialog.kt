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
import com.video.downloader.VideoDownloaderApplication
import model.MediaInfo

/**
 * Hosts the rename form. The error LiveData drives the visibility of the error view. On
 * recreation only the item's key survives, and the item is found again in the download manager.
 */
class RenameDialog(private var media: MediaInfo? = null) : DialogFragment() {
    val mediaInfo: MediaInfo get() = media!!
    var onNameChanged: ((String) -> Unit)? = null
    var errorView: TextView? = null
    val errorLiveData = MutableLiveData<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.getString("media_key")?.let {
            media = VideoDownloaderApplication.getInstance().component.downloadManager().findMediaInfo(it)
        }
        // A restored form whose item is gone closes instead of showing.
        if (media == null) {
            showsDialog = false
            dismiss()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("media_key", media?.key)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Observed with the fragment as owner, not a view owner, since the content belongs to an
        // AlertDialog. A null or empty value hides the error.
        errorLiveData.observe(this, Observer { error ->
            if (error.isNullOrEmpty()) {
                errorView?.visibility = View.GONE
            } else {
                errorView?.text = error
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
