package com.syneto.diagnosticsservice.ui

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.biometrics.BiometricManager
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.syneto.diagnosticsservice.R
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue
import com.syneto.helpermodule.model.workflowConfig.Options
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowSensor

/** A sensor and a connectivity test on the generic TestCaseActivity; the Face ID, SD card and manual call screens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SensorAndConnectivityScreensTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun shakenAccelerometerPassesAndWifiLeftOffFails() {
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // The sensor is added before ScreenRun, so the test finds an accelerometer when it starts.
        shadowOf(sensors).addSensor(accelerometer)
        (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled = false
        val run = ScreenRun(TestCase.TC_ACCELEROMETER, TestCase.TC_WIFI)

        // The user touches the screen to start, then shakes the phone for the 5 seconds of the test.
        val shake = run.screen(TestCaseActivity::class.java).get()
        val now = SystemClock.uptimeMillis()
        shake.findViewById<View>(R.id.test_case_scroll_view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Events sent before the test registers its listener would be lost.
        run.waitFor("the listener") { shadowOf(sensors).listeners.firstOrNull() }
        // There are 40 readings alternating between +5 and -5 on each axis, 150 ms apart:
        // timestamps 0 to 5.85 s.
        for (i in 0 until 40) {
            val value = if (i % 2 == 0) 5f else -5f
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(i * 150_000_000L).setValues(floatArrayOf(value, -value, value)).build())
        }
        // Moves 5 s of virtual time on, so the test's timer runs out and it judges the shake.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val shaken = run.result(TestCase.TC_ACCELEROMETER)
        assertEquals(TestCaseResult.TCR_PASSED, shaken.testCaseResult)

        val wifi = run.screen(TestCaseActivity::class.java).get()
        // With Wi-Fi left off, the user reports failure; the failure must carry the Wi-Fi enabling
        // issue.
        wifi.findViewById<View>(R.id.btn_image_failure).performClick()
        val off = run.result(TestCase.TC_WIFI)
        assertEquals(TestCaseResult.TCR_FAILURE, off.testCaseResult)
        assertEquals(TestIssue.TI_ENABLING_WIFI_FAILED, off.issues.single().getIssue())
    }

    @Test
    fun faceRecognisedByTheSensorPasses() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FACE, true)
        // The phone must declare face hardware and report that it can authenticate for the prompt
        // to appear.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        val run = ScreenRun(TestCase.TC_FACE_ID)

        // Only started; the prompt is found through the shadow, not through the screen.
        run.screen(FaceIdTestActivity::class.java)
        run.waitFor("the face prompt") { ShadowBiometricPrompt.getCurrentPrompt() }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        assertEquals(TestCaseResult.TCR_PASSED, run.result(TestCase.TC_FACE_ID).testCaseResult)
    }

    @Test
    fun manualCallIsPlacedAndJudgedByTheUser() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        val run = ScreenRun(TestCase.TC_CALL, options = Options(isManual = true, phoneNumber = "5550100"))

        val screen = run.screen(CallTestActivity::class.java).get()
        screen.findViewById<View>(R.id.calltest_manual_button).performClick()
        // The call intent is the next screen started after the call screen.
        val call = run.waitFor("the call") { shadowOf(app).nextStartedActivity }
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:5550100", call.dataString)
        // The pass button becomes clickable only after this wait.
        run.idle(300)
        val pass = screen.findViewById<View>(R.id.btn_image_pass)
        assertTrue(pass.isClickable)
        pass.performClick()
        assertEquals(TestCaseResult.TCR_PASSED, run.result(TestCase.TC_CALL).testCaseResult)
    }

    @Test
    fun writableRemovableCardPasses() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // The first external files directory stands for the card.
        val card = app.getExternalFilesDirs(null).first()
        ShadowEnvironment.setExternalStorageRemovable(card, true)
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED)
        // There are 2^20 blocks with 2^19 free and available, so free storage is 524288 / 1048576
        // = 50.0 percent.
        ShadowStatFs.registerStats(card, 1 shl 20, 1 shl 19, 1 shl 19)
        val run = ScreenRun(TestCase.TC_SDCARD)

        // The user touches the card area; the screen writes a file on the card and reads it back.
        val screen = run.screen(SDCardTestActivity::class.java).get()
        val now = SystemClock.uptimeMillis()
        screen.findViewById<View>(R.id.sdcard_linear_layout).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Gives the write and read-back time to finish.
        run.idle(750)
        val sd = run.result(TestCase.TC_SDCARD)
        assertEquals(TestCaseResult.TCR_PASSED, sd.testCaseResult)
        assertEquals("50.0", sd.data.single().value.json!!.get("free_storage_percent").asString)
    }
}
