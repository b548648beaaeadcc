/*
 * Drives PlayerActivity under Robolectric: opening a saved file given by the "path" extra, the
 * speed picker and extra controls, keeping player state across recreation and new intents, and the
 * error paths. Each test writes a non-media file with file(), so the player accepts the item but
 * cannot decode it. It builds the activity with open() and reads the player back from the
 * PlayerView with playerOf(). The okdownload provider is set up before every test, ahead of any
 * activity build.
 */
package com.video.downloader.player

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.all.social.video.downloader.R
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.liulishuo.okdownload.OkDownloadProvider
import com.video.downloader.player.view.PlaySpeedControlView
import model.MediaInfo
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    // Library manifests are not merged here, so the provider that hands okdownload its context is started by hand.
    @Before
    fun startProvider() {
        Robolectric.setupContentProvider(OkDownloadProvider::class.java)
    }

    /** A saved file that is not media: the player takes it but cannot read it. */
    private fun file(name: String) = File(app.filesDir, name).apply { writeText("not a video") }.path

    /**
     * A null path puts a null "path" extra, which errors() uses to check that the activity
     * finishes without a file.
     */
    private fun open(path: String?) = Robolectric.buildActivity(
        PlayerActivity::class.java, Intent(app, PlayerActivity::class.java).putExtra("path", path))

    /**
     * Fails with a cast exception if the view holds no player or another kind, so every use also
     * checks that the activity set a SimpleExoPlayer.
     */
    private fun playerOf(activity: PlayerActivity) =
        activity.findViewById<PlayerView>(R.id.playerView).player as SimpleExoPlayer

    @Test
    fun playsAFile() {
        val path = file("clip.mp4")
        // Callers start it from an activity, as from an application context Android would need NEW_TASK.
        val caller = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // Of these arguments, only the final path is checked afterwards, as the URI of the
        // player's item.
        PlayerActivity.start(caller, MediaInfo("k", null, null, null, null, null, null, null, null, null, null,
            0, 0, 0, 0, "clip.mp4", null, path))
        // start() only fires an intent, which is taken from the caller's shadow. The activity is
        // then built from that very intent, so the path travels through the extras.
        val intent = shadowOf(caller).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        val activity = controller.get()
        val player = playerOf(activity)
        assertEquals(Uri.parse(path), player.currentMediaItem!!.localConfiguration!!.uri)
        // Both seek steps are expected at 10000 ms, and the track selector at default parameters.
        assertEquals(10000L, player.seekBackIncrement)
        assertEquals(10000L, player.seekForwardIncrement)
        assertEquals(DefaultTrackSelector.Parameters.Builder(app).build(), player.trackSelector!!.parameters)
        assertTrue(player.playWhenReady)
        // The file is not video, so the player is either still buffering or has already failed,
        // depending on how far it got.
        assertTrue(player.playbackState == Player.STATE_BUFFERING || player.playerError != null)
        // A pause and resume must not rebuild the player.
        controller.pause().resume()
        assertSame(player, playerOf(activity))

        val playerView = activity.findViewById<PlayerView>(R.id.playerView)
        val extControls = activity.findViewById<View>(R.id.playExtControlView)
        // The extra control row follows the PlayerView controller, hiding and showing with it.
        playerView.hideController()
        assertEquals(View.GONE, extControls.visibility)
        playerView.showController()
        assertEquals(View.VISIBLE, extControls.visibility)
    }

    @Test
    fun changesTheSpeed() {
        val activity = open(file("clip.mp4")).setup().get()
        val speedControl = activity.findViewById<PlaySpeedControlView>(R.id.playSpeedControlView)
        // The picker starts hidden, and tapping the speed label opens it.
        assertEquals(View.GONE, speedControl.visibility)
        activity.findViewById<TextView>(R.id.tvSpeed).performClick()
        assertEquals(View.VISIBLE, speedControl.visibility)
        (speedControl.getChildAt(4) as TextView).performClick()
        // Child 4 of the picker is taken to be 1.5x: the tap sets that speed and closes the
        // picker.
        assertEquals(1.5f, playerOf(activity).playbackParameters.speed)
        assertEquals(View.GONE, speedControl.visibility)

        // A tap beside the choices only dismisses.
        activity.findViewById<TextView>(R.id.tvSpeed).performClick()
        // Clicking the picker itself, not one of its children, counts as the tap beside the
        // choices.
        speedControl.performClick()
        assertEquals(View.GONE, speedControl.visibility)
        assertEquals(1.5f, playerOf(activity).playbackParameters.speed)
    }

    @Test
    fun keepsThePlace() {
        val controller = open(file("clip.mp4")).setup()
        val first = playerOf(controller.get())
        val selector = first.trackSelector as DefaultTrackSelector
        // The audio language, paused state and position are changed here so that each can be
        // checked after recreation.
        selector.setParameters(selector.buildUponParameters().setPreferredAudioLanguage("de"))
        first.playWhenReady = false
        first.seekTo(5000)

        // recreate() destroys the activity and builds a new one from saved state. The player is
        // new, but the language, the paused state, item index 0 and the 5000 ms position are
        // expected back.
        controller.recreate()
        val restored = playerOf(controller.get())
        assertNotSame(first, restored)
        assertEquals(listOf("de"), restored.trackSelector!!.parameters.preferredAudioLanguages)
        assertFalse(restored.playWhenReady)
        assertEquals(0, restored.currentMediaItemIndex)
        assertEquals(5000L, restored.currentPosition)

        val other = file("other.mp4")
        // A new intent with another path, delivered while paused, must replace the player: the new
        // item starts at 0 and plays, with none of the saved place carried over.
        controller.pause().newIntent(Intent(app, PlayerActivity::class.java).putExtra("path", other)).resume()
        val next = playerOf(controller.get())
        assertNotSame(restored, next)
        assertEquals(Uri.parse(other), next.currentMediaItem!!.localConfiguration!!.uri)
        assertEquals(0L, next.currentPosition)
        assertTrue(next.playWhenReady)
        // The extra controls work on the new item.
        (controller.get().findViewById<PlaySpeedControlView>(R.id.playSpeedControlView).getChildAt(0) as TextView).performClick()
        // Child 0 of the picker is taken to be 0.5x.
        assertEquals(0.5f, next.playbackParameters.speed)
        // The first child of the extra control row is expected to close the activity.
        controller.get().findViewById<ViewGroup>(R.id.playExtControlView).getChildAt(0).performClick()
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun errors() {
        assertTrue(open(null).setup().get().isFinishing)

        // Every view of this activity fails to inflate.
        val broken = open(file("clip.mp4"))
        // The factory is set before create() so that setContentView fails there. The activity must
        // catch that, show the cannot-open toast and finish.
        LayoutInflater.from(broken.get()).factory = LayoutInflater.Factory { name, _, _ -> throw InflateException(name) }
        assertTrue(broken.create().get().isFinishing)
        assertEquals(app.getString(R.string.error_cannot_open_video_player), ShadowToast.getTextOfLatestToast())

        val activity = open(file("clip.mp4")).setup().get()
        val player = playerOf(activity)
        // Polls for up to 10 s of wall time, advancing the main looper 50 ms per round and
        // sleeping briefly. The player works on its own thread, and its error reaches the main
        // looper only as it is idled.
        val end = System.currentTimeMillis() + 10000
        while (player.playerError == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        val message = activity.findViewById<TextView>(com.google.android.exoplayer2.ui.R.id.exo_error_message)
        // The !! fails the test if no error came within the wait. Otherwise the view must show
        // error_playback formatted with the error's code name.
        assertEquals(app.getString(R.string.error_playback, player.playerError!!.errorCodeName), message.text.toString())

        // Empty arrays, as for an interrupted request, must not finish the activity. A denied
        // storage permission shows a toast and finishes it.
        activity.onRequestPermissionsResult(1, arrayOf(), intArrayOf())
        assertFalse(activity.isFinishing)
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.storage_permission_denied), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
