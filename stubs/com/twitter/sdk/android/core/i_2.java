// Stands in for Twitter Kit's Twitter singleton (its config) and its logger.
package com.twitter.sdk.android.core;

import android.util.Log;

import config.ClientConfig;

public class i_2 {
    public static i_2 g;
    private static final Logger LOGGER = new Logger();
    public final ClientConfig config;

    public i_2(ClientConfig config) {
        this.config = config;
    }

    public static Logger c() {
        return LOGGER;
    }

    public static class Logger {
        public void c(String tag, String message, Throwable error) {
            Log.e(tag, message, error);
        }
    }
}
