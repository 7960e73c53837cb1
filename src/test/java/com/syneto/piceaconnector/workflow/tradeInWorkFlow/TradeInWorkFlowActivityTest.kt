package com.syneto.piceaconnector.workflow.tradeInWorkFlow

import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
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

/** The trade-in workflow, started as BaseActivity starts it, against the stand-in servers (offer, questions, required tests, final offer). */
@RunWith(RobolectricTestRunner::class)
class TradeInWorkFlowActivityTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startStubs() {
            stubs
        }
    }

    @After
    fun closeActivities() = destroyActivities()

    private val config = """{"type":"static","product_id":"${UUID.randomUUID()}","customer_id":"${UUID.randomUUID()}",
        "language":"en","user":{"user_id":"${UUID.randomUUID()}"},
        "lic_api_credentials":{"client_id":"lic","key":"lic-key"},"reporting_api_credentials":{"client_id":"rep","key":"rep-key"},
        "device_api_credentials":{"client_id":"dev","key":"dev-key"},"tradein_api_credentials":{"client_id":"trade","key":"trade-key"},
        "welcome":{"default":{"title":"Welcome","message":"Trade in your phone","terms_of_service_url":"","action_start":"Start"}},
        "tradein":{"default":{"title":"Your offer","message":"Price","action_continue_url":""}},
        "completion":{"type":"url","fetch_offer":true,"default":{"title":"Done","message":"Offer ${'$'}{price}","url":"https://shop.example/done",
          "action_complete":"Finish","primary_button_text":"","secondary_button_text":"","email_query_label":null,"email_query_description":null}},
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
        assertFalse(activity.findViewById<TextView>(R.id.completion_message_text_view).text.contains("\${price}"))
        click(activity, R.id.completion_proceed_button)
        var opened: Uri? = null
        waitFor("URL opened") { shadowOf(activity).nextStartedActivity?.data?.also { opened = it } != null }
        assertEquals("/done", opened!!.path)
        assertTrue(activity.isFinishing)
        val reports = reportTypes(session)
        assertTrue(reports.toString(), reports.containsAll(listOf("SessionStart", "Trading", "CustomQuestions", "Diagnostics", "Verify")))
    }
}
