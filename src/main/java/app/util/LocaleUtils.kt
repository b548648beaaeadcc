/*
 * Resolves a string or drawable resource from its name at run time through getIdentifier in the
 * app's own package.
 */
package app.util

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources

/** Language resources looked up by name. */
object LocaleUtils {
    fun languageText(context: Context, name: String): String =
        context.getString(context.resources.getIdentifier(name, "string", context.packageName))

    fun flagDrawable(context: Context, name: String): Drawable? {
        val id = context.resources.getIdentifier(name, "drawable", context.packageName)
        // getIdentifier returns 0 for an unknown name, so a missing flag yields null.
        return if (id == 0) null else AppCompatResources.getDrawable(context, id)
    }
}
