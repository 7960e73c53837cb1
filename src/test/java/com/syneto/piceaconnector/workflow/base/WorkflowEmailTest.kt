package com.syneto.piceaconnector.workflow.base

import android.widget.EditText
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.click
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.destroyActivities
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.screen
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.startWorkflow
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.stubs
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.waitFor
import com.syneto.piceaconnector.workflow.customWorkFlow.CustomWorkflowActivity
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The completion e-mail (WorkflowBaseActivity.sendEmail): when its template can't be had, the e-mail error screen
 * lets the user skip it and the workflow goes on (the e-mail error screen is the trade-in one, in the custom workflow).
 */
@RunWith(RobolectricTestRunner::class)
class WorkflowEmailTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startStubs() {
            stubs
        }
    }

    /**
     * Each test's activities are destroyed after it, last started first, so none outlive it.
     */
    @After
    fun closeActivities() = destroyActivities()

    @Test
    fun failedEmailTemplateOffersToSkipTheEmail() {
        // With an empty operations list, proceeding from the welcome screen reaches completion
        // directly; the completion URL's host is what the last check waits for.
        val activity = startWorkflow(CustomWorkflowActivity::class.java, """{"type":"static","product_id":"${UUID.randomUUID()}",
            "customer_id":"${UUID.randomUUID()}","user":{"user_id":"${UUID.randomUUID()}"},
            "reporting_api_credentials":{"client_id":"rep","key":"rep-key"},"email_template_url":"${stubs.emailTemplateUrl()}_missing","operations":[],
            "welcome":{"default":{"title":"Welcome","message":"","terms_of_service_url":""}},
            "completion":{"type":"url","email_template_name":"completion_mail","default":{"title":"Done","message":"",
              "url":"https://shop.example/done","action_complete":"","primary_button_text":"","secondary_button_text":"",
              "email_query_label":null,"email_query_description":null}}}""").get()
        click(activity, R.id.welcome_proceed_button)
        waitFor("completion") { screen(activity) == R.id.completionfragment }
        activity.findViewById<EditText>(R.id.completion_email_view).setText("skip@shop.test")
        click(activity, R.id.completion_proceed_button)
        waitFor("e-mail error") { screen(activity) == R.id.emailErrorFragment }
        click(activity, R.id.reporting_status_skip_button)
        waitFor("completion URL") { shadowOf(activity).peekNextStartedActivity()?.data?.host == "shop.example" }
        // Zero e-mails to the typed address confirms that skipping sent nothing.
        assertEquals(0, stubs.emails().count { it["to"].asString == "skip@shop.test" })
    }
}
