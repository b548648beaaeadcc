/*
 * Wires the rename form when its dialog is shown, because the views of a layout set through
 * setView are only found from then on. It hands the error view to RenameDialog for its error
 * observer. It also fills the extension field and the name hint from the current file name, closes
 * the dialog on Cancel, enables OK only while the name is non-empty and installs
 * RenameConfirmListener on OK.
 */
package app.media.dialog

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.addTextChangedListener
import com.all.social.video.downloader.R

internal class RenameDialogShowListener(
    private val renameDialog: RenameDialog,
    private val dialog: AlertDialog
) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        // Views are looked up through the AlertDialog held in the constructor rather than the
        // callback's parameter.
        renameDialog.errorView = this.dialog.window?.findViewById(R.id.tvError)
        val nameInput: EditText? = this.dialog.window?.findViewById(R.id.editName)
        val okButton: View? = this.dialog.window?.findViewById(R.id.tvOK)
        this.dialog.window?.apply {
            val mediaInfo = renameDialog.mediaInfo
            val fileName = mediaInfo.fileName!!
            // For "clip.mp4" this shows ".mp4"; a name with no '.' shows '.' followed by the whole
            // name.
            findViewById<EditText>(R.id.editExtension)?.setText(
                ".${
                    fileName.substring(fileName.lastIndexOf(".") + 1)
                }"
            )
            this.findViewById<View>(R.id.tvCancel)?.setOnClickListener {
                this@RenameDialogShowListener.dialog.dismiss()
            }
            // A name without '.' is the hint as it is.
            nameInput?.hint = fileName.substringBeforeLast(".")
            // OK becomes enabled only after the first edit and turns off again when the text is
            // cleared.
            nameInput?.addTextChangedListener { s ->
                okButton?.isEnabled = !s.isNullOrEmpty()
            }
        }

        okButton?.setOnClickListener(
            RenameConfirmListener(
                nameInput = nameInput,
                renameDialog = renameDialog,
                dialog = this.dialog
            )
        )
    }
}
