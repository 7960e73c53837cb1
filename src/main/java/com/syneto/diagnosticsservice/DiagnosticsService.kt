/*
 * Coordinates diagnostic runs within one session. A session must be open before any operation
 * starts, only one operation runs at a time, and later ones wait in an ordered queue until the
 * running one reports that it has finished. For each DiagnosticsOperation, startOperation builds
 * an OperationListener that forwards its events to the notify methods. These pass each event to
 * listeners registered for that operation's id and then to listeners registered under the null key
 * for every operation. Operation-level events are posted to the main looper; the finish handler
 * clears the current operation and schedules the next queued one, and closeSession resets all of
 * this state.
 */
package com.syneto.diagnosticsservice

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.syneto.diagnosticsservice.tests.common.TestCaseUtils
import com.syneto.diagnosticsservice.testsets.common.TestSetUtils
import com.syneto.diagnosticsservice.util.Utils
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.status.DiagnosticsOperationStatus
import com.syneto.helpermodule.model.status.TestCaseStatus
import com.syneto.helpermodule.model.status.TestSetStatus
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.helpermodule.model.workflowConfig.operation.OperationConfigurationDetails
import com.syneto.reportingservice.Reporter

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.UUID

import org.json.JSONObject

/**
 * Implements AppStateListener so that app foreground and background changes reach the operation
 * that is running at that moment.
 */
class DiagnosticsService: AppLifecycleObserver.AppStateListener {

    /**
     * Set by setInstanceReporter and reset to null by closeSession.
     */
    private var mDiagnosticsInstanceReporter: DiagnosticsInstanceReporter? = null
    /**
     * Passed to the constructor of each DiagnosticsOperation that startOperation creates, so
     * setReporter has to be called before startOperation for an operation to receive it.
     * closeSession resets it to null.
     */
    private var mReporter: Reporter? = null

    /**
     * The one running operation, or null when idle. Its null state decides whether startOperation
     * executes a new operation at once or puts it in the queue, and whether the delayed step in
     * notifyOperationFinished starts the next one.
     */
    private var mCurrentOperation: DiagnosticsOperation? = null

    /**
     * Non-null exactly while a session is open. startSession sets it and closeSession clears it.
     * startOperation, pause and resume return EDGS_NO_SESSION while it is null.
     */
    private var mSessionConfig: DiagnosticsSessionConfig? = null

    /**
     * Waiting operations keyed by operation id. LinkedHashMap keeps insertion order, so
     * startNextOperation takes the oldest entry first. Putting an id that is already present
     * replaces its operation but keeps the entry's original position.
     */
    private val mOperations: MutableMap<UUID, DiagnosticsOperation> = LinkedHashMap()

    /**
     * Monitor that guards mDiagnosticsOperationListeners for registration, unregistration and
     * every notify method.
     */
    private val mDiagnosticsOperationListenersLock = Object()
    /**
     * Listener lists keyed by operation id, where the null key holds listeners that receive the
     * events of every operation. A list is created on the first registration for its key and stays
     * in the map even after it becomes empty.
     */
    private val mDiagnosticsOperationListeners: HashMap<UUID?, ArrayList<DiagnosticsOperationListener>> = HashMap()

    /**
     * Created together with the service. The init block registers this service with it, so
     * foreground changes arrive in onAppStateChanged.
     */
    val appLifecycleObserver: AppLifecycleObserver = AppLifecycleObserver()

    companion object {

        private const val CLASS_NAME = "DiagnosticsService"

        private var instance: DiagnosticsService? = null

        // Creates the shared instance on the first call and returns that same object on every
        // later call.
        fun getInstance(): DiagnosticsService {
            if (instance == null) {
                instance = DiagnosticsService()
            }
            return instance!!
        }
    }

    init {
        appLifecycleObserver.addListener(this)
    }

    /**
     * Adds the listener to the list for operationID, or to the list for all operations when
     * operationID is null. A listener already in that list is not added twice. The same listener
     * can still sit in both a specific list and the null list, and then each event of that
     * operation reaches it twice.
     */
    fun registerOperationListener(operationID: UUID?, operationListener: DiagnosticsOperationListener) {
        synchronized(mDiagnosticsOperationListenersLock) {
            var operationListeners: ArrayList<DiagnosticsOperationListener>? = mDiagnosticsOperationListeners[operationID]
            if (operationListeners == null) {
                operationListeners = ArrayList()
                Log.d(CLASS_NAME,"registerOperationListener()", "Created new list for listeners of " + (if (operationID == null) "all operations" else "operation: " + operationID))
            }
            if (!operationListeners.contains(operationListener)) {
                operationListeners.add(operationListener)
                Log.d(CLASS_NAME, "registerOperationListener()", "Added listener: " + operationListener + " to listeners of " +
                        if (operationID == null) "all operations" else "operation: " + operationID)
            } else {
                Log.d(CLASS_NAME, "registerOperationListener()", "Listener: " + operationListener + " is already listening " +
                        if (operationID == null) "all operations" else "operation: " + operationID)
            }

            // Stores the list so that a list created just above is kept. For a list that already
            // existed, this puts the same object back.
            mDiagnosticsOperationListeners.put(operationID, operationListeners)
        }
    }

