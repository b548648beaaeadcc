/*
 * Exercises small app.util helpers: certificate pinning, nullable JSON builders, main-thread
 * posting, view width changes, runSuspending, dispatcher and executor conversion, and the
 * polymorphic serializer error. Each test calls a helper directly and checks one effect you can
 * observe. The coroutine test starts runSuspending by hand with
 * startCoroutineUninterceptedOrReturn, so suspension shows up as COROUTINE_SUSPENDED instead of
 * being hidden by a dispatcher.
 */
package app.util

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import java.util.concurrent.Executor
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import scopes.InvocationScope

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {
    @Test
    fun pinnerJsonAndJob() {
        // Asserts the number of configured pins, so adding or removing a pin means updating 21.
        assertEquals(21, createCertificatePinner().pins.size)
        val json = buildJsonObject {
            // Null arguments are written as JSON null entries rather than skipped, and the output
            // keeps insertion order.
            putBoolean("b", null); putInt("i", null); putString("s", null)
            putBoolean("t", true); putInt("n", 3); putString("x", "y")
        }
        assertEquals("""{"b":null,"i":null,"s":null,"t":true,"n":3,"x":"y"}""", json.toString())
        // A null put stores the JsonNull singleton itself.
        assertSame(JsonNull, json["i"])
        // The helper returns a job that is already complete.
        assertTrue(createCompletableJob().isCompleted)
    }

    @Test
    fun mainThreadPostAndViewWidth() {
        val ran = mutableListOf<Int>()
        // postToMainThread queues the block even when called on the main thread; it runs only once
        // the looper is drained.
        postToMainThread { ran += 1 }
        assertTrue(ran.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1), ran)

        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val view = View(parent.context)
        parent.addView(view, FrameLayout.LayoutParams(10, 10))
        parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        parent.layout(0, 0, 100, 100)
        // setViewWidth only requests layout. The width stays 10 until the next measure and layout
        // pass, after which it is 40.
        view.setViewWidth(40)
        assertTrue(view.isLayoutRequested)
        parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        parent.layout(0, 0, 100, 100)
        assertEquals(40, view.width)
    }

    @Test
    fun runSuspendingSuspendsOnlyWithItsBlock() {
        val scope = object : InvocationScope {}
        val seen = mutableListOf<Any?>()
        val done = mutableListOf<Result<Unit>>()
        val completion = Continuation<Unit>(EmptyCoroutineContext) { done += it }
        // With a block that never suspends, the call finishes synchronously and returns Unit. The
        // first lambda's value "v" and the empty elements array (size 0) reach the second lambda.
        val direct: suspend () -> Unit = { runSuspending({ "v" }, { elements, value -> seen += value; seen += elements.size }, scope, arrayOf()) }
        assertEquals(Unit, direct.startCoroutineUninterceptedOrReturn(completion))
        assertEquals(listOf("v", 0), seen)

        var paused: Continuation<Unit>? = null
        // The block parks its continuation in paused, so runSuspending must pass the suspension
        // up. completion stays untouched until paused is resumed; then the code after the
        // suspension point runs and completion fires exactly once.
        val suspending: suspend () -> Unit = {
            runSuspending({ null }, { _, _ -> suspendCoroutine<Unit> { paused = it }; seen += "after" }, scope, arrayOf())
        }
        assertSame(COROUTINE_SUSPENDED, suspending.startCoroutineUninterceptedOrReturn(completion))
        assertTrue(done.isEmpty())
        paused!!.resume(Unit)
        assertEquals("after", seen.last())
        assertEquals(1, done.size)
    }

    @Test
    fun dispatcherAndExecutorUnwrapEachOther() {
        val executor = Executor { it.run() }
        // A round trip returns the original instance rather than a new wrapper, in both
        // directions.
        assertSame(executor, executor.asCoroutineDispatcher().asExecutor())
        val dispatcher = Dispatchers.Unconfined
        assertSame(dispatcher, dispatcher.asExecutor().asCoroutineDispatcher())
    }

    @Test
    fun serializerErrorNamesClassOrMissingDiscriminator() {
        // With a class name, the message names that class and the base class. With null, it
        // reports a missing class discriminator instead.
        val named = assertThrows(SerializationException::class.java) { throwUnregisteredSerializer("Foo", Number::class) }
        assertTrue(named.message!!.startsWith("Class 'Foo' is not registered for polymorphic serialization in the scope of 'Number'."))
        val missing = assertThrows(SerializationException::class.java) { throwUnregisteredSerializer(null, Number::class) }
        assertEquals("Class discriminator was missing and no default polymorphic serializers were registered in the scope of 'Number'", missing.message)
    }
}
