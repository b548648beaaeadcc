/*
 * Registers the download notification channel when constructed and records whether the app could
 * post notifications at that moment.
 */
package notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import java.util.concurrent.atomic.AtomicBoolean

/** Owns the "DownloadChannel" channel; enabled says whether the app may post notifications. */
class NotificationHelper(val context: Context) {
    /**
     * Read once at construction, so a later change in system settings shows only if this flag is
     * updated.
     */
    val enabled = AtomicBoolean(NotificationManagerCompat.from(context).areNotificationsEnabled())

    init {
        // Notification channels exist only from API 26; older versions lack this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel("DownloadChannel", "Downloads", NotificationManager.IMPORTANCE_DEFAULT))
        }
    }

    companion object {
        @Volatile
        @JvmStatic
        var instance: NotificationHelper? = null
    }
}
