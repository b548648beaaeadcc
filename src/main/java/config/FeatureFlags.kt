package config

import com.all.social.video.downloader.R
import core.AppComponents
import org.xmlpull.v1.XmlPullParser

/**
 * The remote config. Its values are the defaults that ship with the app (res/xml/remote_config_defaults);
 * there is no config server to fetch newer ones from.
 */
object FeatureFlags {
    private var values: Map<String, String>? = null

    /** Activates the shipped values again. */
    fun fetch() {
        val parser = AppComponents.getContext()!!.resources.getXml(R.xml.remote_config_defaults)
        val loaded = HashMap<String, String>()
        // key holds the last key tag read, so each value pairs with the key tag just before it.
        var key = ""
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // Only start tags matter. nextText reads the element's text and moves past its end
            // tag.
            if (parser.eventType != XmlPullParser.START_TAG) continue
            if (parser.name == "key") key = parser.nextText() else if (parser.name == "value") loaded[key] = parser.nextText()
        }
        values = loaded
    }

    fun getString(key: String): String {
        // The shipped values are loaded on the first read.
        if (values == null) fetch()
        // A missing key reads as empty text, so getBoolean gives false and getLong gives 0.
        return values!![key] ?: ""
    }

    /**
     * True only for "true" in any letter case.
     */
    fun getBoolean(key: String) = getString(key).toBoolean()

    /**
     * Gives 0 for text that is not a whole number, e.g. "15" gives 15 and "1.5" gives 0.
     */
    fun getLong(key: String) = getString(key).toLongOrNull() ?: 0L

    /** Share of the screen height a native ad's media may take. */
    fun getAdMediaHeightRatio() = getString("native_ad_media_height_ratio").toDouble()
}
