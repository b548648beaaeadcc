package db

/** A read statement with its bound arguments (argCount of them). */
class SqlQuery(val argCount: Int, val sql: String) {
    /**
     * Every slot must be filled before the query runs. The slots bind in order to the ? marks.
     */
    val args = arrayOfNulls<String>(argCount)

    /** Drops the bound arguments once the query has run. */
    fun release() {
        args.fill(null)
    }

    companion object {
        @JvmStatic
        fun acquire(argCount: Int, sql: String) = SqlQuery(argCount, sql)
    }
}
