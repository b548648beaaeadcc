/*
 * Checks DownloadHistoryFragment over a real MainActivity: the saved list and its layout mode, the
 * bar buttons, the empty state, the native ad row, layout switching and deleting marked rows. The
 * top-level helpers do the set-up. media builds a completed MediaInfo. waitFor idles the main
 * looper until a condition holds. showHistory waits for the manager's load, puts the given items
 * into allMediaLive and then adds a new history fragment. It lays the list out by hand at
 * 1080×1920, so rows exist as children when a test reads them.
 */
package app.download.ui

import ads.AppConfig
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.recyclerview.widget.GridLayoutManager
import com.all.social.video.downloader.R
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.NativeAd
import com.video.downloader.activity.MainActivity
import common.Prefs
import core.AppComponents
import model.MediaInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * A completed item with size 2048 and a video URL made from the key; from and uri are optional,
 * and the default empty uri means no file behind it.
 */
fun media(key: String, name: String, from: String? = null, source: String? = null, uri: String = "") = MediaInfo(
    key, null, null, "caption $key", source, "http://127.0.0.1/$key", null, "video", "720p", null,
    null, 0, 1, 2048, task.TaskState.COMPLETED.ordinal, name, from, uri
)

/** Idles the main looper until the condition holds (work on the download executors ends). */
fun waitFor(condition: () -> Boolean) {
    // 100 rounds of idling plus 50 ms sleeps, about 5 s; the last assert turns a timeout into an
    // AssertionError.
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(50)
    }
    assertTrue(condition())
}

/** The history over a started MainActivity, holding [items]; HomeFragment (home issue) is a plain fragment here. */
fun showHistory(vararg items: MediaInfo): Pair<MainActivity, DownloadHistoryFragment> {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Set after setup, so only fragments created later, such as a HomeFragment made when
    // navigating home, become plain fragments.
    activity.supportFragmentManager.fragmentFactory = object : FragmentFactory() {
        override fun instantiate(loader: ClassLoader, name: String): Fragment =
            if (name.endsWith("HomeFragment")) Fragment() else super.instantiate(loader, name)
    }
    val manager = AppComponents.getInstance().downloadManager()
    waitFor { manager.readyTaskSource.task.isComplete }
    // The items replace the list only after the load completes.
    manager.allMediaLive.value = arrayListOf(*items)
    val fragment = DownloadHistoryFragment()
    // Added under the tag "history", which the tests look up to see whether the screen has closed.
    activity.addFragment(fragment, "history", true)
    shadowOf(Looper.getMainLooper()).idle()
    fragment.binding.rvList.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
    return activity to fragment
}

@RunWith(RobolectricTestRunner::class)
class DownloadHistoryFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager get() = AppComponents.getInstance().downloadManager()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Job 1: the saved media in the saved layout mode; empty offers home; the bar buttons. */
    @Test
    fun showsSavedDownloads() {
        // Mode 1 is the grid layout, as the assert below shows.
        Prefs.getDefault(app).edit().putInt("pref_downloaded_list_layout", 1).commit()
        val (activity, fragment) = showHistory(media("a", "clip.mp4"))
        assertTrue(fragment.binding.rvList.layoutManager is GridLayoutManager)
        assertEquals("clip.mp4", fragment.binding.rvList.getChildAt(0).findViewById<TextView>(R.id.tvName).text)
        // The browser button starts an ACTION_MAIN activity.
        fragment.binding.ivBrowser.performClick()
        assertEquals(Intent.ACTION_MAIN, shadowOf(activity).nextStartedActivity.action)
        fragment.binding.ivBack.performClick()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("history"))

        // An empty history shows a single row holding btnGoHome; tapping it navigates to the home
        // destination and removes the history screen.
        val (empty, history) = showHistory()
        history.binding.rvList.getChildAt(0).findViewById<View>(R.id.btnGoHome).performClick()
        idle()
        assertEquals(R.id.homeFragment, empty.navController.currentDestination!!.id)
        assertNull(empty.supportFragmentManager.findFragmentByTag("history"))

        // A stub native ad under "native_download_history" becomes the first row, moving the media
        // to position 1.
        AdLoader.inventory["native_download_history"] = object : NativeAd() {
            override val icon: Image? = null
            override val headline = "History ad"
            override val body = "body"
            override val mediaContent: MediaContent? = null
            override val callToAction = "Install"
        }
        val rows = showHistory(media("a", "clip.mp4")).second.binding.rvList
        assertEquals("History ad", rows.getChildAt(0).findViewById<TextView>(R.id.ad_headline).text)
        assertEquals("clip.mp4", rows.getChildAt(1).findViewById<TextView>(R.id.tvName).text)
        // Removes the stub ad again.
        AppConfig.destroyNativeAd("download_history")
    }

    /** Job 2: the More popup switches the layout, rebuilds the list and saves the mode. */
    @Test
    fun switchesTheLayout() {
        Prefs.getDefault(app).edit().putInt("pref_downloaded_list_layout", 0).commit()
        val (_, fragment) = showHistory(media("a", "clip.mp4"))
        assertFalse(fragment.binding.rvList.layoutManager is GridLayoutManager)
        fragment.binding.ivMore.performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.layoutGrid).performClick()
        assertTrue(fragment.binding.rvList.layoutManager is GridLayoutManager)
        // A freshly shown history reads mode 1, so the switch was saved.
        assertEquals(1, showHistory().second.layoutMode)
    }

    /** Job 3: More -> delete asks first; Cancel keeps all, OK drops the rows marked on the list, with their files. */
    @Test
    fun deletesAllSelected() {
        val file = File(app.filesDir, "a.mp4").apply { writeText("x") }
        val picked = media("a", "a.mp4", uri = Uri.fromFile(file).toString())
        val kept = media("b", "b.mp4")
        val (_, fragment) = showHistory(picked, kept)
        fragment.binding.rvList.getChildAt(0).findViewById<View>(R.id.cbSelect).performClick()
        // Both items go into the queue, so removal from it shows at once.
        manager.queueLive.value = arrayListOf(picked, kept)
        // Opens More, taps Delete all and presses the given dialog button.
        fun confirm(button: Int) {
            fragment.binding.ivMore.performClick()
            shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.actionDeleteAll).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            idle()
        }
        // Cancel leaves both items queued.
        confirm(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(listOf(picked, kept), manager.queueLive.value)
        confirm(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf(kept), manager.queueLive.value)
        // The saved list and the file are removed asynchronously, so this waits for both.
        waitFor { manager.allMediaLive.value == listOf(kept) && !file.exists() }
    }
}
