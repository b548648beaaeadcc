// Stands in for Twitter Kit's SessionManager: getActiveSession() is the active session, null when
// signed out.
package com.twitter.sdk.android.core;

public class SessionManager {
    private final TwitterSession active;

    public SessionManager(TwitterSession active) {
        this.active = active;
    }

    public TwitterSession getActiveSession() {
        return active;
    }
}
