package bytes

import java.util.Base64

class ByteData(private val bytes: ByteArray) {
    /** The bytes in Base64. */
    fun encoded(): String = Base64.getEncoder().encodeToString(bytes)
}
