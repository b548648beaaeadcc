package results

import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import app.download.DownloadManager
import app.download.ui.HomeFragment
import app.download.ui.MediaInfoAction
import com.all.social.video.downloader.R

/**
 * Kind 28: the storage permission's answer. Granted, the downloads still pending start again, and
 * the item picked before the prompt starts; denied, the user is told that nothing can be saved.
 */
class PermissionCallback(val kind: Int, private val manager: DownloadManager, private val home: HomeFragment) :
    ActivityResultCallback<Boolean> {
    override fun onActivityResult(granted: Boolean) {
        if (granted) {
            // Copied first, as retryDownload may change pendingIds while it is being walked.
            ArrayList(manager.pendingIds).forEach { manager.retryDownload(it) }
            home.pickedMedia?.let { MediaInfoAction(home, manager, 1).invoke(it) }
            // Cleared only on grant, after the start, so a denied prompt keeps the pick for the
            // next try.
            home.pickedMedia = null
        } else {
            Toast.makeText(home.requireContext(), R.string.storage_permission_denied, Toast.LENGTH_SHORT).show()
        }
    }
}
