package y2

import android.database.Cursor
import android.os.CancellationSignal
import database.AppDatabase
import db.SqlQuery

object CursorQueries {
    @JvmStatic
    fun queryCursor(database: AppDatabase, query: SqlQuery, signal: CancellationSignal?): Cursor =
        database.readableDatabase.rawQuery(query.sql, query.args, signal)
}
