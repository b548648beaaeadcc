/*
 * Handles incoming push messages: it finds the message id, fills the message's data map from the
 * raw bundle when none is set, and logs the id with the data.
 */
package com.video.downloader.noti5

import androidx.collection.ArrayMap
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import logging.Logger

class GIDFirebaseMessageService : FirebaseMessagingService() {
    /**
     * @param message Remote message that has been received.
     */
    override fun onMessageReceived(message: RemoteMessage) {

        // The id is read from the "google.message_id" bundle key first and from "message_id" only
        // when that key is absent; it stays null if neither exists.
        var messageId: String? = message.bundle.getString("google.message_id")
        if (messageId == null) {
            messageId = message.bundle.getString("message_id")
        }

        if (message.data == null) {
            val map = ArrayMap<String, String>()
            for (key in message.bundle.keySet()) {
                val value = message.bundle[key]
                // Only String values are copied; keys with the "google." or "gcm." prefix and the
                // from, message_type and collapse_key entries are left out.
                if (value is String) {
                    // Skip reserved keys
                    if (!key.startsWith("google.")
                        && !key.startsWith("gcm.")
                        && !key.equals("from")
                        && !key.equals("message_type")
                        && !key.equals("collapse_key")
                    ) {
                        map[key] = value
                    }
                }
            }
            message.data = map
        }

        Logger.log("GIDFirebaseMessageService onMessageReceived $messageId , ${message.data}")
    }
}
