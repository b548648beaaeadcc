// Stands in for Twitter Kit's TwitterAuthException.
package com.twitter.sdk.android.core;

public class TwitterAuthException extends RuntimeException {
    public TwitterAuthException(String message) {
        super(message);
    }
}
