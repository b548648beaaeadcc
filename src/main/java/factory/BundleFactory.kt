/*
 * Declares a factory whose single method creates and returns a bundle object.
 */
package factory

interface BundleFactory {
    fun createBundle(): Any
}
