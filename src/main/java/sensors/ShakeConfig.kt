package sensors

import com.facebook.internal.FetchedAppSettings

/** What a shake needs: the app's fetched settings and its app id. */
class ShakeConfig(val settings: FetchedAppSettings?, val appId: String)
