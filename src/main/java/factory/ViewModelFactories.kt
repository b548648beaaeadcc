package factory

import android.app.Application
import androidx.lifecycle.ViewModelProvider

/**
 * getInstance keeps one shared factory per process, made with the first application passed.
 */
object ViewModelFactories {
    /** The factory of the app's view models, which take the application. */
    @JvmStatic
    fun create(application: Application): ViewModelProvider.Factory =
        ViewModelProvider.AndroidViewModelFactory.getInstance(application)
}
