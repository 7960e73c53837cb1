package com.syneto.diagnosticsservice.ui

import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.syneto.diagnosticsservice.R
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** A sensor and a connectivity test, each on the generic TestCaseActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SensorAndConnectivityScreensTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun shakenAccelerometerPassesAndWifiLeftOffFails() {
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensors).addSensor(accelerometer)
        (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled = false
        val run = ScreenRun(TestCase.TC_ACCELEROMETER, TestCase.TC_WIFI)

        // The user touches the screen to start, then shakes the phone for the 5 seconds of the test.
        val shake = run.screen(TestCaseActivity::class.java).get()
        val now = SystemClock.uptimeMillis()
        shake.findViewById<View>(R.id.test_case_scroll_view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        run.waitFor("the listener") { shadowOf(sensors).listeners.firstOrNull() }
        for (i in 0 until 40) {
            val value = if (i % 2 == 0) 5f else -5f
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(i * 150_000_000L).setValues(floatArrayOf(value, -value, value)).build())
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val shaken = run.result(TestCase.TC_ACCELEROMETER)
        assertEquals(TestCaseResult.TCR_PASSED, shaken.testCaseResult)

        val wifi = run.screen(TestCaseActivity::class.java).get()
        wifi.findViewById<View>(R.id.btn_image_failure).performClick()
        val off = run.result(TestCase.TC_WIFI)
        assertEquals(TestCaseResult.TCR_FAILURE, off.testCaseResult)
        assertEquals(TestIssue.TI_ENABLING_WIFI_FAILED, off.issues.single().getIssue())
    }
}
