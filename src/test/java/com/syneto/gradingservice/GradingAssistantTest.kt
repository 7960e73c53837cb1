package com.syneto.gradingservice

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.syneto.gradingservice.ui.GradeTheDeviceActivity
import com.syneto.helpermodule.model.workflowConfig.OnlineConfig
import com.syneto.helpermodule.utils.Utilities
import com.syneto.stubs.StubServers
import io.socket.client.IO
import io.socket.client.Socket
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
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
    private val room = "room-7"
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var phoneUnderTest: Socket
    private val toPhoneUnderTest = LinkedBlockingQueue<String>()
    private val service get() = GradingService.getInstance(app)

    companion object {
        private lateinit var stubs: StubServers

        /** Before the app starts: its network module reads the base URL once, when the app is injected. */
        @BeforeClass @JvmStatic
        fun startStubs() {
            stubs = StubServers.start()
            stubs.applySystemProperties()
        }

        @AfterClass @JvmStatic
        fun stopStubs() = stubs.stop()
    }

    @Before
    fun joinTheRoom() {
        val config = Utilities.json.decodeFromString<OnlineConfig>(
            """{"type":"assistant","language":"en","user":{"user_id":""},"operations":[{"type":"grading","connection_id":"$room","configuration":{}}],
               "grading_api_credentials":{"client_id":"assistant","key":"key"}}"""
        )
        service.startSession(config, "grading-qr")
        phoneUnderTest = IO.socket(stubs.baseUrl(), IO.Options().apply {
            path = "/grading/v1/socket.io"
            transports = arrayOf("websocket")
        })
        phoneUnderTest.on("new message") { toPhoneUnderTest.add(it[0].toString()) }
        phoneUnderTest.on(Socket.EVENT_CONNECT) { phoneUnderTest.emit("joinRoom", room) }
        phoneUnderTest.connect()
        waitFor { service.bothDevicesInRoom }
    }

    @After
    fun leave() {
        service.finishSession()
        phoneUnderTest.disconnect()
    }

    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun gradeFromTheGradingApiIsShownAndSentIntoTheRoom() {
        val picture = File(app.filesDir, "capture.jpg")
        picture.outputStream().use { PhoneFrames.picture("grading-qr").compress(Bitmap.CompressFormat.JPEG, 100, it) }
        val intent = Intent(app, GradeTheDeviceActivity::class.java)
            .putExtra("path_to_original", picture.path)
            .putExtra("cropping_edges", floatArrayOf(45f, 70f, 253f, 328f)) // the screen, which the stand-in grades
            .putExtra("qr_corners", intArrayOf(225, 275, 75, 275, 225, 125, 75, 125))
        val activity = Robolectric.buildActivity(GradeTheDeviceActivity::class.java, intent).setup().get()

        waitFor { activity.findViewById<ListView>(R.id.grading_result_list)?.adapter != null }
        val list = activity.findViewById<ListView>(R.id.grading_result_list)
        val row = list.adapter.getView(0, null, list)
        assertEquals(app.getString(R.string.no_crack_detected), row.findViewById<TextView>(R.id.grading_item_text).text.toString())

        activity.findViewById<Button>(R.id.grading_result_accept).performClick()
        // The room also carries the assistant's progress ({"new_status": ...}); the result is the message with a grade.
        val message = generateSequence { toPhoneUnderTest.poll(10, TimeUnit.SECONDS)?.let(::JSONObject) }.first { it.has("grading_result") }
        assertEquals(0, message.getJSONArray("grading_result").getJSONObject(0).getInt("result"))
        assertTrue(message.getInt("image_grade") >= 1)
        assertTrue(activity.isFinishing)
    }
}
