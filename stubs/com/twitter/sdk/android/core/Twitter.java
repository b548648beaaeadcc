// Stands in for Twitter Kit's Twitter singleton (its config) and its logger.
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {
    public static Twitter instance;
    private static final Logger LOGGER = new Logger();
    public final TwitterConfig config;

    public Twitter(TwitterConfig config) {
        this.config = config;
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    public static class Logger {
        public void e(String tag, String message, Throwable error) {
            Log.e(tag, message, error);
        }
    }
}
