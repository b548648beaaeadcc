// Stands in for Twitter Kit's Session: a signed-in user.
package com.twitter.sdk.android.core;

public class p_2 {
    public final long id;

    public p_2(long id) {
        this.id = id;
    }
}