    /**
     * Opens a session. Calling again with the same sessionId while that session is open returns
     * EDGS_OK and changes nothing, and the locale is not applied again. A different sessionId gets
     * EDGS_SESSION_ONGOING until closeSession has run.
     */
    fun startSession(diagnosticsSessionConfig: DiagnosticsSessionConfig, context: Context): DiagnosticsConstants.ErrorCode {
        if (mSessionConfig != null) {
            if (mSessionConfig?.sessionId == diagnosticsSessionConfig.sessionId) {
                return DiagnosticsConstants.ErrorCode.EDGS_OK
            }

            Log.w(CLASS_NAME, "startSession()", "Session is already ongoing. Close the session before starting new one.")
            return DiagnosticsConstants.ErrorCode.EDGS_SESSION_ONGOING
        }

        mSessionConfig = diagnosticsSessionConfig
        // The session language is turned into a locale and applied to the given context before any
        // operation of the session can be started.
        val newLocale = Utils.getLocaleFromLanguage(diagnosticsSessionConfig.language)
        Utils.setLocale(context, newLocale)
        Log.d(CLASS_NAME, "startSession()", "Started session: " + mSessionConfig!!.sessionId)
        return DiagnosticsConstants.ErrorCode.EDGS_OK
    }

    /**
     * Tears the session down: drops queued operations, cancels the running one, forgets both
     * reporters and every listener registration, and clears the two TestData directories. With no
     * open session it returns EDGS_NO_SESSION and changes nothing.
     */
    fun closeSession(context: Context): DiagnosticsConstants.ErrorCode {
        if (mSessionConfig == null) {
            Log.w(CLASS_NAME, "closeSession()", "Session is not started.")
            return DiagnosticsConstants.ErrorCode.EDGS_NO_SESSION
        }

        // The queue is emptied before the running operation is cancelled. A finish notification
        // that arrives later therefore finds nothing waiting and schedules no next operation.
        mOperations.clear()
        mCurrentOperation?.cancel()
        mCurrentOperation = null

        Log.d(CLASS_NAME, "closeSession()", "Closed session: " + mSessionConfig?.sessionId)
        mSessionConfig = null

        mDiagnosticsInstanceReporter = null
        mReporter = null
        // Every registration is dropped, including those for all operations, so listeners must
        // register again for the next session.
        mDiagnosticsOperationListeners.clear()

        // Both directories lie under context.filesDir and are cleared on every successful close.
        FileUtils.clearDirectory(context.filesDir.toString() + "/Northwind/DiagnosticsService/TestData")
        FileUtils.clearDirectory(context.filesDir.toString() + "/Northwind/DiagnosticsService/Reporting/TestData")

        return DiagnosticsConstants.ErrorCode.EDGS_OK
    }

    /**
     * Calls closeAppAfterCrash on the listeners of every list in the map, the all-operations list
     * included. A listener that is present in several lists is called once per list.
     */
    fun closeAppAfterCrash() {
        for (operationListeners: ArrayList<DiagnosticsOperationListener> in mDiagnosticsOperationListeners.values) {
            for (operationListener: DiagnosticsOperationListener in operationListeners) {
                operationListener.closeAppAfterCrash()
            }
        }
    }

    /**
     * Only operations created after this call receive the new value. Operations created earlier
     * were given the value that was set when they were constructed.
     */
    fun setReporter(reporter: Reporter?) {
        mReporter = reporter
    }

