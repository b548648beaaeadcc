/*
 * Drives HomeFragment inside MainActivity: pasting and clipboard offers, submitting links, the
 * found-media dialog and its quality rows, and the downloads list on home. It also covers the
 * header buttons, the first-open tutorial, the storage permission path and a link handed in at
 * start. The local server gives the main link a page with two videos and one audio. It serves a
 * short page for the reel path, 1,500,000 and 5,000 byte media bodies, a 403 for /v/private and an
 * empty 200 for any other path. Each test gets its screen from home, which pauses the previous
 * activity first. tearDown pauses the last one, clears the proxy host and stops the server.
 */
package app.download.ui

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Looper
import android.text.format.Formatter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import account.Accounts
import ads.AppConfig
import app.download.DownloadManager
import app.media.dialog.CellularDialog
import app.ui.list.DownloadTaskAdapter
import app.ui.list.HomeDownloadObserver
import com.all.social.video.downloader.R
import com.android.providers.media.MediaProvider
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.NativeAd
import com.sun.net.httpserver.HttpServer
import com.video.downloader.activity.MainActivity
import com.video.downloader.player.PlayerActivity
import common.Prefs
import core.AppComponents
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import parsing.MediaSourceChecker
import results.PermissionCallback
import task.TaskState
import java.net.InetSocketAddress
import java.time.Duration

