package db

import android.database.Cursor

/**
 * Callers must check for -1 before passing an index to the cursor's get calls.
 */
object CursorUtils {
    /** The column's index, -1 when the cursor has no such column. */
    @JvmStatic
    fun getColumnIndex(cursor: Cursor, name: String) = cursor.getColumnIndex(name)
}
