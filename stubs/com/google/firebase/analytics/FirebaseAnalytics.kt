// Stands in for Firebase Analytics' event sink (the object FirebaseAnalytics.logEvent hands events to):
// events go to the log only.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics {
    fun zza(name: String, params: Bundle?) {
        Log.i("FA", "Logging event: $name $params")
    }
}
