/*
 * Checks that the Firebase message service logs, under Logger.TAG, one line per received message:
 * the message id, then its data map. The reserved keys and the non-string value are left out of
 * the data. The lines appear in the order the messages arrived.
 */
package com.video.downloader.noti5

import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class GIDFirebaseMessageServiceTest {
    @Test
    fun logsIdAndDataWithoutReservedKeys() {
        val bundle = Bundle().apply {
            putString("google.message_id", "m1")
            listOf("google.sent_time", "gcm.n.e", "from", "message_type", "collapse_key").forEach { putString(it, "x") }
            putString("title", "Hi")
            // An int entry is absent from the expected map, so only the string title survives.
            putInt("count", 3)
        }
        val service = GIDFirebaseMessageService()
        service.onMessageReceived(RemoteMessage(bundle))
        // This message takes its id from the plain message_id key and has its data map set
        // directly, so the log shows exactly that map.
        val given = RemoteMessage(Bundle().apply { putString("message_id", "m2") }).apply { data = mapOf("a" to "b") }
        service.onMessageReceived(given)
        assertEquals(listOf("GIDFirebaseMessageService onMessageReceived m1 , {title=Hi}",
                "GIDFirebaseMessageService onMessageReceived m2 , {a=b}"),
                ShadowLog.getLogsForTag(Logger.TAG).map { it.msg })
    }
}
