package invocations

import kotlin.coroutines.Continuation
import lambdas.SuspendBlock
import scopes.InvocationScope
import scopes.ScopeElement

/** One run of a block: on its scope, with the elements and a value made by the factory. */
class SuspendInvocation(
    parent: Continuation<Unit>?,
    private val factory: () -> Any?,
    private val block: SuspendBlock,
    private val scope: InvocationScope,
    private val elements: Array<ScopeElement>
) {
    /**
     * The factory is called on every invoke, so each run gets its own value.
     */
    suspend fun invoke(frame: FrameContext) = block(scope, elements, factory())
}
