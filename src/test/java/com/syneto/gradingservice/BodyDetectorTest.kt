/*
 * Feeds pictures from PhoneFrames into BodyDetector as YUV frames and checks the two callbacks:
 * accepted bitmaps collect in found, discard reasons in discarded. setUp starts ML Kit, sets the
 * valid QR content on GradingService and starts TFLite before the detector is built.
 */
package com.syneto.gradingservice

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import com.syneto.gradingservice.BodyDetector.FrameDiscardReason
import com.syneto.gradingservice.tflite.TfLiteBodyDetector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BodyDetectorTest {
    private val qrContent = "https://grading.example/room/42"
    private val found = ArrayList<Bitmap>()
    private val discarded = ArrayList<FrameDiscardReason>()
    private lateinit var detector: BodyDetector

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        PhoneFrames.startMlKit(context)
        GradingService.getInstance(context).validQRContent = qrContent
        TfLiteBodyDetector.init(context)
        // Polls TFLite up to 100 times 50 ms, five seconds in all; it goes on without failing if
        // TFLite is still not ready.
        for (i in 0 until 100) if (!TfLiteBodyDetector.isTFLiteInitialized()) Thread.sleep(50)
        detector = BodyDetector(context).apply {
            validHqFrameFound = { bitmap, _, _ -> found.add(bitmap) }
            invalidFrame = { discarded.add(it) }
        }
    }

    private fun process(upright: Bitmap) {
        detector.processYUVFrame(PhoneFrames.frame(upright))
        // Idling the main looper runs any work the detector posted there before the lists are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun yuvFrameBecomesTheUprightPicture() {
        process(PhoneFrames.picture(qrContent))

        val bitmap = found.single()
        assertEquals(PhoneFrames.WIDTH, bitmap.width)
        assertEquals(PhoneFrames.HEIGHT, bitmap.height)
        // The red mark at the body's top-left and the grey table keep their colours and places.
        val mark = bitmap.getPixel(35, 45)
        assertTrue(Color.red(mark) > 180 && Color.green(mark) < 70 && Color.blue(mark) < 70)
        val table = bitmap.getPixel(10, 10)
        assertTrue(Color.red(table) in 190..210 && Color.blue(table) in 190..210)
    }

    @Test
    fun qrContentAndTiltRules() {
        process(PhoneFrames.picture("another session"))
        // A QR code with other content is neither accepted nor given a discard reason.
        assertTrue(found.isEmpty() && discarded.isEmpty())

        // 12 and -12 degrees are expected to be discarded with opposite reasons, while 2 degrees
        // is accepted.
        process(PhoneFrames.picture(qrContent, qrTiltDegrees = 12f))
        process(PhoneFrames.picture(qrContent, qrTiltDegrees = -12f))
        process(PhoneFrames.picture(qrContent, qrTiltDegrees = 2f))
        assertEquals(
            listOf(FrameDiscardReason.QR_ORIENTATION_COUNTERCLOCKWISE, FrameDiscardReason.QR_ORIENTATION_CLOCKWISE),
            discarded
        )
        assertEquals(1, found.size)
    }
}
