package components

/** A component a library registers: what it provides, what it needs and how it is made. */
class Component<T>(
    val name: String?,
    val providedInterfaces: Set<Class<*>>,
    val dependencies: Set<Any>,
    val instantiation: Int,
    val type: Int,
    val factory: ComponentFactory<T>,
    val publishedEvents: Set<Class<*>>
)
