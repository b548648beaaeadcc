// Stands in for Twitter Kit's SessionManager: b() is the active session, null when signed out.
package com.twitter.sdk.android.core;

public class g_2 {
    private final p_2 active;

    public g_2(p_2 active) {
        this.active = active;
    }

    public p_2 b() {
        return active;
    }
}
