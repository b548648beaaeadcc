/*
 * Keeps the downloaded media list, the running download tasks and the saved files in step.
 * Construction loads every media row, newest first, on the database query executor and hands the
 * result to MediaListLoadedRunnable on callbackExecutor; it also restores the pending download
 * keys from shared preferences. startDownload either creates a MediaStore entry and a database row
 * for new media and continues in MediaInsertedRunnable, or restarts or enqueues a DownloadTask,
 * which is kept in taskMap and shown in queueLive under its media key. Tasks report back through
 * onTaskStateChanged, which saves the row, calls progressListener on the main thread and may post
 * a notification. Every row write goes through the transaction executor, with its follow-up
 * listener run on callbackExecutor, and every file is reached through the media's tempUri, which
 * is either a file uri or a content uri.
 */
package app.download

import android.app.Activity
import android.app.Notification
import android.app.Application
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaMetadataRetriever
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment
import android.provider.MediaStore
import android.text.format.Formatter
import android.webkit.MimeTypeMap

import androidx.lifecycle.MutableLiveData
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.all.social.video.downloader.R
import com.google.android.gms.tasks.TaskCompletionSource
import com.video.downloader.VideoDownloaderApplication
import com.video.downloader.activity.MainActivity
import com.video.downloader.data.AppDatabase
import com.video.downloader.noti5.RetryBroadcastReceiver
import com.video.downloader.work.DownloadWork

import analytics.Analytics
import common.Prefs
import androidx.core.content.ContextCompat
import coroutine.DownloadScope
import database.AppDatabase as DatabaseCore
import db.SqlQuery
import exec.QueryReleaseRunnable
import exec.TransactionExecutor
import executors.ExecutorProvider
import future.CompletableResult
import mainthread.MainThreadExecutor
import model.MediaInfo
import tasks.MediaInfoTransaction
import notification.NotificationHelper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import billing.BillingTask
import runner.FutureRunnable
import scheduling.UpdateResultRunnable
import task.DownloadTask
import task.TaskState
import util.FileUtils
import util.NetworkUtil
import util.ThemeColors

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Listens to activity lifecycle callbacks only so it can tell whether a MainActivity is between
 * resumed and stopped; onTaskStateChanged uses that to decide whether to clear a finished key from
 * pendingIds.
 */
