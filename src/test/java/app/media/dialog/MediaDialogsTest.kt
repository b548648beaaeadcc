package app.media.dialog

import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.download.ui.HistoryItemListener
import app.download.ui.ProgressDialogFragment
import app.download.ui.media
import app.download.ui.showHistory
import app.download.ui.waitFor
import com.all.social.video.downloader.R
import com.video.downloader.activity.MainActivity
import com.video.downloader.player.PlayerActivity
import core.AppComponents
import java.io.File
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

@RunWith(RobolectricTestRunner::class)
class MediaDialogsTest {
    private val manager get() = AppComponents.getInstance().downloadManager()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Job 4: the action sheet plays, shows info, deletes after confirming; "open in" needs a source. */
    @Test
    fun actsOnOneItem() {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "clip.mp4").apply { writeText("x") }
        val item = media("a", "clip.mp4", "https://www.facebook.com/watch?v=1", "facebook")
            .apply { tempUri = Uri.fromFile(file).toString() }
        manager.allMediaLive.value = arrayListOf(item)
        val (activity, history) = showHistory()
        val fm = history.parentFragmentManager
        fun sheet(media: model.MediaInfo?) = MediaFileOperationDialog(media).also { it.show(fm, "sheet"); idle() }

        assertNull(sheet(null).dialog?.takeIf { it.isShowing })
        val noSource = sheet(media("b", "b.mp4"))
        assertEquals(View.GONE, noSource.requireView().findViewById<View>(R.id.actionFrom).visibility)
        noSource.dismiss()

        val open = sheet(item).requireView()
        assertEquals("Open in Facebook", open.findViewById<TextView>(R.id.actionFrom).text)
        open.findViewById<View>(R.id.actionPlay).performClick()
        assertEquals(PlayerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        sheet(item).requireView().findViewById<View>(R.id.actionInfo).performClick()
        idle()
        assertTrue(fm.findFragmentByTag("DialogMediaInfoDetail") is MediaInfoDetailDialog)

        sheet(item).requireView().findViewById<View>(R.id.actionDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { manager.findMediaInfo("a") == null }
        assertFalse(file.exists())
    }

    /** Job 5: the info dialog shows the item's details and reloads it by key after recreation. */
    @Test
    fun showsItemInfo() {
        val item = media("a", "clip.mp4")
        manager.allMediaLive.value = arrayListOf(item)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        MediaInfoDetailDialog(item).show(controller.get().supportFragmentManager, "DialogMediaInfoDetail")
        idle()
        fun shown() = (controller.get().supportFragmentManager.findFragmentByTag("DialogMediaInfoDetail") as DialogFragment).requireView()
        assertEquals("caption a", shown().findViewById<TextView>(R.id.mediaInfoDetailDescription).text)
        assertTrue(shown().findViewById<TextView>(R.id.mediaType).text.isNotEmpty())
        controller.recreate()
        waitFor { shown().findViewById<TextView>(R.id.mediaInfoDetailDescription).text == "caption a" }
    }

    /** Job 6: rename, opened by a long press on a history row (HistoryItemListener kind 0). */
    @Test
    fun renames() {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "clip.mp4").apply { writeText("x") }
        val item = media("a", "clip.mp4").apply { tempUri = Uri.fromFile(file).toString() }
        manager.allMediaLive.value = arrayListOf(item)
        val (_, history) = showHistory()
        HistoryItemListener(history, manager).invoke(item)
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val name = dialog.findViewById<EditText>(R.id.editName)!!
        val ok = dialog.findViewById<View>(R.id.tvOK)!!
        assertEquals(".mp4", dialog.findViewById<EditText>(R.id.editExtension)!!.text.toString())
        assertEquals("clip", name.hint)
        assertFalse(ok.isEnabled)
        name.setText("../x.y")
        assertTrue(ok.isEnabled)
        ok.performClick()
        idle()
        assertEquals("FILE_NAME_INVALID", dialog.findViewById<TextView>(R.id.tvError)!!.text)
        name.setText("new name")
        ok.performClick()
        waitFor { !dialog.isShowing }
        assertEquals("new name.mp4", manager.findMediaInfo("a")!!.fileName)
    }

    /** Job 7: a non-empty value shows the non-cancelable indicator, null or "" hides it. */
    @Test
    fun showsProgress() {
        val (_, history) = showHistory()
        val shop = ShopDialogFragment()
        shop.show(history.parentFragmentManager, "shop")
        idle()
        val observer = ProgressDialogObserver(shop)
        observer.onChanged("loading")
        idle()
        val indicator = shop.parentFragmentManager.findFragmentByTag("IndicatorProgressDialog") as ProgressDialogFragment
        assertFalse(indicator.isCancelable)
        assertTrue(indicator.dialog!!.isShowing)
        observer.onChanged("")
        idle()
        assertNull(shop.parentFragmentManager.findFragmentByTag("IndicatorProgressDialog"))
    }
}
