/*
 * Drives the media dialogs through Robolectric against the real download manager: the per-item
 * action sheet, the detail dialog and the rename form. Each test builds items with the shared
 * media helper and shows a history screen or a MainActivity. It then clicks views and pumps the
 * main looper with idle(), so posted work runs before the assertions. Results are read from
 * started intents, fragment tags, shadow dialogs, the manager's stored items and files on disk,
 * and waitFor polls where work finishes later. The detail and rename dialogs are also recreated
 * with their activity, to check that they come back with the same content.
 */
package app.media.dialog

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.text.format.Formatter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class MediaDialogsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each access asks AppComponents again instead of keeping the instance seen when
     * the test object was built.
     */
    private val manager get() = AppComponents.getInstance().downloadManager()
    /**
     * Click handlers, fragment transactions and dialog shows only take effect once the queued
     * main-looper work has run here.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Writes a one-character file under filesDir and returns its file URI string, so the item has
     * real content; the delete and rename checks look for this file on disk.
     */
    private fun saved(name: String) = Uri.fromFile(File(app.filesDir, name).apply { writeText("x") }).toString()

    /** Job 4: the action sheet plays, shows info, deletes after confirming, opens the source app. */
    @Test
    fun actsOnOneItem() {
        val item = media("a", "clip.mp4", "user@123", "tiktok", saved("clip.mp4"))
        val (activity, history) = showHistory(item, media("b", "b.mp4"))
        val fm = history.parentFragmentManager
        // Each call shows a fresh sheet for the given item on the history fragment's own manager,
        // always under the same tag.
        fun sheet(media: model.MediaInfo?) = MediaFileOperationDialog(media).also { it.show(fm, "sheet"); idle() }
        // Every click first opens a new sheet for the first item, so no action depends on a sheet
        // left over from an earlier click.
        fun click(id: Int) = sheet(item).requireView().findViewById<View>(id).performClick().also { idle() }

        assertFalse(sheet(null).isAdded)
        // Item "b" is built without the author and source arguments, so the open-in-app row is
        // hidden.
        assertEquals(View.GONE, sheet(media("b", "b.mp4")).requireView().findViewById<View>(R.id.actionFrom).visibility)
        // The label comes from the "tiktok" source, and the link below splits "user@123" into the
        // handle "user" and the video id "123".
        assertEquals("Open in TikTok", sheet(item).requireView().findViewById<TextView>(R.id.actionFrom).text)
        click(R.id.actionFrom)
        assertEquals("https://www.tiktok.com/@user/video/123", shadowOf(activity).nextStartedActivity.dataString)
        click(R.id.actionPlay)
        assertEquals(PlayerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        click(R.id.actionInfo)
        // The detail dialog is looked up by the same tag that the showsItemInfo test uses.
        assertTrue(fm.findFragmentByTag("DialogMediaInfoDetail") is MediaInfoDetailDialog)

        // Delete asks for confirmation first, and removal finishes later, so the test waits on the
        // manager before checking that the file is gone.
        click(R.id.actionDelete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { manager.findMediaInfo("a") == null }
        assertFalse(File(Uri.parse(item.tempUri).path!!).exists())
    }

    /** Job 5: type, size and quality (audio: bitrate, codec), description; reloaded after recreation. */
    @Test
    fun showsItemInfo() {
        val video = media("v", "clip.mp4")
        // With videoUrl cleared, audioUrl set and a real saved file, the dialog treats this item
        // as audio.
        val audio = media("a", "song.m4a", uri = saved("song.m4a")).apply { videoUrl = null; audioUrl = "http://127.0.0.1/a" }
        // Shadow metadata is keyed by the data source of the file URI, so the dialog's retriever
        // reads the bitrate and MIME type registered here; 128000 bits per second is shown as "128
        // kbps".
        val source = DataSource.toDataSource(app, Uri.parse(audio.tempUri))
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, "128000")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mp4")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits until the manager's ready task completes, so that the list assigned next is set
        // after loading has finished.
        waitFor { manager.readyTaskSource.task.isComplete }
        manager.allMediaLive.value = arrayListOf(video, audio)
        // Looks the dialog up by tag on every call, so it also finds the instance restored after
        // the activity is recreated.
        fun texts() = (controller.get().supportFragmentManager.findFragmentByTag("DialogMediaInfoDetail") as DialogFragment).requireView()
            .let { v -> listOf(R.id.mediaType, R.id.mediaSize, R.id.mediaQuality, R.id.mediaInfoDetailDescription).map { v.findViewById<TextView>(it).text.toString() } }
        fun shown(media: model.MediaInfo): List<String> {
            MediaInfoDetailDialog(media).show(controller.get().supportFragmentManager, "DialogMediaInfoDetail")
            idle()
            return texts()
        }
        // For video the type field shows the quality, and 2048 bytes goes through the platform
        // formatter, so the expected size text follows the device locale.
        assertEquals(listOf("720p", Formatter.formatFileSize(app, 2048), "720p", "caption v"), shown(video))
        val audioTexts = listOf("Audio", "128 kbps", "audio/mp4", "caption a")
        assertEquals(audioTexts, shown(audio))
        controller.recreate()
        // The restored dialog fills its texts again after recreation, possibly later, so this
        // polls instead of asserting at once.
        waitFor { texts() == audioTexts }
    }

    /** Job 6: rename, opened by a long press on a history row (HistoryItemListener kind 0). */
    @Test
    fun renames() {
        val item = media("a", "clip.mp4", uri = saved("clip.mp4"))
        val (_, history) = showHistory(item)
        // A long press on the first list row opens the rename dialog.
        history.binding.rvList.getChildAt(0).performLongClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val name = dialog.findViewById<EditText>(R.id.editName)!!
        val ok = dialog.findViewById<View>(R.id.tvOK)!!
        // "clip.mp4" is split into a fixed ".mp4" extension field and the base name "clip", which
        // is shown as the hint.
        assertEquals(".mp4", dialog.findViewById<EditText>(R.id.editExtension)!!.text.toString())
        assertEquals("clip", name.hint)
        name.setText("")
        // OK is disabled only while the name is empty; a name with path characters enables it but
        // is rejected on click with an error text.
        assertFalse(ok.isEnabled)
        name.setText("../x.y")
        assertTrue(ok.isEnabled)
        ok.performClick()
        idle()
        assertEquals("FILE_NAME_INVALID", dialog.findViewById<TextView>(R.id.tvError)!!.text)
        name.setText("new name")
        ok.performClick()
        // The rename completes off the main thread and closes the dialog; after that, both the
        // manager's record and the file on disk carry the new name.
        waitFor { !dialog.isShowing }
        assertEquals("new name.mp4", manager.findMediaInfo("a")!!.fileName)
        assertTrue(File(app.filesDir, "new name.mp4").exists())

        // A name without '.' opens the form; the form comes back after recreation.
        val plain = media("b", "clip")
        // The item is placed in the manager's list before the activity starts, so the restored
        // dialog can find it.
        manager.allMediaLive.value = arrayListOf(plain)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        RenameDialog(plain).show(controller.get().supportFragmentManager, "RenameDialog")
        idle()
        controller.recreate()
        idle()
        assertEquals("clip", (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<EditText>(R.id.editName)!!.hint)
    }
}
