/*
 * Creates one holder when the class is loaded. That holder owns a single FirebaseAnalytics object
 * that every caller shares.
 */
package firebase

import com.google.firebase.analytics.FirebaseAnalytics

/** Holds the app's Firebase services. */
class FirebaseHolder private constructor() {
    val analytics = FirebaseAnalytics()

    companion object {
        private val holder = FirebaseHolder()

        fun instance() = holder
    }
}
