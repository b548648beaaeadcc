/*
 * Turns a registrar into the list of components it declares.
 */
package components

import com.google.firebase.components.ComponentRegistrar

interface ComponentRegistrarProcessor {
    fun registerComponents(container: ComponentRegistrar): List<Component<*>>
}
