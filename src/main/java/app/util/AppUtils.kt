/*
 * Gathers unrelated helpers around a few mutable globals for settings and timeouts. It builds a
 * certificate pinner from a fixed pin list, writes nullable values into JSON objects, posts work
 * to the Android main thread and resizes views. It also bridges between executors, dispatchers and
 * suspend invocations, and raises the polymorphic serialization error. No helper here calls
 * another, so they can be used in any order.
 */
package app.util

import lambdas.SuspendBlock
import pinning.CertificatePinner
import pinning.CertificatePinnerBuilder
import android.os.Handler
import android.os.Looper
import android.view.View
import java.util.concurrent.Executor
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import coroutines.DispatcherAsExecutor
import coroutines.ExecutorAsDispatcher
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.reflect.KClass
import kotlinx.serialization.SerializationException
import scopes.InvocationScope
import scopes.ScopeElement
import invocations.FrameContext
import invocations.SuspendInvocation
import settings.SettingsHolder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import launching.Coroutines

/**
 * Starts as null, and nothing in this file assigns it, so readers must handle the null case.
 */
var defaultSettings: SettingsHolder? = null
/**
 * These four timeouts each default to 10 and are public vars, so any caller can change them at run
 * time.
 */
var connectTimeout: Int = 10
var readTimeout: Int = 10
var writeTimeout: Int = 10
var pingInterval: Int = 10


/**
 * Each call builds a new pinner. The second constructor argument is always null.
 */
fun createCertificatePinner(): CertificatePinner {
    val pinnerBuilder = CertificatePinnerBuilder().apply {
        add("sha1/I0PRSKJViZuUfUYaeX7ATP7RcLc=")
        add("sha1/VRmyeKyygdftp6vBg5nDu2kEJLU=")
        add("sha1/Eje6RRfurSkm/cHN/r7t8t7ZFFw=")
        add("sha1/Wr7Fddyu87COJxlD/H8lDD32YeM=")
        add("sha1/GiG0lStik84Ys2XsnA6TTLOB5tQ=")
        add("sha1/IvGeLsbqzPxdI0b0wuj2xVTdXgc=")
        add("sha1/7WYxNdMb1OymFMQp4xkGn5TBJlA=")
        add("sha1/sYEIGhmkwJQf+uiVKMEkyZs0rMc=")
        add("sha1/PANDaGiVHPNpKri0Jtq6j+ki5b0=")
        add("sha1/u8I+KQuzKHcdrT6iTb30I70GsD0=")
        add("sha1/wHqYaI2J+6sFZAwRfap9ZbjKzE4=")
        add("sha1/cTg28gIxU0crbrplRqkQFVggBQk=")
        add("sha1/sBmJ5+/7Sq/LFI9YRjl2IkFQ4bo=")
        add("sha1/vb6nG6txV/nkddlU0rcngBqCJoI=")
        add("sha1/nKmNAK90Dd2BgNITRaWLjy6UONY=")
        add("sha1/h+hbY1PGI6MSjLD/u/VR/lmADiI=")
        add("sha1/Xk9ThoXdT57KX9wNRW99UbHcm3s=")
        add("sha1/1S4TwavjSdrotJWU73w4Q2BkZr0=")
        add("sha1/gzF+YoVCU9bXeDGQ7JGQVumRueM=")
        add("sha1/aDMOYTWFIVkpg6PI0tLhQG56s8E=")
        add("sha1/Vv7zwhR9TtOIN/29MFI4cgHld40=")
    }
    // Converting the builder's pins to a set drops any duplicate entries.
    return pinnerBuilder.let { CertificatePinner(it.pins.toSet(), null) }
}

fun JsonObjectBuilder.putBoolean(key: String, value: Boolean?) {
    // Null becomes an explicit JsonNull, so the key is always written and never left out.
    put(key, value?.let { JsonPrimitive(it) } ?: JsonNull)
}

/**
 * The JsonPrimitive factories map a null argument to JsonNull, so these two helpers also keep the
 * key when the value is null.
 */
fun JsonObjectBuilder.putInt(key: String, value: Int?) { put(key, JsonPrimitive(value)) }
fun JsonObjectBuilder.putString(key: String, string: String?) { put(key, JsonPrimitive(string)) }

fun postToMainThread(runnable: Runnable) {
  // A zero delay still queues the runnable behind pending messages, so it runs later even when
  // called from the main thread.
  Handler(Looper.getMainLooper()).postDelayed(runnable, 0)
}
fun View.setViewWidth(width: Int) {
    // This assumes the view already has layout params. requestLayout is needed because changing
    // the width field alone does not trigger a new measure pass.
    layoutParams.width = width
    requestLayout()
}

/**
 * The job is already complete when returned, so join on it returns at once.
 */
public fun createCompletableJob(): CompletableJob = Job().apply { complete() }

// Starts the invocation undispatched in a new frame; the caller suspends only if the invocation does.
public suspend fun runSuspending(
    factory: () -> Any?,
    block: SuspendBlock,
    scope: InvocationScope,
    elements: Array<ScopeElement>,
) {
    // The lambda's result decides the outcome: if runCoroutine returns the suspended marker, the
    // caller waits for the frame to resume it; otherwise that value is returned directly. The
    // invocation gets a null first argument, and the frame is passed both as completion and as
    // context.
    suspendCoroutineUninterceptedOrReturn<Unit> { cont ->
        val invocation = SuspendInvocation(null, factory, block, scope, elements)
        val completion = FrameContext(cont, cont.context)
        Coroutines.runCoroutine(completion, completion, invocation)
    }
}

/**
 * Unwrapping avoids double wrapping. For example, d.asExecutor().asCoroutineDispatcher() gives
 * back d itself, not an adapter around an adapter.
 */
public fun Executor.asCoroutineDispatcher(): CoroutineDispatcher = (this as? DispatcherAsExecutor)?.dispatcher ?: ExecutorAsDispatcher(this)
public fun CoroutineDispatcher.asExecutor(): Executor = (this as? ExecutorCoroutineDispatcher)?.executor ?: DispatcherAsExecutor(this)

/**
 * This always throws. A null className selects the missing discriminator message; otherwise the
 * message names the class.
 */
fun throwUnregisteredSerializer(className: String?, baseClass: KClass<*>) {
    val scope = "in the scope of '" + baseClass.simpleName + "'"
    throw SerializationException(
        if (className == null)
            "Class discriminator was missing and no default polymorphic serializers were registered $scope"
        else
            "Class '$className' is not registered for polymorphic serialization $scope.\nMark the base class as 'sealed' or register the serializer explicitly."
    )
}
