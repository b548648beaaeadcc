package coroutine

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

/** The download manager's coroutine scope, on its callback dispatcher. */
class DownloadScope(dispatcher: CoroutineDispatcher) : CoroutineScope {
    /**
     * The context holds no Job, so nothing cancels all of its coroutines at once.
     */
    override val coroutineContext: CoroutineContext = dispatcher
}
