package app.download

/** Ad unit id of each ad placement. */
object ReportKeys {
    /**
     * Keys match the placement names given to AppConfig.loadNativeAd. A missing key gives null,
     * which loads nothing.
     */
    val ids = mapOf(
        "select_language" to "native_select_language",
        "home" to "native_home",
        "download_history" to "native_download_history",
        "quit_app" to "native_quit_app"
    )
}
