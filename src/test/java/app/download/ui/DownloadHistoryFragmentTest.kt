package app.download.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import app.download.DownloadManager
import com.all.social.video.downloader.R
import com.video.downloader.activity.MainActivity
import common.Prefs
import core.AppComponents
import model.MediaInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

fun media(key: String, name: String, from: String? = null, source: String? = null) = MediaInfo(
    key, null, null, "caption $key", source, "http://127.0.0.1/$key", null, "video", "720p", null,
    null, 0, key.hashCode().toLong(), 2048, task.TaskState.COMPLETED.ordinal, name, from, null
)

/** Idles the main looper until the condition holds (work on the download executors ends). */
fun waitFor(condition: () -> Boolean) {
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(50)
    }
    assertTrue(condition())
}

fun showHistory(): Pair<MainActivity, DownloadHistoryFragment> {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val fragment = DownloadHistoryFragment()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    shadowOf(Looper.getMainLooper()).idle()
    fragment.binding.rvList.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
    return activity to fragment
}

@RunWith(RobolectricTestRunner::class)
class DownloadHistoryFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager: DownloadManager get() = AppComponents.getInstance().downloadManager()

    /** Job 1: the saved media in the saved layout mode; empty offers home; the bar buttons. */
    @Test
    fun showsSavedDownloads() {
        Prefs.getDefault(app).edit().putInt("pref_downloaded_list_layout", 1).commit()
        manager.allMediaLive.value = arrayListOf(media("a", "clip.mp4"))
        val (activity, fragment) = showHistory()
        assertEquals(1, fragment.layoutMode)
        assertTrue(fragment.binding.rvList.layoutManager is GridLayoutManager)
        val row = fragment.binding.rvList.getChildAt(0)
        assertEquals("clip.mp4", row.findViewById<TextView>(R.id.tvName).text)

        manager.allMediaLive.value = arrayListOf()
        fragment.binding.rvList.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
        fragment.binding.rvList.getChildAt(0).findViewById<View>(R.id.btnGoHome).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is HomeFragment })

        val (activity2, history2) = showHistory()
        history2.binding.ivHome.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity2.supportFragmentManager.fragments.any { it is HomeFragment })
    }

    /** Job 2: the More popup switches the layout, rebuilds the list and saves the mode. */
    @Test
    fun switchesTheLayout() {
        Prefs.getDefault(app).edit().putInt("pref_downloaded_list_layout", 0).commit()
        manager.allMediaLive.value = arrayListOf(media("a", "clip.mp4"))
        val (_, fragment) = showHistory()
        assertFalse(fragment.binding.rvList.layoutManager is GridLayoutManager)
        fragment.binding.ivMore.performClick()
        val popup = shadowOf(app).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.layoutGrid).performClick()
        assertTrue(fragment.binding.rvList.layoutManager is GridLayoutManager)
        assertEquals(1, Prefs.getDefault(app).getInt("pref_downloaded_list_layout", 0))
        assertEquals(1, showHistory().second.adapter.mode)
    }

    /** Job 3: More -> delete asks first; OK drops the selected items, Cancel nothing. */
    @Test
    fun deletesAllSelected() {
        val picked = media("a", "a.mp4").apply { isSelected = true }
        val kept = media("b", "b.mp4")
        manager.allMediaLive.value = arrayListOf(picked, kept)
        manager.queueLive.value = arrayListOf(picked)
        val (_, fragment) = showHistory()

        DialogActionHandler(fragment, 1).invoke()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(picked), manager.queueLive.value)

        fragment.binding.ivMore.performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.actionDeleteAll).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(manager.queueLive.value!!.isEmpty())
        waitFor { manager.pendingMediaLive.value == listOf(picked) }
    }
}
