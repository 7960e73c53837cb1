package com.syneto.diagnosticsservice.ui

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import com.syneto.diagnosticsservice.DiagnosticsOperationListener
import com.syneto.diagnosticsservice.DiagnosticsService
import com.syneto.diagnosticsservice.PermissionsCallback
import com.syneto.diagnosticsservice.tests.common.TestCaseUtils
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.model.status.DiagnosticsOperationStatus
import com.syneto.helpermodule.model.status.TestCaseStatus
import com.syneto.helpermodule.model.status.TestSetStatus
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.helpermodule.model.workflowConfig.OperationConfiguration
import com.syneto.helpermodule.model.workflowConfig.Options
import com.syneto.helpermodule.model.workflowConfig.TestCaseConfig
import com.syneto.helpermodule.model.workflowConfig.operation.OperationConfigurationDetails
import java.time.Duration
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Runs test cases as a workflow's analyze step does: one DiagnosticsService operation, its permissions granted.
 * Each screen that a test opens (BaseTest.startActivity) is built by Robolectric from the intent it was started
 * with; the statuses that reach DiagnosticsService's listener are kept by test case.
 */
class ScreenRun(vararg cases: TestCase, options: Options = Options()) : DiagnosticsOperationListener {
    val app: Application = RuntimeEnvironment.getApplication()
    private val finished = LinkedHashMap<TestCase, TestCaseStatus>()

    init {
        val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        // Every permission the manifest requests is granted, so no runtime request blocks a test.
        // If the manifest requests none, requestedPermissions is null and this throws.
        shadowOf(app).grantPermissions(*requested!!)
        // The tests keep their instance from one run to the next; each run here is a new phone.
        for (case in cases) {
            // The instance is made only to reach its class.
            val test = TestCaseUtils.getNewTestCaseByType(case, app, null)!!
            // Test classes without a static instance field are skipped by runCatching.
            runCatching { test.javaClass.getDeclaredField("instance").apply { isAccessible = true }.set(null, null) }
        }
        val service = DiagnosticsService.getInstance()
        // DiagnosticsService is a single instance, so a session left by an earlier test in the
        // same process is closed first.
        service.closeSession(app)
        service.startSession(DiagnosticsSessionConfig(UUID.randomUUID().toString()), app)
        // The listener is registered before the operation starts, so no case end is missed.
        service.registerOperationListener(null, this)
        // Every case gets the same options.
        val configuration = OperationConfiguration(cases = cases.map { TestCaseConfig(TestCase.toInteger(it), options) }.toMutableList())
        service.startOperation(OperationConfigurationDetails(configuration = configuration), app)
    }

    /** The next screen that a test opens, started and resumed. */
    fun <T : Activity> screen(type: Class<T>): ActivityController<T> {
        // nextStartedActivity removes the intent it returns, so each screen is taken once, in the
        // order it was started.
        val intent = waitFor("a screen") { shadowOf(app).nextStartedActivity }
        assertEquals(type.name, intent.component!!.className)
        // setup() creates, starts and resumes the screen.
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** The status of the case as DiagnosticsService reported its end. */
    fun result(case: TestCase): TestCaseStatus = waitFor("the end of $case") { finished[case] }

    /** Lets the phone run on for a while: what the screens post comes due. */
    fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * The time limit is real time. Each round moves the main looper 10 ms of virtual time on, then
     * sleeps so background threads can run.
     */
    fun <T> waitFor(what: String, seconds: Int = 20, get: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            get()?.let { return it }
            Thread.sleep(10)
        }
        fail("No $what")
        // fail() always throws; this line only gives the function its return type.
        throw IllegalStateException()
    }

    override fun onTestCaseFinished(operationID: UUID?, caseStatus: TestCaseStatus) {
        // A later status for the same case replaces the earlier one.
        finished[caseStatus.testCase!!] = caseStatus
    }

    /**
     * Permission requests are answered at once, without a dialog.
     */
    override fun onPermissionsNeeded(permissions: Array<String>, callback: PermissionsCallback) = callback.permissionsRequestHandled()
    override fun onTestSetStarted(operationID: UUID?, setStatus: TestSetStatus) {}
    override fun onTestSetProgress(operationID: UUID?, setStatus: TestSetStatus) {}
    override fun onTestSetFinished(operationID: UUID?, setStatus: TestSetStatus) {}
    override fun onTestCaseStarted(operationID: UUID?, caseStatus: TestCaseStatus) {}
    override fun onTestCaseProgress(operationID: UUID?, caseStatus: TestCaseStatus) {}
    override fun onOperationStarted(operationID: UUID?, operationStatus: DiagnosticsOperationStatus) {}
    override fun onOperationProgress(operationID: UUID?, operationStatus: DiagnosticsOperationStatus) {}
    override fun onOperationFinished(operationID: UUID?, operationStatus: DiagnosticsOperationStatus) {}
    override fun closeAppAfterCrash() {}
}
