package app.download

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import mainthread.MainThreadExecutor
import java.util.concurrent.ExecutorService

/** Where DownloadManager works: tasks on ioExecutor, listeners on mainExecutor, database results on dispatcher. */
class DownloadParams(
    val ioExecutor: ExecutorService,
    val mainExecutor: MainThreadExecutor,
    val dispatcher: ExecutorCoroutineDispatcher
)
