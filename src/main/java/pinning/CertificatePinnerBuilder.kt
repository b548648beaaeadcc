/*
 * Collects pin strings in order; add returns the builder for chaining.
 */
package pinning

class CertificatePinnerBuilder {
    val pins = ArrayList<String>()

    fun add(pin: String) = apply { pins.add(pin) }
}