    /**
     * Creates an operation for operationConfig and either executes it at once or queues it. The
     * session check comes first, so with no session even a null config yields EDGS_NO_SESSION.
     * EDGS_OK is returned both when the operation starts and when it is queued.
     */
    fun startOperation(operationConfig: OperationConfigurationDetails?, context: Context): DiagnosticsConstants.ErrorCode {
        if (mSessionConfig == null) {
            Log.w(CLASS_NAME, "startOperation()", "Session must be started before executing diagnostic tests!")
            return DiagnosticsConstants.ErrorCode.EDGS_NO_SESSION
        }

        if (operationConfig == null) {
            Log.w(CLASS_NAME, "startOperation()", "Parameter operationConfig is not allowed to be null!")
            return DiagnosticsConstants.ErrorCode.EDGS_NO_TESTS_SELECTED
        }

        Log.d(CLASS_NAME, "startOperation()", "Starting new operation: " + operationConfig.id)
        val operation = DiagnosticsOperation(context, mSessionConfig!!, operationConfig, mReporter)
        // Bridge from this operation's callbacks to the notify methods. Every event is tagged with
        // operationConfig.id, so listeners see this operation under the id from its configuration.
        operation.operationListener = object: DiagnosticsOperation.OperationListener {
            // Test case and test set events are forwarded on whatever thread the operation calls
            // them from; only the operation-level events below are moved to the main thread.
            override fun onTestCaseStarted(testCaseStatus: TestCaseStatus) {
                notifyTestCaseStarted(operationConfig.id, testCaseStatus, context)
            }

            override fun onTestCaseProgress(testCaseStatus: TestCaseStatus) {
                notifyTestCaseProgress(operationConfig.id, testCaseStatus, context)
            }

            override fun onTestCaseFinished(testCaseStatus: TestCaseStatus) {
                notifyTestCaseFinished(operationConfig.id, testCaseStatus, context)
            }

            override fun onTestSetStarted(testSetStatus: TestSetStatus) {
                notifyTestSetStarted(operationConfig.id, testSetStatus, context)
            }

            override fun onTestSetProgress(testSetStatus: TestSetStatus) {
                notifyTestSetProgress(operationConfig.id, testSetStatus, context)
            }

            override fun onTestSetFinished(testSetStatus: TestSetStatus) {
                notifyTestSetFinished(operationConfig.id, testSetStatus, context)
            }

            // Posting to the main looper makes notifyOperationFinished, which changes
            // mCurrentOperation and may start the next queued operation, run on the main thread.
            // Posts made from one thread run in the order they were made.
            override fun onOperationStarted(operationStatus: DiagnosticsOperationStatus) {
                Handler(Looper.getMainLooper()).post {
                    notifyOperationStarted(operationConfig.id, operationStatus)
                }
            }

            override fun onOperationProgress(operationStatus: DiagnosticsOperationStatus) {
                Handler(Looper.getMainLooper()).post {
                    notifyOperationProgress(operationConfig.id, operationStatus)
                }
            }

            override fun onOperationFinished(operationStatus: DiagnosticsOperationStatus) {
                Handler(Looper.getMainLooper()).post {
                    notifyOperationFinished(operationConfig.id, operationStatus)
                }
            }

            // Forwarded directly, without a post. The same callback object reaches listeners of
            // this operation first and then listeners of all operations.
            override fun onPermissionsNeeded(permissions: Array<String>, callback: PermissionsCallback) {
                notifyPermissionsNeeded(operationConfig.id, permissions, callback)
            }

            override fun cancelOngoingTestSet() {
                // Not used here.
            }
        }

        // Only one operation runs at a time. Example: with A running, starting B and then C leaves
        // the queue as [B, C]. Starting B's id again before B runs replaces B's operation but
        // keeps it ahead of C.
        if (mCurrentOperation == null) {
            mCurrentOperation = operation
            mCurrentOperation!!.execute()
            Log.d(CLASS_NAME, "startOperation()", "Started operation: " + operationConfig.id)
        } else {
            Log.d(CLASS_NAME, "startOperation()", "Adding operation " + operationConfig.id + " to queue")
            mOperations[operationConfig.id] = operation
        }

        return DiagnosticsConstants.ErrorCode.EDGS_OK
    }

    /**
     * Only the running operation receives these statuses; when nothing is running, they are
     * dropped.
     */
    fun restoreTestCaseStatuses(testCaseStatuses: List<TestCaseStatus>) {
        mCurrentOperation?.restoreTestCaseStatuses(testCaseStatuses)
    }

    fun setInstanceReporter(diagnosticsInstanceReporter: DiagnosticsInstanceReporter) {
        mDiagnosticsInstanceReporter = diagnosticsInstanceReporter
    }

    /**
     * Needs an open session but not a running operation. With a session open and nothing running,
     * EDGS_OK is still returned.
     */
    fun pause(): DiagnosticsConstants.ErrorCode {
        if (mSessionConfig == null) {
            Log.d(CLASS_NAME, "pause()", "Session not started")
            return DiagnosticsConstants.ErrorCode.EDGS_NO_SESSION
        }

        Log.d(CLASS_NAME, "pause()", "Test run paused")
        mCurrentOperation?.pause()
        return DiagnosticsConstants.ErrorCode.EDGS_OK
    }

    /**
     * Like pause: needs a session, and returns EDGS_OK even when no operation is running to
     * resume.
     */
    fun resume(): DiagnosticsConstants.ErrorCode {
        if (mSessionConfig == null) {
            Log.d(CLASS_NAME, "resume()", "Session not started")
            return DiagnosticsConstants.ErrorCode.EDGS_NO_SESSION
        }

        Log.d(CLASS_NAME, "resume()", "Test run resumed")
        mCurrentOperation?.resume()
        return  DiagnosticsConstants.ErrorCode.EDGS_OK
    }

    /**
     * Called through appLifecycleObserver. Only the running operation is told; queued operations
     * get no foreground or background call.
     */
    override fun onAppStateChanged(isForeground: Boolean) {
        Log.d(CLASS_NAME, "onAppStateChanged $isForeground");
        if (isForeground) {
            startForeground()
        } else {
            stopForeground()
        }
    }

    fun startForeground() {
        mCurrentOperation?.startForeground()
    }

    fun stopForeground() {
        mCurrentOperation?.stopForeground()
    }

