// Stands in for Twitter Kit's TwitterAuthToken: a user's OAuth token and token secret.
package com.twitter.sdk.android.core;

public class m_2 {
    public final String c;
    public final String d;

    public m_2(String token, String secret) {
        c = token;
        d = secret;
    }
}
