/*
 * Holds the state of one diagnostic test case as a serializable record: its result, source, error,
 * timing, progress, issues, solutions and test data are stored as plain integers and lists. Enum
 * views of those integers are built once at construction, and their setters write the integer
 * back, so serialized output follows enum assignments. Instances come from defaults, from a test
 * case alone, from explicit result fields or from a stored entity. Solutions are fetched from a
 * remote repository for the recorded issues, and two statuses can be merged, which adds a
 * screen-details JSON entry for each side.
 */
package com.syneto.helpermodule.model.status

import android.content.Context

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants.ErrorCode
import com.syneto.helpermodule.constants.DiagnosticsConstants.ErrorCode.EDGS_OK
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase.TC_GENERAL
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult.TCR_FAILURE
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult.TCR_PASSED
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult.TCR_UNDEFINED
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestDataType
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssueSeverity
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource
import com.syneto.helpermodule.database.model.TestCaseStatusEntity
import com.syneto.helpermodule.model.workflowConfig.Options
import com.syneto.helpermodule.network.common.NetworkUtils
import com.syneto.helpermodule.network.data.request.reporter.ScreenDetailsData
import com.syneto.helpermodule.utils.Utilities
import com.syneto.piceamobilesdk.common.endpoints.utils.TimeUtils

import java.util.Locale

import org.json.JSONException

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Fields carry Gson names through SerializedName, while the class is also marked for kotlinx
 * serialization and java.io.Serializable; the enum views below are Transient and are not written
 * out.
 */
