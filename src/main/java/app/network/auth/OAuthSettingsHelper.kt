/*
 * Provides one helper class that plays three roles and also holds static helpers for network
 * calls. As a component-registrar processor it rewraps named components. As a settings parser it
 * turns a settings JSON object into SettingsData, filling in defaults. As a file validator it
 * accepts every input. The companion object builds OAuth 1.0a HMAC-SHA1 Authorization headers,
 * builds per-source media request headers, and lazily sets up one shared Twitter API client. The
 * helpers share no state apart from TwitterClientHolder and the Twitter singleton.
 */
package app.network.auth

import bounds.RangeChecks
import bytes.ByteData
import clients.TwitterClientHolder
import com.google.firebase.FirebaseApp
import com.google.firebase.components.ComponentRegistrar
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterApiClient
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterAuthToken
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.internal.oauth.OAuth1aParameters
import components.Component
import components.ComponentRegistrarProcessor
import core.AppComponents
import crash.SessionSettings
import factories.NamedComponentFactory
import flags.FeatureFlags
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URI
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.TreeMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import model.MediaInfo
import parsing.MediaSourceChecker
import org.json.JSONObject
import sessions.SessionGenerator
import settings.SettingsData
import settings.SettingsJsonParser
import urls.UrlEncoding

/**
 * The kind field is mutable and public to Java; parseSettings reads it from the instance passed in
 * as timeProvider.
 */
