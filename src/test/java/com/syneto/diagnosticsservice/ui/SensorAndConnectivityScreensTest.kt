/*
 * Covers cases whose screens wait on hardware or system state. Each test fakes that state through
 * Robolectric shadows before ScreenRun starts the operation, then plays the user or the device:
 * sensor events, a biometric prompt, an NFC intent, a call, permission changes, SIM states or a
 * mounted card. Results come from the statuses ScreenRun collects. The main looper is idled for
 * the spans the screens wait, so their posted work comes due without real waiting.
 */
package com.syneto.diagnosticsservice.ui

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.biometrics.BiometricManager
import android.net.wifi.WifiManager
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.view.MotionEvent
import android.view.View
import com.syneto.diagnosticsservice.R
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue
import com.syneto.helpermodule.model.workflowConfig.Options
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAlertDialog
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
        shadowOf(sensors).addSensor(accelerometer)
        (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled = false
        // The run starts only after Wi-Fi has been disabled, so the Wi-Fi case finds it off.
        val run = ScreenRun(TestCase.TC_ACCELEROMETER, TestCase.TC_WIFI)

        // The user touches the screen to start, then shakes the phone for the 5 seconds of the test.
        val shake = run.screen(TestCaseActivity::class.java).get()
        val now = SystemClock.uptimeMillis()
        // A touch on the scroll view starts the test, as the user would do.
        shake.findViewById<View>(R.id.test_case_scroll_view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Events sent before the screen registers its listener would reach nobody, so this waits
        // for a registered listener.
        run.waitFor("the listener") { shadowOf(sensors).listeners.firstOrNull() }
        for (i in 0 until 40) {
            // Readings flip between +5 and -5 on every axis. Forty events 150 ms apart span 39 *
            // 150 = 5850 ms of sensor time.
            val value = if (i % 2 == 0) 5f else -5f
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(i * 150_000_000L).setValues(floatArrayOf(value, -value, value)).build())
        }
        // Five seconds of main-looper time let the screen's timed work come due before the result
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val shaken = run.result(TestCase.TC_ACCELEROMETER)
        assertEquals(TestCaseResult.TCR_PASSED, shaken.testCaseResult)

        val wifi = run.screen(TestCaseActivity::class.java).get()
        // Pressing failure with Wi-Fi still off is expected to give TI_ENABLING_WIFI_FAILED as the
        // only issue.
        wifi.findViewById<View>(R.id.btn_image_failure).performClick()
        val off = run.result(TestCase.TC_WIFI)
        assertEquals(TestCaseResult.TCR_FAILURE, off.testCaseResult)
        assertEquals(TestIssue.TI_ENABLING_WIFI_FAILED, off.issues.single().getIssue())
    }

    @Test
    fun accelerometerThatSendsNothingFails() {
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val run = ScreenRun(TestCase.TC_ACCELEROMETER)

        // The user touches the screen to start; the sensor reports nothing in the 5 seconds.
        val still = run.screen(TestCaseActivity::class.java).get()
        val now = SystemClock.uptimeMillis()
        still.findViewById<View>(R.id.test_case_scroll_view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // No sensor event is sent, so after the five seconds the case is expected to fail with
        // TI_NO_DATA_FROM_COMPONENT.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val silent = run.result(TestCase.TC_ACCELEROMETER)
        assertEquals(TestCaseResult.TCR_FAILURE, silent.testCaseResult)
        assertEquals(TestIssue.TI_NO_DATA_FROM_COMPONENT, silent.issues.single().getIssue())
    }

    @Test
    fun faceRecognisedByTheSensorPasses() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FACE, true)
        // Both the face feature and a BiometricManager that can authenticate are set before the
        // run starts.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        val run = ScreenRun(TestCase.TC_FACE_ID)

        // screen() already builds and sets up the activity, so the controller it returns is not
        // needed here.
        run.screen(FaceIdTestActivity::class.java)
        run.waitFor("the face prompt") { ShadowBiometricPrompt.getCurrentPrompt() }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        assertEquals(TestCaseResult.TCR_PASSED, run.result(TestCase.TC_FACE_ID).testCaseResult)
    }

    @Test
    fun tagWithAShortTextPasses() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        val run = ScreenRun(TestCase.TC_NFC)

        // The user holds a tag whose text record reads "ok" to the phone.
        val screen = run.screen(NfcTestActivity::class.java)
        val tag = NdefMessage(NdefRecord.createMime("text/plain", "ok".toByteArray()))
        // newIntent delivers the tag to the running screen, as the system does for an NDEF
        // discovery. The single record is a text/plain MIME record whose payload is the bytes of
        // "ok".
        screen.newIntent(Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf(tag)))
        assertEquals(TestCaseResult.TCR_PASSED, run.result(TestCase.TC_NFC).testCaseResult)
    }

    @Test
    fun manualCallIsPlacedAndJudgedByTheUser() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        // The number comes from the case options, and the call intent below must carry it as a
        // tel: URI.
        val run = ScreenRun(TestCase.TC_CALL, options = Options(isManual = true, phoneNumber = "5550100"))

        val screen = run.screen(CallTestActivity::class.java).get()
        screen.findViewById<View>(R.id.calltest_manual_button).performClick()
        val call = run.waitFor("the call") { shadowOf(app).nextStartedActivity }
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:5550100", call.dataString)
        // After the call intent, 300 ms of looper time pass before the pass button is checked as
        // clickable.
        run.idle(300)
        val pass = screen.findViewById<View>(R.id.btn_image_pass)
        assertTrue(pass.isClickable)
        pass.performClick()
        assertEquals(TestCaseResult.TCR_PASSED, run.result(TestCase.TC_CALL).testCaseResult)
    }

    @Test
    fun manualCallWithoutNumberIsSkippedAndOpensNoScreen() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        // With isManual set and no phoneNumber, the case is expected to end as skipped without
        // opening a screen.
        val run = ScreenRun(TestCase.TC_CALL, options = Options(isManual = true))

        assertEquals(TestCaseResult.TCR_SKIPPED, run.result(TestCase.TC_CALL).testCaseResult)
        run.idle(500)
        // screen() is never called here, so any activity the case started would still be queued
        // and would show up in this check.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun permissionDialogClosesWhenThePermissionComesBack() {
        (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled = false
        val run = ScreenRun(TestCase.TC_WIFI)

        // The permission is taken away while the screen is open, then given back elsewhere.
        val screen = run.screen(TestCaseActivity::class.java)
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        // Pausing and resuming makes the screen see the missing permission, and an alert dialog is
        // expected to show.
        screen.pause().resume()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        // The dialog shown earlier is expected to close on the next resume, once the permission is
        // granted again.
        screen.pause().resume()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun dualSimWithAPinLockedCardWarns() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        telephony.setActiveModemCount(2)
        telephony.setSimState(0, TelephonyManager.SIM_STATE_READY)
        // Slot 0 is ready and slot 1 asks for a PIN, so only one of the two SIMs is usable.
        telephony.setSimState(1, TelephonyManager.SIM_STATE_PIN_REQUIRED)
        val run = ScreenRun(TestCase.TC_SIM)

        // The second card stays PIN locked through the 30 seconds the test waits for it.
        run.screen(TestCaseActivity::class.java)
        // 31 seconds of looper time run past the 30-second wait while slot 1 is still locked.
        run.idle(31_000)
        assertEquals(TestCaseResult.TCR_WARNING, run.result(TestCase.TC_SIM).testCaseResult)
    }

    @Test
    fun writableRemovableCardPasses() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val card = app.getExternalFilesDirs(null).first()
        ShadowEnvironment.setExternalStorageRemovable(card, true)
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED)
        // The card has 1 shl 20 blocks, with 1 shl 19 free and available: 524288 / 1048576 = 50 %,
        // which the data reports as "50.0".
        ShadowStatFs.registerStats(card, 1 shl 20, 1 shl 19, 1 shl 19)
        val run = ScreenRun(TestCase.TC_SDCARD)

        // The user touches the card area; the screen writes a file on the card and reads it back.
        val screen = run.screen(SDCardTestActivity::class.java).get()
        val now = SystemClock.uptimeMillis()
        // A touch on the card area starts the write and read-back.
        screen.findViewById<View>(R.id.sdcard_linear_layout).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // 750 ms of looper time let the screen's posted steps finish before the result is read.
        run.idle(750)
        val sd = run.result(TestCase.TC_SDCARD)
        assertEquals(TestCaseResult.TCR_PASSED, sd.testCaseResult)
        assertEquals("50.0", sd.data.single().value.json!!.get("free_storage_percent").asString)
    }
}