    /**
     * With a null operationID, the listener is removed from every list, the specific ones as well
     * as the all-operations list. A non-null id touches only that id's list. Lists emptied this
     * way stay in the map.
     */
    fun unregisterOperationListener(operationID: UUID?, operationListener: DiagnosticsOperationListener) {
        synchronized(mDiagnosticsOperationListenersLock) {
            if (operationID == null) {
                for (operationListeners: ArrayList<DiagnosticsOperationListener> in mDiagnosticsOperationListeners.values) {
                    // Empty lists are skipped, and a listener absent from a list leaves that list
                    // unchanged.
                    if (!operationListeners.isNullOrEmpty()) {
                        operationListeners.remove(operationListener)
                    }
                }
                Log.d(CLASS_NAME, "unregisterOperationListener()", "Removed listener: " + operationListener + "from all listeners")
            } else {
                val operationListeners: ArrayList<DiagnosticsOperationListener>? =
                        mDiagnosticsOperationListeners[operationID]
                if (operationListeners == null) {
                    Log.d(CLASS_NAME, "unregisterOperationListener()", "Registered listeners not found for operation: " + operationID)
                } else {
                    if (operationListeners.contains(operationListener)) {
                        operationListeners.remove(operationListener)
                        Log.d(CLASS_NAME, "unregisterOperationListener()", "Removed listener: " + operationListener + "from listeners of operation: " + operationID)
                    } else {
                        Log.d(CLASS_NAME, "unregisterOperationListener()", "Listener: " + operationListener + " not found from listeners of operation: " + operationID)
                    }
                    // Size after the removal, logged so the remaining count for the operation can
                    // be followed.
                    val listeners: Int? = operationListeners.size
                    Log.d(CLASS_NAME, "unregisterOperationListener()", "Operation: " + operationID + " listeners left: " + listeners)
                }
            }
        }
    }

    /**
     * Every notify method follows this pattern. It logs the event, then under the lock calls
     * listeners of operationID first and listeners under the null key second, skipping absent or
     * empty lists. Callbacks run while the lock is held, so a register or unregister call from
     * another thread waits until all of them return.
     */
    private fun notifyTestCaseStarted(operationID: UUID, caseStatus: TestCaseStatus, context: Context) {
        Log.d(CLASS_NAME, "notifyTestCaseStarted()", "Started to run test case: " + TestCaseUtils.getTestCaseName(caseStatus.testCase, context))
        synchronized(mDiagnosticsOperationListenersLock) {
            val operationListeners: ArrayList<DiagnosticsOperationListener>? =
                    mDiagnosticsOperationListeners[operationID]
            if (operationListeners != null) {
                if (operationListeners.isNotEmpty()) {
                    Log.d(CLASS_NAME, "notifyTestCaseStarted()", "Notifying test case start for listeners (" +
                            operationListeners.size + ") of operation: " + operationID)
                    for (operationListener: DiagnosticsOperationListener in operationListeners) {
                        operationListener.onTestCaseStarted(operationID, caseStatus)
                    }
                }
            }
            val allOperationListeners: ArrayList<DiagnosticsOperationListener>? =
                    mDiagnosticsOperationListeners[null]
            if (allOperationListeners != null) {
                if (allOperationListeners.isNotEmpty()) {
                    Log.d(CLASS_NAME, "notifyTestCaseStarted()", "Notifying test case start for listeners (" +
                            allOperationListeners.size + ") listening all operations" )
                    for (operationListener: DiagnosticsOperationListener in allOperationListeners) {
                        operationListener.onTestCaseStarted(operationID, caseStatus)
                    }
                }
            }
        }
    }

    /**
     * The progress value is read from caseStatus for the log only; the whole status object goes to
     * the listeners.
     */
    private fun notifyTestCaseProgress(operationID: UUID, caseStatus: TestCaseStatus, context: Context) {
        Log.d(CLASS_NAME, "notifyTestCaseProgress()", "Test case: " + TestCaseUtils.getTestCaseName(caseStatus.testCase, context) + " progress: " + caseStatus.progress)
        synchronized(mDiagnosticsOperationListenersLock) {
            val operationListeners: ArrayList<DiagnosticsOperationListener>? =
                    mDiagnosticsOperationListeners[operationID]
            if (operationListeners != null) {
                if (operationListeners.isNotEmpty()) {
                    Log.d(CLASS_NAME, "notifyTestCaseProgress()", "Notifying test case progress for listeners (" +
                            operationListeners.size + ") of operation: " + operationID)
                    for (operationListener: DiagnosticsOperationListener in operationListeners) {
                        operationListener.onTestCaseProgress(operationID, caseStatus)
                    }
                }
            }
            val allOperationListeners: ArrayList<DiagnosticsOperationListener>? =
                    mDiagnosticsOperationListeners[null]
            if (allOperationListeners != null) {
                if (allOperationListeners.isNotEmpty()) {
                    Log.d(CLASS_NAME, "notifyTestCaseProgress()", "Notifying test case progress for listeners (" +
                            allOperationListeners.size + ") listening all operations")
                    for (operationListener: DiagnosticsOperationListener in allOperationListeners) {
                        operationListener.onTestCaseProgress(operationID, caseStatus)
                    }
                }
            }
        }
    }

