// Stands in for Firebase Messaging's RemoteMessage: the raw bundle and the data map.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(@JvmField val bundle: Bundle) {
    @JvmField
    var data: Map<String, String>? = null
}
