/*
 * Runs the interactive display test cases, and on a foldable device running Android R or later it
 * runs them twice: once in the posture the device started in, and again after the user folds or
 * unfolds it. The two rounds are then merged into one result. start shows two instruction dialogs
 * before the first round. testSetFinished is reached after each round: the first time it shows a
 * blocking fold/unfold prompt, and the second time it merges and reports. onDeviceStateChanged,
 * fed by the FoldableController listener, records layout data, shows or hides the prompt, and
 * starts the second round once the posture differs from the starting one. State that spans the
 * rounds lives in diagnosticsOperationConfig, which holds the flags, the saved first-round
 * statuses and the two layout records.
 */
package com.syneto.diagnosticsservice.testsets

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.window.layout.FoldingFeature
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.DisplayBadPixelTest
import com.syneto.diagnosticsservice.tests.DisplayBurnedTest
import com.syneto.diagnosticsservice.tests.DisplayColorsTest
import com.syneto.diagnosticsservice.tests.DisplayForceTouchTest
import com.syneto.diagnosticsservice.tests.DisplayMultitouchTest
import com.syneto.diagnosticsservice.tests.DisplayPinchTest
import com.syneto.diagnosticsservice.tests.DisplayTouchTest
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.testsets.common.DiagnosticTestSet
import com.syneto.diagnosticsservice.util.FoldState
import com.syneto.diagnosticsservice.util.FoldableController
import com.syneto.diagnosticsservice.util.FoldableListener
import com.syneto.helpermodule.ActivityManager
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.model.status.TestCaseStatus
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.helpermodule.utils.Utilities
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DisplayTestSet : DiagnosticTestSet, FoldableListener {
    /**
     * The fold/unfold prompt that is currently shown, if any. displayDialog checks it so that no
     * second prompt is stacked, and dismissDialog nulls it.
     */
    private var alertDialog: AlertDialog? = null
    private var alertDialogBuilder: AlertDialog.Builder? = null
    /**
     * Set only inside start on Android R or later, so on older devices it stays false and
     * onTestCaseFinished always takes the plain reporting branch.
     */
    private var isDeviceFoldable = false

    /**
     * The name and description come from string resources through the companion helpers, so they
     * follow the device locale.
     */
    constructor(cx: Context, sessionConfiguration: DiagnosticsSessionConfig) : super(cx, sessionConfiguration) {
        CLASS_NAME = "DisplayTestSet"
        TEST_SET_ID = DiagnosticsConstants.TestSet.TS_DISPLAY
        TEST_SET_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_SET_NAME = getTestSetName(context)
        TEST_SET_DESCRIPTION = getTestSetDescription(context)
    }

    override fun useOwnActivity(): Boolean {
        return true
    }

    /**
     * The first round starts from one of two places: from the OK button of the second dialog on a
     * foldable device, or from the check at the end of this method otherwise.
     */
    override fun start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            isDeviceFoldable = FoldableController.isDeviceFoldable(context)
                // The starting posture is stored as an int. onDeviceStateChanged later compares
                // each new posture against it to decide whether the user has already folded the
                // device.
                diagnosticsOperationConfig?.setStartedFoldStateValue(FoldableController.getInstance().foldingState.value)

            if (isDeviceFoldable) {
                Log.d(CLASS_NAME, "start()", "----- Device is foldable -----")
                // Because this flag is set, the check at the end of start skips the immediate run,
                // and testSetFinished treats the next finish as the end of the first round.
                diagnosticsOperationConfig?.setIsFoldableTestNeededValue(true)
                // Add listener here to get device state change
                FoldableController.getInstance().addListener(this)
                //get activity information
                if (diagnosticsOperationConfig!!.firstLayoutInfo.state == null) {
                   // The first-display layout is captured only while its state is still null, so a
                   // repeated start does not overwrite it.
                   getFoldingFeatures(true, FoldableController.getInstance().foldingState)
                }

                // Show alert dialog
                Log.d(CLASS_NAME, "start()", "Displaying foldable screen first instruction dialog.")

                // Find valid activity for dialog
                var validActivity: Activity? = null
                // The loop has no break, so the last matching activity in stack order is used.
                // getFoldingFeatures, by contrast, stops at the first match.
                for (potentialActivity in ActivityManager.getActivityStack()) {
                    val packageName = potentialActivity.packageName
                    if (packageName.contains("com.syneto.") &&
                        !potentialActivity.isFinishing &&
                        !potentialActivity.isDestroyed) {
                        validActivity = potentialActivity
                        }
                    }

                if (validActivity != null && !validActivity.isFinishing && !validActivity.isDestroyed) {
                    val activityNonNull = validActivity // Smart cast to non-null
                    val message = context.getString(R.string.foldable_instructions_settings)
                    AlertDialog.Builder(activityNonNull)
                        .setMessage(message)
                        .setPositiveButton(R.string.action_ok) { dialogInterface: DialogInterface?, i: Int ->
                            dialogInterface?.dismiss()
                            // Show next dialog
                            val message = context.getString(R.string.foldable_display_warning)
                            AlertDialog.Builder(activityNonNull)
                                .setMessage(message)
                                .setPositiveButton(R.string.action_ok) { dialogInterface: DialogInterface?, i: Int ->
                                    dialogInterface?.dismiss()
                                    // The first round begins only after the user has acknowledged
                                    // both the settings instruction and the display warning.
                                    runTestCasesOneByOne()
                                }
                                .create()
                                .show()
                        }
                        .create()
                        .show()
                }

            } else {
                Log.d(CLASS_NAME, "start()", "----- Device is NOT foldable -----")
            }
        }
        // Non-foldable devices, or runs where the flag was left unset, start the test cases right
        // away.
        if (!diagnosticsOperationConfig!!.isFoldableTestNeeded) {
            runTestCasesOneByOne()
        }
    }

    /**
     * Runs at the end of each round. The flag isFoldableTestNeeded decides whether this is the
     * first round of a foldable run, which leads to the posture prompt, or the final one, which
     * leads to merging and reporting.
     */
    override fun testSetFinished() {
        Log.d("$CLASS_NAME $TEST_SET_NAME", "testSetFinished()", "Notify test set finished with results $mTestCaseResults")
        dismissDialog()
        if (diagnosticsOperationConfig!!.isFoldableTestNeeded) {
            // Clearing the flag first makes sure the next call to testSetFinished takes the
            // reporting branch rather than prompting again.
            diagnosticsOperationConfig?.setIsFoldableTestNeededValue(false)
            // The first round's status is kept so that it can be merged into the second round's
            // status when that round ends.
            diagnosticsOperationConfig!!.setFirstDisplayTestSetStatusValue(testSetStatus)
            runFoldableDisplayTestSet()
            // Set after the prompt is shown. onDeviceStateChanged reads this flag to tell whether
            // a posture change belongs to the second round.
            diagnosticsOperationConfig!!.setStartedDisplayFinishedValue(true)

        } else {
            if (diagnosticsOperationConfig!!.firstDisplayTestSetStatus != null) {
                // The first round's results are merged into the current status. The saved copy is
                // then cleared so the merge happens only once.
                testSetStatus.mergeTestSets(diagnosticsOperationConfig!!.firstDisplayTestSetStatus!!)
                diagnosticsOperationConfig!!.setFirstDisplayTestSetStatusValue(null)
            }

            testSetStatus.progress = 100
            testSetStatus.duration = elapsedTime

            // The listener is called from the main looper 50 ms later, not inline, after progress
            // and duration have been set.
            Handler(Looper.getMainLooper()).postDelayed({
                testSetListener?.onTestSetFinished(testSetStatus)
            }, 50)
            // Remove listener here after test set is finished
            removeListener()
        }
    }

    /**
     * Walks the activity stack from the top and shows a non-cancelable prompt on the first
     * activity that is not finishing. If every activity is finishing, no prompt appears and
     * waitForFoldingStateChange stays unset.
     */
    private fun runFoldableDisplayTestSet(){
        Log.d(CLASS_NAME, "start()", "Displaying foldable screen second round instruction dialog.")
        val message = context.getString(R.string.fold_unfold_device_message)
        val reversedActivityStack = ActivityManager.getActivityStack().reversed()
        for (activity in reversedActivityStack) {
            if (activity.isFinishing) continue
            alertDialogBuilder = AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
            alertDialog = alertDialogBuilder!!.create()
            alertDialog!!.show()
            // onDeviceStateChanged consumes this flag to start the second round exactly once,
            // after the posture changes.
            diagnosticsOperationConfig!!.setWaitForFoldingStateChangeValue(true)
            break
        }
    }

    /**
     * Re-shows the fold/unfold prompt when the posture is wrong for the current round. It returns
     * early if a prompt is already visible, so repeated events do not stack dialogs.
     */
    private fun displayDialog() {
        if (alertDialog != null && alertDialog!!.isShowing) return
        val lastActivity = ActivityManager.getActivityStack().last()
        alertDialogBuilder = AlertDialog.Builder(lastActivity).setMessage(R.string.fold_unfold_device_message).setCancelable(false)
        alertDialog = alertDialogBuilder!!.create()
        alertDialog!!.show()
    }

    /**
     * The dialog is dismissed only when its context is an activity that is neither finishing nor
     * destroyed. The references are cleared in every case, so the next displayDialog builds a
     * fresh dialog. Any exception is logged rather than thrown.
     */
    private fun dismissDialog() {
        try {
            val dialog = alertDialog ?: return

            if (dialog.isShowing) {
                val dialogContext = dialog.context
                val activity = if (dialogContext is Activity) dialogContext else null

                // Only dismiss if context isn't already finishing/destroyed
                if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                    dialog.dismiss()
                }
            }

            alertDialogBuilder = null
            alertDialog = null
        } catch (e: Exception) {
            Log.e("DisplayTestSet", "Safe dismiss failed: ${e.message}")
        }
    }

    private fun isLastDisplay(): Boolean {
        return diagnosticsOperationConfig!!.startedFoldState == diagnosticsOperationConfig!!.currentFoldState
    }

    /**
     * Half-opened events are ignored entirely, so currentFoldState only ever holds postures other
     * than HalfOpened.
     */
    override fun onDeviceStateChanged(currentState: FoldState) {
        if (currentState == FoldState.HalfOpened) return
        diagnosticsOperationConfig!!.currentFoldState = currentState.value

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //get activity information
            // first screen activity is already called
            if (diagnosticsOperationConfig!!.firstLayoutInfo.screenResolution != null) {
                // The second-display layout is captured only when all three hold: the first layout
                // was recorded, the first round is done, and the second layout has not been
                // captured yet.
                if (diagnosticsOperationConfig!!.startedDisplayFinished) { // first screen is finished, this is second screen
                    if (diagnosticsOperationConfig!!.secondLayoutInfo.screenResolution == null) { // second screen activity is not called
                        if (!getFoldingFeatures(false, currentState)) { // second screen activity is not called
                            // If no usable activity or metrics were found, this waits 500 ms on
                            // the calling thread and tries once more.
                            Thread.sleep(500)
                            getFoldingFeatures(false, currentState)
                        }
                    }
                }
            }

            // In Kotlin && binds tighter than ||. The prompt is shown in two cases: the device
            // left its starting posture during round one, or it is back in its starting posture
            // after round one. For example, if it starts in posture A, is moved to B before round
            // one ends, and then back to A, the prompt appears at B and is dismissed at A.
            if (
                (FoldState.fromInt(diagnosticsOperationConfig!!.startedFoldState) != currentState) &&
                (!diagnosticsOperationConfig!!.startedDisplayFinished) ||
                (FoldState.fromInt(diagnosticsOperationConfig!!.startedFoldState) == currentState) &&
                (diagnosticsOperationConfig!!.startedDisplayFinished)) {
                displayDialog()
            } else if (FoldState.fromInt(diagnosticsOperationConfig!!.startedFoldState) == currentState) {
                dismissDialog()
            } else {
                // The posture differs from the start and round one is finished. The flag is reset
                // before the run so that later posture changes do not start the second round
                // again.
                dismissDialog()
                if (diagnosticsOperationConfig!!.waitForFoldingStateChange) {
                    diagnosticsOperationConfig!!.setWaitForFoldingStateChangeValue(false)
                    Log.d("$CLASS_NAME $TEST_SET_NAME", "onDeviceStateChanged()", "test test set on the other screen")
                    runTestCasesOneByOne()
                }
            }
        }
    }

    /**
     * Returns true once window metrics were read, and false when no matching activity, window
     * manager or metrics were found, or when an exception occurred. The boolean picks whether the
     * first or the second layout record is filled.
     */
    private fun getFoldingFeatures(isForFirstDisplay: Boolean, foldState: FoldState): Boolean {
        Log.d("getFoldingFeatures() foldState: $foldState")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Find valid activity
            var validActivity: Activity? = null
            for (activity in ActivityManager.getActivityStack()) {
                Log.d("Activity state: ${activity.localClassName}")
                val packageName = activity.packageName
                // Unlike start, this breaks at the first activity from the matching package that
                // is neither finishing nor destroyed.
                if (packageName.contains("com.syneto.") &&
                    !activity.isFinishing &&
                    !activity.isDestroyed) {
                    validActivity = activity
                    break
                }
            }

            // Only proceed if we found a valid activity
            if (validActivity == null) {
                Log.d("No valid activity found, skipping metrics")
                return false
            }

            // Now we're certain activity is non-null
            try {
                val windowManager = validActivity.windowManager
                if (windowManager != null) {
                    val currentWindowMetrics = windowManager.currentWindowMetrics
                    if (currentWindowMetrics != null) {
                        val rect = currentWindowMetrics.bounds
                        Log.d("screenResolution", "${rect.width()} x ${rect.height()}")

                        if (isForFirstDisplay) {
                            // Stored as width x height. For example, bounds of 1080 by 2400 give
                            // "1080x2400".
                            diagnosticsOperationConfig!!.firstLayoutInfo.screenResolution = "${rect.width()}x${rect.height()}"
                            diagnosticsOperationConfig!!.setFirstOpenedActivityNameValue(validActivity.localClassName)

                        } else {
                            diagnosticsOperationConfig!!.secondLayoutInfo.screenResolution = "${rect.width()}x${rect.height()}"
                        }

                        // If both displays report the same resolution, the second value is blanked
                        // and read again after 1000 ms. rerunUsed is set only after the retried
                        // call has returned, so that call can schedule one more retry: at most two
                        // delayed re-reads, both for the second display.
                        if (diagnosticsOperationConfig!!.firstLayoutInfo.screenResolution == diagnosticsOperationConfig!!.secondLayoutInfo.screenResolution) {
                            if (!diagnosticsOperationConfig!!.rerunUsed) {
                                diagnosticsOperationConfig!!.secondLayoutInfo.screenResolution = ""
                                Handler(Looper.getMainLooper()).postDelayed({
                                    getFoldingFeatures(false, foldState)
                                    diagnosticsOperationConfig!!.setRerunUsedValue(true)
                                }, 1000)
                            }
                        }
                        val config = validActivity.resources.configuration
                        // Landscape maps to HORIZONTAL and portrait to VERTICAL. Any other
                        // configuration value is stored as UNDEFINED.
                        when (config.orientation) {
                            Configuration.ORIENTATION_LANDSCAPE -> {
                                if (isForFirstDisplay) {
                                    diagnosticsOperationConfig!!.firstLayoutInfo.orientation = "HORIZONTAL"
                                } else {
                                    diagnosticsOperationConfig!!.secondLayoutInfo.orientation = "HORIZONTAL"
                                }
                            }
                            Configuration.ORIENTATION_PORTRAIT -> {
                                if (isForFirstDisplay) {
                                    diagnosticsOperationConfig!!.firstLayoutInfo.orientation = "VERTICAL"
                                } else {
                                    diagnosticsOperationConfig!!.secondLayoutInfo.orientation = "VERTICAL"
                                }
                            }
                            else -> {
                                if (isForFirstDisplay) {
                                    diagnosticsOperationConfig!!.firstLayoutInfo.orientation = "UNDEFINED"
                                } else {
                                    diagnosticsOperationConfig!!.secondLayoutInfo.orientation = "UNDEFINED"
                                }
                            }
                        }
                        if (isForFirstDisplay) {
                            diagnosticsOperationConfig!!.firstLayoutInfo.state = foldState.name.uppercase()
                            // The uppercased name of HalfOpened contains no underscore, so it is
                            // replaced with HALF_OPENED.
                            if (foldState == FoldState.HalfOpened) {
                                diagnosticsOperationConfig!!.firstLayoutInfo.state = "HALF_OPENED"
                            }
                        } else {
                            diagnosticsOperationConfig!!.secondLayoutInfo.state = foldState.name.uppercase()
                            if (foldState == FoldState.HalfOpened) {
                                diagnosticsOperationConfig!!.secondLayoutInfo.state = "HALF_OPENED"
                            }
                        }
                        // Both layout records are pushed after every change, whichever one was
                        // actually written.
                        diagnosticsOperationConfig!!.updateFirstLayoutInfoValue()
                        diagnosticsOperationConfig!!.updateSecondLayoutInfoValue()

                        // The separation and occlusion fields are filled in only when the layout
                        // callback delivers a FoldingFeature. The method returns true without
                        // waiting for that callback.
                        FoldableController.collectSingleWindowLayout(validActivity) { layoutInfo ->
                            // Process the layout safely
                            val foldingFeatures = layoutInfo.displayFeatures.filterIsInstance<FoldingFeature>()
                            for (foldingFeature in foldingFeatures) {
                                if (foldingFeature.javaClass.simpleName.contains("FoldingFeature")) {
                                    val occlusionType = foldingFeature.occlusionType
                                    if (isForFirstDisplay) {
                                        diagnosticsOperationConfig!!.firstLayoutInfo.isSeparating = foldingFeature.isSeparating
                                        // Any occlusion type other than FULL is recorded as NONE.
                                        // When there are several folding features, the values of
                                        // the last one win.
                                        diagnosticsOperationConfig!!.firstLayoutInfo.occlusionType = if (occlusionType == FoldingFeature.OcclusionType.FULL) "FULL" else "NONE"



                                    } else {
                                        diagnosticsOperationConfig!!.secondLayoutInfo.isSeparating = foldingFeature.isSeparating
                                        diagnosticsOperationConfig!!.secondLayoutInfo.occlusionType = if (occlusionType == FoldingFeature.OcclusionType.FULL) "FULL" else "NONE"

                                    }
                                    diagnosticsOperationConfig!!.updateFirstLayoutInfoValue()
                                    diagnosticsOperationConfig!!.updateSecondLayoutInfoValue()
                                }
                            }
                        }

                        return true
                    } else {
                        Log.d("windowManager is null, skipping")
                        return false
                    }
                } else {
                    Log.d("windowManager is null, skipping")
                    return false
                }
            } catch (e: Exception) {
                    Log.e("Failed to get folding features: ${e.message}")
            }
        }
        return false
    }

    /**
     * Undoes the addListener call made in start, under the same Android R guard.
     */
    private fun removeListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val foldableController = FoldableController.getInstance()
            foldableController.removeListener(this)
        }
    }

    /**
     * If the saved first-round status for the same test case, matched by name, is a failure, the
     * current status is forced to failure. As a result, the merged result fails whenever either
     * round failed.
     */
    private fun markPossibleFailure(testCaseStatus: TestCaseStatus) {
        for ((key, value) in diagnosticsOperationConfig!!.savedDisplayTestCasesStatus) {
            if (key?.name == testCaseStatus.testCase.name && TestCaseResult.TCR_FAILURE == value?.testCaseResult) {
                testCaseStatus.testCaseResult = (TestCaseResult.TCR_FAILURE)
                break
            }
        }
    }

    /**
     * On a foldable device, first-round results are saved and not forwarded. Second-round results
     * are merged with the saved ones and then reported. In both cases the next test case is
     * started afterwards.
     */
    override fun onTestCaseFinished(testCaseStatus: TestCaseStatus) {
        Log.d("$CLASS_NAME $TEST_SET_NAME", "onTestCaseFinished()", "Test case ${testCaseStatus.testCase} finished")
        Log.d("$CLASS_NAME $TEST_SET_NAME", "onTestCaseFinished()", "Test case result: ${testCaseStatus.testCaseResult}")

        diagnosticsOperationConfig!!.finishTestCase(testCaseStatus)
        mTestCaseResults[testCaseStatus.testCase] = testCaseStatus.testCaseResult

        CoroutineScope(Dispatchers.Main).launch {
            // Progress for the current round. For example, 3 finished cases out of 7 selected
            // gives 3/7*100 = 42.8, which is truncated to 42.
            var progress = (mTestCaseResults.size.toFloat() / selectedTestCases.size.toFloat() * 100.0f).toInt()
            Log.d("$CLASS_NAME $TEST_SET_NAME", "onTestCaseFinished()", "results count: ${mTestCaseResults.size}, selectedTestCases count: ${selectedTestCases.size}, progress: $progress")
            testSetProgress(progress)

            if (isDeviceFoldable) {
                val currentTestCase = testCaseStatus.testCase
                // Each finish adds 100/n/2 to a running total, so after both rounds of n cases it
                // reaches 100. With 7 cases each step is about 7.14, and this value replaces the
                // per-round progress reported just above.
                diagnosticsOperationConfig!!.setFoldableTotalProgressValue((diagnosticsOperationConfig!!.foldableTotalProgress + 100.0 / selectedTestCases.size.toFloat() / 2.0).toFloat())
                testSetProgress(diagnosticsOperationConfig!!.foldableTotalProgress.roundToInt())

                // Only passed and failed results are copied into placeHolderResult. Other results
                // leave it unchanged.
                if (testCaseStatus.testCaseResult == TestCaseResult.TCR_PASSED) {
                    testCaseStatus.placeHolderResult = TestCaseResult.TCR_PASSED
                } else if (testCaseStatus.testCaseResult == TestCaseResult.TCR_FAILURE) {
                    testCaseStatus.placeHolderResult = TestCaseResult.TCR_FAILURE
                }

                // The first time a test case finishes, its status is saved for the second round. A
                // saved entry means this is the second result for that case.
                if (!diagnosticsOperationConfig!!.savedDisplayTestCasesStatus.containsKey(currentTestCase)) {
                    Log.d("$CLASS_NAME $TEST_SET_NAME", "onTestCaseFinished()", "foldable first result : ${Utilities.toJsonString(testCaseStatus)}")
                    diagnosticsOperationConfig!!.addTestCaseStatus(testCaseStatus)
                } else {
                    Log.d("$CLASS_NAME $TEST_SET_NAME", "onTestCaseFinished()", "foldable second result : ${Utilities.toJsonString(testCaseStatus)}")
                    val successPostfix = context.getString(R.string.foldable_success_postfix)
                    markPossibleFailure(testCaseStatus)

                    testCaseStatus.mergeTestCaseStatus(
                        diagnosticsOperationConfig!!.savedDisplayTestCasesStatus[currentTestCase]!!,
                        diagnosticsOperationConfig!!.firstLayoutInfo,
                        diagnosticsOperationConfig!!.secondLayoutInfo,
                        successPostfix
                    )
                    testSetListener?.onTestCaseFinished(testCaseStatus)
                }

                // While round one is running, each finished case is reported at 50 percent, since
                // the same case will run again.
                if (!diagnosticsOperationConfig!!.startedDisplayFinished) {
                    testCaseStatus.progress = 50
                    onTestCaseProgress(testCaseStatus)
                }
            } else {
                testSetListener?.onTestCaseFinished(testCaseStatus)
            }

            // A failure stops the sequence only if the test case itself is marked stopOnFailure.
            stopForFailure = testCaseStatus.testCaseResult == TestCaseResult.TCR_FAILURE && testCaseStatus.stopOnFailure
            runNextTestCase()
        }
    }

    companion object {
        fun getTestSetName(context: Context): String {
            return context.getString(R.string.ts_display_name)
        }

        fun getTestSetDescription(context: Context): String {
            return context.getString(R.string.ts_display_description)
        }

        /**
         * Returns the same interactive type that the constructor assigns to TEST_SET_TYPE.
         */
        fun getTestSetExecutionType(): DiagnosticsConstants.TestType {
            return TestType.TT_INTERACTIVE
        }

        /**
         * Lists the test cases this set offers, in the order shown.
         */
        fun getTestCases(): Array<TestCase> {
            return arrayOf(
                TestCase.TC_DISPLAY_MULTITOUCH,
                TestCase.TC_DISPLAY_FORCE_TOUCH,
                TestCase.TC_DISPLAY_TOUCH,
                TestCase.TC_DISPLAY_BURNED,
                TestCase.TC_DISPLAY_COLORS,
                TestCase.TC_DISPLAY_BAD_PIXELS,
                TestCase.TC_DISPLAY_PINCH
            )
        }

        /**
         * Any test case outside the seven display cases returns null.
         */
        fun getTestCase(context: Context, testCase: TestCase, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest? {
            return when (testCase) {
                TestCase.TC_DISPLAY_MULTITOUCH -> DisplayMultitouchTest(context, sessionConfiguration)
                TestCase.TC_DISPLAY_TOUCH -> DisplayTouchTest(context, sessionConfiguration)
                TestCase.TC_DISPLAY_COLORS -> DisplayColorsTest(context, sessionConfiguration)
                TestCase.TC_DISPLAY_BAD_PIXELS -> DisplayBadPixelTest(context, sessionConfiguration)
                TestCase.TC_DISPLAY_FORCE_TOUCH -> DisplayForceTouchTest(context, sessionConfiguration)
                TestCase.TC_DISPLAY_BURNED -> DisplayBurnedTest(context, sessionConfiguration)
                TestCase.TC_DISPLAY_PINCH -> DisplayPinchTest(context, sessionConfiguration)
                else -> null
            }
        }
    }

}
