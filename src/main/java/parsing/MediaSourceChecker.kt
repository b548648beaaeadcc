package parsing

import androidx.lifecycle.MutableLiveData
import core.AppComponents
import model.MediaInfo
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

/**
 * The supported sites and the extraction of a link's media: each site's extractor fetches the
 * link's page and reads the media it declares (og:video / og:audio with og:title and og:image).
 */
object MediaSourceChecker {
    /** Cookies to send with a source's media requests, by source name. */
    @JvmField
    val sourceCookies = HashMap<String?, Any?>()

    /** The link whose extraction has finished, for UrlResultObserver to take with parse(url). */
    val urlLiveData = MutableLiveData<String?>()

    /**
     * detectType takes the first extractor whose host matches. Names are what isTwitter,
     * isFaceBook and isIns compare.
     */
    val extractors = listOf(
        Extractor("facebook", "facebook.com", "fb.watch", "fb.gg"),
        Extractor("twitter", "twitter.com", "x.com"),
        Extractor("tiktok", "tiktok.com"),
        Extractor("instagram", "instagram.com")
    )

    /**
     * Keyed by link: a second submit of the same link before parse overwrites the first result.
     */
    private val results = ConcurrentHashMap<String, Result>()

    /**
     * This check ignores case; the name checks below compare exactly.
     */
    @JvmStatic
    fun isTikTokSource(source: String?): Boolean = "tiktok".equals(source, ignoreCase = true)

    fun isTwitter(name: String?) = name == "twitter"

    fun isFaceBook(name: String?) = name == "facebook"

    fun isIns(name: String?) = name == "instagram"

    /** The name of the extractor whose site the link belongs to, null for other links. */
    fun detectType(url: String): String? {
        // A malformed link counts as unsupported rather than as an error.
        val host = try { URL(url).host.lowercase() } catch (e: Exception) { return null }
        // A host matches itself or any subdomain: "m.facebook.com" matches facebook.com, but
        // "notfacebook.com" does not.
        return extractors.firstOrNull { e -> e.hosts.any { host == it || host.endsWith(".$it") } }?.name
    }

    fun isSupported(type: String) = extractors.any { it.name == type }

    fun isSupportedUrl(url: String) = detectType(url) != null

    /** Extracts the link's media on the download executor, then posts the link to urlLiveData. */
    fun submit(url: String) {
        // first() throws for a link that no extractor handles, so check isSupportedUrl beforehand.
        val extractor = extractors.first { it.name == detectType(url) }
        AppComponents.getInstance().downloadManager().workExecutor.execute {
            // The result is stored before the post, so the observer's parse finds it.
            results[url] = extractor.extract(url)
            urlLiveData.postValue(url)
        }
    }

    /** The result of the link's finished extraction; a link not extracted is an error. */
    fun parse(url: String): Result = results.remove(url) ?: Result(1, emptyList(), null, null, "not extracted")

    /** [status] 0: [items] found (maybe none), 2: the site asks for a login, other: [error]. */
    class Result(val status: Int, val items: List<MediaInfo>, val host: String?, val pageHost: String?, val error: String?)

    class Extractor(val name: String, vararg val hosts: String) {
        @Volatile
        private var connection: HttpURLConnection? = null

        fun extract(url: String): Result {
            // This is outside the try, so a malformed link throws to the caller instead of giving
            // an error result.
            val pageHost = URL(url).host
            return try {
                val page = open(url)
                val host = page.url.host
                when (page.responseCode) {
                    // 401 and 403 mean the page needs a login: status 2, with no error text.
                    401, 403 -> Result(2, emptyList(), host, pageHost, null)
                    // The body is read in full, then media() makes one HEAD request per media it
                    // finds.
                    200 -> Result(0, media(url, page.inputStream.bufferedReader().use { it.readText() }), host, pageHost, null)
                    else -> Result(1, emptyList(), host, pageHost, "HTTP ${page.responseCode}")
                }
            } catch (e: Exception) {
                Result(1, emptyList(), null, pageHost, e.toString())
            } finally {
                // Runs on every outcome, errors included, closing whichever connection open()
                // stored last.
                release()
            }
        }

        private fun open(url: String): HttpURLConnection {
            val page = URL(url).openConnection() as HttpURLConnection
            (sourceCookies[name] as List<*>?)?.let { page.setRequestProperty("Cookie", it.joinToString("; ")) }
            connection = page
            return page
        }

        /** One item per og:video and og:audio the page declares, each with the og: tags after it. */
        private fun media(url: String, html: String): List<MediaInfo> {
            // Only tags with property before content, in double quotes, are read.
            val tags = Regex("<meta\\s+property=\"og:([\\w:]+)\"\\s+content=\"([^\"]*)\"").findAll(html)
                .map { it.groupValues[1] to it.groupValues[2] }.toList()
            val title = tags.firstOrNull { it.first == "title" }?.second
            val image = tags.firstOrNull { it.first == "image" }?.second
            val items = ArrayList<MediaInfo>()
            for ((i, tag) in tags.withIndex()) {
                if (tag.first != "video" && tag.first != "audio") continue
                val audio = tag.first == "audio"
                // A tag's properties are the run of og:video:* (or og:audio:*) tags right after
                // it.
                val props = tags.drop(i + 1).takeWhile { it.first.startsWith(tag.first + ":") }.toMap()
                // A missing or non-numeric height counts as 0, giving no quality or resolution
                // label.
                val height = props[tag.first + ":height"]?.toIntOrNull() ?: 0
                // Height 720 or more is "HD", e.g. width 1280 gives "1280x720". Height 480 without
                // width gives "SD" and "480". The key is "<source>:<media url>", and state -1
                // means not downloaded.
                val media = MediaInfo(
                    "$name:${tag.second}", null, null, title, name, if (audio) null else tag.second,
                    if (audio) tag.second else null, name, if (height >= 720) "HD" else if (height > 0) "SD" else "",
                    if (height > 0) props[tag.first + ":width"]?.plus("x").orEmpty() + height else null, image, 0, 0,
                    size(tag.second), -1, "", from(url), ""
                )
                media.url = url
                media.mimeType = props[tag.first + ":type"] ?: "${tag.first}/*"
                media.format = media.mimeType.substringAfter('/').takeIf { it != "*" } ?: ""
                items.add(media)
            }
            return items
        }

        /** What the source app opens: "<user>@<id>" for TikTok, "<type>@<code>" for Instagram, else the page link. */
        private fun from(url: String): String {
            // For example, TikTok path /@user/video/123 gives "user@123", and Instagram /reel/ABC/
            // gives "reel@ABC".
            val path = URL(url).path.split('/').filter { it.isNotEmpty() }
            return when (name) {
                "tiktok" -> listOfNotNull(path.firstOrNull()?.removePrefix("@"), path.lastOrNull()).joinToString("@")
                "instagram" -> path.take(2).joinToString("@")
                else -> url
            }
        }

        /** The media's size from a HEAD request, 0 when unknown. */
        private fun size(mediaUrl: String): Long = try {
            // Goes through open(), so the source's cookies are sent too, and release() can close
            // it.
            val head = open(mediaUrl)
            // Must be set before contentLengthLong, which is what connects; an unknown length of
            // -1 becomes 0.
            head.requestMethod = "HEAD"
            head.contentLengthLong.coerceAtLeast(0)
        } catch (e: Exception) {
            0
        }

        /** Drops the connection in progress. */
        fun release() {
            connection?.disconnect()
            connection = null
        }
    }
}
