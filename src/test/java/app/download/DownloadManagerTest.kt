/*
 * Runs DownloadManager against real HTTP from a local HttpServer and the MediaStore provider under
 * Robolectric. The server returns the audio bytes for .m4a paths and the video bytes for every
 * other path, or a 500 with no body while failing is set. That lets a test make a download fail
 * and then succeed. setUp starts the server, registers the media provider and reports Wi-Fi. It
 * then waits for readyTaskSource to complete, so no test starts before the manager's load has
 * finished. Downloads end on other threads and report back on the main looper, so each wait goes
 * through await, which idles the looper between short sleeps. Helpers build MediaInfo values, read
 * the saved bytes through their content URI and query the media_info table directly.
 */
package app.download

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo.DetailedState
import android.net.NetworkInfo.State
import android.net.Uri
import android.os.Looper
import androidx.work.NetworkType
import app.media.dialog.DeleteConfirmListener
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import com.android.providers.media.MediaProvider
import com.sun.net.httpserver.HttpServer
import com.video.downloader.noti5.RetryBroadcastReceiver
import com.video.downloader.work.DownloadWork
import common.Prefs
import core.AppComponents
import model.MediaInfo
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import task.TaskState
import tasks.MediaInfoTransaction
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * 200,000 bytes cycling through 0..250; it is a var so a test can serve a shorter file and
     * check that a new download replaces the old content.
     */
    private var video = ByteArray(200_000) { (it % 251).toByte() }
    /**
     * 5,000 bytes, so a video-and-audio download totals 200,000 + 5,000 = 205,000.
     */
    private val audio = ByteArray(5_000) { 7 }
    /**
     * Read by the server's handler thread on each request, so flipping it changes the next
     * response.
     */
    private var failing = false
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private lateinit var manager: DownloadManager

    @Before
    fun setUp() {
        server.createContext("/") { exchange ->
            val body = if (exchange.requestURI.path.endsWith(".m4a")) audio else video
            // While failing, a 500 with length -1 means no body is sent; otherwise a 200 with the
            // exact body length.
            exchange.sendResponseHeaders(if (failing) 500 else 200, if (failing) -1 else body.size.toLong())
            if (!failing) exchange.responseBody.write(body)
            exchange.close()
        }
        server.start()
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        network(NetworkCapabilities.TRANSPORT_WIFI)
        // The shared instance's manager; savedDownloadsLoadAtStartNewestFirst builds a second one
        // to act as a restart.
        manager = AppComponents.getInstance().downloadManager()
        await { manager.readyTaskSource.task.isComplete }
    }

    @After
    fun tearDown() = server.stop(0)

    private fun url(name: String) = "http://127.0.0.1:${server.address.port}/$name"

    /**
     * With an empty fileName the name is left to ensureFileName; the -1 in the state position,
     * which the history tests fill with a TaskState ordinal, marks an item that has not started.
     */
    private fun media(key: String, videoUrl: String? = url("v.mp4"), audioUrl: String? = null, fileName: String = "") =
        MediaInfo(key, null, null, null, null, videoUrl, audioUrl, "video", null, null, null, 0, 0, 0, -1, fileName, null, "")

    private fun network(transport: Int) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(transport)
        // NetworkInfo's TYPE_MOBILE and TYPE_WIFI have the transports' numbers.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, transport, 0, true, State.CONNECTED))
        // The capabilities are attached to the active network, so capability checks agree with the
        // NetworkInfo set just above.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * 1000 rounds of idling plus a 10 ms sleep, about 10 s, then the test fails.
     */
    private fun await(done: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /**
     * Reads the whole saved file back through the content resolver, from the MediaStore URI the
     * download stored in tempUri.
     */
    private fun read(media: MediaInfo) = app.contentResolver.openInputStream(Uri.parse(media.tempUri))!!.use { it.readBytes() }

    /**
     * The manager updates state on the MediaInfo passed in, so waiting on that same object works
     * and it is returned for chaining.
     */
    private fun download(media: MediaInfo): MediaInfo {
        manager.startDownload(media, false)
        await { media.state == TaskState.COMPLETED.ordinal }
        return media
    }

    /**
     * Reads the stored row straight from SQLite, which checks what was saved apart from the
     * in-memory lists; null when there is no row. endCause is compared with a TaskState ordinal
     * further down.
     */
    private fun row(key: String) = manager.database.readableDatabase
        .rawQuery("SELECT endCause, totalLength, fileName FROM media_info WHERE key = ?", arrayOf(key))
        .use { if (it.moveToFirst()) listOf(it.getInt(0), it.getLong(1), it.getString(2)) else null }

    /**
     * Notifications are looked up by tag and id: the tag is the media key, id 1 is used for a
     * finished download and id 2 for a failed one.
     */
    private fun notification(key: String, id: Int) =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(key, id)

    @Test
    fun savedDownloadsLoadAtStartNewestFirst() {
        download(media("old"))
        download(media("new"))
        // Puts one pending id into the saved prefs before the restart, so the new manager's
        // pendingIds can be checked against it.
        app.getSharedPreferences("download_pref", Context.MODE_PRIVATE).edit().putStringSet("pending_download", setOf("p")).commit()
        // A new AppComponents gives a second manager over the same database and prefs, as after a
        // process restart.
        val restarted = AppComponents(app).downloadManager()
        await { restarted.readyTaskSource.task.isComplete && restarted.allMediaLive.value!!.size == 2 }
        // The newer download comes first.
        assertEquals(listOf("new", "old"), restarted.allMediaLive.value!!.map { it.key })
        // The ready task's result is the manager itself.
        assertEquals(restarted, restarted.readyTaskSource.task.result)
        assertEquals(listOf("p"), restarted.pendingIds)
    }

    @Test
    fun startDownloadFetchesIntoMediaStoreAndNotifies() {
        val progress = ArrayList<Long>()
        val media = media("k", audioUrl = url("a.m4a"))
        // The listener must run on the main looper; each call records the bytes downloaded so far.
        manager.progressListener = {
            assertEquals(Looper.getMainLooper(), Looper.myLooper())
            progress.add(manager.getDownloadedBytes(it as MediaInfo))
        }
        manager.startDownloadAsync(app, media)
        // One idle runs the posted start, after which the key is expected among pendingIds.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(manager.pendingIds.contains("k"))
        await { media.state == TaskState.COMPLETED.ordinal }
        // A video URL together with an audio URL gives an .mkv name.
        assertTrue(media.fileName.endsWith(".mkv"))
        assertTrue(media.tempUri.startsWith("content://media/"))
        // The saved file is the video bytes followed by the audio bytes, 205,000 in all.
        assertArrayEquals(video + audio, read(media))
        assertEquals(205_000L, manager.getDownloadSize(media))
        // More than one progress report, and the last one equals the full size.
        assertTrue(progress.size > 1 && progress.last() == 205_000L)
        // The row can be written after the state changes, so this waits instead of asserting at
        // once.
        await { row("k") == listOf(TaskState.COMPLETED.ordinal, 205_000L, media.fileName) }
        assertNotNull(notification("k", 1))
        // No MainActivity is shown, so the key stays pending.
        assertTrue(manager.pendingIds.contains("k"))

        failing = true
        // Two failures in a row check that each key gets its own failure notification under its
        // own tag.
        for (key in listOf("bad", "bad2")) media(key).also { manager.startDownload(it, false); await { it.state == TaskState.FAILED.ordinal } }
        assertEquals("Retry", notification("bad", 2).actions[0].title)
        // Each Retry names its own item.
        assertEquals(listOf("bad", "bad2"), listOf("bad", "bad2").map {
            // savedIntent is the intent inside the Retry PendingIntent; its tag extra is what
            // RetryBroadcastReceiver reads.
            shadowOf(notification(it, 2).actions[0].actionIntent).savedIntent.getStringExtra("android.intent.extra.NOTIFICATION_TAG") })
        assertTrue(manager.pendingIds.contains("bad"))
    }

    @Test
    fun wifiOnlyTaskWaitsUntilResumedOverMobileData() {
        // With mobile data and no Wi-Fi-only pref stored, the task fails without a failure
        // notification, as wifiOnlyBlocksOnlyMobileData shows the default blocks.
        network(NetworkCapabilities.TRANSPORT_CELLULAR)
        val media = media("w")
        manager.startDownload(media, false)
        await { media.state == TaskState.FAILED.ordinal }
        assertNull(notification("w", 2))
        // With true, the same task finishes while the network is still cellular.
        manager.resumeOrRestart(media, true)
        await { media.state == TaskState.COMPLETED.ordinal }
        // Resuming reuses the existing queue entry instead of adding a second one.
        assertEquals(1, manager.queueLive.value!!.count { it.key == "w" })
    }

    @Test
    fun knownKeyIsResumedRestartedOrEnqueuedAgain() {
        failing = true
        val media = media("r")
        manager.startDownload(media, false)
        await { media.state == TaskState.FAILED.ordinal }
        failing = false
        // After a failure, the known key is resumed or restarted and finishes.
        manager.resumeOrRestart(media, false)
        await { media.state == TaskState.COMPLETED.ordinal }
        media.state = -1
        // 150,001 bytes instead of 200,000: the read at the next assert must return exactly the
        // shorter file, so leftover old bytes would show.
        video = video.copyOf(150_001)
        download(media)
        assertArrayEquals(video, read(media))
        val first = media.tempUri
        // With no task in taskMap and no tempUri, the next download must make a new MediaStore
        // entry, hence a different URI.
        manager.taskMap.remove("r")
        media.state = -1
        media.tempUri = ""
        download(media)
        assertNotEquals(first, media.tempUri)
        assertArrayEquals(video, read(media))
        // Started again, the download keeps one queue entry, and removing it leaves none.
        assertEquals(1, manager.queueLive.value!!.count { it.key == "r" })
        manager.removeDownload(media)
        await { manager.queueLive.value!!.none { it.key == "r" } }
    }

    @Test
    fun removeDownloadDeletesRowAndFile() {
        val media = download(media("x"))
        // getFilePath turns the item's MediaStore entry into a file path; after removal it gives
        // an empty string.
        val file = File(DownloadManager.getFilePath(media))
        assertTrue(file.exists())
        manager.removeDownload(media)
        // Removal runs off the main thread, so the in-memory list, the row and then the file are
        // each awaited.
        await { manager.findMediaInfo("x") == null && row("x") == null }
        await { !file.exists() }
        assertFalse(manager.taskMap.containsKey("x"))
        assertEquals("", DownloadManager.getFilePath(media))
        failing = true
        val stuck = media("s")
        manager.startDownload(stuck, false)
        await { stuck.state == TaskState.FAILED.ordinal }
        // A failed task stays in taskMap.
        val task = manager.taskMap["s"]!!
        // The delete dialog's listener, called with no dialog, cancels every chunk of the failed
        // task.
        DeleteConfirmListener(0, stuck).onClick(null, 0)
        assertTrue(task.chunks.all { it.canceled })
        val local = File(app.filesDir, "f.mp4").apply { writeText("x") }
        DownloadManager.deleteFile(media("f").apply { tempUri = Uri.fromFile(local).toString() })
        assertFalse(local.exists())
    }

    @Test
    fun retryFromNotificationStartsDownloadAgain() {
        failing = true
        val media = media("t")
        manager.startDownload(media, false)
        await { media.state == TaskState.FAILED.ordinal }
        failing = false
        val receiver = RetryBroadcastReceiver()
        receiver.onReceive(app, Intent().putExtra("android.intent.extra.NOTIFICATION_TAG", "t"))
        // The real-time sleep gives any background restart time to run; with only the tag extra,
        // the item stays FAILED.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(TaskState.FAILED.ordinal, media.state)
        // With the notification id as well, the receiver cancels that notification and the
        // download runs again.
        receiver.onReceive(app, Intent().putExtra("android.intent.extra.NOTIFICATION_TAG", "t")
            .putExtra("android.intent.extra.NOTIFICATION_ID", 2))
        assertNull(notification("t", 2))
        await { media.state == TaskState.COMPLETED.ordinal }
    }

    @Test
    fun backgroundWorkIsScheduledAndDownloads() {
        // On mobile data the async start fails at once and leaves work enqueued under the unique
        // name "download_" plus the key.
        network(NetworkCapabilities.TRANSPORT_CELLULAR)
        val media = media("b")
        manager.startDownloadAsync(app, media)
        await { media.state == TaskState.FAILED.ordinal }
        // Wi-Fi is restored before the worker runs by hand, so the download itself can proceed.
        network(NetworkCapabilities.TRANSPORT_WIFI)
        val info = WorkManager.getInstance(app).getWorkInfosForUniqueWork("download_b").get().single()
        assertTrue(info.tags.contains("download_b"))
        val work = WorkManagerImpl.getInstance(app)
        // The spec is read on another thread because Room refuses queries on the main thread
        // unless allowed, and Robolectric runs tests on it.
        val spec = Executors.newSingleThreadExecutor().submit<WorkSpec> { work.workDatabase.workSpecDao().getWorkSpec(info.id.toString()) }.get()
        assertEquals(NetworkType.UNMETERED, spec.constraints.requiredNetworkType)
        // Parameters are built from the stored spec's input and WorkManager's own executors, so
        // DownloadWork runs directly without the scheduler.
        val params = WorkerParameters(info.id, spec.input, info.tags, WorkerParameters.RuntimeExtras(), 0,
            work.configuration.executor, work.workTaskExecutor, work.configuration.workerFactory, 
            WorkProgressUpdater(work.workDatabase, work.workTaskExecutor),
            WorkForegroundUpdater(work.workDatabase, work.processor, work.workTaskExecutor))
        // doWork blocks until the download ends, so it runs on its own thread while await pumps
        // the main looper.
        val result = Executors.newSingleThreadExecutor().submit<Any> { DownloadWork(app, params).doWork() }
        await { result.isDone && media.state == TaskState.COMPLETED.ordinal }
        // info is the snapshot fetched before the worker ran.
        assertEquals(WorkInfo.State.ENQUEUED, info.state)
    }

    @Test
    fun renameChangesFileAndRow() {
        val media = download(media("n"))
        var called = false
        // The callback must be called on the main looper.
        manager.changeFileNameAsync(media, "renamed.mp4") { called = Looper.myLooper() == Looper.getMainLooper() }
        await { called }
        assertTrue(DownloadManager.getFilePath(media).endsWith("/renamed.mp4"))
        assertArrayEquals(video, read(media))
        // The file, its bytes and the stored fileName all follow the rename.
        assertEquals("renamed.mp4", row("n")!![2])
        // Another saved file's name is refused.
        val other = download(media("o"))
        var refused = false
        // The callback gets false when the name belongs to another saved file.
        manager.changeFileNameAsync(other, "renamed.mp4") { refused = !it }
        await { refused }
        assertFalse(DownloadManager.getFilePath(other).endsWith("/renamed.mp4"))
    }

    @Test
    fun ensureFileNameRules() {
        // A non-empty name is kept as is.
        val named = media("1", fileName = "keep.webm").also { DownloadManager.ensureFileName(it) }
        assertEquals("keep.webm", named.fileName)
        val both = media("2", audioUrl = url("a.m4a")).also { DownloadManager.ensureFileName(it) }
        // Video plus audio gives "video_", eight digits, "_", six digits and ".mkv".
        assertTrue(both.fileName.matches(Regex("video_\\d{8}_\\d{6}\\.mkv")))
        val fromUrl = media("3", videoUrl = url("clip.webm")).also { DownloadManager.ensureFileName(it) }
        assertTrue(fromUrl.fileName.endsWith(".webm"))
        // With no video URL and no extension in the audio URL, the extension comes from mimeType,
        // so audio/ogg gives .ogg.
        val fromMime = media("4", videoUrl = null, audioUrl = url("stream")).apply { mimeType = "audio/ogg" }
        DownloadManager.ensureFileName(fromMime)
        assertTrue(fromMime.fileName.endsWith(".ogg"))
    }

    @Test
    fun insertIntoMediaStoreChoosesMimeType() {
        // The MIME type comes from the file extension; a known one maps to its type, as .m4a audio
        // named a.mp4 gives audio/mp4 and a.mkv gives video/x-matroska. An unknown extension gives
        // the kind plus "/" plus the extension, so audio a.zzq gives audio/zzq.
        fun mime(media: MediaInfo) = app.contentResolver.getType(manager.insertIntoMediaStore(media)!!)
        assertEquals("audio/mp4", mime(media("1", null, url("a.m4a"), "a.mp4")))
        assertEquals("audio/zzq", mime(media("2", null, url("a.m4a"), "a.zzq")))
        assertEquals("video/x-matroska", mime(media("3", fileName = "a.mkv")))
        assertEquals("video/zzq", mime(media("4", fileName = "a.zzq")))
    }

    @Test
    fun wifiOnlyBlocksOnlyMobileData() {
        val prefs = Prefs.getDefault(app)
        network(NetworkCapabilities.TRANSPORT_CELLULAR)
        // With no pref stored, mobile data is blocked.
        assertTrue(DownloadManager.isBlockedByWifiOnly(app))
        prefs.edit().putBoolean("pref_download_with_wifi_only", false).commit()
        assertFalse(DownloadManager.isBlockedByWifiOnly(app))
        prefs.edit().putBoolean("pref_download_with_wifi_only", true).commit()
        network(NetworkCapabilities.TRANSPORT_WIFI)
        assertFalse(DownloadManager.isBlockedByWifiOnly(app))
        network(NetworkCapabilities.TRANSPORT_CELLULAR)
        // With no active network info, nothing counts as blocked.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertFalse(DownloadManager.isBlockedByWifiOnly(app))
    }

    @Test
    fun failingInsertRollsBackTheBatch() {
        val dao = manager.database.mediaInfoDao()
        val media = media("dup")
        try {
            // The same media twice makes the second insert fail; the whole batch rolls back, so no
            // row for the key is left.
            MediaInfoTransaction(dao, listOf(media, media), 0).call()
            fail()
        } catch (expected: Exception) {
        }
        assertNull(row("dup"))
    }
}
