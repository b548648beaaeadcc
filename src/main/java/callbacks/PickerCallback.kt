package callbacks

import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import app.download.ui.HomeFragment
import com.video.downloader.player.PlayerActivity

/** Kind 11: a video picked on the device plays in the player. */
class PickerCallback(private val home: HomeFragment, val kind: Int) : ActivityResultCallback<Uri?> {
    override fun onActivityResult(uri: Uri?) {
        // A cancelled picker gives null, and nothing opens.
        if (uri == null) return
        // The player gets the content URI as a string under "path".
        home.startActivity(Intent(home.requireContext(), PlayerActivity::class.java).putExtra("path", uri.toString()))
    }
}