/** The sites' pages come from a local server, reached as the HTTP proxy of the site links. */
@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * An http link, so the proxy settings send it to the local server, where its path picks the
     * first page.
     */
    private val link = "http://www.tiktok.com/@mira.k/video/7301"
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var manager: DownloadManager

    @Before
    fun setUp() {
        server.createContext("/") { ex ->
            val path = ex.requestURI.path
            val m = "http://127.0.0.1:${server.address.port}/m"
            // The main page declares a 1280×720 video, a second video with no size and an audio
            // track, which gives the three rows expected later.
            val body = when (path) {
                "/@mira.k/video/7301" -> """<meta property="og:title" content="Clip"><meta property="og:video" content="$m/hd.mp4">
                    <meta property="og:video:type" content="video/mp4"><meta property="og:video:width" content="1280">
                    <meta property="og:video:height" content="720"><meta property="og:video" content="$m/sd.mp4">
                    <meta property="og:audio" content="$m/a.m4a"><meta property="og:audio:type" content="audio/mp4">"""
                    .toByteArray()
                "/reel/Cq7Zt9/" -> """<meta property="og:video" content="$m/hd.mp4"><meta property="og:video:height" content="720">""".toByteArray()
                "/m/hd.mp4" -> ByteArray(1_500_000)
                "/m/a.m4a" -> ByteArray(5_000)
                else -> ByteArray(0)
            }
            // HEAD replies carry the size in Content-Length with no body, so a row can show a size
            // before anything downloads.
            if (ex.requestMethod == "HEAD") ex.responseHeaders.add("Content-Length", "${body.size}")
            // Only /v/private gets a 403, used to bring up the login prompt.
            ex.sendResponseHeaders(if (path == "/v/private") 403 else 200, if (ex.requestMethod == "HEAD") -1 else body.size.toLong())
            ex.responseBody.write(body)
            ex.close()
        }
        server.start()
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", "${server.address.port}")
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        network(NetworkCapabilities.TRANSPORT_WIFI)
        // Skips the first open's language screen and tutorial unless home asks for them.
        Prefs.getDefault(app).edit().putBoolean("is_first_open", false).commit()
        manager = AppComponents.getInstance().downloadManager()
        await { manager.readyTaskSource.task.isComplete }
    }

    @After
    fun tearDown() {
        // Pausing the last activity stops its home from observing the shared extraction results.
        controller.pause()
        // With no proxy host set, later requests go out without the proxy.
        System.clearProperty("http.proxyHost")
        server.stop(0)
    }

    private fun network(transport: Int) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(transport)
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, transport, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * 500 rounds that each advance the looper by 10 ms and sleep 10 ms, about 5 s of each.
     */
    private fun await(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** A paused home stops observing the shared extraction results. */
    private fun home(url: String = "", firstOpen: Boolean = false): HomeFragment {
        if (::controller.isInitialized) controller.pause()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().openHome(url, true, firstOpen)
        shadowOf(Looper.getMainLooper()).idle()
        return (controller.get().supportFragmentManager.findFragmentById(R.id.container) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as HomeFragment
    }

    private fun clip(text: String) =
        app.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("", text))

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Null when no dialog has been shown yet.
     */
    private fun message() = (ShadowDialog.getLatestDialog() as AlertDialog?)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun <T : View> find(view: View, type: Class<T>): T? = if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type) } }

    /** Submits the input and returns the rows of the found-media list once shown. */
    private fun found(home: HomeFragment): RecyclerView {
        val before = ShadowDialog.getLatestDialog()
        home.binding.downloadFab.performClick()
        await { ShadowDialog.getLatestDialog() !== before && find(dialog().window!!.decorView, RecyclerView::class.java) != null }
        return find(dialog().window!!.decorView, RecyclerView::class.java)!!.also { it.measure(0, 0); it.layout(0, 0, 1000, 1000) }
    }

    private fun row(list: RecyclerView, i: Int) = list.findViewHolderForAdapterPosition(i) as HomeDownloadObserver

    @Test
    fun pasteFillsInputAndResumeOffersSupportedClipboardLink() {
        val home = home()
        // With an empty clipboard the paste button leaves the input empty.
        home.binding.pasteButton.performClick()
        assertEquals("", home.binding.urlInput.text.toString())
        clip("some text")
        home.binding.urlInput.onTextContextMenuItem(android.R.id.paste)
        assertEquals("some text", home.binding.urlInput.text.toString())
        clip(link)
        // On resume the clipboard is read after a delay, and a supported link is put into the
        // input; the 300 ms idle lets that read run.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(link, home.binding.urlInput.text.toString())
        clip("http://www.tiktok.com/v/2")
        home.binding.urlInput.setText("")
        home.binding.pasteButton.performClick()
        assertEquals("http://www.tiktok.com/v/2", home.binding.urlInput.text.toString())

        // The screen goes before the delayed clipboard read, which then reads nothing.
        controller.pause().resume()
        // Removing home before the delayed read runs checks that the read then does nothing and
        // throws nothing.
        home.parentFragmentManager.beginTransaction().remove(home).commitNow()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    @Test
    fun downloadButtonFindsMediaOrAsksLoginOrLogsError() {
        val home = home()
        // The count before this test; every tap on the download button adds one to the saved
        // counter, even for text that isn't a link.
        val clicks = stats.ClickStats.fabDownloadClicks
        home.binding.urlInput.setText("not a link")
        home.binding.downloadFab.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Text that isn't a link shows no progress fragment.
        assertNull(home.childFragmentManager.findFragmentByTag("progress"))
        assertEquals(clicks + 1, Prefs.getDefault(app).getLong("click_fab_download_count", 0))

        home.binding.urlInput.setText(link)
        val list = found(home)
        assertEquals(3, list.adapter!!.itemCount)
        // What the source app opens, from the link's path; a height alone is the resolution.
        val reel = MediaSourceChecker.extractors[3].extract("http://www.instagram.com/reel/Cq7Zt9/").items.single()
        // mediaSourceFrom joins two path parts with "@": the user part and the id for the main
        // link, and the kind and id for the reel path.
        assertEquals(listOf("mira.k@7301", "reel@Cq7Zt9", "720"), listOf(MediaSourceChecker.extractors[2].extract(link).items[0].mediaSourceFrom,
            reel.mediaSourceFrom, reel.resolutionLabel))
        // The progress fragment is gone once the list shows.
        assertNull(home.childFragmentManager.findFragmentByTag("progress"))
        assertEquals(clicks + 2, Prefs.getDefault(app).getLong("click_fab_download_count", 0))

        // The 403 brings up the login prompt; its positive button logs in.
        home.binding.urlInput.setText("http://www.tiktok.com/v/private")
        home.binding.downloadFab.performClick()
        await { message() == app.getString(R.string.home_require_login_message) }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(Accounts.isLoggedIn())
        // An empty page logs an error_get_data event for the source and shows the no-media toast.
        home.binding.urlInput.setText("http://www.tiktok.com/v/empty")
        home.binding.downloadFab.performClick()
        await { ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("error_get_data key=other type=tiktok") } }
        assertEquals(app.getString(R.string.home_no_media), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun qualityRowsDownloadThenPlayAndAskOnMobileData() {
        val home = home()
        home.binding.urlInput.setText(link)
        var list = found(home)
        // Height 720 gives the "HD" label; the size comes from the HEAD reply.
        assertEquals("HD", row(list, 0).qualityText.text)
        assertEquals("1.5 MB", row(list, 0).sizeText.text)
        // The sizeless second video keeps its loading view and shows "N/A".
        assertEquals(View.VISIBLE, row(list, 1).loading.visibility)
        assertEquals("N/A", row(list, 1).qualityText.text)
        assertEquals(View.VISIBLE, row(list, 2).audioView.visibility)
        assertEquals("5 KB", row(list, 2).sizeText.text)
        row(list, 0).itemView.performClick()
        // The key is the source type, a colon and the media URL.
        val key = "tiktok:http://127.0.0.1:${server.address.port}/m/hd.mp4"
        await { manager.findMediaInfo(key)?.state == TaskState.COMPLETED.ordinal }

        // Shown again, a row that is already downloaded opens PlayerActivity instead of
        // downloading.
        list = found(home)
        row(list, 0).itemView.performClick()
        assertEquals(PlayerActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)

        network(NetworkCapabilities.TRANSPORT_CELLULAR)
        // A copy with state -1 stands for an item not yet downloaded; on mobile data the callback
        // opens the cellular dialog.
        val pending = manager.findMediaInfo(key)!!.copy(state = -1)
        DownloadItemCallback(home, manager, 0).invoke(pending)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.parentFragmentManager.findFragmentByTag("DialogDownloadWithCellular") is CellularDialog)
    }

    @Test
    fun downloadsListOnHomeActsOnItems() {
        val home = home()
        home.binding.urlInput.setText(link)
        // Row 2 is the audio item; its download shows up in the list on home.
        row(found(home), 2).itemView.performClick()
        val adapter = home.binding.rvList.adapter as DownloadTaskAdapter
        await { adapter.items.any { it.isDownloaded() } }
        val media = adapter.items[0]
        // Play is shown for a finished download.
        assertEquals(View.VISIBLE, home.binding.rvList.apply { measure(0, 0); layout(0, 0, 1000, 1000) }.getChildAt(0).findViewById<View>(R.id.btnPlay).visibility)
        adapter.onShareClick!!.invoke(media)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(controller.get()).nextStartedActivity.action)
        adapter.onItemLongClick!!.invoke(media)
        // The long press opens the item's page as an https link, although the submitted link was
        // http.
        assertEquals("https://www.tiktok.com/@mira.k/video/7301", shadowOf(controller.get()).nextStartedActivity.dataString)
        adapter.onDeleteClick!!.invoke(media)
        // Delete asks first; confirming removes the item from the manager.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { manager.findMediaInfo(media.key) == null }

        // Play and Share only on a finished download; the mark only on history rows.
        manager.queueLive.value = arrayListOf(media.copy(key = "f", state = TaskState.FAILED.ordinal))
        val row = home.binding.rvList.apply { measure(0, 0); layout(0, 0, 1000, 1000) }.getChildAt(0)
        assertEquals(listOf(View.GONE, View.GONE), listOf(row.findViewById<View>(R.id.btnPlay).visibility, row.findViewById<View>(R.id.cbSelect).visibility))

        // With the native ad as the first row, progress still reaches the item's own row.
        AdLoader.inventory["native_home"] = object : NativeAd() {
            override val icon: Image? = null
            override val headline = "Home ad"
            override val body = "body"
            override val mediaContent: MediaContent? = null
            override val callToAction = "Install"
        }
        // Loading the ad puts it at row 0, so the item's row is row 1.
        AppConfig.loadNativeAd(app, "home", "native_home")
        fun info() = home.binding.rvList.apply { measure(0, 0); layout(0, 0, 1000, 1000) }.getChildAt(1).findViewById<TextView>(R.id.tvInfo).text.toString()
        // The first read lays the list out before the size changes.
        info()
        manager.queueLive.value!![0].size = 2_000_000
        // Calling the listener directly must refresh row 1, not row 0, which holds the ad.
        manager.progressListener!!(manager.queueLive.value!![0])
        assertTrue(info().endsWith(Formatter.formatShortFileSize(app, 2_000_000)))
        AppConfig.destroyNativeAd("home")
    }

    @Test
    fun homeButtonsOpenScreensAndAccountPrompts() {
        var home = home()
        // Logged out, the account button asks to log in; once logged in it is selected and a
        // second tap asks to log out.
        home.binding.accountButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.home_login_message), message())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.binding.accountButton.isSelected)
        home.binding.accountButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.home_logout_message), message())
        home.binding.browserButton.performClick()
        assertEquals(Intent.ACTION_MAIN, shadowOf(controller.get()).nextStartedActivity.action)
        home.binding.guideButton.performClick()
        // The guide navigates away from home, so a new home is built before the next button.
        assertEquals(R.id.featureWebView, controller.get().navController.currentDestination!!.id)
        home = home()
        home.binding.settingsButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(controller.get().supportFragmentManager.findFragmentByTag("FragmentSettings"))
        home = home()
        home.binding.historyButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(controller.get().supportFragmentManager.findFragmentByTag("FragmentDownloadedHistory"))
        // openHome with no arguments brings the same home back; the 300 ms idle lets it resume.
        controller.get().openHome()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(home.isResumed)
    }

    @Test
    fun firstOpenTutorialPointsAtDownloadAndEndsOnFirstClick() {
        val home = home(firstOpen = true)
        // On a first open the showcase is created with the progress shown.
        val showcase = home.showcaseView!!
        assertTrue(home.isProgressVisible)
        assertEquals(500L, showcase.delayInMillis)
        assertEquals(300L, showcase.fadeDurationInMillis)
        assertEquals(home.binding.downloadFab, showcase.target.view)
        assertEquals(Color.parseColor("#dd335075") to app.getColor(R.color.tutorial_download_bg), showcase.maskColour to (showcase.contentBox.background as ColorDrawable).color)
        // 600 ms is past the 500 ms delay, so the showcase is visible by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(View.VISIBLE, showcase.visibility)
        // While the tutorial shows, the history button opens nothing.
        home.binding.historyButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("FragmentDownloadedHistory"))
        // The first tap on download removes the showcase from its parent and logs
        // click_tut_download.
        home.binding.downloadFab.performClick()
        assertNull(home.showcaseView)
        assertNull(showcase.parent)
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("click_tut_download") })
    }

    /** Below API 29 a pick asks for the storage permission; a grant downloads it into the download folder. */
    @Test
    fun storagePermissionIsRequestedAndDenialToldAndGrantStartsThePick() {
        // SDK_INT is set to 28 for this test and set to 35 in finally, so later tests don't see
        // 28.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            val home = home()
            home.binding.urlInput.setText(link)
            row(found(home), 2).itemView.performClick()
            // Confirming the dialog shown after the pick leads to a request for
            // WRITE_EXTERNAL_STORAGE.
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(controller.get()).lastRequestedPermission.requestedPermissions[0])
            // A denial only shows a toast; a grant starts downloading the audio item.
            PermissionCallback(28, manager, home).onActivityResult(false)
            assertEquals(app.getString(R.string.storage_permission_denied), ShadowToast.getTextOfLatestToast())
            PermissionCallback(28, manager, home).onActivityResult(true)
            await { manager.findMediaInfo("tiktok:http://127.0.0.1:${server.address.port}/m/a.m4a")?.state == TaskState.COMPLETED.ordinal }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    @Test
    fun linkHandedInAtStartIsSubmittedWhenSupported() {
        // A link on an unsupported site leaves the input empty.
        assertEquals("", home("https://example.com/a").binding.urlInput.text.toString())
        val home = home(link)
        assertEquals(link, home.binding.urlInput.text.toString())
        // The supported link is filled in and submitted at once, so its three-row dialog appears
        // without a click.
        await { ShadowDialog.getLatestDialog() != null && find(dialog().window!!.decorView, RecyclerView::class.java)?.adapter?.itemCount == 3 }
    }
}
