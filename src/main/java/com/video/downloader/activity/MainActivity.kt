package com.video.downloader.activity

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity()