@Serializable
data class TestCaseStatus (

    @SerializedName("case_id") val caseId: Int = TestCase.toInteger(TC_GENERAL),
    @SerializedName("timestamp") var timestamp: String = TimeUtils.getTimeStamp(),
    @SerializedName("status") var status: Int = TestCaseResult.toInteger(TCR_UNDEFINED),
    @SerializedName("result_msg") var resultMessage: String = "",
    @SerializedName("error_code") var errorCodeValue: Int = ErrorCode.toInteger(EDGS_OK),
    @SerializedName("error_message") var errorMessage: String = "",
    @SerializedName("result_source") var resultSourceValue: Int = TestResultSource.toInteger(TestResultSource.UNDEFINED),
    @SerializedName("estimate") var estimatedDuration: Int = -1,
    @SerializedName("progress") var progress: Int = 0,
    @SerializedName("duration") var elapsedTime: Int = 0,
    @SerializedName("stop_on_failure") var stopOnFailure: Boolean = false,

    @SerializedName("options") var options: Options = Options(),

    @SerializedName("issues") var issues: ArrayList<TestCaseIssueData> = ArrayList(),

    @SerializedName("solutions") var solutions: ArrayList<TestCaseSolution> = ArrayList(),

    @SerializedName("data") var data: ArrayList<TestCaseData> = ArrayList(),

    @SerializedName("extra_info") var extraInfo: ExtraInfo? = null

) : java.io.Serializable {

    /**
     * fromInteger is force-unwrapped, so a caseId with no matching TestCase throws while the
     * object is being built.
     */
    @Transient val testCase = TestCase.fromInteger(caseId)!!
    /**
     * Reads start from status; assigning a value here updates status so the stored integer and
     * this view stay equal.
     */
    @Transient var testCaseResult = TestCaseResult.fromInteger(status)!!
        set(value) {
            field = value
            status = TestCaseResult.toInteger(value)
        }
    /**
     * Starts from the same status as testCaseResult and also writes status, but setting one of the
     * two leaves the other's cached value unchanged.
     */
    @Transient var placeHolderResult = TestCaseResult.fromInteger(status)!!
        set(value) {
            field = value
            status = TestCaseResult.toInteger(value)
        }
    /**
     * The enum is cached from resultSourceValue at construction; assigning it writes the integer
     * back, and writing resultSourceValue directly does not refresh it.
     */
    @Transient var resultSource = TestResultSource.fromInteger(resultSourceValue)!!
        set(value) {
            field = value
            resultSourceValue = TestResultSource.toInteger(value)
        }
    @Transient var errorCode = ErrorCode.fromInteger(errorCodeValue)!!
        set(value) {
            field = value
            errorCodeValue = ErrorCode.toInteger(value)
        }

    /**
     * Not serialized and not set by any constructor here, so it is null until assigned.
     */
    @Transient var layoutInfo: LayoutInfo? = null

    /**
     * Only the case id is set; the timestamp is taken now, the status is undefined and the
     * estimate is -1.
     */
    constructor(tc: TestCase): this(caseId = TestCase.toInteger(tc))

    /**
     * Scalar fields and the options and extra info targets are copied through the primary
     * constructor; the body then appends converted issues, solutions and data to the freshly
     * created empty lists.
     */
    constructor(entity: TestCaseStatusEntity): this(
        caseId = entity.caseId,
        timestamp = entity.timestamp,
        status = entity.status,
        resultMessage = entity.resultMessage,
        errorCodeValue = entity.errorCodeValue,
        errorMessage = entity.errorMessage,
        resultSourceValue = entity.resultSourceValue,
        estimatedDuration = entity.estimatedDuration,
        progress = entity.progress,
        elapsedTime = entity.elapsedTime,
        stopOnFailure = entity.stopOnFailure,
        options = Options(entity.options.target),
        extraInfo = entity.extraInfo.target?.let { ExtraInfo(it) }
    ) {
        if (entity.issues.isNotEmpty()) {
            for (entity in entity.issues) {
                issues.add(TestCaseIssueData(entity))
            }
        }

        if (entity.solutions.isNotEmpty()) {
            for (entity in entity.solutions) {
                solutions.add(TestCaseSolution(entity))
            }
        }

        if (entity.data.isNotEmpty()) {
            for (entity in entity.data) {
                data.add(TestCaseData(entity))
            }
        }
    }

    /**
     * Builds a finished result in one step; the timestamp defaults to the moment of construction.
     */
    constructor(
        tc: TestCase,
        result: TestCaseResult,
        source: TestResultSource,
        resultMsg: String,
        error: ErrorCode,
        errorMsg: String
    ): this(
        caseId = TestCase.toInteger(tc),
        status = TestCaseResult.toInteger(result),
        resultMessage = resultMsg,
        errorCodeValue = ErrorCode.toInteger(error),
        errorMessage = errorMsg,
        resultSourceValue = TestResultSource.toInteger(source)
    )

    fun addTestCaseIssue(testCaseIssue: TestCaseIssueData) {
        // Locks on the issues list itself, so concurrent adders on the same instance do not
        // interleave list updates.
        synchronized(issues) {
            issues.add(testCaseIssue)
        }
    }

    fun addTestCaseIssue(issue: TestIssue, severity: TestIssueSeverity, description: String, data: TestCaseData) {
        synchronized(issues) {
            issues.add(TestCaseIssueData(issue, severity, description, data))
        }
    }

    fun addTestData(testData: TestCaseData) {
        // Locks on the data list, matching the locking used for issues.
        synchronized(data) {
            data.add(testData)
        }
    }

    fun fetchSolutions(context: Context, notifier: SolutionsFetchedNotifier) {
        // A request is made only when there are issues and no solutions yet; with no issues the
        // notifier is never called.
        if (issues.isNotEmpty() && solutions.isEmpty()) {
            val newSolutions = ArrayList<TestCaseSolution>()
            val repository = NetworkUtils.getIssueResolutionRepository(context)
            // Only the language part of the default locale is sent, for example "en" for en_US.
            val locale = Locale.getDefault().language

            repository.getSolutionsFromJava(
                language = locale,
                testCaseId = caseId,
                issueIds = issues.map { it.issueId },
                onSuccess = {
                    for (newSolution in it) {
                        val solution = TestCaseSolution(newSolution)
                        // Duplicates are dropped, so a repeated response does not grow the list.
                        if (!solutionExists(solution)) {
                            solutions.add(solution)
                        }
                    }
                    notifier.onSolutionsFetched(solutions)
                },
                onError = {exception ->
                    Log.e("TestCaseStatus", "fetchSolutions", "Failed to get solutions to server! Exception: ${exception}")
                    notifier.onSolutionsFetched(solutions)
                }
            )
        } else if (issues.isNotEmpty()) {
            // Solutions already exist, so they are reported at once without a network call.
            notifier.onSolutionsFetched(solutions)
        }

    }

    private fun solutionExists(newSolution: TestCaseSolution): Boolean {
        for (solution in solutions) {
            if (newSolution.issueId == solution.issueId) {
                if (newSolution.description == solution.description) {
                    // A solution with null localization never counts as a duplicate, even when the
                    // id and text match.
                    if (newSolution.localization != null && newSolution.localization == solution.localization) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Merges firstStatus into this one; the result, result message, error code, test data and
     * issues of this status change, and firstStatus is only read.
     */
    fun mergeTestCaseStatus(
        firstStatus: TestCaseStatus,
        firstInfo: LayoutInfo?,
        secondInfo: LayoutInfo?,
        localizedSuccess: String
    ) {
        Log.d("TestCaseStatus", "mergeTestCaseStatus()", "Merging test case status..")
        // Add localized success message to result message.
        if (this.testCaseResult == TCR_PASSED && firstStatus.testCaseResult == TCR_PASSED) {
            // Both passed, so the message is joined with a space: "OK" and "Done" give "OK Done".
            this.resultMessage = resultMessage + " " + localizedSuccess
        } else if (this.testCaseResult == TCR_PASSED && firstStatus.testCaseResult != TCR_PASSED) {
            // Only this passed: the failing side's result, message and error code win so the
            // failure stays visible.
            this.testCaseResult = firstStatus.testCaseResult
            this.resultMessage = firstStatus.resultMessage
            this.errorCode = firstStatus.errorCode
        }

        // Checked after the result merge, so a placeholder failure on the first status overrides
        // the message in every branch.
        if (firstStatus.placeHolderResult ==  TCR_FAILURE) resultMessage = firstStatus.resultMessage
        // The first status is recorded before this one, and this one is recorded after its result
        // may have been replaced above, so the order of these two calls fixes what each JSON entry
        // reports.
        this.addFoldableDisplayData(firstStatus, firstInfo)
        this.addFoldableDisplayData(this, secondInfo)

        // Each issue goes through the synchronized add; the same issue objects are then held by
        // both statuses.
        for (issue in firstStatus.issues) {
            this.addTestCaseIssue(issue)
        }
    }

    /**
     * Add the screen details of the given status as JSON test data.
     */
    private fun addFoldableDisplayData(testStat: TestCaseStatus, layoutInfo: LayoutInfo?) {
        Log.d("TestCaseStatus", "addFoldableDisplayData()", "Adding display data to results...")

        //todo: double check this logic
        val newResult = if (testStat.placeHolderResult == TCR_PASSED) TCR_PASSED else testStat.testCaseResult
        val data = createScreenDetails(testStat, layoutInfo, newResult)
        try {
            // The details object goes to a JSON string and is parsed back into a Gson JsonObject,
            // so it can be stored as test data.
            val json = Utilities.toJsonString(data)
            val jsonData = Utilities.getObject(json, JsonObject::class.java)
            this.addTestData(TestCaseData(TestDataType.RESULT_JSON, "application/json", jsonData))
            Log.d("TestCaseStatus", "addFoldableDisplayData()", "jsonData: $jsonData")
        } catch (ex: JSONException) {
            // Only JSONException is caught; in that case no data entry is added.
            Log.e("TestCaseStatus", "addFoldableDisplayData()", "Failed to add display data to results...")
        }
    }

    private fun createScreenDetails(testStat: TestCaseStatus, layoutInfo: LayoutInfo?, newResult: TestCaseResult): ScreenDetailsData {
        // With null layoutInfo every screen field is null, while the result, timestamp, source and
        // elapsed time are still filled in.
        return ScreenDetailsData(
            TestCaseResult.toInteger(newResult),
            testStat.timestamp,
            TestResultSource.toInteger(testStat.resultSource),
            testStat.elapsedTime,
            layoutInfo?.screenResolution,
            layoutInfo?.state,
            layoutInfo?.orientation,
            layoutInfo?.occlusionType,
            layoutInfo?.isSeparating
        )
    }

}
