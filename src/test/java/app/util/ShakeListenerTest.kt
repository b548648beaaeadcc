/*
 * Checks that ShakeListener schedules a codeless session check on FacebookSdk's executor only when
 * codeless setup is enabled and the fetched settings allow it. Weak shakes do not schedule it, and
 * nor do shakes after an error was reported against the listener. The executor is replaced with
 * one that only queues Runnables, so the test counts them and runs the queued one itself.
 */
package app.util

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorManager
import com.facebook.FacebookSdk
import com.facebook.internal.FetchedAppSettings
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSensor
import reporting.ErrorReporter
import sensors.ShakeConfig

@RunWith(RobolectricTestRunner::class)
class ShakeListenerTest {
    private fun listener(codeless: Boolean, appId: String) = ShakeListener().apply { shakeState = ShakeConfig(FetchedAppSettings(codeless), appId) }

    /**
     * Builds an accelerometer event with g times Earth gravity on the x axis only; 3f gives about
     * 29.4 m/s².
     */
    private fun ShakeListener.shake(g: Float) = onSensorChanged(SensorEvent(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER),
            0, 0L, floatArrayOf(g * SensorManager.GRAVITY_EARTH, 0f, 0f)))

    @Test
    fun strongShakeSchedulesOneSessionCheck() {
        val queued = mutableListOf<Runnable>()
        FacebookSdk.executor = Executor { queued += it }
        FacebookSdk.codelessSetupEnabled = false
        val shaken = listener(true, "app-1")
        shaken.shake(3f)
        FacebookSdk.codelessSetupEnabled = true
        shaken.shake(2.2f)
        listener(false, "app-0").shake(3f)
        assertTrue(queued.isEmpty())

        // With setup enabled, two strong shakes queue exactly one Runnable, and running it records
        // "app-1" as the session app id.
        shaken.shake(3f)
        shaken.shake(3f)
        assertEquals(1, queued.size)
        queued.single().run()
        assertEquals("app-1", CodelessSetup.sessionAppId)

        val crashed = listener(true, "app-2")
        // Once an error is reported against this listener, its strong shakes queue nothing more.
        ErrorReporter.report(crashed, IllegalStateException())
        crashed.shake(3f)
        assertEquals(1, queued.size)
    }
}
