package com.syneto.piceaconnector.workflow.tradeInWorkFlow

import androidx.lifecycle.ViewModelProvider
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.click
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.reportTypes
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.screen
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.startWorkflow
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.stubs
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.waitFor
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TradeInWorkFlowActivityTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startStubs() {
            stubs
        }
    }

    private val config = """{"type":"static","product_id":"${UUID.randomUUID()}","customer_id":"${UUID.randomUUID()}",
        "language":"en","user":{"user_id":"${UUID.randomUUID()}"},
        "lic_api_credentials":{"client_id":"lic","key":"lic-key"},"reporting_api_credentials":{"client_id":"rep","key":"rep-key"},
        "device_api_credentials":{"client_id":"dev","key":"dev-key"},"tradein_api_credentials":{"client_id":"trade","key":"trade-key"},
        "welcome":{"default":{"title":"Welcome","message":"Trade in your phone","terms_of_service_url":"","action_start":"Start"}},
        "tradein":{"default":{"title":"Your offer","message":"Price","action_continue_url":""}},
        "completion":{"type":"url","fetch_offer":true,"default":{"title":"Done","message":"Thanks","url":"https://shop.example/done",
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
        // The tests and checks that the offer requires run before completion; without them the reports are awaited
        // and the (configured, here empty) continue URL opens with the session.
        waitFor("analysis or an URL") { screen(activity) == R.id.analyzeFragment || shadowOf(activity).peekNextStartedActivity() != null }
        if (screen(activity) == R.id.analyzeFragment) {
            click(activity, R.id.analyze_proceed_button)
            waitFor("completion") { screen(activity) == R.id.completionfragment }
            click(activity, R.id.completion_proceed_button)
        }
        var opened: android.net.Uri? = null
        waitFor("URL opened") { shadowOf(activity).nextStartedActivity?.data?.also { opened = it } != null }
        assertEquals(session, opened!!.getQueryParameter("session_id"))
        assertTrue(activity.isFinishing)
        val reports = reportTypes(session)
        assertEquals(listOf("SessionStart", "Trading", "CustomQuestions"), reports)
    }

    private fun answer(activity: android.app.Activity, text: String) {
        waitFor("answer $text") { activity.findViewById<android.view.ViewGroup>(R.id.answer_options_linear_layout).childCount > 0 }
        val options = activity.findViewById<android.view.ViewGroup>(R.id.answer_options_linear_layout)
        val option = (0 until options.childCount).map { options.getChildAt(it).findViewById<android.widget.RadioButton>(R.id.question_options_radio) }
            .first { it.text == text }
        option.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0f, 0f, 0))
    }
}
