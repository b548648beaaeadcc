/*
 * Sets up process-wide objects when the app starts and exposes the application through a static
 * instance. It also gives WorkManager a default configuration.
 */
package com.video.downloader

import android.app.Application
import androidx.work.Configuration
import core.AppComponents
import notification.NotificationHelper

class VideoDownloaderApplication : Application(), Configuration.Provider {
    lateinit var component: AppComponents

    override fun onCreate() {
        super.onCreate()
        instance = this
        NotificationHelper.instance = NotificationHelper(this)
        component = AppComponents(this)
    }

    // WorkManager's startup provider is not merged into the manifest, so the app configures it.
    override fun getWorkManagerConfiguration() = Configuration.Builder().build()

    companion object {
        @JvmField
        var instance: VideoDownloaderApplication? = null

        @JvmStatic
        fun getInstance() = instance!!
    }
}
