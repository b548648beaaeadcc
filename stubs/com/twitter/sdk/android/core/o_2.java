// Stands in for Twitter Kit's API clients: one client per session, each keeping its services.
package com.twitter.sdk.android.core;

import java.util.HashMap;
import java.util.Map;

public class o_2 {
    private final Map<p_2, Client> clients = new HashMap<>();

    public synchronized Client a(p_2 session) {
        return clients.computeIfAbsent(session, s -> new Client());
    }

    public static class Client {
        private final Map<Class<?>, Object> services = new HashMap<>();

        public synchronized <T> T a(Class<T> service) {
            return service.cast(services.computeIfAbsent(service, c -> {
                try {
                    return c.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(e);
                }
            }));
        }
    }
}
