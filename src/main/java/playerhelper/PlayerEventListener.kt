/*
 * Turns the activity window's keep-screen-on flag on and off with playback.
 */
package playerhelper

import android.app.Activity
import android.view.WindowManager
import com.google.android.exoplayer2.Player

/** Keeps the activity's screen on while the video plays. */
class PlayerEventListener(private val activity: Activity) : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            // Clearing on every stop, pauses and buffering included, lets the screen sleep again.
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
