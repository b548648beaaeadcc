/*
 * Handles the rename form's OK button. A name that matches the pattern gets the old file's
 * extension appended and is handed to the manager's async rename, which reports to
 * RenameResultListener with type 1 and the form's dialog. A name that does not match posts
 * "FILE_NAME_INVALID" to the form's error LiveData, which shows it in the error view.
 */
package app.media.dialog

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.video.downloader.VideoDownloaderApplication
import java.util.regex.Pattern

internal class RenameConfirmListener(
    private val nameInput: EditText?,
    private val renameDialog: RenameDialog,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val name = nameInput?.text?.toString()
        // A missing input view leaves the click with no effect.
        if (name != null) {
            if (Pattern.compile("^[\\w\\s-_]+\$").matcher(name).find()) {
                val downloadManager = VideoDownloaderApplication.getInstance().component.downloadManager()
                val mediaInfo = renameDialog.mediaInfo
                val fileName = mediaInfo.fileName!!
                // The extension is everything after the last '.': "clip.mp4" with name "new"
                // becomes "new.mp4", and a file name with no '.' yields the whole name, so "clip"
                // becomes "new.clip".
                val newName = "$name.${fileName.substring(fileName.lastIndexOf(".") + 1)}"
                downloadManager.changeFileNameAsync(
                    mediaInfo,
                    newName, RenameResultListener(1, dialog, renameDialog)
                )

            } else {
                renameDialog.errorLiveData.postValue("FILE_NAME_INVALID")
            }
        }
    }
}
