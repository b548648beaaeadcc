package reporting

import java.util.Collections
import java.util.WeakHashMap

/**
 * The crash shield: an object (or class) whose code has thrown is reported once and its guarded
 * code is skipped from then on.
 */
object ErrorReporter {
    /**
     * Weak keys let an owner drop out once nothing else references it; synchronized for callers on
     * any thread.
     */
    private val crashing = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<Any, Boolean>()))

    @JvmStatic
    fun isDisabled(owner: Any): Boolean = owner in crashing

    @JvmStatic
    fun report(owner: Any, error: Throwable) {
        crashing.add(owner)
    }
}
