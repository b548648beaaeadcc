// Stands in for Twitter Kit's TwitterApiClient: a session's client, keeping one instance per service.
package com.twitter.sdk.android.core;

import java.util.HashMap;
import java.util.Map;

public class TwitterApiClient {
    private final Map<Class<?>, Object> services = new HashMap<>();

    public synchronized <T> T getService(Class<T> service) {
        return service.cast(services.computeIfAbsent(service, c -> {
            try {
                return c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }));
    }
}
