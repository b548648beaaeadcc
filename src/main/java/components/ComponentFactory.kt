/*
 * A single-method factory that builds a component's instance from a container.
 */
package components

fun interface ComponentFactory<T> {
    fun create(container: Any?): T
}
