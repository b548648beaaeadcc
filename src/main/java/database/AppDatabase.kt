/*
 * Extends SQLiteOpenHelper and exposes one executor in two ways. Queries use it directly. Writes
 * go through TransactionExecutor, which runs them one at a time in submission order. The three
 * transaction methods forward to the writable database.
 */
package database

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import exec.TransactionExecutor
import java.util.concurrent.Executor

/** An SQLite database whose reads run on internalQueryExecutor and writes on internalTransactionExecutor. */
abstract class AppDatabase(context: Context, name: String, version: Int, executor: Executor) :
    SQLiteOpenHelper(context, name, null, version) {
    val internalQueryExecutor: Executor = executor
    val internalTransactionExecutor = TransactionExecutor(executor)

    fun beginTransaction() = writableDatabase.beginTransaction()

    fun setTransactionSuccessful() = writableDatabase.setTransactionSuccessful()

    fun endTransaction() = writableDatabase.endTransaction()
}
