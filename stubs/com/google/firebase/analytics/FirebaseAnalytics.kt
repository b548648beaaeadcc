// Stands in for Firebase Analytics: logEvent sends events to the log only.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics {
    fun logEvent(name: String, params: Bundle?) {
        Log.i("FA", "Logging event: $name $params")
    }
}
