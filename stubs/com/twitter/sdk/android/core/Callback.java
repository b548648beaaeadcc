// Stands in for Twitter Kit's Callback: the result or the failure of a request.
package com.twitter.sdk.android.core;

public abstract class Callback {
    public abstract void success(Object result);

    public abstract void failure(RuntimeException error);
}
