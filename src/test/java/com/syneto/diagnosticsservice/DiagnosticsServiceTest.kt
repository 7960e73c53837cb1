/*
 * Drives whole diagnostics operations through the service under Robolectric and checks what the
 * listener hears. startOperation opens a session, sets an optional reporter, registers the
 * listener and starts an operation with the given cases. runUntil then pumps the main looper until
 * the listener's shared state (results, requestedPermissions, finished) meets a condition. After
 * every test, closeSession closes the session so the next test can start its own.
 */
package com.syneto.diagnosticsservice

import android.Manifest
import android.app.Application
import android.os.Looper
import com.syneto.helpermodule.constants.DiagnosticsConstants.ErrorCode
import com.syneto.helpermodule.constants.DiagnosticsConstants.OperationStatus
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue
import com.syneto.helpermodule.model.status.DiagnosticsOperationStatus
import com.syneto.helpermodule.model.status.TestCaseStatus
import com.syneto.helpermodule.model.status.TestSetStatus
import com.syneto.helpermodule.model.workflowConfig.ConfigCredentials
import com.syneto.helpermodule.model.workflowConfig.Credentials
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.helpermodule.model.workflowConfig.LicenseConfiguration
import com.syneto.helpermodule.model.workflowConfig.OperationConfiguration
import com.syneto.helpermodule.model.workflowConfig.Options
import com.syneto.helpermodule.model.workflowConfig.TestCaseConfig
import com.syneto.helpermodule.model.workflowConfig.operation.FlowType
import com.syneto.helpermodule.model.workflowConfig.operation.OperationConfigurationDetails
import com.syneto.reportingservice.Reporter
import com.syneto.reportingservice.ReportingSessionConfig
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Diagnostics operations run through DiagnosticsService as a workflow's analyze step runs them. */
@RunWith(RobolectricTestRunner::class)
class DiagnosticsServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The service comes from getInstance() rather than a constructor, so each test relies on
     * closeSession to end what it opened.
     */
    private val service = DiagnosticsService.getInstance()
    /**
     * A random session id per test instance; the license and reporting entries are empty strings.
     */
    private val sessionConfig = DiagnosticsSessionConfig(UUID.randomUUID().toString(),
        license = LicenseConfiguration("", "", "", ""), reporting = ConfigCredentials("", ""),
        gradingApiCredentials = Credentials("key", "id"))
    /**
     * LinkedHashMap keeps the order in which cases finished, which lets a test compare
     * results.keys against the order the cases were started in.
     */
    private val results = LinkedHashMap<TestCase, TestCaseStatus>()
    private val requestedPermissions = ArrayList<String>()
    /**
     * Stays null until onOperationFinished fires, so "finished != null" is the usual wait
     * condition.
     */
    private var finished: DiagnosticsOperationStatus? = null

    @After
    fun closeSession() {
        service.closeSession(app)
    }

    /**
     * Only finished cases, the finished operation and permission requests are recorded; the other
     * callbacks do nothing.
     */
    private val listener = object : DiagnosticsOperationListener {
        override fun onTestSetStarted(operationID: UUID?, setStatus: TestSetStatus) {}
        override fun onTestSetProgress(operationID: UUID?, setStatus: TestSetStatus) {}
        override fun onTestSetFinished(operationID: UUID?, setStatus: TestSetStatus) {}
        override fun onTestCaseStarted(operationID: UUID?, caseStatus: TestCaseStatus) {}
        override fun onTestCaseProgress(operationID: UUID?, caseStatus: TestCaseStatus) {}
        override fun onTestCaseFinished(operationID: UUID?, caseStatus: TestCaseStatus) {
            results[caseStatus.testCase] = caseStatus
        }
        override fun onOperationStarted(operationID: UUID?, operationStatus: DiagnosticsOperationStatus) {}
        override fun onOperationProgress(operationID: UUID?, operationStatus: DiagnosticsOperationStatus) {}
        override fun onOperationFinished(operationID: UUID?, operationStatus: DiagnosticsOperationStatus) {
            finished = operationStatus
        }
        override fun closeAppAfterCrash() {}
        // Every requested permission is recorded and the callback is answered at once, so the
        // operation goes on with none granted instead of waiting.
        override fun onPermissionsNeeded(permissions: Array<String>, callback: PermissionsCallback) {
            // The user grants nothing.
            requestedPermissions.addAll(permissions)
            callback.permissionsRequestHandled()
        }
    }

    /** Starts an operation with the given cases (in this order) and returns its id. */
    private fun startOperation(vararg cases: TestCaseConfig, reporter: Reporter? = null): UUID {
        // The session must be open before startOperation is called, and the reporter is set before
        // the operation starts so the operation's report can reach it.
        assertEquals(ErrorCode.EDGS_OK, service.startSession(sessionConfig, app))
        service.setReporter(reporter)
        service.registerOperationListener(null, listener)
        val operation = OperationConfigurationDetails(FlowType.DIAGNOSTIC.type,
            OperationConfiguration(cases = cases.toMutableList()))
        assertEquals(ErrorCode.EDGS_OK, service.startOperation(operation, app))
        return operation.id
    }

    /**
     * Passes the numeric code of the case, so the service receives the same form a workflow's
     * configuration would carry.
     */
    private fun case(testCase: TestCase, options: Options = Options()) = TestCaseConfig(TestCase.toInteger(testCase), options)

    /**
     * Polls for at most 10 seconds of real time. Each turn advances the main looper by 100 ms of
     * fake time, then sleeps 10 ms so work on other threads can progress. If the condition is
     * still false at the end, the assertion fails with "timed out".
     */
    private fun runUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(10)
        }
        assertTrue("timed out", condition())
    }

    @Test
    fun automaticTestsReportTheirStatusAndTheFinishedOperationIsReported() {
        val reported = ArrayList<String?>()
        val reporter = Reporter(app, ReportingSessionConfig(sessionConfig))
        reporter.registerReportingListener(object : Reporter.ReportingListener {
            override fun onReportingDataSent(status: Int, reportID: String?) { reported.add(reportID) }
        })
        val operationId = startOperation(case(TestCase.TC_UPTIME), case(TestCase.TC_SLEEPTIME), reporter = reporter)
        // The finished operation and the reporter's callback arrive separately, so the wait covers
        // both before anything is asserted.
        runUntil { finished != null && reported.isNotEmpty() }

        // The order matches the order passed to startOperation: TC_UPTIME finished before
        // TC_SLEEPTIME.
        assertEquals(listOf(TestCase.TC_UPTIME, TestCase.TC_SLEEPTIME), results.keys.toList())
        assertEquals(TestCaseResult.TCR_PASSED, results[TestCase.TC_UPTIME]!!.testCaseResult)
        // Every case reached progress 100 and got a real result rather than TCR_UNEXECUTED.
        assertTrue(results.values.all { it.progress == 100 && it.testCaseResult != TestCaseResult.TCR_UNEXECUTED })
        assertEquals(OperationStatus.toInteger(OperationStatus.SUCCEEDED), finished!!.status)
        assertEquals(2, finished!!.getReportObject().diagnosticsDetails!!.testCases.size)
        // Allocation (refused: no licence session) hands the operation's report to the reporter.
        assertEquals(listOf(operationId.toString()), reported)
    }

    @Test
    fun unsupportedTestReportsNotSupported() {
        // TC_MALWARE is asserted below to end as not supported on this device.
        startOperation(case(TestCase.TC_MALWARE))
        runUntil { finished != null }

        assertEquals(TestCaseResult.TCR_NOT_SUPPORTED_BY_THE_DEVICE, results[TestCase.TC_MALWARE]!!.testCaseResult)
    }

    @Test
    fun testWithoutItsPermissionIsSkipped() {
        startOperation(case(TestCase.TC_MICROPHONE))
        runUntil { finished != null }

        // RECORD_AUDIO is the only permission requested, and it is requested once.
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), requestedPermissions)
        val status = results[TestCase.TC_MICROPHONE]!!
        assertEquals(TestCaseResult.TCR_SKIPPED, status.testCaseResult)
        assertEquals(ErrorCode.EDGS_NO_PERMISSIONS_GRANTED, status.errorCode)
        // Besides TCR_SKIPPED, the skip carries both an error code and exactly one issue.
        assertEquals(listOf(TestIssue.TI_PERMISSION_NOT_GRANTED), status.issues.map { it.getIssue() })
    }

    @Test
    fun failureWithStopOnFailureCancelsTheRest() {
        // stopOnFailure is set on the first case only, and TC_UPTIME comes second. On every poll,
        // the next wait calls finishOngoingTestCase(null) until it returns EDGS_OK and a case has
        // finished.
        startOperation(case(TestCase.TC_SCREEN_SCRATCH, Options(stopOnFailure = true)), case(TestCase.TC_UPTIME))
        // The screen scratch test waits for the helper's result; none comes, so it fails.
        runUntil { service.finishOngoingTestCase(null) == ErrorCode.EDGS_OK && results.isNotEmpty() }
        runUntil { finished != null }

        assertEquals(TestCaseResult.TCR_FAILURE, results[TestCase.TC_SCREEN_SCRATCH]!!.testCaseResult)
        // The second case never produced a finished callback, because the failure stopped the
        // operation first.
        assertFalse(results.containsKey(TestCase.TC_UPTIME))
        assertTrue(finished!!.isStoppedOnFailure)
    }
}