    /**
     * The log line includes testCaseResult, which lets a run be followed from the log alone.
     */
    private fun notifyTestCaseFinished(operationID: UUID, caseStatus: TestCaseStatus, context: Context) {
        Log.d(CLASS_NAME, "notifyTestCaseFinished()", "Test case: " + TestCaseUtils.getTestCaseName(caseStatus.testCase, context) + " finished with result: " +
                caseStatus.testCaseResult)
        synchronized(mDiagnosticsOperationListenersLock) {
            val operationListeners: ArrayList<DiagnosticsOperationListener>? =
                    mDiagnosticsOperationListeners[operationID]
            if (operationListeners != null) {
                if (operationListeners.isNotEmpty()) {
                    Log.d(CLASS_NAME, "notifyTestCaseFinished()", "Notifying test case finish for listeners (" +
                            operationListeners.size + ") of operation: " + operationID)
                    for (operationListener: DiagnosticsOperationListener in operationListeners) {
                        operationListener.onTestCaseFinished(operationID, caseStatus)
                    }
                }
            }
            val allOperationListeners: ArrayList<DiagnosticsOperationListener>? =
                    mDiagnosticsOperationListeners[null]
            if (allOperationListeners != null) {
                if (allOperationListeners.isNotEmpty()) {
                    Log.d(CLASS_NAME, "notifyTestCaseFinished()", "Notifying test case finish for listeners (" +
                            allOperationListeners.size + ") listening all operations")
                    for (operationListener: DiagnosticsOperationListener in allOperationListeners) {
                        operationListener.onTestCaseFinished(operationID, caseStatus)
                    }
                }
            }
        }
    }

    /**
     * Test set names come from TestSetUtils, which takes the context as its first argument, unlike
     * TestCaseUtils above.
     */
    private fun notifyTestSetStarted(operationID: UUID, setStatus: TestSetStatus, context: Context) {
        Log.d(CLASS_NAME, "notifyTestSetStarted()", "Started to run test set: " + TestSetUtils.getTestSetName(context, setStatus.testSet))
        synchronized(mDiagnosticsOperationListenersLock) {
            val operationListeners: ArrayList<DiagnosticsOperationListener>? =
                    mDiagnosticsOperationListeners[operationID]
            if (operationListeners != null) {
                if (operationListeners.isNotEmpty()) {
                    Log.d(CLASS_NAME, "notifyTestSetStarted()", "Notifying test set start for listeners (" +
                            operationListeners.size + ") of operation: " + operationID)
                    for (operationListener: DiagnosticsOperationListener in operationListeners) {
                        operationListener.onTestSetStarted(operationID, setStatus)
                    }
                }
            }
            val allOperationListeners: ArrayList<DiagnosticsOperationListener>? =
                    mDiagnosticsOperationListeners[null]
            if (allOperationListeners != null) {
                if (allOperationListeners.isNotEmpty()) {
                    Log.d(CLASS_NAME, "notifyTestSetStarted()", "Notifying test set start for listeners (" +
                            allOperationListeners.size + ") listening all operations")
                    for (operationListener: DiagnosticsOperationListener in allOperationListeners) {
                        operationListener.onTestSetStarted(operationID, setStatus)
                    }
                }
            }
        }
    }

    /**
     * Same two-stage dispatch as for test cases, carrying a TestSetStatus instead.
     */
    private fun notifyTestSetProgress(operationID: UUID, setStatus: TestSetStatus, context: Context) {
        Log.d(CLASS_NAME, "notifyTestSetProgress()", "Test set: " + TestSetUtils.getTestSetName(context, setStatus.testSet) + " progress: " + setStatus.progress)
        synchronized(mDiagnosticsOperationListenersLock) {
            val operationListeners: ArrayList<DiagnosticsOperationListener>? =
                    mDiagnosticsOperationListeners[operationID]
            if (operationListeners != null) {
                if (operationListeners.isNotEmpty()) {
                    Log.d(CLASS_NAME, "notifyTestSetProgress()", "Notifying test set progress for listeners (" +
                            operationListeners.size + ") of operation: " + operationID)
                    for (operationListener: DiagnosticsOperationListener in operationListeners) {
                        operationListener.onTestSetProgress(operationID, setStatus)
                    }
                }
            }
            val allOperationListeners: ArrayList<DiagnosticsOperationListener>? =
                    mDiagnosticsOperationListeners[null]
            if (allOperationListeners != null) {
                if (allOperationListeners.isNotEmpty()) {
                    Log.d(CLASS_NAME, "notifyTestSetProgress()", "Notifying test set progress for listeners (" +
                            allOperationListeners.size + ") listening all operations")
                    for (operationListener: DiagnosticsOperationListener in allOperationListeners) {
                        operationListener.onTestSetProgress(operationID, setStatus)
                    }
                }
            }
        }
    }

