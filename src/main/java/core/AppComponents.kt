package core

import android.content.Context

class AppComponents(private val context: Context) {
    fun getContext(): Context = context

    companion object {
        private lateinit var instance: AppComponents

        fun create(context: Context) {
            instance = AppComponents(context)
        }

        fun getInstance(): AppComponents = instance
    }
}
