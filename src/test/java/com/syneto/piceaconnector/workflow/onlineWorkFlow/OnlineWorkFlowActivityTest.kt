/*
 * Runs the online (session) workflow under Robolectric. Each test registers a session with the
 * stub servers, opens it with startOnlineSession using the returned room, and walks welcome and
 * analysis. It then checks how the workflow ends: opening the return URL, finishing even when
 * nothing opens that URL, and surviving destruction before the welcome screen.
 */
package com.syneto.piceaconnector.workflow.onlineWorkFlow

import android.os.Looper
import com.google.gson.JsonParser
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.click
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.destroyActivities
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.screen
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.startOnlineSession
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.stubs
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.waitFor
import java.time.Duration
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The online (session) workflow, started from a session link as BaseActivity starts it. */
@RunWith(RobolectricTestRunner::class)
class OnlineWorkFlowActivityTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startStubs() {
            // Only reads the shared stubs property, so its first access happens before any test
            // runs.
            stubs
        }
    }

    @After
    fun closeActivities() = destroyActivities()

    /**
     * JUnit creates a new instance for each test, so every test registers a fresh session id.
     */
    private val session = UUID.randomUUID().toString()
    /**
     * A single diagnostics operation means analysis is the only step between welcome and leaving
     * through returnUrl.
     */
    private val sessionData = """{"language":"en","session_id":"$session","product_id":"${UUID.randomUUID()}",
        "customer_id":"${UUID.randomUUID()}","returnUrl":"https://shop.example/back",
        "reporting_api_credentials":{"client_id":"rep","key":"rep-key"},
        "operations":[{"type":"diagnostics","configuration":{"cases":[{"id":2}]}}]}"""

    @Test
    fun sessionRunsItsTestsThenNotifiesAndReturns() {
        // addSession returns the stored session, whose room_id is the room that startOnlineSession
        // joins.
        val room = stubs.addSession(session, "key-1", JsonParser.parseString(sessionData).asJsonObject)["room_id"].asString
        val activity = startOnlineSession(session, room, "key-1")
        waitFor("welcome") { screen(activity) == R.id.welcomeFragment }
        click(activity, R.id.online_welcome_proceed)
        waitFor("analysis") { screen(activity) == R.id.analyzeFragment }
        click(activity, R.id.analyze_proceed_button)
        waitFor("return URL") { shadowOf(activity).peekNextStartedActivity()?.dataString == "https://shop.example/back" }
        assertTrue(activity.isFinishing)
        // Exactly one notification must reach the session's room once the run has ended.
        assertEquals(1, stubs.ncdNotifications(room).size())
    }

    @Test
    fun returnUrlThatNoAppOpensStillEndsTheWorkflow() {
        val data = sessionData.replace("https://shop.example/back", "shopapp://back")
        val room = stubs.addSession(session, "key-1", JsonParser.parseString(data).asJsonObject)["room_id"].asString
        val activity = startOnlineSession(session, room, "key-1")
        click(activity, R.id.online_welcome_proceed)
        waitFor("analysis") { screen(activity) == R.id.analyzeFragment }
        // No installed app handles the shopapp scheme.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        click(activity, R.id.analyze_proceed_button)
        // The test only requires that the activity still finishes after that failed start.
        waitFor("the end of the workflow") { activity.isFinishing }
    }

    @Test
    fun leavingBeforeTheWelcomeScreenDoesNotCrash() {
        val room = stubs.addSession(session, "key-1", JsonParser.parseString(sessionData).asJsonObject)["room_id"].asString
        startOnlineSession(session, room, "key-1")
        // The welcome screen follows 250 ms after the start; the user leaves before it.
        destroyActivities()
        // Running the main looper 1 s ahead fires the pending welcome task after the activity is
        // gone; the test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
}
