package com.syneto.diagnosticsservice

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import com.syneto.diagnosticsservice.tests.common.TestCaseUtils
import com.syneto.diagnosticsservice.testsets.common.DiagnosticTestSet
import com.syneto.diagnosticsservice.testsets.common.DiagnosticTestSetListenerNew
import com.syneto.diagnosticsservice.testsets.common.TestSetUtils
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.status.DiagnosticsOperationStatus
import com.syneto.helpermodule.model.status.TestCaseStatus
import com.syneto.helpermodule.model.status.TestSetStatus
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.helpermodule.model.workflowConfig.operation.OperationConfigurationDetails
import com.syneto.licenseservice.LICService
import com.syneto.licenseservice.statuses.AllocationStatus
import com.syneto.reportingservice.Reporter
import com.syneto.reportingservice.Utils
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.CountDownLatch

/**
 * Runs the diagnostic test sets of an operation and reports its outcome.
 */
class DiagnosticsOperation(
        private val context: Context,
        private val sessionConfiguration: DiagnosticsSessionConfig,
        private val diagnosticsOperationConfig: OperationConfigurationDetails,
        private val reporter: Reporter?,
) : DiagnosticTestSetListenerNew {

    companion object {
        // Store the name of this class as constant for debug purposes
        private const val CLASS_NAME = "DiagnosticsOperation"
    }

    // Once the operation starts, it will run each one of its test sets sequentially.
    // A test set in an operation can also be cancelled or skipped.
    // The pause latch is set while the operation is paused and released on resume.
    private var pauseLatch: CountDownLatch? = null
    /**
     * Holds a copy of every configured test set, in configuration order, and duplicates are kept.
     */
    private val validTestSets: ArrayList<DiagnosticsConstants.TestSet> = arrayListOf()
    private var diagnosticTestSet: DiagnosticTestSet? = null
    private var startTime = 0
    /**
     * Built on first access, which is normally operationStarted(), so the device object and
     * configuration values are read at that point.
     */
    private val diagnosticsOperationStatus: DiagnosticsOperationStatus by lazy {
        initializeOperationStatus()
    }

    /**
     * May stay null, in which case every notification is dropped.
     */
    var operationListener: OperationListener? = null

    private var permissionsLatch: CountDownLatch? = null

    /**
     * @return UUID of this operation
     */
    fun getId(): UUID {
        return diagnosticsOperationConfig.id
    }

    /**
     * @return Time elapsed on this operation since started, in seconds
     */
    private fun getElapsedTime(): Int {
        // Both values are whole seconds since the epoch truncated to Int. For example, a start of
        // 1000 s and a current time of 1065 s give 65.
        return (System.currentTimeMillis() / 1000).toInt() - startTime
    }

    /**
     * @return True if operation is paused, false otherwise
     */
    private fun isPaused(): Boolean {
        // Paused means only that a latch exists. Nothing here waits on it.
        return pauseLatch != null
    }

    /**
     * Runs a diagnostics operation.
     */
    @Synchronized
    fun execute() {
        // ------------------------------------------------------------------------------
        // Run
        // When entering this step, this operation is ready to run
        // ------------------------------------------------------------------------------
        Log.d(CLASS_NAME, "execute()", "Executing operation")

        // Notify listener that operation has started
        operationStarted()

        // Check valid operation configuration
        if (diagnosticsOperationConfig.testSets!!.isEmpty()) {
            // Operation has no test sets to run
            // Operation is considered empty
            Log.d(CLASS_NAME, "execute()", "Operation configuration does not contain any test sets to run.")
            diagnosticsOperationStatus.setOperationStatus(DiagnosticsConstants.OperationStatus.EMPTY_RUN)
            diagnosticsOperationStatus.errorCode = 0
            Log.d(CLASS_NAME, "execute()", "Finishing operation with status: ${diagnosticsOperationStatus.status}")
            // An empty run still goes through allocation and reporting, like a completed one.
            operationFinished()
        } else {
            // Perform permissions request
            requestNeededPermissions(getNeededPermissions())

            // Parse valid operation test sets from received configuration
            parseValidTestSets()

            // Run test sets
            runTestSets()
        }
    }

    /**
     * Resumes the current operation.
     */
    @Synchronized
    fun resume() {
        Log.d(CLASS_NAME, "resume()", "Resuming operation")
        // Counting down releases any thread waiting on the latch. Clearing the field makes
        // isPaused() return false.
        if (pauseLatch != null) {
            pauseLatch!!.countDown()
        }
        pauseLatch = null
    }

    /**
     * Pauses the current operation.
     */
    @Synchronized
    fun pause() {
        Log.d(CLASS_NAME, "pause()", "Pausing operation")
        // Calling pause() repeatedly keeps the same latch, so a single resume() releases it.
        if (pauseLatch == null) {
            pauseLatch = CountDownLatch(1)
        }
    }

    /**
     * Starts foreground mode of the ongoing test set.
     */
    fun startForeground(){
        diagnosticTestSet?.startForeground()
    }

    /**
     * Stops foreground mode of the ongoing test set.
     */
    fun stopForeground(){
        diagnosticTestSet?.stopForeground()
    }

    /**
     * Cancels the current operation.
     * Cancels all ongoing test sets in current operation configuration object.
     */
    @Synchronized
    fun cancel() {
        Log.d(CLASS_NAME, "cancel()", "Cancelling operation")
        cancelTestSet()
    }

    /**
     * Skips the ongoing test set (should be the current operation test set).
     * Should be called when there is an entry in skipTestSets operation configuration object.
     */
    @Synchronized
    fun skipTestSet() {
        Log.d(CLASS_NAME, "skipTestSet()", "Skipping ongoing test set")
        diagnosticTestSet?.skip()
    }

    /**
     * Cancels the ongoing test set (should be the current operation test set).
     * Should be called when there is an entry in cancelTestSets operation configuration object.
     */
    @Synchronized
    fun cancelTestSet() {
        Log.d(CLASS_NAME, "cancelTestSet()", "Cancelling ongoing test case(s)")

        // Cancel all test sets of the current operation
        diagnosticsOperationConfig.cancelTestSets()

        // Cancel ongoing test set
        diagnosticTestSet?.cancel()
    }

    /**
     * Skips all ongoing test cases (should be the current operation test set cases).
     * Should be called when there is an entry in skipTestCases test set configuration object.
     */
    @Synchronized
    fun skipTestCases() {
        Log.d(CLASS_NAME, "skipTestCases()", "Skipping ongoing test case(s)")
        diagnosticTestSet?.skipCases()
    }

    /**
     * Cancels all ongoing test cases (should be the current operation test set cases).
     * Should be called when there is an entry in cancelTestCases test set configuration object.
     */
    @Synchronized
    fun cancelTestCases() {
        Log.d(CLASS_NAME, "cancelTestCases()", "Cancelling ongoing test case(s)")
        diagnosticTestSet?.cancelCases()
    }

    /**
     * Finishes all ongoing test cases (should be the current operation test set cases).
     * Should be called when there is an entry in finishTestCases test set configuration object.
     * @param data: Payload that will be used to finish the current test set cases.
     */
    @Synchronized
    fun finishTestCases(data: JSONObject?) {
        Log.d(CLASS_NAME, "finishTestCases()", "Finishing ongoing test case(s)")
        diagnosticTestSet?.finishCases(data)
    }


    /**
     * Initializes operation status that will be sent to the listener.
     */
    private fun initializeOperationStatus(): DiagnosticsOperationStatus {

        // Create new diagnostic operation status object
        val operationResult = DiagnosticsOperationStatus(
            context,
            diagnosticsOperationConfig.id.toString(),
            Utils.getDeviceObject(context)
        )
        // These values are copied into the status once, when it is first created.
        operationResult.supervisorName = diagnosticsOperationConfig.configuration.supervisorName
        operationResult.operatorName = diagnosticsOperationConfig.configuration.operatorName
        operationResult.transactionId = diagnosticsOperationConfig.configuration.transactionId
        operationResult.properties = diagnosticsOperationConfig.configuration.properties
        operationResult.customFields = diagnosticsOperationConfig.configuration.customFields

        operationResult.setDiagnosticType(sessionConfiguration.diagnosticsType)
        // The session id is stored as a string form of the UUID.
        operationResult.sessionId = sessionConfiguration.sessionIdUUID.toString()

        return operationResult
    }

    /**
     * Item restoration from a previous execution is treated as the item was executed in this newly created FT object.
     */
    fun restoreTestCaseStatuses(testCaseStatuses: List<TestCaseStatus>) {
        // Restored results are added as if they had run in this operation, so they appear in its
        // report.
        for (currTSStatus in testCaseStatuses) {
            this.diagnosticsOperationStatus.addTestCaseResult(currTSStatus)
        }
    }

    /**
     * Get all needed permissions from test sets included in the operation.
     * Marks as needed permissions those ones which we have not been previously granted.
     */
    private fun getNeededPermissions(): Array<String> {
        Log.d(CLASS_NAME, "getNeededPermissions()", "Getting needed permissions")
        // A set removes duplicates, so a permission that several test cases or test sets need is
        // requested only once.
        val neededPermissions = HashSet<String>()
        val testSets: List<DiagnosticsConstants.TestSet> = diagnosticsOperationConfig.testSets!!

        // Process each test set for needed permissions validation
        for (testSet in testSets) {
            // Throws when testSetOptions is null, even for test sets that have no options entry.
            val options = diagnosticsOperationConfig.testSetOptions!![testSet]
            val cases = options?.cases
            // Explicit cases take precedence: only their permissions are collected, and the test
            // set's own permissions are not added.
            if (cases != null) {
                // If there are test cases specified, get needed permissions for those test cases
                for (case in cases) {
                    val testCase = DiagnosticsConstants.TestCase.fromInteger(case.id)
                    // Case ids that do not map to a known TestCase are ignored and add no
                    // permissions.
                    if (testCase != null) {
                        val permissions = TestCaseUtils.getTestCaseNeededPermissions(testCase)

                        // For each permission returned, if not yet granted, add it to overall set of to-be-granted permissions
                        for (permission in permissions) {
                            if (ActivityCompat.checkSelfPermission(context, permission) !=
                                PackageManager.PERMISSION_GRANTED) {
                                neededPermissions.add(permission)
                            }
                        }
                    }
                }
            } else {
                // If no test cases are specified for this test set, get needed permissions for the whole test set
                val permissions = TestSetUtils.testSetNeededPermissions(context, testSet, sessionConfiguration)

                // For each permission returned, if not yet granted, add it to overall set of to-be-granted permissions
                for (permission in permissions) {
                    if (ActivityCompat.checkSelfPermission(
                            context,
                            permission
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        neededPermissions.add(permission)
                    }
                }
            }
        }

        return neededPermissions.toTypedArray()
    }

    /**
     * Handles permission request if not all neededPermissions have already been granted.
     * Returns once permissions request is handled.
     * @param neededPermissions Array of needed permissions for this process
     */
    private fun requestNeededPermissions(neededPermissions: Array<String>) {
        // When every permission is already granted, no latch is created and the listener is not
        // asked, so execution goes straight on to the test sets.
        if (neededPermissions.isNotEmpty()) {
            // Some permissions are not granted yet
            // Permissions request should be handled
            // Setup countDownLatch to await for permission request callback
            permissionsLatch = CountDownLatch(1)

            // Notify the listener through onPermissionsNeeded
            // Wait for latch to countdown within PermissionCallback object received in onPermissionsNeeded
            val permissionsCallback =
                object : PermissionsCallback {
                    override fun permissionsRequestHandled() {
                        // The latch is counted down before it is cleared, so the waiting thread
                        // always wakes even though the field becomes null.
                        permissionsLatch?.countDown()
                        permissionsLatch = null
                    }
                }

            operationListener?.onPermissionsNeeded(neededPermissions, permissionsCallback)
                ?: permissionsCallback.permissionsRequestHandled()

            // Blocks the thread that called execute() until permissionsRequestHandled() releases
            // the latch. execute() is @Synchronized, so the pause, cancel and skip methods also
            // wait until permissions are handled.
            permissionsLatch?.await()
        }
    }

    /**
     * Starts current operation test sets.
     */
    private fun runTestSets() {
        val testSets = diagnosticsOperationConfig.testSets
        Log.d(CLASS_NAME, "runTestSets()", "Starting test sets (${testSets?.size})")
        // The test set queue is filled before the first test set is taken from it in
        // runNextTestSet().
        diagnosticsOperationConfig.runAllTestSets()
        // Start first test set
        runNextTestSet()
    }

    /**
     * Runs the next test set from the operation configuration, if there is one.
     * The test set is started on the main thread, so this returns before the test set has finished.
     */
    private fun runNextTestSet() {
        Log.d(CLASS_NAME, "runNextTestSet()")
        // startNextTestSet() returning null ends the chain silently: no test set runs and
        // operationFinished() is not called from here.
        val testSet = diagnosticsOperationConfig.startNextTestSet()
        if (testSet != null) {
            Log.d(CLASS_NAME, "runNextTestSet", "testSet: $testSet")
            // Runs on the main thread after a 50 ms delay, so this method returns at once.
            // diagnosticTestSet is only assigned after execute() on the new instance returns.
            // Until then, skip, cancel and foreground calls reach the previous instance or do
            // nothing.
            Handler(Looper.getMainLooper()).postDelayed({
                // Get the test set instance to execute
                val testSetInstance = TestSetUtils.getTestSet(context, testSet, sessionConfiguration)
                testSetInstance.testSetListener = this
                testSetInstance.setOperation(diagnosticsOperationConfig)
                // Test set options should be set before execution
                testSetInstance.setOptions(diagnosticsOperationConfig.testSetOptions!![testSet])
                testSetInstance.execute()

                // Set ongoing test set instance
                diagnosticTestSet = testSetInstance
            }, 50)
        }
    }

    /**
     * Parses valid test sets from received operation configuration, to be processed afterwards.
     */
    private fun parseValidTestSets() {
        Log.d(CLASS_NAME, "parseValidTestSets()", "Parsing valid test sets")
        val receivedTestSets = diagnosticsOperationConfig.testSets!!
        for (testSet in receivedTestSets) {
            validTestSets.add(testSet)
        }
    }

    /**
     * Reports test case details when it starts running.
     * @param testCaseStatus Current test case status object.
     */
    override fun onTestCaseStarted(testCaseStatus: TestCaseStatus) {
        operationListener?.onTestCaseStarted(testCaseStatus)
    }

    /**
     * Reports test case details when it is updating.
     * @param testCaseStatus Current test case status object.
     */
    override fun onTestCaseProgress(testCaseStatus: TestCaseStatus) {
        operationListener?.onTestCaseProgress(testCaseStatus)
    }

    /**
     * Reports test case details when it has finished.
     * Operation will be cancelled when a test case fails and stop on failure was configured.
     * @param testCaseStatus Current test case status object.
     */
    override fun onTestCaseFinished(testCaseStatus: TestCaseStatus) {
        operationListener?.onTestCaseFinished(testCaseStatus)
        // The listener is notified before the result is added to the operation status.
        diagnosticsOperationStatus.addTestCaseResult(testCaseStatus)

        // Both conditions are required. A failure without stopOnFailure is recorded, and the
        // operation then continues.
        if (testCaseStatus.testCaseResult == DiagnosticsConstants.TestCaseResult.TCR_FAILURE && testCaseStatus.stopOnFailure) {
            // Stop the operation when a test case set has a failed test case and stop on failure configuration was specified
            diagnosticsOperationStatus.isStoppedOnFailure = true
            // cancel() cancels every test set in the configuration and then the ongoing instance.
            cancel()
        }
    }

    /**
     * Reports test set details when it starts running.
     * @param testSetStatus Current test set status object.
     */
    override fun onTestSetStarted(testSetStatus: TestSetStatus) {
        operationListener?.onTestSetStarted(testSetStatus)
    }

    /**
     * Reports test set details when it is updating.
     * @param testSetStatus Current test set status object.
     */
    override fun onTestSetProgress(testSetStatus: TestSetStatus) {
        operationListener?.onTestSetProgress(testSetStatus)
    }

    /**
     * Method called when one of the ongoing test sets finishes executing.
     * Will report that the UUT completed the test set and will start next test set. Once all the test sets are
     * completed, the operation has finished testing the UUT.
     * @param testSetStatus Current test set status object.
     */
    override fun onTestSetFinished(testSetStatus: TestSetStatus) {
        operationListener?.onTestSetFinished(testSetStatus)

        // Mark the test set as finished in the operation configuration
        diagnosticsOperationConfig.finishTestSet(testSetStatus)

        // Start next test set if there is one
        if (!diagnosticsOperationConfig.isEmptyTestSetQueue()) {
            runNextTestSet()
        } else {
            // Operation is now complete
            // All test sets for the current operation have completed
            diagnosticsOperationConfig.finishAllTestSets()

            // SUCCEEDED is set here whenever the queue empties, including after a stop on failure,
            // which is recorded only in stoppedOnFailure.
            diagnosticsOperationStatus.setOperationStatus(DiagnosticsConstants.OperationStatus.SUCCEEDED)
            diagnosticsOperationStatus.errorCode = 0
            Log.d(
                CLASS_NAME,
                "run()",
                "Finishing operation with status: ${diagnosticsOperationStatus.status}"
            )
            operationFinished()
        }
    }

    /**
     * Cancels current ongoing test set instance.
     */
    override fun cancelOngoingTestSet() {
        Log.d(CLASS_NAME, "cancelOngoingTestSet()", "Cancel ongoing operation test set")
        diagnosticTestSet?.cancel()
    }

    /**
     * Records the start time and notifies the listener that the operation has started.
     */
    private fun operationStarted() {
        // Stored in seconds so that getElapsedTime() can subtract it directly.
        startTime = (System.currentTimeMillis() / 1000).toInt()
        operationListener?.onOperationStarted(diagnosticsOperationStatus)
    }

    /**
     * Updates duration and progress and notifies the listener.
     */
    private fun operationProgress(progress: Int) {
        diagnosticsOperationStatus.duration = getElapsedTime()
        diagnosticsOperationStatus.setProgressValue(progress)
        operationListener?.onOperationProgress(diagnosticsOperationStatus)
    }

    /**
     * Notifies the listener that the operation has finished, then allocates it and sends the report.
     */
    private fun operationFinished() {
        Log.d(CLASS_NAME, "operationFinished()")
        diagnosticsOperationStatus.duration = getElapsedTime()
        // Progress is always reported as 100 on finish, whatever the outcome.
        diagnosticsOperationStatus.setProgressValue(100)
        operationListener?.onOperationFinished(diagnosticsOperationStatus)

        // Allocate operation and send report
        allocateOperation { _, _, _ ->
            reporter?.sendReport(diagnosticsOperationStatus.getReportObject())
        }
    }

    /**
     * Allocate operation to LICService
     * @param function Lambda for passing execution of sending the report once allocation is finished. Otherwise,
     * report won't be sent.
     */
    private fun allocateOperation(function: (Boolean, Int, AllocationStatus) -> Unit) {
        // The constant 3 is passed to the license service unchanged.
        LICService.allocateOperation(
            context, 3, diagnosticsOperationStatus.id, diagnosticsOperationStatus.status, function
        )
    }

    /**
     * Interface definition for a callback to be invoked regarding test actions.
     * This listener can be used to interact/immediately notify the receiver if necessary.
     */
    interface OperationListener : DiagnosticTestSetListenerNew {
        /**
         * Called when the operation starts.
         * @param operationStatus Current operation status object.
         */
        fun onOperationStarted(operationStatus: DiagnosticsOperationStatus)

        /**
         * Called when the operation is progressing.
         * @param operationStatus Current operation status object.
         */
        fun onOperationProgress(operationStatus: DiagnosticsOperationStatus)

        /**
         * Reports test operation details when it has finished.
         * @param operationStatus Current operation status object.
         */
        fun onOperationFinished(operationStatus: DiagnosticsOperationStatus)

        /**
         * Called when it's necessary to request needed permissions for a test
         * @param permissions List of needed permissions to be handled
         * @param callback Callback to be triggered when permissions request has been handled
         */
        fun onPermissionsNeeded(permissions: Array<String>, callback: PermissionsCallback)
    }

}
