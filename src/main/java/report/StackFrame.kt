package report

/** One frame of a crash's stack trace. */
data class StackFrame(val pc: Long, val symbol: String, val file: String?, val offset: Long, val importance: Int)