    /**
     * Listeners receive the finished TestSetStatus unchanged.
     */
    private fun notifyTestSetFinished(operationID: UUID, setStatus: TestSetStatus, context: Context) {
        Log.d(CLASS_NAME, "notifyTestSetFinished()", "Test set: " + TestSetUtils.getTestSetName(context, setStatus.testSet) + " finished")
        synchronized(mDiagnosticsOperationListenersLock) {
            val operationListeners: ArrayList<DiagnosticsOperationListener>? =
                    mDiagnosticsOperationListeners[operationID]
            if (operationListeners != null) {
                if (operationListeners.isNotEmpty()) {
                    Log.d(CLASS_NAME, "notifyTestSetFinished()", "Notifying test set finish for listeners (" +
                            operationListeners.size + ") of operation: " + operationID)
                    for (operationListener: DiagnosticsOperationListener in operationListeners) {
                        operationListener.onTestSetFinished(operationID, setStatus)
                    }
                }
            }
            val allOperationListeners: ArrayList<DiagnosticsOperationListener>? =
                    mDiagnosticsOperationListeners[null]
            if (allOperationListeners != null) {
                if (allOperationListeners.isNotEmpty()) {
                    Log.d(CLASS_NAME, "notifyTestSetFinished()", "Notifying test set finish for listeners (" +
                            allOperationListeners.size + ") listening all operations")
                    for (operationListener: DiagnosticsOperationListener in allOperationListeners) {
                        operationListener.onTestSetFinished(operationID, setStatus)
                    }
                }
            }
        }
    }

    /**
     * Reached through a post to the main looper from the listener built in startOperation.
     */
    private fun notifyOperationStarted(operationID: UUID, operationStatus: DiagnosticsOperationStatus) {
        Log.d(CLASS_NAME, "notifyOperationStarted()", "Started operation: " + operationStatus.id)
        synchronized(mDiagnosticsOperationListenersLock) {
            val operationListeners: ArrayList<DiagnosticsOperationListener>? =
                    mDiagnosticsOperationListeners[operationID]
            if (operationListeners != null) {
                if (operationListeners.isNotEmpty()) {
                    Log.d(CLASS_NAME, "notifyOperationStarted()", "Notifying operation start for listeners (" +
                            operationListeners.size + ") of operation: " + operationID)
                    for (operationListener: DiagnosticsOperationListener in operationListeners) {
                        operationListener.onOperationStarted(operationID, operationStatus)
                    }
                }
            }
            val allOperationListeners: ArrayList<DiagnosticsOperationListener>? =
                    mDiagnosticsOperationListeners[null]
            if (allOperationListeners != null) {
                if (allOperationListeners.isNotEmpty()) {
                    Log.d(CLASS_NAME, "notifyOperationStarted()", "Notifying operation start for listeners (" +
                            allOperationListeners.size + ") listening all operations")
                    for (operationListener: DiagnosticsOperationListener in allOperationListeners) {
                        operationListener.onOperationStarted(operationID, operationStatus)
                    }
                }
            }
        }
    }

