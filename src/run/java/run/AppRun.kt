/*
 * Walks the app as one scripted session and prints what each screen shows, failing only when a
 * screen never appears. The server is bound to an ephemeral port. Its single handler serves both
 * the page and the media bytes, so every request made during the session lands on it. walk first
 * registers the providers, fakes a connected Wi-Fi network and marks the first open as done. It
 * then steps through splash, home, the found-media dialog, the download, history, the item sheet
 * and the player, in that order. Before each step it waits in await, which advances the main
 * looper because the app's work finishes off the test thread.
 */
package run

import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.download.ui.DownloadHistoryFragment
import app.download.ui.HomeFragment
import com.all.social.video.downloader.R
import com.android.providers.media.MediaProvider
import com.liulishuo.okdownload.OkDownloadProvider
import com.sun.net.httpserver.HttpServer
import com.video.downloader.activity.MainActivity
import com.video.downloader.player.PlayerActivity
import common.Prefs
import core.AppComponents
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import task.TaskState
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration

/**
 * The start command: runs the app under Robolectric as the host would and walks it like a user,
 * printing each screen. The site is a local server, reached as the HTTP proxy of the link; its
 * page comes from -Dpage=<html file> when given, else a page declaring one video.
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the system pick a free port; every URL and the proxy port read it back from
     * server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @Test
    fun walk() {
        // 300,000 bytes cycling through 0..250, so the downloaded file has a known size and
        // content.
        val video = ByteArray(300_000) { (it % 251).toByte() }
        server.createContext("/") { ex ->
            val media = "http://127.0.0.1:${server.address.port}/media/clip.mp4"
            // The -Dpage file is read again on every request, so the page served is whatever the
            // file holds at that moment.
            val page = System.getProperty("page")?.let { File(it).readText() }
                ?: """<meta property="og:title" content="A clip"><meta property="og:video" content="$media">
                    <meta property="og:video:type" content="video/mp4"><meta property="og:video:height" content="720">"""
            // Only paths under /media/ get the video bytes; every other path, including the site
            // link's path, gets the page.
            val body = if (ex.requestURI.path.startsWith("/media/")) video else page.toByteArray()
            if (ex.requestMethod == "HEAD") ex.responseHeaders.add("Content-Length", "${body.size}")
            // For HEAD a length of -1 tells HttpServer there is no body, so the hand-added
            // Content-Length header is what tells the caller the size.
            ex.sendResponseHeaders(200, if (ex.requestMethod == "HEAD") -1 else body.size.toLong())
            ex.responseBody.write(body)
            ex.close()
        }
        server.start()
        // The link uses http, so only http.proxyHost and http.proxyPort apply, and the request for
        // the outside host is sent to this server.
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", "${server.address.port}")
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        // The host creates the manifest's providers when the process starts; Robolectric only on first use.
        Robolectric.setupContentProvider(OkDownloadProvider::class.java)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // The network shows Wi-Fi both through the older NetworkInfo and through
        // NetworkCapabilities, so a check that reads either one sees a connected Wi-Fi link.
        val caps = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // A returning user: the first open's language screen and tutorial are behind us.
        Prefs.getDefault(app).edit().putBoolean("is_first_open", false).commit()

        // setup() takes the activity through create, start and resume, as a launch would.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        show("Splash", main)
        // The splash leaves by itself after posted work runs, so the walk waits for the nav host's
        // current fragment to be HomeFragment.
        await { screen(main) is HomeFragment }
        val home = screen(main) as HomeFragment
        show("Home", main)

        val link = "http://www.tiktok.com/v/1"
        home.binding.urlInput.setText(link)
        println("\n> types $link and taps download")
        home.binding.downloadFab.performClick()
        // The extraction finishes off the main thread, so this waits until the latest dialog holds
        // a RecyclerView.
        await { ShadowDialog.getLatestDialog()?.let { find(it.window!!.decorView, RecyclerView::class.java) } != null }
        val dialog = ShadowDialog.getLatestDialog()
        val list = find(dialog.window!!.decorView, RecyclerView::class.java)!!
        // Dialog windows are not laid out here, so the list is measured and laid out by hand;
        // without it, position 0 has no view holder and the !! throws.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        show("Found media", dialog.window!!.decorView)

        println("\n> picks the first item")
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val manager = AppComponents.getInstance().downloadManager()
        // MediaInfo.state holds an ordinal, so the ended states are compared as ints; waiting for
        // either one lets the walk go on after a failed download as well.
        val ended = listOf(TaskState.COMPLETED.ordinal, TaskState.FAILED.ordinal)
        await { manager.allMediaLive.value!!.any { it.state in ended } }
        show("Home", main)
        // Prints each posted notification's title and text from the standard android.title and
        // android.text extras.
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.forEach {
            println("  [notification] ${it.extras.getCharSequence("android.title")}: ${it.extras.getCharSequence("android.text")}")
        }

        println("\n> opens the history")
        home.binding.historyButton.performClick()
        await { main.supportFragmentManager.findFragmentByTag("FragmentDownloadedHistory")?.view != null }
        val history = main.supportFragmentManager.findFragmentByTag("FragmentDownloadedHistory") as DownloadHistoryFragment
        history.binding.rvList.measure(0, 0)
        history.binding.rvList.layout(0, 0, 1080, 1920)
        show("History", main)

        println("\n> taps the item, then Play")
        history.binding.rvList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val sheet = ShadowDialog.getLatestDialog()
        show("Item actions", sheet.window!!.decorView)
        sheet.findViewById<View>(R.id.actionPlay).performClick()
        // The shadow only records the started intent, so the player activity is built by hand from
        // that intent.
        val intent: Intent = shadowOf(main).nextStartedActivity
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        idle()
        show("Player (${intent.getStringExtra("path")})", player)
        server.stop(0)
    }

    /**
     * Advances the paused main looper's clock by 100 ms, running the tasks posted or due in that
     * window.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Up to 600 rounds of 100 ms looper time and 20 ms real sleep, so about 60 s of looper time
     * and at least 12 s of real time before it gives up.
     */
    private fun await(done: () -> Boolean) {
        repeat(600) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("the screen did not change")
    }

    /**
     * The nav host's primaryNavigationFragment is the destination currently shown.
     */
    private fun screen(main: MainActivity) = (main.supportFragmentManager.findFragmentByTag("nav_host") as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment

    private fun show(title: String, activity: FragmentActivity) = show(title, activity.window.decorView)

    /** Prints the texts of the visible views. */
    private fun show(title: String, root: View) {
        println("\n== $title ==")
        fun walk(v: View) {
            // A view that isn't VISIBLE is skipped together with all of its children.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) println("  ${v.text}")
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(root)
    }

    /**
     * Depth-first and parent first: returns the first view of the type met, or null when no view
     * under the root matches.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type) } }
}
