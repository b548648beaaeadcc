package common

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object Prefs {
    fun getDefault(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
}
