package common

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/** The app's default preferences, where the settings screen keeps its switches. */
object Prefs {
    /**
     * Lets Java callers write Prefs.getDefault without INSTANCE.
     */
    @JvmStatic
    fun getDefault(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
}
