// Stands in for the Facebook SDK's shrunk static helpers: int arrays, argument/state checks and
// the component lookup.
package com.facebook.appevents;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class h_2 {
    private static final h_2 COMPONENTS = new h_2();
    private final Map<Class<?>, Object> instances = new HashMap<>();

    public static int[] C(Collection<? extends Number> values) {
        return values.stream().mapToInt(Number::intValue).toArray();
    }

    public static void c(boolean argumentValid) {
        if (!argumentValid) {
            throw new IllegalArgumentException();
        }
    }

    public static void g(boolean stateValid) {
        if (!stateValid) {
            throw new IllegalStateException();
        }
    }

    public static h_2 p() {
        return COMPONENTS;
    }

    /** The one instance of a component, created on first lookup. */
    public synchronized Object b(Class<?> type) {
        return instances.computeIfAbsent(type, c -> {
            try {
                return c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        });
    }
}
