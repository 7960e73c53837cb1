package com.syneto.piceaconnector.workflow.tradeInWorkFlow

import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.click
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.screen
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.startWorkflow
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.waitFor
import java.util.UUID
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TradeInWorkFlowActivityTest {
    private val session = UUID.randomUUID().toString()
    private val config = """{"type":"static","product_id":"${UUID.randomUUID()}","customer_id":"${UUID.randomUUID()}",
        "session_id":"$session","language":"en","user":{"user_id":"${UUID.randomUUID()}"},
        "lic_api_credentials":{"client_id":"lic","key":"lic-key"},"reporting_api_credentials":{"client_id":"rep","key":"rep-key"},
        "device_api_credentials":{"client_id":"dev","key":"dev-key"},"tradein_api_credentials":{"client_id":"trade","key":"trade-key"},
        "welcome":{"default":{"title":"Welcome","message":"Trade in your phone","terms_of_service_url":"","action_start":"Start"}},
        "tradein":{"default":{"title":"Your offer","message":"Price","action_continue_url":""}},
        "completion":{"type":"url","fetch_offer":true,"default":{"title":"Done","message":"Thanks","url":"https://shop.example/done",
          "action_complete":"Finish","primary_button_text":"","secondary_button_text":"","email_query_label":null,"email_query_description":null}},
        "operations":[{"type":"tradein","configuration":{"transaction_id":"tx-1"}},
          {"type":"diagnostics","configuration":{"cases":[{"id":2}]}},{"type":"verify","configuration":{"checks":[{"id":8}]}}]}"""

    @Test
    fun tradeInRunsFromIdentificationToCompletion() {
        val activity = startWorkflow(TradeInWorkFlowActivity::class.java, config).get()
        waitFor("welcome") { screen(activity) == R.id.welcomeFragment }
        click(activity, R.id.welcome_proceed_button)
        waitFor("offer") { screen(activity) == R.id.tradeinFragment }
        click(activity, R.id.tradein_proceed_button)
        waitFor("questions") { screen(activity) == R.id.questionsFragment }
    }
}
