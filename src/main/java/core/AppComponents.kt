/*
 * Builds the one DownloadManager, together with its database and executors, when the Application
 * constructs this object, and then publishes itself through a static field. Until that happens,
 * getInstance throws and getContext returns null.
 */
package core

import android.app.Application
import android.content.Context
import app.download.DownloadManager
import app.download.DownloadParams
import com.video.downloader.data.AppDatabase
import kotlinx.coroutines.asCoroutineDispatcher
import mainthread.MainThreadExecutor
import java.util.concurrent.Executors

/** The app's long-lived parts, created once by the Application. */
class AppComponents(private val application: Application) {
    /**
     * The database gets a pool of two threads. The manager's parameters are a cached pool, a
     * main-thread executor and a one-thread coroutine dispatcher.
     */
    private val downloadManager = DownloadManager(
        application,
        AppDatabase(application, Executors.newFixedThreadPool(2)),
        DownloadParams(Executors.newCachedThreadPool(), MainThreadExecutor(), Executors.newSingleThreadExecutor().asCoroutineDispatcher())
    )

    init {
        instance = this
    }

    fun downloadManager() = downloadManager

    companion object {
        private var instance: AppComponents? = null

        @JvmStatic
        fun getInstance() = instance!!

        /** Null until the Application has created the components. */
        @JvmStatic
        fun getContext(): Context? = instance?.application
    }
}
