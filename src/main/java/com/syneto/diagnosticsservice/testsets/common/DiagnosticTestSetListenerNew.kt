/*
 * Extends the test case callbacks with three test set callbacks, for a set's start, its progress
 * and its finish, each receiving a TestSetStatus.
 */
package com.syneto.diagnosticsservice.testsets.common

import com.syneto.diagnosticsservice.tests.common.DiagnosticTestCaseListenerNew
import com.syneto.helpermodule.model.status.TestSetStatus

interface DiagnosticTestSetListenerNew: DiagnosticTestCaseListenerNew {

    fun onTestSetStarted(testSetStatus: TestSetStatus)
    fun onTestSetProgress(testSetStatus: TestSetStatus)
    fun onTestSetFinished(testSetStatus: TestSetStatus)

}
