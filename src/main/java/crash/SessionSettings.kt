/*
 * Holds two session limits as immutable values with data-class equality.
 */
package crash

data class SessionSettings(val maxCustomExceptionEvents: Int, val maxCompleteSessionsSeen: Int)
