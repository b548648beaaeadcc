package invocations

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** The frame an invocation runs in: its end resumes the caller's continuation. */
class FrameContext(private val continuation: Continuation<Unit>, override val context: CoroutineContext) : Continuation<Unit> {
    /**
     * Forwards the result unchanged, so the caller resumes with the invocation's success or
     * failure.
     */
    override fun resumeWith(result: Result<Unit>) = continuation.resumeWith(result)
}
