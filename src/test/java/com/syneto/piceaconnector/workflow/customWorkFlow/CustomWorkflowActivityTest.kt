/*
 * Drives the custom workflow activity end to end under Robolectric, against the shared stub
 * servers. Each test builds a workflow config JSON from config, completion and question, and
 * launches it with startWorkflow. It then steps through the screens by clicking buttons and
 * polling with waitFor until the shown destination changes. The grading test also plays the second
 * phone: it decodes the QR code that GradingActivity draws, resolves that link through
 * DeepLinkActivity and the link's content URL, and starts a GradingService session in the same
 * room. After each test the activities are destroyed and the GradingService session is finished.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonParser
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.syneto.gradingservice.GradingService
import com.syneto.gradingservice.ui.StartScreenScratchesActivity
import com.syneto.helpermodule.database.model.BranchData
import com.syneto.helpermodule.model.workflowConfig.OnlineConfig
import com.syneto.helpermodule.utils.Utilities
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.ui.DeepLinkActivity
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.answer
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.build
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.click
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.destroyActivities
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.reportTypes
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.screen
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.startWorkflow
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.stubs
import com.syneto.piceaconnector.workflow.WorkflowTestSupport.waitFor
import com.syneto.piceaconnector.workflow.customWorkFlow.grading.GradingActivity
import com.syneto.piceaconnector.workflow.customWorkFlow.grading.views.GradingQRView
import java.net.URL
import java.util.UUID
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The custom workflow with AI grading, started as BaseActivity starts it, against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
class CustomWorkflowActivityTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startStubs() {
            // Only reads the shared stubs property, so whatever its first access sets up happens
            // once, before any test runs.
            stubs
        }
    }

    @After
    fun closeActivities() {
        destroyActivities()
        // GradingService is a per-application instance, so its session outlives the activities;
        // finishing it here keeps one test's assistant state out of the next.
        GradingService.getInstance(RuntimeEnvironment.getApplication()).finishSession()
    }

    /** A custom workflow's config as the link content gives it: [completion] and [operations] are its variable parts. */
    private fun config(completion: String, operations: String, extra: String = "") = """{"type":"static",
        "product_id":"${UUID.randomUUID()}","customer_id":"${UUID.randomUUID()}","language":"en",
        "user":{"user_id":"${UUID.randomUUID()}"},"lic_api_credentials":{"client_id":"lic","key":"lic-key"},
        "reporting_api_credentials":{"client_id":"rep","key":"rep-key"},
        "device_api_credentials":{"client_id":"dev","key":"dev-key"},"grading_api_credentials":{"client_id":"grade","key":"grade-key"},
        "welcome":{"default":{"title":"Welcome","message":"Check your phone","terms_of_service_url":"","action_start":"Start"}},
        "completion":$completion,$extra"operations":$operations}"""

    /**
     * An empty emailTemplate leaves email_template_name empty. The first test waits for the url's
     * host, shop.example, after completion.
     */
    private fun completion(emailTemplate: String = "") = """{"type":"url","email_template_name":"$emailTemplate",
        "default":{"title":"Done","message":"Thanks","url":"https://shop.example/done","action_complete":"Finish",
        "primary_button_text":"","secondary_button_text":"","email_query_label":null,"email_query_description":null}}"""

    /**
     * A single radiobutton question: "Yes" (power_on) goes on to the next operation, while "No"
     * (power_off) carries stop:true, which the second test follows to the conditional completion.
     */
    private val question = """{"type":"questions","configuration":{"questions":[{"id":"power","type":"radiobutton",
        "question":"Does the phone power on?","platforms":["android"],
        "answers":[{"id":"power_on","value":"Yes"},{"id":"power_off","value":"No","stop":true}]}]}}"""

    @Test
    fun customWorkflowRunsQuestionsAnalysisAndGradingToCompletion() {
        // The extra text is placed just before "operations" inside the object, so it must end with
        // a comma, as this one does.
        val template = "\"email_template_url\":\"${stubs.emailTemplateUrl()}\","
        // The operations are the question, diagnostics case 2, verify check 8 and grading item 1.
        // After the question, only the analysis screen is seen, and GradingActivity is started
        // from it.
        val config = config(completion("completion_mail"), """[$question,
            {"type":"diagnostics","configuration":{"cases":[{"id":2}]}},{"type":"verify","configuration":{"checks":[{"id":8}]}},
            {"type":"grading","configuration":{"items":[{"id":1}]}}]""", template)
        // The link this phone's session came from: the grading URL's assistant config takes its user and credentials.
        stubs.addLink(JsonParser.parseString(config).asJsonObject, null)
        val activity = startWorkflow(CustomWorkflowActivity::class.java, config).get()
        // Read before any screen, because reportTypes later looks up the uploaded reports by this
        // session id.
        val session = ViewModelProvider(activity)[CustomFlowViewModel::class.java].onlineConfig.sessionId
        waitFor("welcome") { screen(activity) == R.id.welcomeFragment }
        click(activity, R.id.welcome_proceed_button)
        waitFor("questions") { screen(activity) == R.id.questionsFragment }
        answer(activity, "Yes")
        click(activity, R.id.question_proceed_button)
        waitFor("analysis") { screen(activity) == R.id.analyzeFragment }

        // The grading step: GradingActivity shows the QR code of its room, the assistant phone joins and grades.
        var started: Intent? = null
        // nextStartedActivity removes the intent from the queue, so also keeps a copy; the
        // lambda's value only says whether one appeared.
        waitFor("grading") { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        // Robolectric records the started intent without starting the activity, so GradingActivity
        // is built by hand from it.
        val grading = build(GradingActivity::class.java, started).get()
        // The room is the config's connectionId. A single client in it means the grading screen
        // has joined and its QR code is up.
        val room = ViewModelProvider(activity)[CustomFlowViewModel::class.java].onlineConfig.connectionId
        waitFor("the QR code") { stubs.gradingRoomClients(room) == 1 }
        // The assistant phone scans that QR code and starts from its link: it shows its start screen in the same room.
        val qrView = grading.findViewById<GradingQRView>(R.id.grading_qr_view)
        // The decoded text is the link the assistant phone follows; a null bitmap would fail the
        // test at the non-null assertion.
        val assistantScreen = startAssistant(readQrCode(qrView.qrBitmap!!))
        val assistant = GradingService.getInstance(RuntimeEnvironment.getApplication())
        // All three conditions together mark a finished pairing: two clients in the room,
        // GradingService seeing both devices, and the QR view hidden.
        waitFor("the assistant") { stubs.gradingRoomClients(room) == 2 && assistant.bothDevicesInRoom && !qrView.qrVisible }
        assertTrue(assistantScreen.findViewById<View>(com.syneto.gradingservice.R.id.start_item_button).isShown)
        // The grading result is a JSON array carried inside a string, hence the escaped quotes.
        // Result 0 for result_type 1 is the intact-screen result that DeviceServer's grade also
        // returns.
        assistant.sendMessageToDUT("""{"grading_result":"[{\"result_type\":1,\"result\":0}]","image_grade":1}""")
        click(grading, R.id.grading_result_continue)
        assertTrue(grading.isFinishing)

        click(activity, R.id.analyze_proceed_button)
        waitFor("completion") { screen(activity) == R.id.completionfragment }
        // With an address typed in, completion sends completion_mail; the check below expects
        // exactly one mail to that address.
        activity.findViewById<EditText>(R.id.completion_email_view).setText("user@shop.test")
        click(activity, R.id.completion_proceed_button)
        // peekNextStartedActivity leaves the intent in place; its host comes from completion()'s
        // url.
        waitFor("completion URL") { shadowOf(activity).peekNextStartedActivity()?.data?.host == "shop.example" }
        assertTrue(activity.isFinishing)
        assertEquals(1, stubs.emails().count { it["to"].asString == "user@shop.test" })
        val reports = reportTypes(session)
        // The list is the failure message, so a missing report type shows which types did arrive.
        assertTrue(reports.toString(), reports.containsAll(listOf("CustomQuestions", "Diagnostics", "Verify", "Grading")))
    }

    /** The text of the QR code on [bitmap], read with ZXing. */
    private fun readQrCode(bitmap: Bitmap): String {
        // getPixels fills ARGB ints row by row with a stride of the width, which is the layout
        // RGBLuminanceSource expects.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // HybridBinarizer turns luminance into black and white before decoding; decode throws if
        // no QR code is found, failing the test.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

    /**
     * The assistant phone's start from the [link] it scanned: the link resolved (DeepLinkActivity), its content decoded
     * as BaseActivity.handleOnlineLink decodes it (the licence session takes its credentials), then what BaseActivity's
     * ASSISTANT branch does: the GradingService session with the link, and StartScreenScratchesActivity.
     */
    private fun startAssistant(link: String): StartScreenScratchesActivity {
        // The scanned link goes in as the "branch" extra; the test treats DeepLinkActivity
        // finishing as the sign that the link has been resolved.
        val deepLink = build(DeepLinkActivity::class.java, Intent().putExtra("branch", link)).get()
        waitFor("the link's data") { deepLink.isFinishing }
        // generateSequence ends at the first null intent. If none carries branch_data, first
        // throws and the test fails.
        val linkData = generateSequence { shadowOf(deepLink).nextStartedActivity }.first { it.hasExtra("branch_data") }
        val branchData = Utilities.getObject(linkData.getStringExtra("branch_data")!!, BranchData::class.java)
        // The content is fetched with the link's id and key as query parameters; its "data" object
        // is the assistant's config.
        val content = JSONObject(URL("${branchData.contentUrl}?id=${branchData.contentId}&key=${branchData.contentKey}").readText())
        val config = Utilities.json.decodeFromString<OnlineConfig>(content.getJSONObject("data").toString())
        // The grading URL's config must carry the workflow's licence credentials, which
        // DeviceServer's gradingUrl copies from the stored workflow config.
        assertTrue(config.licApiCredentials!!.clientId.isNotEmpty() && config.licApiCredentials!!.key.isNotEmpty())
        GradingService.getInstance(RuntimeEnvironment.getApplication()).startSession(config, branchData.referringLink)
        return build(StartScreenScratchesActivity::class.java, null).get()
    }

    @Test
    fun stoppingAnswerLeadsToTheConditionalCompletion() {
        // This is spliced in through the extra parameter ahead of "operations"; its url path,
        // /declined, is what the test waits for.
        val failure = """"failure_completion":{"default":{"title":"Not accepted","message":"Sorry","url":"https://shop.example/declined",
            "action_complete":"Close","primary_button_text":"","secondary_button_text":"","email_query_label":null,
            "email_query_description":null}},"""
        // Only the question operation is configured, so answering "No" leaves no analysis step to
        // run.
        val activity = startWorkflow(CustomWorkflowActivity::class.java, config(completion(), "[$question]", failure)).get()
        click(activity, R.id.welcome_proceed_button)
        answer(activity, "No")
        click(activity, R.id.question_proceed_button)
        waitFor("conditional completion") { screen(activity) == R.id.conditionalCompletionFragment }
        click(activity, R.id.completion_proceed_button)
        waitFor("declined URL") { shadowOf(activity).peekNextStartedActivity()?.data?.path == "/declined" }
        assertTrue(activity.isFinishing)
    }
}
