package exec

import db.SqlQuery

/** Kind 11 releases the query after it has run. */
class QueryReleaseRunnable(private val query: SqlQuery, private val kind: Int) : Runnable {
    override fun run() {
        // Any other kind does nothing.
        when (kind) {
            11 -> query.release()
        }
    }
}
