/*
 * Contract between a TestBaseActivity screen and the object driving it. The activity reports its
 * own start and end, forwards case progress and results, and passes on user readiness and granted
 * permissions. It can also cancel the set. In return it pulls the session config, the
 * stop-on-failure policy, the result and the starting state of its UI.
 */
package com.syneto.diagnosticsservice.tests.common

import com.syneto.diagnosticsservice.ui.TestBaseActivity
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.status.TestCaseStatus
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

interface TestActivityListener {
    fun onActivityStarted(activity: TestBaseActivity)
    fun onActivityFinished()

    fun stopOnFailure(): Boolean
    fun getResult(): DiagnosticsConstants.TestCaseResult?
    fun getSessionConfig(): DiagnosticsSessionConfig?

    fun onTestCaseProgress(status: TestCaseStatus)
    fun onTestCaseFinished(status: TestCaseStatus)
    fun cancelOngoingTestSet()

    fun getInitialInstructions(): String?
    fun getInitialPassedButtonEnabled(): Boolean?
    fun getInitialFailureButtonEnabled(): Boolean?
    fun getInitialRetryButtonEnabled(): Boolean?
    fun getInitialProgressBarVisibility(): Int
    fun getInitialHelpViewInstructions(): String?
    fun getInitialAction(): String?
    fun getInitialAdditionalInfo(): String?
    fun getInitialInstructionsVisibility(): Int
    fun getInitialTips(): String?

    fun getInitialResultButtonListener(): TestBaseActivity.ResultButtonListener?
    fun getInitialListenToResultButtons(): Boolean

    fun setUserReady(isReady: Boolean)

    fun onPermissionGranted()
}
