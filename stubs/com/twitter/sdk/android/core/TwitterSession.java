// Stands in for Twitter Kit's TwitterSession: a signed-in user.
package com.twitter.sdk.android.core;

public class TwitterSession {
    public final long id;

    public TwitterSession(long id) {
        this.id = id;
    }
}
