/*
 * Covers OAuthSettingsHelper's static and instance helpers. It recomputes an OAuth 1.0 HMAC-SHA1
 * signature from the header's own nonce and timestamp. It also parses crash settings JSON with
 * defaults and expiry, rewraps named components with a NamedComponentFactory, and picks media
 * request headers by source. Finally it checks that the Twitter client is created once and then
 * reused.
 */
package app.network.auth

import clients.TwitterClientHolder
import com.google.firebase.components.ComponentRegistrar
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterAuthToken
import components.Component
import components.ComponentFactory
import core.AppComponents
import crash.SessionSettings
import factories.NamedComponentFactory
import flags.FeatureFlags
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import model.MediaInfo
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import parsing.MediaSourceChecker
import settings.SettingsData

@RunWith(RobolectricTestRunner::class)
class OAuthSettingsHelperTest {
    /**
     * URLEncoder writes a space as '+', but OAuth percent-encoding needs %20.
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8").replace("+", "%20")

    @Test
    fun signedHeaderMatchesRecomputedSignature() {
        // A lower-case method and a query in the URL, plus a body parameter, all have to end up in
        // the signature base.
        val header = OAuthSettingsHelper.createSignedAuthHeader(TwitterAuthConfig("key", "secret"), TwitterAuthToken("tok", "tsecret"), null, "post",
                "https://api.example.com/1.1/x.json?b=two%20words&a=1", hashMapOf("status" to "hi there"))
        // Pulls every key="value" pair out of the header and decodes the values.
        val params = Regex("""(\w+)="([^"]*)"""").findAll(header)
                .map { it.groupValues[1] to URLDecoder.decode(it.groupValues[2], "UTF-8") }.toList()
        // The header lists its seven fields in alphabetical order.
        assertEquals(listOf("oauth_consumer_key", "oauth_nonce", "oauth_signature", "oauth_signature_method",
                "oauth_timestamp", "oauth_token", "oauth_version"), params.map { it.first })
        assertTrue(header.startsWith("OAuth oauth_consumer_key=\"key\", oauth_nonce="))
        val p = params.toMap()
        // Base string: the upper-cased method, the URL without its query, then the query, oauth
        // and body parameters sorted by name and encoded as a whole.
        val base = "POST&" + enc("https://api.example.com/1.1/x.json") + "&" + enc("a=1&b=two%20words&oauth_consumer_key=key" +
                "&oauth_nonce=${p["oauth_nonce"]}&oauth_signature_method=HMAC-SHA1&oauth_timestamp=${p["oauth_timestamp"]}" +
                "&oauth_token=tok&oauth_version=1.0&status=hi%20there")
        // The signing key is the consumer secret and the token secret joined by '&'.
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec("secret&tsecret".toByteArray(), "HmacSHA1")) }
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(base.toByteArray())), p["oauth_signature"])

        // Without a token, oauth_token is left out and oauth_version becomes the last field.
        val noToken = OAuthSettingsHelper.createSignedAuthHeader(TwitterAuthConfig("key", "secret"), null, null, "GET", "https://a.test/", null)
        assertFalse(noToken.contains("oauth_token"))
        assertTrue(noToken.endsWith("oauth_version=\"1.0\""))
    }

    @Test
    fun parseSettingsDefaultsValuesAndExpiry() {
        val helper = OAuthSettingsHelper(3)
        val before = System.currentTimeMillis()
        // Only cache_duration and an empty features object are given, so every other value falls
        // back to its default.
        val defaults = helper.parseSettings(helper, JSONObject("""{"cache_duration":10,"features":{}}"""))
        assertEquals(SessionSettings(8, 4), defaults.session)
        assertEquals(FeatureFlags(true, false, false), defaults.features)
        assertEquals(listOf(10.0, 1.2, 60.0), listOf(defaults.onDemandUploadRatePerMinute, defaults.onDemandBackoffBase,
                defaults.onDemandBackoffStepDurationSeconds.toDouble()))
        // Expiry is now plus cache_duration seconds: 10 seconds becomes a 10_000 ms offset within
        // the window of the call.
        assertTrue(defaults.expiresAt in before + 10_000..System.currentTimeMillis() + 10_000)

        val explicit = helper.parseSettings(helper, JSONObject("""{"cache_duration":10,"expires_at":1234,
            "on_demand_upload_rate_per_minute":5,"on_demand_backoff_base":2,"on_demand_backoff_step_duration_seconds":30,
            "session":{"max_custom_exception_events":3},
            "features":{"collect_reports":false,"collect_anrs":true,"collect_build_ids":true}}"""))
        // An explicit expires_at wins over cache_duration; the session field given replaces 8,
        // while the other one keeps its default of 4.
        assertEquals(SettingsData(1234, SessionSettings(3, 4), FeatureFlags(false, true, true), 5.0, 2.0, 30), explicit)
        // An empty object throws instead of falling back to defaults.
        assertThrows(JSONException::class.java) { helper.parseSettings(helper, JSONObject("{}")) }
    }

    @Test
    fun namedComponentsGetNamedFactory() {
        val factory = ComponentFactory { "made" }
        val named = Component("lib", setOf(String::class.java), setOf<Any>("dep"), 1, 2, factory, setOf(Int::class.java))
        val unnamed = Component<String>(null, emptySet(), emptySet(), 0, 0, factory, emptySet())
        val out = OAuthSettingsHelper(7).registerComponents(object : ComponentRegistrar {
            override val components = listOf(named, unnamed)
        })
        assertEquals(2, out.size)
        // The unnamed component comes back as the same instance, and the list keeps its order.
        assertSame(unnamed, out[1])
        val rebuilt = out[0]
        assertEquals(listOf(named.name, named.providedInterfaces, named.dependencies, named.instantiation, named.type, named.publishedEvents),
                listOf(rebuilt.name, rebuilt.providedInterfaces, rebuilt.dependencies, rebuilt.instantiation, rebuilt.type, rebuilt.publishedEvents))
        // Only the factory changes; the rebuilt component keeps every other field, and its factory
        // still produces what the original one did.
        assertTrue(rebuilt.factory is NamedComponentFactory)
        assertEquals("made", rebuilt.factory.create(null))
    }

    @Test
    fun mediaHeadersFromSource() {
        fun media(source: String) = MediaInfo("k", null, null, null, source, null, null, null, null, null, null, 0, 0, 0, -1, "", null, "")
        // Cookies come from the global sourceCookies map, keyed by source name.
        MediaSourceChecker.sourceCookies["twitter"] = listOf("a=b")
        // A "tiktok" source gives a referer header, and a "twitter" source gives that source's
        // cookies.
        assertEquals(mapOf("referer" to "https://www.tiktok.com/"), OAuthSettingsHelper.buildMediaHeaders(media("tiktok")))
        assertEquals(mapOf("cookies" to listOf("a=b")), OAuthSettingsHelper.buildMediaHeaders(media("twitter")))
    }

    @Test
    fun twitterClientCreatedOnceWhenContextExists() {
        assertSame(RuntimeEnvironment.getApplication(), AppComponents.getContext())
        // No client is held before the first call.
        assertNull(TwitterClientHolder.instance)
        val client = OAuthSettingsHelper.getOrCreateTwitterClient("k", "s")
        assertNotNull(client)
        // Later calls return the same client and ignore new keys, so the config keeps the first
        // consumer key.
        assertSame(client, OAuthSettingsHelper.getOrCreateTwitterClient("other", "secret"))
        assertEquals("k", Twitter.instance.config.twitterAuthConfig!!.consumerKey)
    }
}
