package app.util

/** Codeless event setup, started by shaking the device. */
object CodelessSetup {
    /** Set when a session check is queued; cleared once it has run. */
    var isSetupScheduled = false

    /** The app whose codeless setup session was checked last. */
    var sessionAppId: String? = null

    /**
     * Records the checked app and clears the flag, so another check can be queued.
     */
    fun checkSession(appId: String) {
        sessionAppId = appId
        isSetupScheduled = false
    }
}
