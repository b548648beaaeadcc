// Stands in for Firebase's ComponentRegistrar: a library's list of components.
package com.google.firebase.components

import components.Component

interface ComponentRegistrar {
    val components: List<Component<*>>
}
