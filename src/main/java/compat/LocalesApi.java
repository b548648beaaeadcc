/*
 * Static wrappers over the Configuration and LocaleList calls that exist from API 24 on. The
 * private constructor means the class is never instantiated.
 */
package compat;

import android.content.res.Configuration;
import android.os.LocaleList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The LocaleList calls of API 24 and later.
 */
public final class LocalesApi {
    private LocalesApi() {}

    public static LocaleList getLocales(Configuration configuration) {
        return configuration.getLocales();
    }

    public static boolean equalLocales(LocaleList first, LocaleList second) {
        return first.equals(second);
    }

    public static void setLocales(Configuration configuration, LocaleList locales) {
        configuration.setLocales(locales);
    }

    /** Drops the locales that name no language. */
    public static LocaleList filter(LocaleList locales) {
        // Keeps the input order. A list in which every locale has an empty language gives an empty
        // LocaleList.
        List<Locale> kept = new ArrayList<>();
        for (int i = 0; i < locales.size(); i++) {
            if (!locales.get(i).getLanguage().isEmpty()) {
                kept.add(locales.get(i));
            }
        }
        return new LocaleList(kept.toArray(new Locale[0]));
    }

    public static LocaleList toLocaleList(Object locales) {
        // Throws ClassCastException for any object that is not a LocaleList, and lets null
        // through.
        return (LocaleList) locales;
    }

    public static void setDefaultLocales(LocaleList locales) {
        // Replaces the process-wide default locale list.
        LocaleList.setDefault(locales);
    }
}
