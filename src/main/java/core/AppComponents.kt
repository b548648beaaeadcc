package core

import android.content.Context

/** The app's shared components; the Application creates the one instance when it starts. */
class AppComponents(private val context: Context) {
    init {
        instance = this
    }

    companion object {
        private var instance: AppComponents? = null

        @JvmStatic
        fun getContext(): Context? = instance?.context
    }
}
