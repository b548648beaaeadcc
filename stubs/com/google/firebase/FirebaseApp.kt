// Stands in for Firebase's FirebaseApp: its component lookup, one instance per class created on
// first lookup.
package com.google.firebase

class FirebaseApp {
    private val instances = HashMap<Class<*>, Any>()

    /** The one instance of a component, created on first lookup. */
    @Synchronized
    fun <T> get(type: Class<T>): T {
        return type.cast(instances.computeIfAbsent(type) { c ->
            try {
                c.getDeclaredConstructor().newInstance()
            } catch (e: ReflectiveOperationException) {
                throw IllegalArgumentException(e)
            }
        })
    }

    companion object {
        private val INSTANCE = FirebaseApp()

        /**
         * Always returns an app here, unlike Firebase, which throws when no default app was
         * initialized.
         */
        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
