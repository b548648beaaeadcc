/*
 * A single-method interface that supplies a value of T, usable as a lambda.
 */
package providers

fun interface Provider<T> {
    fun get(): T
}
