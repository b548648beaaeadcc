/*
 * Runs a SqlQuery's text with its bound arguments as a raw read on the readable database. The
 * signal can cancel that read.
 */
package db

import android.database.Cursor
import android.os.CancellationSignal
import database.AppDatabase

object CursorQueries {
    @JvmStatic
    fun queryCursor(database: AppDatabase, query: SqlQuery, signal: CancellationSignal?): Cursor =
        database.readableDatabase.rawQuery(query.sql, query.args, signal)
}
