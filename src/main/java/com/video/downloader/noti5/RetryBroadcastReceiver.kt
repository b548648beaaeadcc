/*
 * Handles the retry action of a download notification. It reads the notification tag and id from
 * the intent and cancels that notification. Once the download manager's ready task completes
 * successfully, it asks the manager to retry the download named by the tag.
 */
package com.video.downloader.noti5

import android.app.Notification
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import core.AppComponents
import logging.Logger

/**
 * Receives the broadcast that asks to retry a download and dismisses its notification.
 */
class RetryBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // These first reads only feed the log line and may be null; the checks below read the
        // extras again.
        val tag = intent?.getStringExtra(Notification.EXTRA_NOTIFICATION_TAG)
        val id = intent?.getIntExtra(Notification.EXTRA_NOTIFICATION_ID, -1)

        Logger.log("RetryBroadcastReceiver onReceive " + tag + " , " + id)

        if (context == null || intent == null) {
            return
        }

        try {
            val tag = intent.getStringExtra(Notification.EXTRA_NOTIFICATION_TAG)
            val id = intent.getIntExtra(Notification.EXTRA_NOTIFICATION_ID, -1)

            // A missing or empty tag, or an id of zero or less, ends the call with nothing
            // cancelled; a missing id extra gives the -1 default, which this rejects.
            if (tag == null || tag.isEmpty() || id <= 0) {
                return
            }

            NotificationManagerCompat.from(context).cancel(tag, id)

            AppComponents.getInstance().downloadManager()?.apply {
                // The retry is hung on this task's completion, so it runs only after the manager
                // is ready; an unsuccessful task or a null result skips it.
                readyTaskSource.task.addOnCompleteListener { task ->
                    if (task?.isSuccessful == true) {
                        readyTaskSource.task.result?.retryDownload(tag)
                    }
                }
            }
        } catch (ex: Throwable) {
        }
    }
}
