/*
 * Checks the ConfigurationUtils locale helpers on platform Configuration objects built from
 * language tag lists. copyLocales writes the default configuration's locales into the copy only
 * when they differ from the source's, and leaves the source unchanged. wrapLocales, applyLocalesTo
 * and applyLocales move locale lists between Configuration, LocaleListCompat and the default
 * LocaleList.
 */
package appcompat.internal

import android.content.res.Configuration
import android.os.LocaleList
import androidx.core.os.LocaleListCompat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ConfigurationUtilsTest {

    private fun config(tags: String) = Configuration().apply { setLocales(LocaleList.forLanguageTags(tags)) }

    @Test
    fun copyLocalesCopiesOnlyWhenTheListsDiffer() {
        val config = config("en-US")
        val defConfig = config("fr-FR,de")
        val copy = config("ja")
        ConfigurationUtils.copyLocales(config, defConfig, copy)
        assertEquals(LocaleList.forLanguageTags("fr-FR,de"), copy.locales)
        assertEquals(LocaleList.forLanguageTags("en-US"), config.locales)

        val same = config("ja")
        // Equal source and default lists leave the copy's own "ja" locale in place.
        ConfigurationUtils.copyLocales(config("en-US"), config("en-US"), same)
        assertEquals(LocaleList.forLanguageTags("ja"), same.locales)
    }

    @Test
    fun wrapAndApplyLocales() {
        val wrapped = ConfigurationUtils.wrapLocales(config("es,pt-BR"))
        assertEquals("es,pt-BR", wrapped.toLanguageTags())

        val target = config("en")
        ConfigurationUtils.applyLocalesTo(target, wrapped)
        assertEquals(LocaleList.forLanguageTags("es,pt-BR"), target.locales)

        ConfigurationUtils.applyLocales(LocaleListCompat.forLanguageTags("hi"))
        // applyLocales sets the default LocaleList, whose first entry then becomes "hi".
        assertEquals(Locale.forLanguageTag("hi"), LocaleList.getDefault()[0])
    }
}
