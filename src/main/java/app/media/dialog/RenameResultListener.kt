package app.media.dialog

import androidx.appcompat.app.AlertDialog

/**
 * Gets whether DownloadManager.changeFileNameAsync renamed the file. Kind 1, the one in use:
 * closes the rename form on success, else shows the invalid-name error in it.
 */
internal class RenameResultListener(
    val kind: Int,
    private val dialog: AlertDialog,
    private val renameDialog: RenameDialog
) : (Boolean) -> Unit {
    override fun invoke(renamed: Boolean) {
        // On failure the form stays open to show the error.
        if (renamed) dialog.dismiss() else renameDialog.errorLiveData.postValue("FILE_NAME_INVALID")
    }
}