    /**
     * The log uses operationStatus.id, while listeners are keyed by the operationID captured from
     * the configuration.
     */
    private fun notifyOperationProgress(operationID: UUID, operationStatus: DiagnosticsOperationStatus) {
        Log.d(CLASS_NAME, "notifyOperationProgress()", "Operation: " + operationStatus.id + " progress: " + operationStatus.progress)
        synchronized(mDiagnosticsOperationListenersLock) {
            val operationListeners: ArrayList<DiagnosticsOperationListener>? =
                    mDiagnosticsOperationListeners[operationID]
            if (operationListeners != null) {
                if (operationListeners.isNotEmpty()) {
                    Log.d(CLASS_NAME, "notifyOperationProgress()", "Notifying operation progress for listeners (" +
                            operationListeners.size + ") of operation: " + operationID)
                    for (operationListener: DiagnosticsOperationListener in operationListeners) {
                        operationListener.onOperationProgress(operationID, operationStatus)
                    }
                }
            }
            val allOperationListeners: ArrayList<DiagnosticsOperationListener>? =
                    mDiagnosticsOperationListeners[null]
            if (allOperationListeners != null) {
                if (allOperationListeners.isNotEmpty()) {
                    Log.d(CLASS_NAME, "notifyOperationProgress()", "Notifying operation progress for listeners (" +
                            allOperationListeners.size + ") listening all operations")
                    for (operationListener: DiagnosticsOperationListener in allOperationListeners) {
                        operationListener.onOperationProgress(operationID, operationStatus)
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread. It clears the current operation, notifies listeners, removes the
     * finished entry and then schedules the next queued operation if one is waiting.
     */
    private fun notifyOperationFinished(operationID: UUID, operationStatus: DiagnosticsOperationStatus) {
        Log.d(CLASS_NAME, "notifyOperationFinished()", "Operation: " + operationStatus.id + " finished.")
        // Cleared before listeners are called. A listener that calls startOperation from
        // onOperationFinished therefore has its operation executed at once instead of queued.
        mCurrentOperation = null
        synchronized(mDiagnosticsOperationListenersLock) {
            val operationListeners: ArrayList<DiagnosticsOperationListener>? =
                    mDiagnosticsOperationListeners[operationID]
            if (operationListeners != null) {
                if (operationListeners.isNotEmpty()) {
                    Log.d(CLASS_NAME, "notifyOperationFinished()", "Notifying operation finish for listeners (" +
                            operationListeners.size + ") of operation: " + operationID)
                    // Iterating a copy lets a listener register or unregister from inside
                    // onOperationFinished. The lock is reentrant for the same thread, and changing
                    // the live ArrayList during its for-each loop would throw
                    // ConcurrentModificationException.
                    for (operationListener: DiagnosticsOperationListener in ArrayList(operationListeners)) {
                        operationListener.onOperationFinished(operationID, operationStatus)
                    }
                }
            }
            val allOperationListeners: ArrayList<DiagnosticsOperationListener>? =
                    mDiagnosticsOperationListeners[null]
            if (allOperationListeners != null) {
                if (allOperationListeners.isNotEmpty()) {
                    Log.d(CLASS_NAME, "notifyOperationFinished()", "Notifying operation finish for listeners (" +
                            allOperationListeners.size + ") listening all operations")
                    for (operationListener: DiagnosticsOperationListener in ArrayList(allOperationListeners)) {
                        operationListener.onOperationFinished(operationID, operationStatus)
                    }
                }
            }
        }

        // startNextOperation leaves the entry it starts in the map. This removal by
        // operationStatus.uuid is where a finished run takes an entry out of the queue.
        mOperations.remove(operationStatus.uuid)
        // Any remaining entry means another operation is waiting. After a 500 ms pause on a
        // worker thread it is started on the main thread, unless another operation has started
        // in the meantime.
        if (mOperations.isNotEmpty()) {
            // Sleeping on a separate thread keeps the main thread free during the 500 ms wait.
            val thread =  Thread {
                try {
                    Thread.sleep(500)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                Handler(Looper.getMainLooper()).post {
                    if (mCurrentOperation == null) {
                        startNextOperation()
                    }
                }
            }
            thread.start()
        }
    }

    /**
     * Listeners receive only the permissions and the callback, not the operation id. Both the
     * specific and the all-operations lists are asked, so the callback may reach more than one
     * listener.
     */
    private fun notifyPermissionsNeeded(operationID: UUID, permissions: Array<String>, callback: PermissionsCallback) {
        Log.d(CLASS_NAME, "notifyPermissionsNeeded()", "Permissions needed")
        synchronized(mDiagnosticsOperationListenersLock) {
            val operationListeners: ArrayList<DiagnosticsOperationListener>? =
                    mDiagnosticsOperationListeners[operationID]
            if (operationListeners != null) {
                if (operationListeners.isNotEmpty()) {
                    Log.d(CLASS_NAME, "notifyPermissionsNeeded()", "Notifying permissions needed for listeners (" +
                            operationListeners.size + ") of operation: " + operationID)
                    for (operationListener: DiagnosticsOperationListener in operationListeners) {
                        operationListener.onPermissionsNeeded(permissions, callback)
                    }
                }
            }
            val allOperationListeners: ArrayList<DiagnosticsOperationListener>? =
                    mDiagnosticsOperationListeners[null]
            if (allOperationListeners != null) {
                if (allOperationListeners.isNotEmpty()) {
                    Log.d(CLASS_NAME, "notifyPermissionsNeeded()", "Notifying permissions needed for listeners (" +
                            allOperationListeners.size + ") listening all operations")
                    for (operationListener: DiagnosticsOperationListener in allOperationListeners) {
                        operationListener.onPermissionsNeeded(permissions, callback)
                    }
                }
            }
        }
    }

    /**
     * Starts the first waiting entry in insertion order and does nothing when the queue is empty.
     * Example: with queue [B, C], B becomes current and executes, and B's entry stays in
     * mOperations.
     */
    private fun startNextOperation() {
        val iterator: Iterator<Map.Entry<UUID, DiagnosticsOperation>> = mOperations.entries.iterator()
        if (iterator.hasNext()) {
            val entry: Map.Entry<UUID, DiagnosticsOperation> = iterator.next()
            val key: UUID = entry.key
            val value: DiagnosticsOperation = entry.value
            mCurrentOperation = value
            mCurrentOperation!!.execute()
            Log.d(CLASS_NAME, "startNextOperation()", "Started operation: " + key)
        }
    }

    /**
     * A null id cancels only the running operation and leaves the queue as it is. A non-null id
     * cancels the running operation when the ids match, and otherwise removes a matching queued
     * entry. EDGS_OK is returned in every case, even when nothing matched. This method does not
     * start the next queued operation itself.
     */
    fun cancelOperation(operationID: UUID?): DiagnosticsConstants.ErrorCode {
        if (operationID == null) {
            Log.d(CLASS_NAME, "cancelOperation()", "Cancelling ongoing operation")
            mCurrentOperation?.let {
                it.cancel()
                mCurrentOperation = null
            }?:Log.d(CLASS_NAME, "cancelOperation()", "No operation to be cancelled")
        } else {
            Log.d(CLASS_NAME, "cancelOperation()", "Cancelling operation: " + operationID)
            if (mCurrentOperation != null) {
                // The two UUIDs are compared through their string forms.
                if (mCurrentOperation!!.getId().toString() == operationID.toString()) {
                    Log.d(CLASS_NAME, "cancelOperation()", "Cancelling currently ongoing operation")
                    mCurrentOperation!!.cancel()
                    mCurrentOperation = null
                    return DiagnosticsConstants.ErrorCode.EDGS_OK
                }
            }
            // A queued operation is dropped from the map without being cancelled or executed.
            if (mOperations[operationID] != null) {
                Log.d(CLASS_NAME, "cancelOperation()", "Removing operation from the queue")
                mOperations.remove(operationID)
            } else {
                Log.d(CLASS_NAME, "cancelOperation()", "No operation to be cancelled with ID: " + operationID)
            }
        }
        return DiagnosticsConstants.ErrorCode.EDGS_OK
    }

    /**
     * True from a successful startSession until closeSession.
     */
    fun isSessionOngoing(): Boolean {
        return mSessionConfig != null
    }

    /**
     * Returns sessionIdUUID, whereas startSession compares sessionId when it detects a repeated
     * start.
     */
    fun getSessionID(): UUID? {
        return mSessionConfig?.sessionIdUUID
    }

    fun getSessionConfiguration(): DiagnosticsSessionConfig? {
        return mSessionConfig
    }

    /**
     * This method and the four below forward to the running operation, log a warning when none is
     * running, and return EDGS_OK either way. Their return value therefore does not show whether
     * anything was acted on.
     */
    fun cancelOngoingTestCase(): DiagnosticsConstants.ErrorCode {
        if (mCurrentOperation != null) {
            Log.d(CLASS_NAME, "cancelOngoingTestCase()", "Cancel ongoing operation test case(s): " + mCurrentOperation)
            mCurrentOperation!!.cancelTestCases()
        } else {
            Log.w(CLASS_NAME, "cancelOngoingTestCase()", "Cancel called for ongoing test set but no tests are running!")
        }

        return DiagnosticsConstants.ErrorCode.EDGS_OK
    }

    /**
     * The data object, which may be null, is passed unchanged to finishTestCases.
     */
    fun finishOngoingTestCase(data: JSONObject?): DiagnosticsConstants.ErrorCode {
        if (mCurrentOperation != null) {
            Log.d(CLASS_NAME, "finishOngoingTestCase()", "Finish ongoing operation test case(s): " + mCurrentOperation)
            mCurrentOperation!!.finishTestCases(data)
        } else {
            Log.w(CLASS_NAME, "finishOngoingTestCase()", "Finish called for ongoing test set but no tests are running!")
        }

        return DiagnosticsConstants.ErrorCode.EDGS_OK
    }

    /**
     * Skips the running operation's current test case or cases through skipTestCases.
     */
    fun skipOngoingTestCase(): DiagnosticsConstants.ErrorCode {
        if (mCurrentOperation != null) {
            Log.d(CLASS_NAME, "skipOngoingTestCase()", "Skip ongoing operation test case(s): " + mCurrentOperation)
            mCurrentOperation!!.skipTestCases()
        } else {
            Log.w(CLASS_NAME, "skipOngoingTestCase()", "Skip called for ongoing test set but no tests are running!")
        }

        return DiagnosticsConstants.ErrorCode.EDGS_OK
    }

    /**
     * Acts on the whole current test set, unlike the test case methods above.
     */
    fun cancelOngoingTestSet(): DiagnosticsConstants.ErrorCode {
        if (mCurrentOperation != null) {
            Log.d(CLASS_NAME, "cancelOngoingTestSet()", "Cancel ongoing operation test set: " + mCurrentOperation)
            mCurrentOperation!!.cancelTestSet()
        } else {
            Log.w(CLASS_NAME, "cancelOngoingTestSet()", "Cancel called for ongoing test set but no tests are running!")
        }

        return DiagnosticsConstants.ErrorCode.EDGS_OK
    }

    /**
     * Skips the running operation's current test set; the warning text is shared with the cancel
     * variants.
     */
    fun skipOngoingTestSet(): DiagnosticsConstants.ErrorCode {
        if (mCurrentOperation != null) {
            Log.d(CLASS_NAME, "skipOngoingTestSet()", "Skip ongoing operation test set: " + mCurrentOperation)
            mCurrentOperation!!.skipTestSet()
        } else {
            Log.w(CLASS_NAME, "skipOngoingTestSet()", "Skip called for ongoing test set but no tests are running!")
        }

        return DiagnosticsConstants.ErrorCode.EDGS_OK
    }

}
