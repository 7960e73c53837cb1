/*
 * Runs the trade-in workflow under Robolectric, with Play Services maps and location shadowed.
 * Each test starts TradeInWorkFlowActivity from a static config, or a text-edited copy of it, then
 * clicks through the screens with waitFor polling. The tests cover the full run to the shop map,
 * the serial number prompt, picking among matching models, and the stop reason after a failed
 * stop-on-failure test. ShadowBuild and system properties set the device identity the trade-in
 * offer is looked up by.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow

import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.syneto.mmrservice.DeviceInformation
import com.syneto.piceaconnector.PlayServicesLocationStandIn
import com.syneto.piceaconnector.PlayServicesMapsStandIn
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.answer
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.click
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.destroyActivities
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.reportTypes
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.screen
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.startWorkflow
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.stubs
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.waitFor
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSystemProperties

/** The trade-in workflow, started as BaseActivity starts it, against the stand-in servers (offer, questions, required tests, final offer, map). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayServicesMapsStandIn::class, PlayServicesLocationStandIn::class],
    instrumentedPackages = [PlayServicesMapsStandIn.PACKAGE, PlayServicesLocationStandIn.PACKAGE])
class TradeInWorkFlowActivityTest {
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
     * ${'$'} writes a literal $, so the completion message holds the text ${price} for the app to
     * fill in. The keyword "repair" matches the places added in the first test.
     */
    private val config = """{"type":"static","product_id":"${UUID.randomUUID()}","customer_id":"${UUID.randomUUID()}",
        "language":"en","user":{"user_id":"${UUID.randomUUID()}"},
        "lic_api_credentials":{"client_id":"lic","key":"lic-key"},"reporting_api_credentials":{"client_id":"rep","key":"rep-key"},
        "device_api_credentials":{"client_id":"dev","key":"dev-key"},"tradein_api_credentials":{"client_id":"trade","key":"trade-key"},
        "welcome":{"default":{"title":"Welcome","message":"Trade in your phone","terms_of_service_url":"","action_start":"Start"}},
        "tradein":{"default":{"title":"Your offer","message":"Price","action_continue_url":""}},
        "email_template_url":"${stubs.emailTemplateUrl()}",
        "completion":{"type":"keywords","keywords":["repair"],"email_template_name":"completion_mail","fetch_offer":true,"default":{"title":"Done",
          "message":"Offer ${'$'}{price}","url":"https://shop.example/done","action_complete":"Finish","primary_button_text":"Send and find a shop",
          "secondary_button_text":"","email_query_label":null,"email_query_description":null}},
        "operations":[{"type":"tradein","configuration":{"transaction_id":"tx-1"}}]}"""

    @Test
    fun tradeInRunsFromIdentificationToCompletion() {
        val activity = startWorkflow(TradeInWorkFlowActivity::class.java, config).get()
        val session = ViewModelProvider(activity)[TradeInFlowViewModel::class.java].onlineConfig.sessionId
        waitFor("welcome") { screen(activity) == R.id.welcomeFragment }
        click(activity, R.id.welcome_proceed_button)
        waitFor("offer") { screen(activity) == R.id.tradeinFragment }
        click(activity, R.id.tradein_proceed_button)
        waitFor("questions") { screen(activity) == R.id.questionsFragment }
        // Screen intact, body intact, nothing missing
        answer(activity, "No"); click(activity, R.id.question_proceed_button)
        answer(activity, "No"); click(activity, R.id.question_proceed_button)
        click(activity, R.id.question_proceed_button)
        // The offer's required test (rooted check) and check (security lock) run, then the final offer is shown.
        waitFor("analysis") { screen(activity) == R.id.analyzeFragment }
        click(activity, R.id.analyze_proceed_button)
        waitFor("completion") { screen(activity) == R.id.completionfragment }
        waitFor("final offer") { activity.findViewById<View>(R.id.completion_offer_layout).isShown }
        // Once the final offer is shown, no ${price} may be left in the message.
        assertFalse(activity.findViewById<TextView>(R.id.completion_message_text_view).text.contains("\${price}"))
        // "Send and find a shop": the e-mail goes out and the map shows the repair shops within 10 km of the phone.
        shadowOf(activity.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 52.3676; longitude = 4.9041; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        // Worked distances from the simulated fix: Centraal is about 0.6 km north and 0.8 km west,
        // so about 1 km away. Utrecht is about 31 km south and 15 km east, so about 34 km away.
        // Only Centraal is within 10 km.
        stubs.addPlace("Phone Repair Centraal", 52.3731, 4.8922, "repair")
        stubs.addPlace("Utrecht Phone Repair", 52.0907, 5.1214, "repair")
        activity.findViewById<EditText>(R.id.completion_email_view).setText("user@shop.test")
        click(activity, R.id.completion_retry_button)
        waitFor("map") { screen(activity) == R.id.completionMapFragment }
        val shops = ArrayList<View>()
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains "Phone Repair", ignoring case.
        // Views are only added, and polling stops at the first match.
        waitFor("shops on the map") { activity.window.decorView.findViewsWithText(shops, "Phone Repair", View.FIND_VIEWS_WITH_TEXT); shops.isNotEmpty() }
        assertEquals(listOf("Phone Repair Centraal"), shops.map { (it as TextView).text.toString() })
        assertTrue(shops[0].isShown)
        // The e-mail is polled rather than checked once, since it may arrive after the map is
        // shown.
        waitFor("e-mail") { stubs.emails().count { it["to"].asString == "user@shop.test" } == 1 }
        click(activity, R.id.completion_map_done_button)
        assertTrue(activity.isFinishing)
        val reports = reportTypes(session)
        // SessionStart and Trading come from the trade-in run itself, the rest from its questions
        // and tests.
        assertTrue(reports.toString(), reports.containsAll(listOf("SessionStart", "Trading", "CustomQuestions", "Diagnostics", "Verify")))
    }

    @Test
    fun requiredSerialNumberIsAskedBeforeTheOffer() {
        // Inserts device_identifiers just before the language key, so the workflow asks for a
        // serial number before the offer.
        val activity = startWorkflow(TradeInWorkFlowActivity::class.java,
            config.replace("\"language\"", "\"device_identifiers\":[\"serial\"],\"language\"")).get()
        click(activity, R.id.welcome_proceed_button)
        waitFor("identifier input") { screen(activity) == R.id.deviceIdentifierInputFragment }
        activity.findViewById<EditText>(R.id.device_identifier_input_edit_text).setText("R58N12ABCDE")
        click(activity, R.id.device_identifier_input_proceed_button)
        waitFor("offer") { screen(activity) == R.id.tradeinFragment }
        // The serial number typed in becomes the one DeviceInformation reports.
        assertEquals("R58N12ABCDE", DeviceInformation.getSerialNumber())
    }

    @Test
    fun modelChosenAmongMatchingModelsIsOffered() {
        // A model code the trading table lacks, on a board that two of its models share
        ShadowBuild.setModel("M2003J6B2G")
        ShadowBuild.setDevice("miatoll")
        // The offer message is changed to hold ${price}, so the offer shows a price the test can
        // check.
        val activity = startWorkflow(TradeInWorkFlowActivity::class.java, config.replace("\"message\":\"Price\"", "\"message\":\"Offer ${'$'}{price}\"")).get()
        click(activity, R.id.welcome_proceed_button)
        waitFor("model selection") { screen(activity) == R.id.modelSelectionFragment }
        // The first child of the answer layout is the RadioGroup holding one button per matching
        // model.
        val models = activity.findViewById<ViewGroup>(R.id.answer_options_linear_layout).getChildAt(0) as RadioGroup
        assertEquals(listOf("Redmi Note 9S", "Redmi Note 9 Pro"), (0 until models.childCount).map { (models.getChildAt(it) as RadioButton).text.toString() })
        // Picks the second model, "Redmi Note 9 Pro".
        models.getChildAt(1).performClick()
        click(activity, R.id.question_proceed_button)
        waitFor("offer") { screen(activity) == R.id.tradeinFragment && activity.findViewById<View>(R.id.tradein_offer_layout).isShown }
        // The offer for the chosen model must contain 180.
        assertTrue(activity.findViewById<TextView>(R.id.tradein_message_text_view).text.contains("180"))
    }

    @Test
    fun failedStopOnFailureTestEndsTheRunWithTheStopReason() {
        // A Galaxy S21 with its warranty bit set: the offer's warranty bit test stops the run when it fails.
        ShadowBuild.setManufacturer("samsung")
        ShadowBuild.setModel("SM-G991B")
        ShadowBuild.setDevice("o1s")
        // The warranty bit is read from this system property, and here it is set to 1.
        ShadowSystemProperties.override("ro.warranty_bit", "1")
        val activity = startWorkflow(TradeInWorkFlowActivity::class.java, config).get()
        click(activity, R.id.welcome_proceed_button)
        click(activity, R.id.tradein_proceed_button)
        answer(activity, "No"); click(activity, R.id.question_proceed_button)
        answer(activity, "No"); click(activity, R.id.question_proceed_button)
        click(activity, R.id.question_proceed_button)
        // A failed stop-on-failure test shows the stop reason modal instead of the final offer.
        waitFor("stop reason") { screen(activity) == R.id.stopReasonModalFragment }
        click(activity, R.id.stop_reason_quit_button)
        waitFor("conditional completion") { screen(activity) == R.id.conditionalCompletionFragment }
    }
}
