package sensors

import com.facebook.internal.m_2

/** What a shake needs: the app's fetched settings and its app id. */
class ShakeConfig(val settings: m_2?, val appId: String)
