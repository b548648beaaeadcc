package launching

import invocations.FrameContext
import invocations.SuspendInvocation
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Nothing here intercepts or dispatches, so any thread switch must come from the continuations the
 * caller passes.
 */
object Coroutines {
    /**
     * Starts the invocation on the calling thread, undispatched; gives COROUTINE_SUSPENDED when it
     * suspended (completion is resumed later) or else its result.
     */
    fun runCoroutine(completion: Continuation<Unit>, receiver: FrameContext, invocation: SuspendInvocation): Any? =
        (invocation::invoke).startCoroutineUninterceptedOrReturn(receiver, completion)
}
