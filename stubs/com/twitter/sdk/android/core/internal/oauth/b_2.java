// Stands in for Twitter Kit's OAuth1aParameters: the random source, header parameters and signing key.
package com.twitter.sdk.android.core.internal.oauth;

import com.twitter.sdk.android.core.k_2;
import com.twitter.sdk.android.core.m_2;

import java.security.SecureRandom;
import java.util.Map;

import urls.UrlEncoding;

public class b_2 {
    public static final SecureRandom d = new SecureRandom();
    private final k_2 consumer;
    private final m_2 token;

    public b_2(k_2 consumer, m_2 token, String callback, String method, String url, Map<String, String> params) {
        this.consumer = consumer;
        this.token = token;
    }

    /** Appends ` key="value",` with both parts percent-encoded; a null value is left out. */
    public static void a(StringBuilder builder, String key, String value) {
        if (value != null) {
            builder.append(' ').append(UrlEncoding.percentEncode(key)).append("=\"")
                    .append(UrlEncoding.percentEncode(value)).append("\",");
        }
    }

    /** The HMAC key: encoded consumer secret, '&', encoded token secret (empty without a token). */
    public String b() {
        return UrlEncoding.percentEncode(consumer.c) + '&' + UrlEncoding.percentEncode(token != null ? token.d : null);
    }
}
