package playerhelper

import android.app.Activity
import android.view.View
import com.all.social.video.downloader.R
import com.video.downloader.player.view.PlaySpeedControlView

/** Hides the activity's speed control when it is dismissed. */
class SpeedControlDismissListener(private val activity: Activity) : PlaySpeedControlView.OnDismissListener {
    override fun onDismiss() {
        // Looked up on each dismiss; the activity's layout must contain playSpeedControlView, or
        // this throws.
        activity.findViewById<View>(R.id.playSpeedControlView).visibility = View.GONE
    }
}
