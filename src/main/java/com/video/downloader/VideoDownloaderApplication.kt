package com.video.downloader

import android.app.Application
import core.AppComponents

class VideoDownloaderApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppComponents.create(this)
    }
}
