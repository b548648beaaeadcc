/*
 * Opens the SQLite file downloads.db at schema version 1 and creates its one table, media_info, on
 * first open. The superclass runs reads on the given executor and runs writes one after another on
 * it. One MediaInfoDao is built here, wired to this database and to three EntityAdapter objects of
 * kinds 0, 1 and 2 (insert, delete, update by key). mediaInfoDao returns that same instance to
 * every caller.
 */
package com.video.downloader.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import database.EntityAdapter
import tasks.MediaInfoDao
import java.util.concurrent.Executor

/** The app's database "downloads.db": table media_info keeps one row per downloaded media. */
class AppDatabase(context: Context, executor: Executor) : database.AppDatabase(context, "downloads.db", 1, executor) {
    private val mediaInfoDao = MediaInfoDao().also {
        it.database = this
        it.insertAdapter = EntityAdapter(this, 0)
        it.updateAdapter = EntityAdapter(this, 1)
        it.secondUpdateAdapter = EntityAdapter(this, 2)
    }

    fun mediaInfoDao() = mediaInfoDao

    override fun onCreate(db: SQLiteDatabase) {
        // Runs only when downloads.db does not exist yet. The column names must match the keys
        // EntityAdapter writes, where totalLength takes MediaInfo.size, endCause takes its state
        // and localUri takes its tempUri.
        db.execSQL(
            "CREATE TABLE media_info (key TEXT NOT NULL PRIMARY KEY, author TEXT, authorProfileUrl TEXT, " +
                "caption TEXT, source TEXT, videoUrl TEXT, audioUrl TEXT, type TEXT, qualityLabel TEXT, " +
                "resolutionLabel TEXT, thumbnail TEXT, duration INTEGER NOT NULL, timestamp INTEGER NOT NULL, " +
                "totalLength INTEGER NOT NULL, endCause INTEGER NOT NULL, fileName TEXT NOT NULL DEFAULT '', " +
                "mediaSourceFrom TEXT, localUri TEXT NOT NULL DEFAULT '')"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
