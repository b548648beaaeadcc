// Stands in for Twitter Kit's TwitterCore: one API client per session.
package com.twitter.sdk.android.core;

import java.util.HashMap;
import java.util.Map;

public class TwitterCore {
    private final Map<TwitterSession, TwitterApiClient> clients = new HashMap<>();

    public synchronized TwitterApiClient getApiClient(TwitterSession session) {
        return clients.computeIfAbsent(session, s -> new TwitterApiClient());
    }
}
