// Stands in for Twitter Kit's OAuth1aParameters: the random source, header parameters and signing key.
package com.twitter.sdk.android.core.internal.oauth;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;

import java.security.SecureRandom;
import java.util.Map;

import urls.UrlEncoding;

public class OAuth1aParameters {
    public static final SecureRandom RANDOM = new SecureRandom();
    private final TwitterAuthConfig consumer;
    private final TwitterAuthToken token;

    /**
     * Callback, method, url and params are dropped here; Twitter Kit keeps them to build the
     * signature.
     */
    public OAuth1aParameters(TwitterAuthConfig consumer, TwitterAuthToken token, String callback, String method,
            String url, Map<String, String> params) {
        this.consumer = consumer;
        this.token = token;
    }

    /** Appends ` key="value",` with both parts percent-encoded; a null value is left out. */
    public static void appendParameter(StringBuilder builder, String key, String value) {
        if (value != null) {
            builder.append(' ').append(UrlEncoding.percentEncode(key)).append("=\"")
                    .append(UrlEncoding.percentEncode(value)).append("\",");
        }
    }

    /** The HMAC key: encoded consumer secret, '&', encoded token secret (empty without a token). */
    public String getSigningKey() {
        return UrlEncoding.percentEncode(consumer.consumerSecret) + '&'
                + UrlEncoding.percentEncode(token != null ? token.secret : null);
    }
}
