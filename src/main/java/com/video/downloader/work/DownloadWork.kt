package com.video.downloader.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.tasks.Tasks
import core.AppComponents

/** Starts the download of the media whose key the work carries, once the manager has loaded. */
class DownloadWork(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        // Blocks this worker thread until the manager is ready. If the ready task fails, await
        // throws.
        val manager = Tasks.await(AppComponents.getInstance().downloadManager().readyTaskSource.task)
        val key = inputData.getString("key") ?: return Result.failure()
        // On the main thread, after the loaded rows have reached allMediaLive.
        manager.mainExecutor.execute { manager.retryDownload(key) }
        // Success means the retry was queued, not that the download finished.
        return Result.success()
    }
}
