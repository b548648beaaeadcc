package playerhelper

import android.app.Activity
import android.util.Pair
import com.all.social.video.downloader.R
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.util.ErrorMessageProvider

/** The text the player view shows for a playback error, naming the error's code. */
class PlayerErrorMessageProvider(private val activity: Activity) : ErrorMessageProvider<PlaybackException> {
    /**
     * The view shows the string; the int beside it is always 0 here.
     */
    override fun getErrorMessage(e: PlaybackException): Pair<Int, String> =
        Pair.create(0, activity.getString(R.string.error_playback, e.errorCodeName))
}
