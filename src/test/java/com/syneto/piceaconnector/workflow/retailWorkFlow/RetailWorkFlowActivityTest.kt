package com.syneto.piceaconnector.workflow.retailWorkFlow

import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.VerifyConstants.CheckType
import com.syneto.helpermodule.database.ObjectBoxModule
import com.syneto.helpermodule.database.repository.BranchDBRepository
import com.syneto.helpermodule.database.repository.OnlineConfigDBRepository
import com.syneto.helpermodule.database.repository.OperationDBRepository
import com.syneto.helpermodule.database.repository.SessionDBRepository
import com.syneto.helpermodule.database.repository.TestCaseItemRowDBRepository
import com.syneto.helpermodule.database.repository.TestCaseStatusDBRepository
import com.syneto.helpermodule.database.repository.TestSetItemRowDBRepository
import com.syneto.helpermodule.database.repository.TestSetStatusDBRepository
import com.syneto.helpermodule.model.workflowConfig.OnlineConfig
import com.syneto.helpermodule.utils.AppStateManager
import com.syneto.helpermodule.utils.Utilities
import com.syneto.mmrservice.DeviceInformation
import com.syneto.piceaconnector.AppStandIns
import com.syneto.piceaconnector.R
import java.time.Duration
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers

/**
 * The retail workflow as BaseActivity starts it once the licence check let an API config through (the config
 * saved, RetailWorkFlowActivity started), commanded by the retail operator's stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class RetailWorkFlowActivityTest {
    companion object {
        /**
         * A getter, so each use reads AppStandIns.stubs when it runs rather than holding one value
         * captured earlier.
         */
        private val stubs get() = AppStandIns.stubs

        @BeforeClass @JvmStatic
        fun startStubs() {
            AppStandIns.pointAppAtStandIns()
        }
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A new UUID per test instance, so one test's commands and notifications never reach another
     * test's room.
     */
    private val room = UUID.randomUUID().toString()
    private lateinit var controller: ActivityController<RetailWorkFlowActivity>
    /**
     * A getter that asks the provider each time, so it always returns the current activity's
     * RetailFlowViewModel; it works only after startWorkflow has set controller.
     */
    private val viewModel get() = ViewModelProvider(controller.get())[RetailFlowViewModel::class.java]

    /** The app's store, as BaseActivity.handleOnlineLink writes the config to it. */
    private fun appState(): AppStateManager {
        // Each DB repository is built over its own box from this one store and passed to
        // AppStateManager, so saving the config and clearState go through the same repositories.
        val store = ObjectBoxModule.provideBoxStore(app)
        return AppStateManager(SessionDBRepository(ObjectBoxModule.provideSessionBox(store)),
            BranchDBRepository(ObjectBoxModule.provideBranchBox(store)),
            OnlineConfigDBRepository(ObjectBoxModule.provideOnlineConfigBox(store)),
            OperationDBRepository(ObjectBoxModule.provideOperationConfigurationDetailsBox(store)),
            TestCaseStatusDBRepository(ObjectBoxModule.provideTestCaseStatusBox(store)),
            TestSetStatusDBRepository(ObjectBoxModule.provideTestSetStatusBox(store)),
            TestCaseItemRowDBRepository(ObjectBoxModule.provideTestCaseItemRowBox(store)),
            TestSetItemRowDBRepository(ObjectBoxModule.provideTestSetItemRowBox(store)))
    }

    @Before
    fun startWorkflow() {
        // connection_id is this test's room, the room the setup below waits for the device to
        // join; the product and customer IDs are random for each run.
        appState().saveOnlineConfigEntity(Utilities.json.decodeFromString<OnlineConfig>("""{"type":"api",
            "connection_id":"$room","product_id":"${UUID.randomUUID()}","customer_id":"${UUID.randomUUID()}",
            "user":{"user_id":""},"tradein_api_credentials":{"client_id":"vendor","key":"key"}}"""))
        // setup() moves the activity through create, start, resume and visible, so it is live
        // before the waits below.
        controller = Robolectric.buildActivity(RetailWorkFlowActivity::class.java).setup()
        // Identified, in the operator's room and announced: the tabs are shown.
        waitFor("the device in the room") { stubs.operator().deviceAdded(room).takeIf { it } }
        waitFor("the tabs") { (currentDestination() == R.id.retailFragment).takeIf { it } }
        // The Device tab asks the user to confirm the identified model; operations wait for that.
        val models = waitFor("the model dialog") { ShadowAlertDialog.getLatestAlertDialog() }.findViewById<ListView>(R.id.list_view)
        // Clicks the first row; the tests do not depend on which model it is.
        models.performItemClick(null, 0, 0)
    }

    @After
    fun closeWorkflow() {
        // Guarded because startWorkflow may fail before controller is assigned; the lifecycle then
        // runs in order pause, stop, destroy.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        // Clearing the store keeps this test's saved config from being read by the next test's
        // activity.
        appState().clearState()
    }

    private fun currentDestination() = (controller.get().supportFragmentManager
        .findFragmentById(R.id.content_frame_layout) as NavHostFragment).navController.currentDestination?.id

    /**
     * Polls for up to 20 seconds of real time. Each round advances the main looper by 100 ms of
     * fake time so posted and delayed work runs, then returns the first non-null value. A Boolean
     * check made with takeIf counts false as not yet. On timeout it throws an AssertionError
     * naming what was awaited.
     */
    private fun <T> waitFor(what: String, value: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            value()?.let { return it }
            // The short real sleep gives background threads, such as those handling network
            // replies, time between rounds.
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Sends the operator's command and returns the data of the phone's response. */
    private fun command(name: String, data: String = "{}"): JsonObject {
        // send returns a future; polling it with getNow(null) inside waitFor keeps the main looper
        // running while the phone answers.
        val response = stubs.operator().send(room, name, JsonParser.parseString(data).asJsonObject)
        // The phone's answer wraps its payload in a data object, which is all the callers read.
        return waitFor(name) { response.getNow(null) }.getAsJsonObject("data")
    }

    private fun notified(name: String): JsonObject = waitFor(name) {
        // Returns the most recent notification with that name; it waits only until one exists, not
        // for a new one after the call.
        stubs.operator().notifications(room).lastOrNull { it["notification"].asString == name }
    }

    @Test
    fun answersGetDeviceInfo() {
        val data = command("get_device_info")
        assertEquals(0, data["status"].asInt)
        assertEquals("android", data.getAsJsonObject("device")["os"].asString)
        assertEquals(true, data.getAsJsonObject("device")["device_supported"].asBoolean)
    }

    @Test
    fun runsVerifyWithItsNotifications() {
        assertEquals(0, command("open_session", """{"service":"verify","session_id":"${UUID.randomUUID()}"}""")["status"].asInt)
        // CheckType.toInteger gives the check's numeric ID, so the request names SECURITY_LOCK by
        // number.
        val started = command("start_verify", """{"checks":[{"id":${CheckType.toInteger(CheckType.SECURITY_LOCK)}}]}""")
        assertEquals(0, started["status"].asInt)

        notified("verify_check_completed")
        // The finished operation's uid must match the one start_verify returned, which ties this
        // notification to this operation.
        assertEquals(started["uid"].asString, notified("verify_operation_completed")
            .getAsJsonObject("data").getAsJsonObject("operation_status")["uid"].asString)
        notified("session_api_report_data")
        // The Verify tab's row of the check.
        assertEquals(listOf(CheckType.SECURITY_LOCK), viewModel.mCheckResultRowItems.map { it.checkType })
        assertEquals(0, command("close_session", """{"service":"verify"}""")["status"].asInt)
    }

    @Test
    fun runsDiagnosticsWithItsNotifications() {
        assertEquals(0, command("open_session", """{"service":"diagnostics","session_id":"${UUID.randomUUID()}"}""")["status"].asInt)
        // The case is named by its numeric ID, with an empty options object.
        val started = command("start_diagnostics", """{"cases":[{"id":${TestCase.toInteger(TestCase.TC_UPTIME)},"options":{}}]}""")
        assertEquals(0, started["status"].asInt)

        notified("diagnostics_test_case_completed")
        notified("diagnostics_operation_completed")
        // The Diagnostics tab's row of the test case.
        val row = viewModel.testCaseRows.single()
        assertEquals(TestCase.TC_UPTIME to TestCaseResult.TCR_PASSED, row.testCase to row.testCaseResult)
        assertEquals(0, command("close_session", """{"service":"diagnostics"}""")["status"].asInt)
    }

    @Test
    fun runsDiagnosticsCasesGivenWithoutOptions() {
        assertEquals(0, command("open_session", """{"service":"diagnostics","session_id":"${UUID.randomUUID()}"}""")["status"].asInt)
        // The same request as in the test above but without an options key; it must still be
        // accepted and run to completion.
        assertEquals(0, command("start_diagnostics", """{"cases":[{"id":${TestCase.toInteger(TestCase.TC_UPTIME)}}]}""")["status"].asInt)
        notified("diagnostics_operation_completed")
    }

    @Test
    fun givesPricesFromTheTradingServer() {
        // No price before the operator opened the trade-in session.
        assertEquals(-1, command("get_highest_price")["status"].asInt)
        assertEquals(0, command("open_session", """{"service":"tradein","session_id":"${UUID.randomUUID()}"}""")["status"].asInt)
        // Opening the trade-in session turns the ongoing indicator on, and closing it below must
        // turn it off again.
        assertEquals(true, viewModel.showOnlineTradeinOngoingIndicator.value)

        val highest = command("get_highest_price")
        // Both the command status and the trade-in status must be 0, and the price must be
        // positive.
        assertEquals(0 to 0, highest["status"].asInt to highest["trade_in_status"].asInt)
        assertTrue(highest["price"].asDouble > 0)
        val price = command("get_price", """{"custom_question_answers":[]}""")
        assertEquals(0 to 0, price["status"].asInt to price["trade_in_status"].asInt)

        assertEquals(0, command("close_session", """{"service":"tradein"}""")["status"].asInt)
        assertEquals(false, viewModel.showOnlineTradeinOngoingIndicator.value)
    }

    @Test
    fun askedImeiIsTakenOnlyWhenValid() {
        // A GSM phone whose IMEI could not be read (the cellular technology is read again).
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM, true)
        ReflectionHelpers.setField(DeviceInformation.getInstance(app), "mCellularTechnology", null)
        assertEquals(0, command("request_device_info_input", """{"identifiers":["imei"]}""")["status"].asInt)
        // The command is answered first; the input screen is only reached through navigation, so
        // the test waits for that destination.
        waitFor("the IMEI input") { (currentDestination() == R.id.retailDeviceInfoInputFragment).takeIf { it } }
        val input = controller.get().findViewById<EditText>(R.id.device_info_input_edit_text)
        val proceed = controller.get().findViewById<View>(R.id.device_info_input_proceed_button)

        // These two numbers differ only in their last digit: the first enables proceed, while an
        // empty field or the second leaves it disabled, so the check does more than count digits.
        input.setText("490154203237518")
        assertTrue(proceed.isEnabled)
        input.setText("")
        assertFalse(proceed.isEnabled)
        input.setText("490154203237519")
        assertFalse(proceed.isEnabled)
    }

    @Test
    fun closingTheDeviceSessionEndsTheWorkflow() {
        assertEquals(0, command("open_session", """{"service":"verify","session_id":"${UUID.randomUUID()}"}""")["status"].asInt)
        assertEquals(0, command("close_device_session")["status"].asInt)
        // close_device_session must make the activity finish; isFinishing is polled because it can
        // turn true after the command has been answered.
        waitFor("the end of the workflow") { controller.get().isFinishing.takeIf { it } }
        // The saved online config must be gone too, not just the activity.
        assertEquals(null, viewModel.appStateManager.getOnlineConfigEntity())
    }
}
