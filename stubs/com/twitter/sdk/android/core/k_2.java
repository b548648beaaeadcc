// Stands in for Twitter Kit's TwitterAuthConfig: the app's consumer key and secret.
package com.twitter.sdk.android.core;

public class k_2 {
    public final String b;
    public final String c;

    public k_2(String consumerKey, String consumerSecret) {
        b = consumerKey;
        c = consumerSecret;
    }
}
