package com.syneto.gradingservice

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.otaliastudios.cameraview.CameraStandIn
import com.otaliastudios.cameraview.CameraView
import com.syneto.gradingservice.ui.CameraActivity
import com.syneto.gradingservice.ui.GradeTheDeviceActivity
import com.syneto.gradingservice.ui.StartScreenScratchesActivity
import com.syneto.gradingservice.tflite.TfLiteBodyDetector
import com.syneto.gradingservice.ui.views.DebugDrawing
import com.syneto.helpermodule.model.workflowConfig.OnlineConfig
import com.syneto.helpermodule.utils.Utilities
import com.syneto.piceaconnector.AppStandIns
import io.socket.client.IO
import io.socket.client.Socket
import java.io.ByteArrayOutputStream
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The assistant in the grading room of the stand-in servers (the app as the manifest starts it), with the phone under
 * test played by a socket.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GradingAssistantTest {
    /**
     * Must equal the connection_id in the config below; the phone joins the same room.
     */
    private val room = "room-7"
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var phoneUnderTest: Socket
    private val toPhoneUnderTest = LinkedBlockingQueue<String>()
    /**
     * A getter, so every use asks GradingService.getInstance again.
     */
    private val service get() = GradingService.getInstance(app)

    companion object {
        private val stubs get() = AppStandIns.stubs

        /** Before the app starts: its network module reads the base URL once, when the app is injected. */
        @BeforeClass @JvmStatic
        fun startStubs() {
            // Must run before the app is created; later calls would not change the URL the network
            // module already read.
            AppStandIns.pointAppAtStandIns()
        }
    }

    @Before
    fun joinTheRoom() {
        // user_id is empty and configuration is an empty object.
        val config = Utilities.json.decodeFromString<OnlineConfig>(
            """{"type":"assistant","language":"en","user":{"user_id":""},"operations":[{"type":"grading","connection_id":"$room","configuration":{}}],
               "grading_api_credentials":{"client_id":"assistant","key":"key"}}"""
        )
        service.startSession(config, "grading-qr")
        phoneUnderTest = IO.socket(stubs.baseUrl(), IO.Options().apply {
            path = "/grading/v1/socket.io"
            transports = arrayOf("websocket")
        })
        // Every room message is queued as text; the tests poll it with a timeout.
        phoneUnderTest.on("new message") { toPhoneUnderTest.add(it[0].toString()) }
        // joinRoom is sent on each connect, so a reconnect rejoins the room.
        phoneUnderTest.on(Socket.EVENT_CONNECT) { phoneUnderTest.emit("joinRoom", room) }
        phoneUnderTest.connect()
        // Setup is done only when the service sees both the assistant and the phone in the room.
        waitFor { service.bothDevicesInRoom }
    }

    @After
    fun leave() {
        // The session is finished before the phone disconnects.
        service.finishSession()
        phoneUnderTest.disconnect()
    }

    /**
     * Up to 200 rounds of 50 ms, about 10 s; the main looper is idled each round so posted UI work
     * runs.
     */
    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /** The assistant started, the phone's preview frame scanned, its picture taken and accepted; returns the camera screen. */
    private fun scanAndAccept(): CameraActivity {
        // ML Kit is started before the camera screen is built.
        PhoneFrames.startMlKit(app)
        val start = Robolectric.buildActivity(StartScreenScratchesActivity::class.java).setup().get()
        start.findViewById<Button>(R.id.start_item_button).performClick()
        val camera = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(start).nextStartedActivityForResult.intent)
            .setup().get()
        val cameraView = camera.findViewById<CameraView>(R.id.camera_view)
        val upright = PhoneFrames.picture("grading-qr")
        // Waits for the TFLite detector to load before any frame is delivered.
        waitFor { TfLiteBodyDetector.isTFLiteInitialized() }

        // The preview frame: its QR code and body are found (the overlay turns green), so the picture is taken.
        DebugDrawing.paint.color = Color.RED
        CameraStandIn.deliverFrame(cameraView, PhoneFrames.image(upright))
        // Green overlay means the QR code and body were found; only then is the picture delivered.
        waitFor { DebugDrawing.paint.color == Color.GREEN }
        // JPEG quality 100, the highest.
        val jpeg = ByteArrayOutputStream().also { PhoneFrames.sensor(upright).compress(Bitmap.CompressFormat.JPEG, 100, it) }
        CameraStandIn.deliverPicture(cameraView, jpeg.toByteArray(), PhoneFrames.HEIGHT, PhoneFrames.WIDTH)
        // The accept button may not exist yet; the safe call keeps the wait from throwing.
        waitFor { camera.findViewById<Button>(R.id.scanning_result_accept)?.isShown == true }
        camera.findViewById<Button>(R.id.scanning_result_accept).performClick()
        return camera
    }

    /**
     * The assistant's run, from the step BaseActivity takes for an ASSISTANT config once the licence check has let it
     * through (GradingService's session, as in joinTheRoom, then StartScreenScratchesActivity): the camera stand-in's
     * preview frame of the phone showing the room's QR code, the picture taken, accepted, graded and sent.
     */
    @Test
    fun phoneScannedGradedAndTheResultSentIntoTheRoom() {
        val camera = scanAndAccept()

        val grading = shadowOf(camera).nextStartedActivityForResult.intent
        // The crop is the body the detector found, outline and all; the grade is the screen's.
        assertArrayEquals(floatArrayOf(30f, 40f, 270f, 360f), grading.getFloatArrayExtra("cropping_edges"), 6f)
        val activity = Robolectric.buildActivity(GradeTheDeviceActivity::class.java, grading).setup().get()
        waitFor { activity.findViewById<ListView>(R.id.grading_result_list)?.adapter != null }
        val list = activity.findViewById<ListView>(R.id.grading_result_list)
        val row = list.adapter.getView(0, null, list)
        assertEquals(app.getString(R.string.no_crack_detected), row.findViewById<TextView>(R.id.grading_item_text).text.toString())

        activity.findViewById<Button>(R.id.grading_result_accept).performClick()
        // The room also carries the assistant's progress ({"new_status": ...}); the result is the message with a grade.
        val message = generateSequence { toPhoneUnderTest.poll(10, TimeUnit.SECONDS)?.let(::JSONObject) }.first { it.has("grading_result") }
        // The first graded item reports result 0.
        assertEquals(0, message.getJSONArray("grading_result").getJSONObject(0).getInt("result"))
        assertTrue(message.getInt("image_grade") >= 1)
        assertTrue(activity.isFinishing)
    }

    /** Back from the results to the camera and the picture accepted again: the results shown again keep their grade. */
    @Test
    fun reopenedResultsAreSentWithTheirGrade() {
        val camera = scanAndAccept()
        val grading = shadowOf(camera).nextStartedActivityForResult.intent
        val first = Robolectric.buildActivity(GradeTheDeviceActivity::class.java, grading).setup().get()
        waitFor { first.findViewById<ListView>(R.id.grading_result_list)?.adapter != null }

        // Back from the results produces a result intent that the camera receives next.
        first.onBackPressed()
        // Delivers that result to the camera as if the grading screen had returned.
        shadowOf(camera).receiveResult(grading, Activity.RESULT_OK, shadowOf(first).resultIntent)
        camera.findViewById<Button>(R.id.scanning_result_accept).performClick()
        // The second grading screen is built from the new intent the camera started after the
        // second accept.
        val again = Robolectric.buildActivity(GradeTheDeviceActivity::class.java, shadowOf(camera).nextStartedActivityForResult.intent)
            .setup().get()
        again.findViewById<Button>(R.id.grading_result_accept).performClick()
        val message = generateSequence { toPhoneUnderTest.poll(10, TimeUnit.SECONDS)?.let(::JSONObject) }.first { it.has("grading_result") }
        assertTrue(message.getInt("image_grade") >= 1)
    }
}
