/*
 * Static helpers that move locale lists between Configuration objects, LocaleListCompat and the
 * process default locales through LocalesApi.
 */
package appcompat.internal;

import android.content.res.Configuration;
import android.os.LocaleList;

import androidx.annotation.NonNull;

import compat.LocalesApi;

import androidx.core.os.LocaleListCompat;

public abstract class ConfigurationUtils {

    public static void copyLocales(
            @NonNull Configuration config, @NonNull Configuration defConfig,
            @NonNull Configuration defConfigCopy) {
        final LocaleList configLocales = LocalesApi.getLocales(config);
        final LocaleList defConfigLocales = LocalesApi.getLocales(defConfig);

        // Only when defConfig's locales differ from config's are both its locale list and its
        // locale field copied into defConfigCopy; otherwise defConfigCopy is left as it is.
        if (!LocalesApi.equalLocales(defConfigLocales, configLocales)) {
            LocalesApi.setLocales(defConfigCopy, defConfigLocales);
            defConfigCopy.locale = defConfig.locale;
        }
    }

    public static LocaleListCompat wrapLocales(Configuration config) {
        // The locale list is passed through LocalesApi.filter before it is wrapped.
        return LocaleListCompat.wrap(LocalesApi.filter(LocalesApi.getLocales(config)));
    }

    /**
     * Sets the process-wide default locales, unlike applyLocalesTo, which changes only the given
     * Configuration.
     */
    public static void applyLocales(LocaleListCompat l) {
        LocaleList locales = LocalesApi.toLocaleList(l.unwrap());
        LocalesApi.setDefaultLocales(locales);
    }

    public static void applyLocalesTo(Configuration c, LocaleListCompat l) {
        LocaleList locales = LocalesApi.toLocaleList(l.unwrap());
        LocalesApi.setLocales(c, locales);
    }
}
