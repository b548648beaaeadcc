package com.video.downloader.activity

import androidx.appcompat.app.AppCompatActivity

open class MainActivity : AppCompatActivity() {
    open fun openLanguageSelection(showAd: Boolean, isFirstOpen: Boolean) {}
}
