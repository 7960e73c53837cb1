/*
 * Callbacks for a test case's start, progress and finish, each carrying its status, plus a call
 * that cancels the running set.
 */
package com.syneto.diagnosticsservice.tests.common

import com.syneto.helpermodule.model.status.TestCaseStatus

interface DiagnosticTestCaseListenerNew {
    fun onTestCaseStarted(testCaseStatus: TestCaseStatus)
    fun onTestCaseProgress(testCaseStatus: TestCaseStatus)
    fun onTestCaseFinished(testCaseStatus: TestCaseStatus)
    fun cancelOngoingTestSet()
}
