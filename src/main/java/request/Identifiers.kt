/*
 * Holds one shared UUID constant built from two long halves.
 */
package request

import java.util.UUID

object Identifiers {
    @JvmField
    val DEFAULT_UUID: UUID = UUID(0L, 0L)
}
