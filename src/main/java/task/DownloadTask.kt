package task

import android.content.ContentResolver
import android.net.Uri
import app.download.DownloadManager
import model.MediaInfo
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches a media over HTTP into its tempUri: one chunk per stream (video, then audio), written one
 * after the other. Progress goes to the manager's listener; the end, on the main thread, to
 * onTaskStateChanged. A wifiOnly task does not download while isBlockedByWifiOnly holds.
 */
class DownloadTask(private val manager: DownloadManager, private val mediaInfo: MediaInfo, val wifiOnly: Boolean) {
    @Volatile
    var state = TaskState.RUNNING

    @Volatile
    var chunks: List<Chunk> = emptyList()

    fun start() {
        // Empty urls are dropped, so a media with neither stream writes an empty file and
        // completes.
        val run = listOfNotNull(mediaInfo.videoUrl, mediaInfo.audioUrl).filter { it.isNotEmpty() }.map { Chunk(it) }
        // The new list marks the current run; finish compares against it to recognise a replaced
        // run.
        chunks = run
        state = TaskState.RUNNING
        manager.workExecutor.execute { download(run) }
    }

    fun restart() {
        // Cancel marks the old chunks, so the old run ends silently once it sees them.
        cancel()
        start()
    }

    /** A task that ended without completing starts over. */
    fun resume() {
        // RUNNING and COMPLETED tasks are left alone.
        if (state == TaskState.FAILED || state == TaskState.CANCELED) start()
    }

    fun cancel() {
        chunks.forEach { it.cancel() }
    }

    /**
     * Sum of Content-Length values; streams not yet connected, or of unknown length, add 0.
     */
    fun totalSize() = chunks.sumOf { it.length }

    private fun download(run: List<Chunk>) {
        // Checked once, at the start of a run; a network change mid-download does not stop it.
        if (wifiOnly && DownloadManager.isBlockedByWifiOnly(manager.application)) {
            finish(run, TaskState.FAILED, "network_policy_exception")
            return
        }
        try {
            val uri = Uri.parse(mediaInfo.tempUri)
            // A file uri (below API 29) lands in the download folder, which may not exist yet.
            if (ContentResolver.SCHEME_FILE == uri.scheme) File(uri.path!!).parentFile!!.mkdirs()
            // "wt": a file written before (download again) is cut to what is served now.
            manager.application.contentResolver.openOutputStream(uri, "wt")!!.use { out ->
                run.forEach { it.fetch(out) }
            }
            // The size is the bytes actually written, not the Content-Length sum.
            mediaInfo.size = run.sumOf { it.bytes }
            finish(run, TaskState.COMPLETED, null)
        } catch (e: Exception) {
            finish(run, TaskState.FAILED, e.toString())
        }
    }

    /** A cancelled run, or one replaced by a restart, ends silently. */
    private fun finish(run: List<Chunk>, end: TaskState, errorMessage: String?) {
        // Any canceled chunk ends the whole run without a callback.
        if (run.any { it.canceled }) {
            // Only the current run may mark the task canceled; a run left behind by a restart
            // leaves state as is.
            if (chunks === run) state = TaskState.CANCELED
            return
        }
        state = end
        manager.mainExecutor.execute { manager.onTaskStateChanged(mediaInfo, end, errorMessage) }
    }

    inner class Chunk(private val url: String) {
        @Volatile
        var bytes = 0L

        /** The stream's size from Content-Length, 0 until known. */
        @Volatile
        var length = 0L

        @Volatile
        var canceled = false

        fun downloadedBytes() = bytes

        fun cancel() {
            canceled = true
        }

        fun fetch(out: OutputStream) {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                // Any non-2xx answer fails the whole run, and bytes of earlier chunks stay in the
                // file.
                if (connection.responseCode / 100 != 2) throw IOException("HTTP " + connection.responseCode + " for " + url)
                length = connection.contentLengthLong.coerceAtLeast(0)
                connection.inputStream.use { input ->
                    val buffer = ByteArray(65536)
                    // Checked between reads, so cancel takes effect once the read in progress
                    // returns.
                    while (!canceled) {
                        val count = input.read(buffer)
                        if (count < 0) break
                        out.write(buffer, 0, count)
                        bytes += count
                        // Called for every buffer read, up to 64 KiB each.
                        manager.notifyListener(mediaInfo)
                    }
                }
            } finally {
                connection.disconnect()
            }
        }
    }
}