class OAuthSettingsHelper(
        @JvmField var kind: Int
) : FileValidator, SettingsJsonParser, ComponentRegistrarProcessor {

        /**
         * Keeps 8, 9, 10, 11, 15 and 19 to 29 as given and maps any other kind to 7, so kind 12
         * becomes 7 and kind 20 stays 20; extra is not used.
         */
        constructor(kind: Int, extra: Int) : this(
                // Unrecognised kinds fall back to 7
                when (kind) {
                        8, 9, 10, 11, 15 -> kind
                        in 19..29 -> kind
                        else -> 7
                }
        )

        /**
         * Ignores owner and always uses kind 2.
         */
        constructor(owner: Any?) : this(2)

        /**
         * Maps the container's components in order, so the output list has the same length and
         * order as the input.
         */
        override fun registerComponents(container: ComponentRegistrar): List<Component<*>> {
                return container.components.map{ component ->

                    val name = component.name
                    if (name == null){
                            component
                    }
                    else {
                            // Wraps the original component in a NamedComponentFactory under its
                            // name; the rebuilt Component copies every other field, so only the
                            // factory differs.
                            val factory = NamedComponentFactory(name, component, 1)
                            Component(
                                    name,
                                    component.providedInterfaces,
                                    component.dependencies,
                                    component.instantiation,
                                    component.type,
                                    factory,
                                    component.publishedEvents
                            )
                    }

                }
        }

        override fun parseSettings(
                timeProvider: OAuthSettingsHelper,
                settingsJson: JSONObject
        ): SettingsData {
                // Each optX call falls back to the given default when the key is absent or its
                // value can't be coerced.
                val settingsVersion = settingsJson.optInt("settings_version", 0)
                val cacheDuration = settingsJson.optInt("cache_duration", 3600) // Fallback: 1h

                val onDemandUploadRate =
                        settingsJson.optDouble("on_demand_upload_rate_per_minute", 10.0)
                val onDemandBackoffBase = settingsJson.optDouble("on_demand_backoff_base", 1.2)
                val onDemandBackoffSteps =
                        settingsJson.optInt("on_demand_backoff_step_duration_seconds", 60)

                // A missing session object becomes an empty JSONObject, so the optInt below
                // returns its default of 8.
                val sessionObj =
                        if (settingsJson.has("session")) settingsJson.getJSONObject("session")
                        else JSONObject()
                val maxCustomExceptionEvents = sessionObj.optInt("max_custom_exception_events", 8)
                // This value is fixed at 4 and is not read from JSON.
                val maxCompleteSessionsSeen = 4

                // Unlike session, features is required; getJSONObject throws JSONException if the
                // key is absent.
                val featuresObj = settingsJson.getJSONObject("features")
                val collectReportsEnabled = featuresObj.optBoolean("collect_reports", true)
                val collectAnrsEnabled = featuresObj.optBoolean("collect_anrs", false)
                val collectBuildIdsEnabled = featuresObj.optBoolean("collect_build_ids", false)

                // An explicit expires_at wins, even when it is not a number and optLong therefore
                // yields 0.
                val expiresAt =
                        if (settingsJson.has("expires_at")) {
                                settingsJson.optLong("expires_at")
                        } else {
                                val currentTimeMillis =
                                        when (timeProvider.kind) {
                                                3 -> System.currentTimeMillis()
                                                else -> System.currentTimeMillis()
                                        }
                                // Without expires_at the settings expire cacheDuration seconds
                                // from now; with the default of 3600 that is now plus 3,600,000
                                // ms.
                                cacheDuration.toLong() * 1000L + currentTimeMillis
                        }

                return SettingsData(
                        expiresAt,
                        SessionSettings(maxCustomExceptionEvents, maxCompleteSessionsSeen),
                        FeatureFlags(
                                collectReportsEnabled,
                                collectAnrsEnabled,
                                collectBuildIdsEnabled
                        ),
                        onDemandUploadRate,
                        onDemandBackoffBase,
                        onDemandBackoffSteps
                )
        }

        override fun isValid(
                data: Any?,
                source: File?,
                target: File?
        ): Boolean {
                return true
        }

        companion object {

                @JvmStatic
                fun getSessionGenerator(): SessionGenerator {
                        return FirebaseApp.getInstance().get(SessionGenerator::class.java)
                }

                /**
                 * Generates a signed OAuth 1.0a Authorization header.
                 */
                @JvmStatic
                fun createSignedAuthHeader(
                        consumer: TwitterAuthConfig?,
                        token: TwitterAuthToken?,
                        callbackUrl: String?,
                        httpMethod: String?,
                        url: String?,
                        additionalParams: HashMap<String?, String?>?
                ): String {
                        val oauth10a =
                                OAuth1aParameters(
                                        consumer,
                                        token,
                                        callbackUrl,
                                        httpMethod,
                                        url,
                                        additionalParams
                                )
                        // The nonce joins the nanosecond clock and the absolute value of a random
                        // long as decimal text, so repeated calls within one millisecond still
                        // differ.
                        val nonce = System.nanoTime().toString() + Math.abs(OAuth1aParameters.RANDOM.nextLong()).toString()
                        // OAuth timestamps are whole seconds since the epoch, so milliseconds are
                        // divided by 1000.
                        val timestamp = (System.currentTimeMillis() / 1000L).toString()

                        val uri: URI = URI.create(url)
                        // The URL's query parameters are parsed first, so they are signed along
                        // with the OAuth parameters; the TreeMap keeps every key sorted, which
                        // gives the sorted parameter order the signature base needs.
                        val bodyParams: TreeMap<String?, String?> =
                                UrlEncoding.parseQuery(
                                        uri.rawQuery,
                                        true
                                )
                        // Later puts overwrite earlier ones, so an additional parameter replaces a
                        // query parameter with the same name, and the oauth_* entries below
                        // override both.
                        if (additionalParams != null) bodyParams.putAll(additionalParams)
                        if (callbackUrl != null) bodyParams["oauth_callback"] = callbackUrl
                        // A null consumer throws NullPointerException here, before any signing.
                        bodyParams["oauth_consumer_key"] = consumer!!.consumerKey
                        bodyParams["oauth_nonce"] = nonce
                        bodyParams["oauth_signature_method"] = "HMAC-SHA1"
                        bodyParams["oauth_timestamp"] = timestamp
                        // oauth_token is signed only when both token and its token string are present.
                        if (token != null && token.token != null) {
                                bodyParams["oauth_token"] = token.token
                        }
                        bodyParams["oauth_version"] = "1.0"
                        // The signed base URL uses only scheme, host and path, so any port and the
                        // query string are left out of it; the query is already present as
                        // parameters.
                        val baseUrl: String =
                                uri.scheme +
                                        "://" +
                                        uri.host +
                                        uri.path

                        // The signature base has the form METHOD&encodedBaseUrl&encodedParams; for
                        // a GET to a path /x on some host it starts with GET&, then the encoded
                        // URL ending in %2Fx, then &.
                        val signature =
                                StringBuilder()
                                        .append(httpMethod!!.uppercase(Locale.ENGLISH))
                                        .append('&')
                                        .append(UrlEncoding.percentEncode(baseUrl))
                                        .append('&')
                        val parameterString = StringBuilder()
                        val parameterCount = bodyParams.size
                        var parameterPosition = 0
                        for ((key, value) in bodyParams) {
                                // Each key and value is percent-encoded twice, and = and & are
                                // written pre-encoded as %3D and %26, which equals encoding the
                                // whole joined string once more; a value a b becomes a%20b and
                                // then a%2520b.
                                parameterString.append(
                                        UrlEncoding.percentEncode(
                                                UrlEncoding.percentEncode(key)
                                        )
                                )
                                parameterString.append("%3D")
                                parameterString.append(
                                        UrlEncoding.percentEncode(
                                                UrlEncoding.percentEncode(value)
                                        )
                                )
                                // Separators go only between pairs, so there is no trailing %26.
                                parameterPosition++
                                if (parameterPosition < parameterCount) {
                                        parameterString.append("%26")
                                }
                        }
                        val signatureBase = signature.append(parameterString.toString()).toString()
                        var oauthSignature: String
                        // Generate the actual signature
                        try {
                                // The HMAC key comes from OAuth1aParameters.getSigningKey, and
                                // both key and base string are signed as UTF-8 bytes.
                                val signingKey = oauth10a.getSigningKey()
                                val baseBytes = signatureBase.toByteArray(charset("UTF8"))
                                val keyBytes = signingKey.toByteArray(charset("UTF8"))
                                val spec = SecretKeySpec(keyBytes, "HmacSHA1")
                                val mac = Mac.getInstance("HmacSHA1")
                                mac.init(spec)
                                // HMAC-SHA1 output is always 20 bytes, so the range check passes
                                // and the copy spans the whole array.
                                val rawSignature = mac.doFinal(baseBytes)
                                val length = rawSignature.size
                                RangeChecks.checkOffsetAndCount(rawSignature.size, 0, length)
                                // ByteData.encoded() turns the raw digest into the text value sent
                                // as oauth_signature.
                                oauthSignature = ByteData(rawSignature.copyOfRange(0, length)).encoded()
                        } catch (e: InvalidKeyException) {
                                Twitter.getLogger().e("Twitter", "Failed to calculate signature", e)
                                oauthSignature = ""
                        } catch (e: NoSuchAlgorithmException) {
                                Twitter.getLogger().e("Twitter", "Failed to calculate signature", e)
                                oauthSignature = ""
                        } catch (e: UnsupportedEncodingException) {
                                Twitter.getLogger().e("Twitter", "Failed to calculate signature", e)
                                oauthSignature = ""
                        }
                        // The header lists the parameters in alphabetical order after the OAuth
                        // prefix; oauth_callback and oauth_token are passed even when null, so
                        // appendParameter decides what happens to null values.
                        val builder = StringBuilder("OAuth")
                        OAuth1aParameters.appendParameter(
                                builder,
                                "oauth_callback",
                                callbackUrl
                        )
                        OAuth1aParameters.appendParameter(
                                builder,
                                "oauth_consumer_key",
                                consumer.consumerKey
                        )
                        OAuth1aParameters.appendParameter(
                                builder,
                                "oauth_nonce",
                                nonce
                        )
                        OAuth1aParameters.appendParameter(
                                builder,
                                "oauth_signature",
                                oauthSignature
                        )
                        OAuth1aParameters.appendParameter(
                                builder,
                                "oauth_signature_method",
                                "HMAC-SHA1"
                        )
                        OAuth1aParameters.appendParameter(
                                builder,
                                "oauth_timestamp",
                                timestamp
                        )
                        OAuth1aParameters.appendParameter(
                                builder,
                                "oauth_token",
                                if (token != null) token.token else null
                        )
                        OAuth1aParameters.appendParameter(builder, "oauth_version", "1.0")
                        // The builder's final character is dropped before the header is returned.
                        return builder.substring(
                                0,
                                builder.length - 1
                        )
                }

                /**
                 * Builds the extra request headers (referer and cookies) for the given media.
                 */
                @JvmStatic
                fun buildMediaHeaders(mediaInfo: MediaInfo): HashMap<String, Any> {
                        // Returns an empty map when the source needs neither a referer nor
                        // cookies.
                        val headers = HashMap<String, Any>()
                        // Sources that MediaSourceChecker flags get a fixed referer header.
                        if (MediaSourceChecker.isTikTokSource(mediaInfo.source)
                        ) {
                                headers.put("referer", "https://www.tiktok.com/")
                        }
                        // The cookies entry holds the list from sourceCookies unchanged; a
                        // non-list value in that map would throw ClassCastException at this cast.
                        val extraCookies = MediaSourceChecker.sourceCookies[mediaInfo.source] as List<*>?
                        if (extraCookies != null) {
                                headers.put("cookies", extraCookies)
                        }
                        return headers
                }

                /**
                 * Returns the shared Twitter client, initializing the Twitter SDK on first use.
                 */
                @JvmStatic
                fun getOrCreateTwitterClient(
                        consumerKey: String,
                        consumerSecret: String
                ): TwitterApiClient? {
                        // A client already held in TwitterClientHolder is returned as-is; the
                        // consumerKey and consumerSecret passed later are then ignored.
                        val client = TwitterClientHolder.instance
                        if (client == null) {
                                try {
                                        // A missing context throws here and is caught below, so
                                        // the method returns whatever the holder contains, which
                                        // is null unless it was set elsewhere.
                                        val context = AppComponents.getContext()
                                                ?: throw IllegalArgumentException("Context must not be null.")
                                        // The application context is used rather than the given
                                        // context, so the SDK does not keep a reference to a
                                        // shorter-lived context.
                                        val applicationContext = context.applicationContext
                                        val authConfig = TwitterAuthConfig(consumerKey, consumerSecret)
                                        val twitterConfig = TwitterConfig()
                                        twitterConfig.context = applicationContext
                                        twitterConfig.logger = null
                                        twitterConfig.twitterAuthConfig = authConfig
                                        twitterConfig.executorService = null
                                        twitterConfig.debug = null
                                        // The Twitter singleton is created at most once under its
                                        // class lock, so later calls never replace the first
                                        // config.
                                        synchronized(Twitter::class.java) {
                                                if (Twitter.instance == null) {
                                                        Twitter.instance =
                                                                Twitter(twitterConfig)
                                                }
                                        }
                                        // The holder is set only after the SDK singleton exists,
                                        // because TwitterApiClient is built from it.
                                        TwitterClientHolder.instance = TwitterApiClient()
                                } catch (e: Exception) {
                                        // Initialization failures leave the client unset
                                }
                                return TwitterClientHolder.instance
                        }
                        return client
                }
        }
}
