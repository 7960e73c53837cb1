package com.syneto.diagnosticsservice.ui

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import androidx.camera.core.CameraStandIn
import com.google.mlkit.common.internal.CommonComponentRegistrar
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.common.internal.VisionCommonRegistrar
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.syneto.diagnosticsservice.R
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestDataType
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowCameraCharacteristics

/** The rear camera's photo, auto focus, video and flash screens on a phone with one rear camera. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraScreensTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun clearScene() = CameraStandIn.setScene(null)

    /** A QR code on a white sheet, as the lens sees it. */
    private fun qrScene(): Bitmap {
        val qr = QRCodeWriter().encode("focus", BarcodeFormat.QR_CODE, 240, 240)
        return Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            for (y in 0 until 240) for (x in 0 until 240) if (qr[x, y]) setPixel(40 + x, y, Color.BLACK)
        }
    }

    @Test
    fun eachCameraScreenReachesItsResult() {
        val rear = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(rear).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(rear).set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, intArrayOf(CameraCharacteristics.CONTROL_AF_MODE_AUTO))
        val cameras = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        shadowOf(cameras).addCamera("0", rear)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
            ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4,
                MediaRecorder.VideoEncoder.H264, 15_000_000, 30, 1920, 1080, MediaRecorder.AudioEncoder.AAC, 128_000, 44_100, 2))
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        val run = ScreenRun(TestCase.TC_REAR_CAMERA, TestCase.TC_REAR_CAMERA_AUTO_FOCUS, TestCase.TC_REAR_CAMERA_VIDEO, TestCase.TC_FLASH)

        // Photo: the picture taken is what the preview showed; the user finds it right.
        val photo = run.screen(CameraTestActivity::class.java).get()
        run.idle(300)
        photo.findViewById<View>(R.id.btn_takepicture).performClick()
        val picture = photo.findViewById<ImageView>(R.id.result_image_view)
        assertEquals(View.VISIBLE, picture.visibility)
        assertNotNull(picture.drawable)
        photo.findViewById<View>(R.id.btn_image_pass).performClick()
        val taken = run.result(TestCase.TC_REAR_CAMERA)
        assertEquals(TestCaseResult.TCR_PASSED, taken.testCaseResult)

        // Auto focus: the camera looks at a QR code, which is read once in focus. (ML Kit's manifest provider
        // sets up its context on a phone; Robolectric runs no providers.)
        // Before pointing it there, the user reads the help, closes it and opens it again.
        MlKitContext.initializeIfNeeded(app, listOf(CommonComponentRegistrar(), VisionCommonRegistrar()))
        val focus = run.screen(CameraAutoFocusTestActivity::class.java).get()
        val help = focus.findViewById<View>(R.id.help_button)
        help.performClick()
        focus.findViewById<View>(R.id.help_close_btn).performClick()
        help.performClick()
        CameraStandIn.setScene(qrScene())
        val focused = run.result(TestCase.TC_REAR_CAMERA_AUTO_FOCUS)
        assertEquals(TestCaseResult.TCR_PASSED, focused.testCaseResult)
        assertEquals(TestResultSource.SERVICE, focused.resultSource)

        // Video: record, stop, watch it to the end, and the clip looked right.
        val video = run.screen(CameraVideoTestActivity::class.java).get()
        val record = video.findViewById<View>(R.id.camera_video_record_button)
        record.performClick()
        run.idle(1100)
        record.performClick()
        val player = video.findViewById<VideoView>(R.id.camera_video_view)
        assertEquals(View.VISIBLE, player.visibility)
        shadowOf(player).onCompletionListener.onCompletion(null)
        video.findViewById<View>(R.id.btn_image_pass).performClick()
        val filmed = run.result(TestCase.TC_REAR_CAMERA_VIDEO)
        assertEquals(TestCaseResult.TCR_PASSED, filmed.testCaseResult)
        assertEquals(TestDataType.toInteger(TestDataType.EXTERNAL_FILE), filmed.data.single().type)

        // Flash: a tap turns the torch on (this host reports no camera availability, so the torch stays as it
        // is), and the user saw it light.
        val flash = run.screen(FlashTestActivity::class.java).get()
        val now = SystemClock.uptimeMillis()
        flash.findViewById<View>(R.id.flash_scroll_view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        flash.findViewById<View>(R.id.btn_image_pass).performClick()
        assertEquals(TestCaseResult.TCR_PASSED, run.result(TestCase.TC_FLASH).testCaseResult)
    }
}