class DownloadManager(application: Application, val database: AppDatabase, params: DownloadParams) :
    Application.ActivityLifecycleCallbacks {
    /**
     * Runs file renames off the main thread in changeFileNameAsync.
     */
    val workExecutor: ExecutorService
    /**
     * Runs progress listener calls, rename results and startDownloadAsync work on the main thread.
     */
    val mainExecutor: MainThreadExecutor
    /**
     * The dispatcher's executor; every database future listener in this class runs on it.
     */
    val callbackExecutor: Executor
    val dispatcher: DownloadScope
    /**
     * Both paths are set in init. The relative one is used for RELATIVE_PATH on Android 10 and
     * later; the absolute one is used for the DATA column and file uris below that.
     */
    var absoluteDownloadDir = ""
    var relativeDownloadDir = ""

    val initialized = AtomicBoolean(false)

    /**
     * Keys of downloads that were started but not yet seen completing while MainActivity was
     * visible. startDownload adds a key only once, and every change is mirrored to the
     * "pending_download" set by savePendingIds.
     */
    val pendingIds = ArrayList<String>()
    val prefs: SharedPreferences = application.getSharedPreferences("download_pref", Context.MODE_PRIVATE)


    /**
     * Searched by findMediaInfo. It starts as an empty list, so lookups return null until the
     * media list is filled.
     */
    val allMediaLive = MutableLiveData(ArrayList<MediaInfo>())


    /**
     * Media that have had a task enqueued, newest first, with at most one entry per key after
     * enqueueTask.
     */
    val queueLive = MutableLiveData(ArrayList<MediaInfo>())
    /**
     * Maps a media key to its live task. When an entry exists, the byte, size and completion
     * queries read the task; otherwise they read the stored MediaInfo. Entries are removed on
     * completion and removal but not on failure.
     */
    val taskMap = HashMap<String, DownloadTask>()
    /** Media removed in a batch, posted once their rows are deleted. */
    val pendingMediaLive = MutableLiveData<List<MediaInfo>>()
    /**
     * Called through notifyListener on the main thread with the changed MediaInfo after completion
     * or failure.
     */
    var progressListener: Function1<Any, Unit>? = null

    val application: Application

    var currentActivity: MainActivity? = null
    val mediaMap = HashMap<String, Any?>()

    val readyTaskSource = TaskCompletionSource<DownloadManager>()

    init {
        this.application = application
        workExecutor = params.ioExecutor
        mainExecutor = params.mainExecutor
        val coroutineDispatcher = params.dispatcher
        callbackExecutor = coroutineDispatcher.executor
        dispatcher = DownloadScope(coroutineDispatcher)
        // As an example, if the string resource were "Videos", the relative path would be
        // "Download/Videos" and the absolute path would be the external storage root followed by
        // "/Download/Videos".
        relativeDownloadDir = Environment.DIRECTORY_DOWNLOADS + File.separator + application.getString(R.string.default_download_dir)
        absoluteDownloadDir = (Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + relativeDownloadDir)
        val mediaInfoDao = database.mediaInfoDao()
        // Every media row, newest timestamp first; this is the list the loaded-media listener
        // receives.
        val query = SqlQuery.acquire(0, "SELECT * FROM media_info ORDER BY timestamp DESC")
        val cancellationSignal = CancellationSignal()
        val roomDatabase = mediaInfoDao.database as DatabaseCore
        val callable = BillingTask(mediaInfoDao, query, cancellationSignal)
        // Fails construction at once if the database has no query executor yet, instead of failing
        // later inside a listener.
        val internalQueryExecutor: Executor = roomDatabase.internalQueryExecutor
            ?: throw UninitializedPropertyAccessException("lateinit property internalQueryExecutor has not been initialized")
        val future = CompletableResult()
        // The query runs on the database's own executor, so the constructor returns before any
        // rows are loaded.
        internalQueryExecutor.execute(FutureRunnable(callable, future, 5))
        val directExecutor = ExecutorProvider.direct
        // These listeners run on whichever thread completes the future. The last one is posted to
        // callbackExecutor and receives the loaded list.
        future.addListener(FutureRunnable(future, cancellationSignal, 4), directExecutor)
        future.addListener(QueryReleaseRunnable(query, 11), directExecutor)
        future.addListener(MediaListLoadedRunnable(10, future, this), callbackExecutor)
        // Registered so that onActivityResumed and onActivityStopped can track the visible
        // MainActivity.
        application.registerActivityLifecycleCallbacks(this)
        // A batch removal (delete all selected) ends as a single one does.
        pendingMediaLive.observeForever { removed -> removed.forEach { MediaInfoAction(this, it, 1).run() } }
        // getStringSet is given a non-null default, so the non-null assertion holds even on first
        // launch. The stored set keeps no order, so pendingIds may come back in a different order
        // after a restart.
        pendingIds.clear()
        pendingIds.addAll(
            prefs.getStringSet(
                "pending_download",
                setOf<String>()
            )!!
        )
    }

    /**
     * Inserts an entry for the passed media into the corresponding media store collection.
     * Below Android 10, when adding to the gallery is turned off, a file uri inside the download directory is returned instead.
     *
     * @param mediaInfo - Media to create the entry for
     * returns content uri for media if insertion is successful and null otherwise
     */
    fun insertIntoMediaStore(mediaInfo: MediaInfo): Uri? {
        var uri: Uri? = null
        val context: Context
        // On Android 10 and later a MediaStore entry is always attempted. Below that, an entry is
        // made only when the auto-add-to-gallery preference is on; it defaults to off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || Prefs.getDefault(application)
                .getBoolean("pref_auto_add_to_gallery", false)
        ) {
            context = application
            val contentResolver: ContentResolver = context.getContentResolver()
            val fileName = mediaInfo.fileName
            val fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileName)
            // Only media with audio and no video counts as audio-only; media with both goes
            // through the video branch.
            val audioOnly = !mediaInfo.hasVideo() && mediaInfo.hasAudio()
            // Audio-only with an "mp4" extension is forced to "audio/mp4", where the map would
            // give a video type. Other audio uses the map, or "audio/<ext>" when the map has no
            // entry. Video uses the map or "video/<ext>". For example, audio-only "song.mp4" gives
            // "audio/mp4".
            val mimeType =
                if (audioOnly) (if ("mp4".equals(
                        fileExtension,
                        ignoreCase = true
                    )
                ) "audio/" + fileExtension else MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(fileExtension) ?: ("audio/" + fileExtension)) else (MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(fileExtension) ?: ("video/" + fileExtension))
            val contentValues = ContentValues()
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            val timestamp = System.currentTimeMillis()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Places the entry under Download/<app dir> relative to the volume root, matching
                // relativeDownloadDir.
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "" + relativeDownloadDir)
                contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, timestamp)
                contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, timestamp)
                contentValues.put(MediaStore.MediaColumns.DATE_ADDED, timestamp)
                try {
                    // Any exception from the insert is swallowed and leaves uri null, so the next
                    // attempt uses the explicit primary external volume.
                    uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
                } catch (ignore: Exception) {
                }
                if (uri == null) {
                    try {
                        uri = contentResolver.insert(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues)
                    } catch (ignore: Exception) {
                    }
                }
            } else {
                // Below Android 10 the entry is tied to an absolute file path through the DATA
                // column, and no DATE_TAKEN is written.
                contentValues.put(MediaStore.MediaColumns.DATA, absoluteDownloadDir + File.separator + fileName)
                contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, timestamp)
                contentValues.put(MediaStore.MediaColumns.DATE_ADDED, timestamp)
                // Audio-only media goes into the Audio collection and everything else into the
                // Video collection, each with the same two-step fallback as the Downloads insert.
                if (audioOnly) {
                    try {
                        uri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues)
                    } catch (ignore: Exception) {
                    }
                    if (uri == null) {
                        try {
                            uri =
                                contentResolver.insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues)
                        } catch (ignore: Exception) {
                        }
                    }
                } else {
                    try {
                        uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
                    } catch (ignore: Exception) {
                    }
                    if (uri == null) {
                        try {
                            uri =
                                contentResolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues)
                        } catch (ignore: Exception) {
                        }
                    }
                }
            }
        } else {
            // Only a uri is made here; the file itself is not created.
            val file = File(absoluteDownloadDir, mediaInfo.fileName)
            uri = Uri.fromFile(file)
        }
        // Null only when every MediaStore insert failed; the file-uri branch never returns null.
        return uri
    }

    /**
     * Drops the running task and queue entry of the passed media and deletes it from the database.
     */
    fun removeDownload(mediaInfo: MediaInfo) {
        // Dropping the map entry makes size and completion queries fall back to the stored
        // MediaInfo.
        taskMap.remove(mediaInfo.key)
        val queue = queueLive.value
        // Matched by equals, whereas enqueueTask de-duplicates by key.
        val index = queue?.indexOfFirst { it == mediaInfo }
        if (index != null && index >= 0) {
            // The LiveData's own list is changed in place and then posted again so that observers
            // get notified.
            queueLive.value?.removeAt(index)
            queueLive.postValue(queueLive.value)
        }
        val mediaInfoDao = database.mediaInfoDao()
        val list = listOf(mediaInfo)
        val roomDatabase = mediaInfoDao.database as DatabaseCore
        val transaction = MediaInfoTransaction(mediaInfoDao, list, 1)
        val internalTransactionExecutor: TransactionExecutor = roomDatabase.internalTransactionExecutor
            ?: throw UninitializedPropertyAccessException("lateinit property internalTransactionExecutor has not been initialized")
        val transactionFuture = CompletableResult()
        internalTransactionExecutor.execute(FutureRunnable(transaction, transactionFuture, 5))
        // Runs on callbackExecutor only after the transaction settles; it is the same action a
        // batch removal runs for each media.
        transactionFuture.addListener(
            MediaInfoAction(
                this,
                mediaInfo,
                1
            ), callbackExecutor)
    }

    /**
     * Create a new download or continue the existing one for passed MediaInfo
     *
     * @param mediaInfo Domain MediaInfo for which download is to be started
     * @param resume    Pass true to let a newly enqueued task ignore the Wi-Fi only preference
     */
    fun startDownload(mediaInfo: MediaInfo, resume: Boolean) {
        // The key is recorded and persisted before any other work, so it stays pending even if the
        // MediaStore insert below fails.
        if (!pendingIds.contains(mediaInfo.key)) {
            pendingIds.add(mediaInfo.key)
            savePendingIds()
        }
        // Looked up in the loaded list, so a media whose row has not reached allMediaLive yet
        // takes the new-download branch.
        val downloadedMedia = findMediaInfo(mediaInfo.key)
        // Start new download when there isn't a media present for domain instance
        if (downloadedMedia == null) {
            ensureFileName(mediaInfo)
            // When this returns null, the method ends with no row and no task, but the key stays
            // in pendingIds.
            val uri = insertIntoMediaStore(mediaInfo)
            if (uri != null){
                // tempUri and timestamp are set before the row is written, so the stored row
                // already points at the file.
                mediaInfo.tempUri = uri.toString()
                mediaInfo.timestamp = System.currentTimeMillis()
                val mediaInfoDao = database.mediaInfoDao()
                val list = listOf(mediaInfo)
                val roomDatabase = mediaInfoDao.database as DatabaseCore
                val transaction = MediaInfoTransaction(mediaInfoDao, list, 0)
                val internalTransactionExecutor: TransactionExecutor = roomDatabase.internalTransactionExecutor
                    ?: throw UninitializedPropertyAccessException("lateinit property internalTransactionExecutor has not been initialized")
                val transactionFuture = CompletableResult()
                internalTransactionExecutor.execute(FutureRunnable(transaction, transactionFuture, 5))
                // MediaInsertedRunnable receives the resume flag and runs on callbackExecutor once
                // the row is in.
                transactionFuture.addListener(MediaInsertedRunnable(transactionFuture, this, mediaInfo, resume, 8), callbackExecutor)
            }

        } else {
            // A media with this key is already known: restart its running task if there is one
            val task = taskMap[downloadedMedia.key]
            if (task != null) {
                // Passing resume here has no effect, because the existing task keeps the Wi-Fi
                // rule it was built with.
                task.restart()
            } else {
                // No task is running for this media, so store the media if needed and enqueue a new task
                ensureFileName(mediaInfo)
                // An empty tempUri means no file entry exists yet. The row is updated first and
                // the task is enqueued in the update's callback, so the task starts only after the
                // row holds the uri. If the insert fails, nothing is enqueued.
                if (mediaInfo.tempUri.isEmpty()) {
                    val mediaContentUri = insertIntoMediaStore(mediaInfo)
                    if (mediaContentUri != null) {
                        mediaInfo.tempUri = mediaContentUri.toString()
                        updateMediaInfos(listOf(mediaInfo), { enqueueTask(mediaInfo, resume) })
                    }
                } else {
                    enqueueTask(mediaInfo, resume)
                }
            }
        }
    }

    /**
     * Sums what each chunk has fetched; for example, chunks at 1 MB, 2 MB and 0 give 3 MB. With no
     * live task the stored size is returned, so finished or removed media report their full size.
     */
    fun getDownloadedBytes(mediaInfo: MediaInfo): Long {
        val task = taskMap[mediaInfo.key]
        if (task != null) {
            var downloadedBytes: Long = 0
            for (chunkTask in task.chunks) {
                downloadedBytes += chunkTask.downloadedBytes()
            }
            return downloadedBytes
        }
        return mediaInfo.size
    }

    /**
     * Linear scan that returns the first match. It returns null for an unknown key, for an empty
     * list and before the list is loaded.
     */
    fun findMediaInfo(key: String): MediaInfo? {
        val mediaList = allMediaLive.value ?: return null
        for (media in mediaList) {
            if (media.key == key) {
                return media
            }
        }
        return null
    }

    /**
     * The task's total while a task exists, otherwise the size saved in the row.
     */
    fun getDownloadSize(media: MediaInfo): Long {
        val task = taskMap[media.key]
        if (task != null) {
            return task.totalSize()
        }
        return media.size
    }

    /**
     * Builds and starts a DownloadTask, then records it in the queue and the map. Callers reach it
     * after a row exists, or after tempUri has been filled in.
     */
    fun enqueueTask(mediaInfo: MediaInfo, resume: Boolean) {
        try {
            var queue: ArrayList<MediaInfo>? = queueLive.value
            // Used only if the LiveData holds null; the fresh list is then posted below.
            if (queue == null) queue = ArrayList<MediaInfo>()

            // A missing preference counts as Wi-Fi only.
            val wifiOnly = Prefs.getDefault(VideoDownloaderApplication.getInstance())
                .getBoolean("pref_download_with_wifi_only", true)

            // When resume is true the task ignores the Wi-Fi only preference. This
            // is how an explicit resume gets past the network rule.
            val task = DownloadTask(this, mediaInfo, if (resume) false else wifiOnly)
            // Started before it is recorded. If start throws, the catch below skips the queue and
            // map updates.
            task.start()
            // One entry per key: a download started again leaves its old entry.
            queue.removeAll { it.key == mediaInfo.key }
            // Newest first, matching queueLive's order.
            queue.add(0, mediaInfo)
            queueLive.postValue(queue)
            // Replaces any earlier task for the same key, so later queries see only this one.
            taskMap.set(mediaInfo.key, task)
        } catch (ignore: Throwable) {
        }
    }

    /**
     * A live task answers from its state; without one, the stored flag decides.
     */
    fun isCompleted(mediaInfo: MediaInfo): Boolean {
        val task = taskMap[mediaInfo.key]
        if (task != null) {
            return TaskState.COMPLETED == task.state
        }
        return mediaInfo.isDownloaded()
    }

    /**
     * Does nothing when no task exists for the key.
     */
    fun resumeOrRestart(mediaInfo: MediaInfo, resumeDownload: Boolean) {
        val task = taskMap.get(mediaInfo.key)
        if (task != null) {
            // A Wi-Fi-only task cannot be resumed past its own rule. Its chunks are cancelled and
            // a new task is built with resume true, which ignores the preference. Any other task
            // simply resumes with the rule it already has.
            if (task.wifiOnly && resumeDownload) {
                for (chunk in task.chunks) {
                    chunk.cancel()
                }
                val queue = queueLive.value
                // Removes by equals; enqueueTask then also removes by key and replaces the map
                // entry.
                queue?.remove(mediaInfo)
                enqueueTask(mediaInfo, resumeDownload)
            } else {
                task.resume()
            }
        }
    }

    /**
     * Writes a copy of the current keys; apply stores it asynchronously.
     */
    fun savePendingIds() {
        prefs.edit().putStringSet("pending_download", pendingIds.toSet()).apply()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    /**
     * From here until onActivityStopped, currentActivity is non-null and completed keys are
     * cleared from pendingIds.
     */
    override fun onActivityResumed(activity: Activity) {
        if (activity is MainActivity){
            currentActivity = activity
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity is MainActivity){
            currentActivity = null
        }
    }

    /**
     * Schedules one job per key, named and tagged "download_<key>", that needs an unmetered
     * network and carries the key as input. With KEEP, a second call while the job is still
     * pending leaves the existing job in place.
     */
    fun enqueueWorkManager(mediaInfo: MediaInfo) {
        val workManager = WorkManager.getInstance(application)
        val key = mediaInfo.key
        val tag = "download_" + key
        val map = Collections.singletonMap(
            "key",
            key
        )
        val inputData = Data(map)
        Data.toByteArrayInternal(inputData)
        val set = LinkedHashSet<Any?>()
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.UNMETERED).build()
        val request = OneTimeWorkRequest.Builder(DownloadWork::class.java)
            .setConstraints(constraints)
            .setInputData(inputData)
        request.addTag(tag)
        val requests = Collections.singletonList(request.build())
        workManager.enqueueUniqueWork(tag, ExistingWorkPolicy.KEEP, requests)
    }


    fun startDownloadAsync(context: Context, mediaInfo: MediaInfo) {
        val runnable = Runnable {
            startDownload(mediaInfo, false)
            // Held back by the Wi-Fi only rule, the download goes on by itself once on Wi-Fi.
            if (isBlockedByWifiOnly(context)) enqueueWorkManager(mediaInfo)
        }
        // Posting to the main executor means startDownload and its reads of taskMap and queueLive
        // happen on the main thread.
        mainExecutor.execute(runnable)
    }

    /**
     * Handles only COMPLETED and FAILED; every other state is ignored. Nothing happens while
     * queueLive holds null.
     */
    fun onTaskStateChanged(mediaInfo: MediaInfo, taskState: TaskState, errorMessage: String?) {
        if (queueLive.value != null){
            if (TaskState.COMPLETED == taskState){
                // The task is dropped first, so size, byte and completion queries now read the
                // stored row, which is updated just below.
                taskMap.remove(mediaInfo.key)
                // The enum ordinal is what the row stores as its state.
                mediaInfo.state = taskState.ordinal
                mediaInfo.timestamp = System.currentTimeMillis()
                updateMediaInfos(listOf(mediaInfo), null)
                notifyListener(mediaInfo)
                val mediaKey = mediaInfo.key
                Analytics.logEvent("download_link_succeeded", mediaKey, mediaInfo.type, null)
                val helper = NotificationHelper.instance
                if (helper != null) {
                    val title = mediaInfo.fileName
                    val description = application.getString(R.string.noti5_download_completed_msg)
                    val context = helper.context
                    // A notification needs the master download toggle and the per-kind toggle,
                    // both defaulting to on, and the helper must also be enabled.
                    if (Prefs.getDefault(context).getBoolean("pref_noti5_download", true)) {
                        if (Prefs.getDefault(context).getBoolean("pref_noti5_download_completed", true) && helper.enabled.get()) {
                            val intent = Intent(context, MainActivity::class.java)
                            // FLAG_IMMUTABLE is required for PendingIntents from API 31.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            // The extras carry the same id and tag that the notification is posted
                            // with below.
                            intent.putExtra(Notification.EXTRA_NOTIFICATION_ID, 1)
                            intent.putExtra(Notification.EXTRA_NOTIFICATION_TAG, mediaKey)
                            val contentIntent = PendingIntent.getActivity(context, 0, intent,
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
                            val themeIndex = Prefs.getDefault(context).getInt("pref_theme_color", 0)
                            // Clamps a stored theme index that is out of range; for example, 7
                            // with five colors gives 0.
                            val colorIndex = if (themeIndex < 0 || themeIndex >= ThemeColors.colors.size) 0 else themeIndex
                            val builder = NotificationCompat.Builder(context, "DownloadChannel")
                            builder.setSmallIcon(R.drawable.noti5_small_white_icon)
                            builder.setColor(ContextCompat.getColor(context, ThemeColors.colors[colorIndex]))
                            builder.setContentTitle(title)
                            builder.setContentText(description)
                            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            builder.setContentIntent(contentIntent)
                            builder.setAutoCancel(true)
                            // Tag is the key and id is 1, so each media has its own completion
                            // notification, and a repeat for the same media replaces it.
                            NotificationManagerCompat.from(context).notify(mediaKey, 1, builder.build())
                        }
                    }
                }
                // The key is cleared only while a MainActivity is visible; otherwise it stays in
                // the stored pending set.
                if (currentActivity != null){
                    if (pendingIds.contains(mediaKey)){
                        pendingIds.remove(mediaKey)
                        savePendingIds()
                    }
                }
            } else if (TaskState.FAILED == taskState) {
                // On failure the task stays in taskMap, so startDownload or resumeOrRestart can
                // reuse it.
                mediaInfo.state = taskState.ordinal
                updateMediaInfos(listOf(mediaInfo), null)
                notifyListener(mediaInfo)
                val mediaKey = mediaInfo.key
                Analytics.logEvent("download_link_failed", mediaKey, mediaInfo.type, errorMessage)
                // A failure with the message "network_policy_exception" is still saved, logged and
                // sent to the listener, but gets no notification.
                if (!("network_policy_exception" == errorMessage)) {
                    val helper = NotificationHelper.instance
                    if (helper != null) {
                        val title = mediaInfo.fileName
                        val description = application.getString(R.string.noti5_download_failed_msg)
                        val context = helper.context
                        if (Prefs.getDefault(context).getBoolean("pref_noti5_download", true)) {
                            if (Prefs.getDefault(context).getBoolean("pref_noti5_download_failed", true) && helper.enabled.get()) {
                                val intent = Intent(context, MainActivity::class.java)
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                intent.putExtra(Notification.EXTRA_NOTIFICATION_ID, 2)
                                intent.putExtra(Notification.EXTRA_NOTIFICATION_TAG, mediaKey)
                                val sdkInt = Build.VERSION.SDK_INT
                                val contentIntent = PendingIntent.getActivity(context, 0, intent,
                                    if (sdkInt >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
                                val themeIndex = Prefs.getDefault(context).getInt("pref_theme_color", 0)
                                val colorIndex = if (themeIndex < 0 || themeIndex >= ThemeColors.colors.size) 0 else themeIndex
                                val retryIntent = Intent(context, RetryBroadcastReceiver::class.java)
                                retryIntent.putExtra(Notification.EXTRA_NOTIFICATION_ID, 2)
                                retryIntent.putExtra(Notification.EXTRA_NOTIFICATION_TAG, mediaKey)
                                // The key's hash as request code keeps each media's retry intent
                                // apart. FLAG_ONE_SHOT lets each intent be sent only once.
                                val broadcast = PendingIntent.getBroadcast(context, mediaKey.hashCode(), retryIntent,
                                    if (sdkInt >= Build.VERSION_CODES.M) PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_ONE_SHOT)
                                val builder = NotificationCompat.Builder(context, "DownloadChannel")
                                builder.setSmallIcon(R.drawable.noti5_small_white_icon)
                                builder.setColor(ContextCompat.getColor(context, ThemeColors.colors[colorIndex]))
                                builder.setContentTitle(title)
                                builder.setContentText(description)
                                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                builder.setContentIntent(contentIntent)
                                builder.setAutoCancel(true)
                                builder.addAction(R.drawable.ic_refresh, context.getString(R.string.retry_button_label), broadcast)
                                // Id 2 with the key as tag, so a media's failure and completion
                                // notifications are separate entries.
                                NotificationManagerCompat.from(context).notify(mediaKey, 2, builder.build())
                            }
                        }
                    }
                }
            }

        }
    }

    fun notifyListener(mediaInfo: MediaInfo) {
        // Read once, so the call goes ahead with the listener that was set at this moment even if
        // the field changes before the main thread runs it.
        val listener = progressListener
        if (listener != null){
            mainExecutor.execute(Runnable { listener.invoke(mediaInfo) })
        }
    }


    /**
     * Writes the given media rows in a transaction. The callback, which may be null, is handed to
     * UpdateResultRunnable, which runs on callbackExecutor after the transaction settles.
     */
    fun updateMediaInfos(mediaInfos: List<MediaInfo>, callback: Function1<Any, Unit>?) {
        val mediaInfoDao = database.mediaInfoDao()
        val roomDatabase = mediaInfoDao.database as DatabaseCore
        val transaction = MediaInfoTransaction(mediaInfoDao, mediaInfos, 2)
        val internalTransactionExecutor: TransactionExecutor = roomDatabase.internalTransactionExecutor
            ?: throw UninitializedPropertyAccessException("lateinit property internalTransactionExecutor has not been initialized")
        val transactionFuture = CompletableResult()
        internalTransactionExecutor.execute(FutureRunnable(transaction, transactionFuture, 5))
        transactionFuture.addListener(UpdateResultRunnable(transactionFuture, mediaInfos, this, callback), callbackExecutor)
    }

    /** Starts the known media of this key again, as the Retry action of a failed download asks. */
    fun retryDownload(key: String) {
        // Unknown keys are ignored. Passing resume as false means any newly enqueued task obeys
        // the Wi-Fi rule.
        val mediaInfo = findMediaInfo(key) ?: return
        startDownload(mediaInfo, false)
    }

    /**
     * Renames the saved file (the MediaStore display name, or the file itself for a file uri) and
     * the row, then tells the listener on the main thread whether the file was renamed.
     */
    fun changeFileNameAsync(mediaInfo: MediaInfo, newName: String, listener: (Boolean) -> Unit) {
        // Runs on workExecutor, because the rename and the resolver update do I/O.
        workExecutor.execute {
            val uri = Uri.parse(mediaInfo.tempUri)
            // For a file uri, the file is renamed inside its own folder and tempUri moves only if
            // the rename succeeds. For a content uri only DISPLAY_NAME changes, which counts as
            // done when at least one row is updated, and tempUri stays the same.
            val done = if (ContentResolver.SCHEME_FILE == uri.scheme) {
                val renamed = File(File(uri.path!!).parentFile, newName)
                File(uri.path!!).renameTo(renamed).also { if (it) mediaInfo.tempUri = Uri.fromFile(renamed).toString() }
            } else {
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName)
                application.contentResolver.update(uri, values, null, null) > 0
            }
            // On failure neither fileName nor the row is touched.
            if (!done) mainExecutor.execute { listener(false) }
            else {
                // fileName is set before the write. The listener hears true only from the update's
                // callback.
                mediaInfo.fileName = newName
                updateMediaInfos(listOf(mediaInfo), { mainExecutor.execute { listener(true) } })
            }
        }
    }

    /** What the info dialog shows of a saved media's format. */
    inner class Format(
        private val vc: String,
        private val vbr: String,
        private val acodec: String,
        private val resolution: String,
        private val fileSize: Long
    ) {
        /** The video's mime type, "none" for audio only. */
        fun getVc() = vc
        fun getVbr() = vbr
        fun getAcodec() = acodec
        fun getResolution() = resolution
        fun getFileSize() = fileSize
        /**
         * A member extension, so it can be called only within Format's scope. It formats a byte
         * count with the platform file size formatter using the application's context.
         */
        fun Long.formatAsFileSizeString(): String = Formatter.formatFileSize(application, this)
    }

    /**
     * The format of the saved media of this key, read from its file where the file's metadata can
     * be read, else from its row. A media is saved in one format, the one formatId names.
     */
    fun getFormat(id: String, formatId: String): Format {
        // Throws if the key is not in the loaded list.
        val mediaInfo = findMediaInfo(id)!!
        val meta = HashMap<Int, String?>()
        val retriever = MediaMetadataRetriever()
        // If any step fails, the metadata already read is kept and the remaining values fall back
        // to the row's fields.
        try {
            retriever.setDataSource(application, Uri.parse(mediaInfo.tempUri))
            for (key in intArrayOf(MediaMetadataRetriever.METADATA_KEY_MIMETYPE, MediaMetadataRetriever.METADATA_KEY_BITRATE,
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)) {
                meta[key] = retriever.extractMetadata(key)
            }
        } catch (ignore: Exception) {
        }
        // Released after reading, whether or not the reads succeeded.
        retriever.release()
        val mimeType = meta[MediaMetadataRetriever.METADATA_KEY_MIMETYPE] ?: mediaInfo.mimeType
        val width = meta[MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH]
        val height = meta[MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT]
        // File.length gives 0 for an empty or missing path, which makes the size fall back to the
        // stored size.
        val fileSize = File(getFilePath(mediaInfo)).length()
        // A bitrate of "1500000" is shown as "1500 kbps". The mime type is used for both vc and
        // acodec, with the file extension filling acodec when the mime type is empty. The
        // resolution is "1920x1080" style when both dimensions were read, otherwise a label from
        // the row.
        return Format(
            if (mediaInfo.hasVideo()) mimeType else "none",
            meta[MediaMetadataRetriever.METADATA_KEY_BITRATE]?.let { "${it.toLong() / 1000} kbps" } ?: mediaInfo.qualityLabel.orEmpty(),
            mimeType.ifEmpty { FileUtils.getExtension(mediaInfo.fileName) },
            if (width != null && height != null) "${width}x$height" else mediaInfo.resolutionLabel ?: mediaInfo.qualityLabel.orEmpty(),
            if (fileSize > 0) fileSize else mediaInfo.size
        )
    }

    companion object {

        /**
         * Volatile, so a value written on one thread is seen by readers on other threads.
         */
        @Volatile
        var instance: DownloadManager? = null

        /**
         * Ensures a file name is assigned for domain instance of MediaInfo.
         * The name is built from the media type, the current date and time and a file extension.
         *
         * @param mediaInfo Domain instance of MediaInfo for which to ensure a file name
         */
        @JvmStatic
        fun ensureFileName(mediaInfo: MediaInfo) {
            // An existing name is never replaced.
            if (mediaInfo.fileName.isEmpty()) {
                var extension: String?
                val timestamp = Date()
                val dateFormat = SimpleDateFormat("yyyyMMdd")
                val timeFormat = SimpleDateFormat("HHmmss")
                // The extension comes from the video URL when there is video, otherwise from the
                // audio URL.
                extension =
                    FileUtils.getExtension(if (mediaInfo.hasVideo()) mediaInfo.videoUrl else mediaInfo.audioUrl)
                if (mediaInfo.hasVideo() && mediaInfo.hasAudio()) {
                    extension = "mkv" // Media with both video and audio is saved as .mkv
                } else if ((extension == null || extension.isEmpty())) {
                    if (mediaInfo.hasVideo()) {
                        if (mediaInfo.mimeType.startsWith("video/") && mediaInfo.mimeType.replace(
                                "video/",
                                ""
                            ) != "*"
                        ) {
                            extension = mediaInfo.mimeType.replace("video/", "")
                        }
                    } else {
                        // Audio
                        if (mediaInfo.mimeType.startsWith("audio/") && mediaInfo.mimeType.replace(
                                "audio/",
                                ""
                            ) != "*"
                        ) {
                            extension = mediaInfo.mimeType.replace("audio/", "")
                        }
                    }
                }
                // The result has the form <type>_<yyyyMMdd>_<HHmmss>.<extension>, using the
                // device's current date and time.
                mediaInfo.fileName =
                    (mediaInfo.type + "_" + dateFormat.format(timestamp) + "_" + timeFormat.format(timestamp) + "." + extension)
            }
        }

        /**
         * A file uri deletes the file if it exists; anything else is deleted through the content
         * resolver. Every error is swallowed.
         */
        @JvmStatic
        fun deleteFile(mediaInfo: MediaInfo) {
            try {
                val uri = Uri.parse(mediaInfo.tempUri)
                if (ContentResolver.SCHEME_FILE == uri.scheme) {
                    val file = File(uri.path)
                    if (file.exists()) {
                        file.delete()
                    }
                } else {
                    VideoDownloaderApplication.getInstance().contentResolver.delete(uri, null, null)
                }
            } catch (ignore: Throwable) {
            }
        }

        /**
         * Returns the file system path of the downloaded media, or an empty string when it cannot be resolved.
         */
        @JvmStatic
        fun getFilePath(mediaInfo: MediaInfo): String {
            // A file uri gives its path directly. A content uri is looked up in the DATA column of
            // its first row. A null path, an empty cursor or any exception all end as "".
            try {
                val uri = Uri.parse(mediaInfo.tempUri)
                if (ContentResolver.SCHEME_FILE == uri.scheme) {
                    return uri.path!!
                }
                val projection = arrayOf(MediaStore.MediaColumns.DATA)
                val cursor = VideoDownloaderApplication.getInstance().contentResolver.query(uri, projection, null, null, null)
                val path: String?
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                    cursor.close()
                } else {
                    cursor?.close()
                    path = null
                }
                return path!!
            } catch (ignore: Exception) {
                return ""
            }
        }

        /**
         * Returns the duration in milliseconds read from the media's metadata, or 0 when it is unavailable.
         */
        @JvmStatic
        fun getDuration(mediaInfo: MediaInfo): Long {
            // A missing duration or one that is not a number throws inside the try, leaving the
            // result at 0.
            var duration = 0L
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(VideoDownloaderApplication.getInstance(), Uri.parse(mediaInfo.tempUri))
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong()
            } catch (ignore: Exception) {
            } finally {
                // Released whether or not the metadata could be read; the result is then 0.
                retriever.release()
            }
            return duration
        }

        /**
         * Returns true when downloads are limited to Wi-Fi and the device is connected over mobile data.
         */
        @JvmStatic
        fun isBlockedByWifiOnly(context: Context): Boolean {
            // Returns false when the preference is off, when the device is not connected, or when
            // there is no ConnectivityManager.
            if (Prefs.getDefault(context).getBoolean("pref_download_with_wifi_only", true) && NetworkUtil.isConnected(context)) {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                if (connectivityManager != null) {
                    val sdkInt = Build.VERSION.SDK_INT
                    // Each API level uses the network API it has. From Android 10, only whether
                    // the active network uses cellular transport decides the result.
                    if (sdkInt < Build.VERSION_CODES.M) {
                        // Each branch reports a block only when mobile data is in use. Below API 23
                        // only the mobile network is checked, not whether it is the active one.
                        val networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                        if (networkInfo == null || !networkInfo.isConnectedOrConnecting) {
                            return false
                        }
                    } else if (sdkInt < Build.VERSION_CODES.Q) {
                        val activeNetworkInfo = connectivityManager.activeNetworkInfo
                        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting
                            || activeNetworkInfo.type != ConnectivityManager.TYPE_MOBILE
                        ) {
                            return false
                        }
                    } else {
                        val network = connectivityManager.activeNetwork ?: return false
                        val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
                        if (networkCapabilities == null || !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            return false
                        }
                    }
                    // Reached only when the branch for this API level found mobile data in use.
                    return true
                }
            }
            return false
        }
    }


}
