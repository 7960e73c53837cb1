package com.syneto.diagnosticsservice

import com.syneto.helpermodule.model.status.DiagnosticsOperationStatus
import com.syneto.helpermodule.model.status.TestCaseStatus
import com.syneto.helpermodule.model.status.TestSetStatus
import java.util.UUID

/**
 * Same events as DiagnosticsOperation.OperationListener, but each carries the operation UUID so
 * one receiver can tell several operations apart.
 */
interface DiagnosticsOperationListener {
    /**
     * It is called when a test set has started to be executed.
     * @param operationID  ID used to identify each operation.
     * @param setStatus Test Set status object.
     * */
    fun onTestSetStarted(operationID: UUID?, setStatus: TestSetStatus)

    /**
     * It is called when a test set is being executed.
     * @param operationID  ID used to identify each operation.
     * @param setStatus Test Set status object.
     * */
    fun onTestSetProgress(operationID: UUID?, setStatus: TestSetStatus)

    /**
     * It is called when a test set has finished.
     * @param operationID  ID used to identify each operation.
     * @param setStatus Test Set status object.
     * */
    fun onTestSetFinished(operationID: UUID?, setStatus: TestSetStatus)

    /**
     * It is called when a test case has started to be executed.
     * @param operationID  ID used to identify each operation.
     * @param caseStatus Test Case status object.
     * */
    fun onTestCaseStarted(operationID: UUID?, caseStatus: TestCaseStatus)

    /**
     * It is called when a test case is being executed.
     * @param operationID  ID used to identify each operation.
     * @param caseStatus Test Case status object.
     * */
    fun onTestCaseProgress(operationID: UUID?, caseStatus: TestCaseStatus)

    /**
     * It is called when a test case has finished.
     * @param operationID  ID used to identify each operation.
     * @param caseStatus Test Case status object.
     * */
    fun onTestCaseFinished(operationID: UUID?, caseStatus: TestCaseStatus)

    /**
     * It is called when an operation has started to be executed.
     * @param operationID  ID used to identify each operation.
     * @param operationStatus Diagnostics Operation Result object.
     * */
    fun onOperationStarted(operationID: UUID?, operationStatus: DiagnosticsOperationStatus)

    /**
     * It is called when an operation is being executed.
     * @param operationID  ID used to identify each operation.
     * @param operationStatus Diagnostic Operation Result object.
     * */
    fun onOperationProgress(operationID: UUID?, operationStatus: DiagnosticsOperationStatus)

    /**
     * It is called when an operation has finished.
     * @param operationID  ID used to identify each operation.
     * @param operationStatus Diagnostic Operation Result object.
     * */
    fun onOperationFinished(operationID: UUID?, operationStatus: DiagnosticsOperationStatus)

    /**
     * It is called when diagnostics service app is going to be closed after crash
     * */
    fun closeAppAfterCrash()

    /**
     * Called when it's necessary to request needed permissions for a test
     * @param permissions List of needed permissions to be handled
     * @param callback Callback to be triggered when permissions request has been handled
     */
    fun onPermissionsNeeded(permissions: Array<String>, callback: PermissionsCallback)
}
