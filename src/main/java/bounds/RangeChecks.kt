/*
 * Throws unless offset and count select a range that lies within size.
 */
package bounds

object RangeChecks {
    @JvmStatic
    fun checkOffsetAndCount(size: Int, offset: Int, count: Int) {
        // ORing the two gives a negative result when either value is negative; for example, size
        // 10, offset 8 and count 3 throws, because 10 - 8 < 3.
        if (offset or count < 0 || offset > size || size - offset < count) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset count=$count")
        }
    }
}
