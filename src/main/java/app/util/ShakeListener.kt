/*
 * Watches accelerometer readings for a strong shake. On a shake, it schedules a one-time codeless
 * session check on the SDK executor if the current config allows codeless events. Every stage is
 * wrapped so that failures go to ErrorReporter instead of escaping the sensor callback.
 */
package app.util

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.facebook.FacebookSdk
import com.facebook.internal.FetchedAppSettings
import reporting.ErrorReporter
import sensors.ShakeConfig

class ShakeListener : SensorEventListener {
    /**
     * Shake events are ignored until this is assigned.
     */
    var shakeState: ShakeConfig? = null
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        if (ErrorReporter.isDisabled(this)) return
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (ErrorReporter.isDisabled(this)) return
        try {
            // This assumes values holds at least three axes.
            val state = shakeState ?: return
            val x: Float = event.values[0]
            val y: Float = event.values[1]
            val z: Float = event.values[2]
            val gX: Double = (x / SensorManager.GRAVITY_EARTH).toDouble()
            val gY: Double = (y / SensorManager.GRAVITY_EARTH).toDouble()
            val gZ: Double = (z / SensorManager.GRAVITY_EARTH).toDouble()

            // gForce will be close to 1 when there is no movement.
            val gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ)
            // The readings are divided by standard gravity. At rest (0, 0, 9.81) this gives about
            // 1. A shake of (20, 10, 9.81) gives the square root of 4.16 + 1.04 + 1, about 2.49,
            // which passes the 2.3 cut-off. A NaN force also returns here.
            if (!(gForce > 2.3)) return
            val settings: FetchedAppSettings? = state.settings
            val appId: String = state.appId
            // Schedule the codeless setup once, when the device was shaken and codeless events are enabled.
            if (ErrorReporter.isDisabled(CodelessSetup::class.java)) return
            try {
                val codelessEnabled = settings != null && settings.codelessEventsEnabled
                val codelessSetupEnabled = FacebookSdk.getCodelessSetupEnabled()
                if (!codelessEnabled || !codelessSetupEnabled) return
                if (ErrorReporter.isDisabled(CodelessSetup)) return
                try {
                    if (CodelessSetup.isSetupScheduled) return
                    // The flag is set before the task is queued, so later shakes stop at the check
                    // above and no second check is queued.
                    CodelessSetup.isSetupScheduled = true
                    // The session check runs off the sensor thread, on the SDK executor.
                    FacebookSdk.getExecutor().execute { CodelessSetup.checkSession(appId) }
                } catch (e: Throwable) {
                    ErrorReporter.report(CodelessSetup, e)
                }
            } catch (e: Throwable) {
                ErrorReporter.report(CodelessSetup::class.java, e)
            }
        } catch (e: Throwable) {
            ErrorReporter.report(this, e)
        }
    }
}
