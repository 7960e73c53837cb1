/*
 * Runs an automatic check of whether security updates exist for the device. run clears old issue
 * data and marks the test started. It then records how many days lie between the security patch
 * level and now, and moves to an IO coroutine. In that coroutine, getSecurityUpdateStatus sends a
 * request built from device identifiers and the patch timestamp to the device repository and
 * reduces the reply to one of three statuses. processResult turns that status into a skipped,
 * warning or passed result. issueData is written by getSecurityUpdateStatus and read by
 * processResult in the same coroutine, so the query must finish before the result is reported.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.PiceaFlavorUtils
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.status.TestCaseData
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.helpermodule.network.common.NetworkUtils
import com.syneto.helpermodule.network.common.ResultError
import com.syneto.helpermodule.network.data.request.SecurityUpdateDevice
import com.syneto.helpermodule.network.data.request.SecurityUpdateInfoRequest
import com.syneto.helpermodule.network.data.request.SecurityUpdateModel
import com.syneto.helpermodule.network.data.request.SecurityUpdateVariant
import com.syneto.helpermodule.network.data.response.SecurityUpdateResponse
import com.syneto.helpermodule.network.repository.DeviceRepository
import com.syneto.helpermodule.utils.Utilities
import com.syneto.mmrservice.DeviceInformation
import com.syneto.mmrservice.SystemProperties
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SecurityUpdateTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) :
    BaseTest(cx, sessionConfiguration) {
    /**
     * First object of the response's versions array, wrapped as result JSON; attached to the issue
     * only when updates are available, and null otherwise.
     */
    private var issueData: TestCaseData? = null

    /**
     * Stores this object in the companion instance so getInstance returns it from then on; the
     * identity fields are set before initCastStatus is called.
     */
    init {
        instance = this
        CLASS_NAME = "SecurityUpdateTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_SECURITY_UPDATE
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_AUTOMATIC
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
    }

    override fun run(context: Context) {
        // Clears issue data left by an earlier run, so a stale version object cannot be attached
        // to this run's issue.
        updateIssueData(null)
        Log.d(CLASS_NAME, "run()", "Start '$TEST_NAME' for device")
        testCaseStarted(-1)
        // The patch-age data is added before the network call, so it is recorded even when the
        // status ends up UNKNOWN.
        addDaysSinceLastUpdate()
        // run returns at once; the result is reported later from this coroutine via processResult.
        CoroutineScope(Dispatchers.IO).launch {
            val status: SecurityUpdateStatus = getSecurityUpdateStatus(sessionConfiguration)
            processResult(status)
        }
    }

    private fun processResult(softwareUpdateStatus: SecurityUpdateStatus) {
        when (softwareUpdateStatus) {
            // UNKNOWN covers a null session configuration, the "enterprise" flavor, a non-zero
            // response status and a failed request; all of them are reported as a skipped test
            // with a network-unreachable issue.
            SecurityUpdateStatus.UNKNOWN -> {
                Log.e(
                    CLASS_NAME,
                    "processResult()",
                    "TI_NETWORK_UNREACHABLE, SecurityUpdateStatus UNKNOWN, Test Skipped"
                )
                addIssue(
                    DiagnosticsConstants.TestIssue.TI_NETWORK_UNREACHABLE,
                    DiagnosticsConstants.TestIssueSeverity.INFORMATIVE
                )
                testCaseFinished(
                    DiagnosticsConstants.TestCaseResult.TCR_SKIPPED,
                    context.getString(
                        R.string.test_case_result_general_TCR_SKIPPED,
                        TEST_NAME
                    ),
                    DiagnosticsConstants.TestResultSource.SERVICE,
                    DiagnosticsConstants.ErrorCode.EDGS_OK,
                    ""
                )
            }

            // The test ends as a warning, and the issue carries issueData so the first available
            // version travels with it.
            SecurityUpdateStatus.AVAILABLE -> {
                Log.e(CLASS_NAME,"processResult()",
                    "TI_SECURITY_UPDATES_AVAILABLE, SecurityUpdateStatus AVAILABLE, test passed with issues")
                addIssue(
                    DiagnosticsConstants.TestIssue.TI_SECURITY_UPDATES_AVAILABLE,
                    DiagnosticsConstants.TestIssueSeverity.INFORMATIVE, issueData
                )
                testCaseFinished(
                    DiagnosticsConstants.TestCaseResult.TCR_WARNING,
                    context.getString(
                        R.string.test_case_result_general_TCR_WARNING,
                        TEST_NAME
                    ),
                    DiagnosticsConstants.TestResultSource.SERVICE,
                    DiagnosticsConstants.ErrorCode.EDGS_OK,
                    ""
                )
            }

            // No update reported: the test passes and no issue is added.
            SecurityUpdateStatus.UNAVAILABLE -> {
                testCaseFinished(
                    DiagnosticsConstants.TestCaseResult.TCR_PASSED,
                    context.getString(
                        R.string.test_case_result_general_TCR_PASSED,
                        TEST_NAME
                    ),
                    DiagnosticsConstants.TestResultSource.SERVICE,
                    DiagnosticsConstants.ErrorCode.EDGS_OK,
                    ""
                )
            }
        }
    }

    /**
     * Returns AVAILABLE or UNAVAILABLE only for a successful reply whose status is 0; every other
     * path falls through to UNKNOWN.
     */
    private suspend fun getSecurityUpdateStatus(
        sessionConfiguration: DiagnosticsSessionConfig?,
    ): SecurityUpdateStatus {
        // Without a session configuration no request is sent.
        sessionConfiguration ?: return SecurityUpdateStatus.UNKNOWN
        // On the "enterprise" flavor the lookup is skipped here and reported as UNKNOWN.
        if (PiceaFlavorUtils.getFlavor() == "enterprise") {
            Log.d(
                CLASS_NAME,
                "getSecurityUpdateStatus()",
                "Enterprise > Skipping test and will " + "delegate it to PiceaService to test it."
            )
            return SecurityUpdateStatus.UNKNOWN
        }
        val securityUpdateInfoRequestData = getSecurityUpdateInfoRequestData()
        val deviceRepository: DeviceRepository =
            NetworkUtils.getDeviceRepository(context)
        val result =
            deviceRepository.getSecurityUpdateInfo(securityUpdateInfoRequestData)
        if (result.isSuccess) {
            val response: SecurityUpdateResponse = result.getOrNull()!!
            // The whole response is stored as data before its status is checked, so it is kept
            // even when the status is non-zero.
            addData(
                TestCaseData.constructJsonData(
                    DiagnosticsConstants.TestDataType.RESULT_JSON,
                    Utilities.toJsonObject(response)
                )
            )
            // Only status 0 counts as valid. The versions are serialized into a JSONArray so
            // updateIssueData can take its first element; with two versions returned, only the
            // first becomes issue data.
            if (response.status == 0) {
                updateIssueData(JSONArray(Utilities.toJsonString(response.versions)))
                return if (response.updateAvailable) {
                    SecurityUpdateStatus.AVAILABLE
                } else {
                    SecurityUpdateStatus.UNAVAILABLE
                }
            } else {
                Log.e(
                    CLASS_NAME,
                    "getSecurityUpdateStatus()",
                    "Failed to get security update info. Response status code: ${response.status}"
                )
            }
        } else {
            // A validation error is logged as a token failure; any other failure is logged with
            // its exception. Both lead to UNKNOWN.
            if (result.exceptionOrNull() == ResultError.validationError) {
                Log.e(
                    CLASS_NAME,
                    "getSecurityUpdateStatus()",
                    "Could not fetch new Device Info API token > Skipping test."
                )
            } else {
                Log.e(
                    CLASS_NAME,
                    "getSecurityUpdateStatus()",
                    "Request not successful: " + result.exceptionOrNull()
                )
            }
        }
        return SecurityUpdateStatus.UNKNOWN
    }

    /**
     * A null or empty array clears issueData. If the first element is not a JSON object,
     * optJSONObject yields null, and that null is what gets wrapped.
     */
    private fun updateIssueData(data: JSONArray?) {
        // Only the first version object is kept as issue data
        if (data != null && data.length() > 0) {
            issueData = TestCaseData.constructJsonData(
                DiagnosticsConstants.TestDataType.RESULT_JSON,
                data.optJSONObject(0)
            )
        } else {
            issueData = null
        }
    }

    /**
     * Adds {"days_since_update": n} as result data; nothing is added when the patch date is
     * missing or cannot be parsed.
     */
    private fun addDaysSinceLastUpdate() {
        //If date if not valid do not add extra data
        val securityPatchDate: Date = securityPatchDate ?: return
        Log.d(CLASS_NAME, "addDaysSinceLastUpdate()", "securityPatchDate: $securityPatchDate")
        val currentDate: Date = currentDate
        // abs makes the count non-negative even if the patch date lies after the current time.
        val date_diff = abs(securityPatchDate.time - currentDate.time)
        // A day is 86,400,000 ms, and Long division truncates: a gap of 90,000,000 ms gives 1 day,
        // and 86,399,999 ms gives 0.
        val differenceDays = date_diff / (24 * 60 * 60 * 1000)
        Log.d(CLASS_NAME, "addDaysSinceLastUpdate()", "differenceDays: $differenceDays")
        val jsonObject = JSONObject()
        // If put throws, the empty object is still added below.
        try {
            jsonObject.put("days_since_update", differenceDays)
        } catch (ignore: JSONException) {
        }
        addData(
            TestCaseData.constructJsonData(
                DiagnosticsConstants.TestDataType.RESULT_JSON,
                jsonObject
            )
        )
    }

    /**
     * Builds the request from three parts: the device (patch timestamp, hardware ID, product code,
     * OS version), the variant (model code) and the model (manufacturer, model name). The
     * timestamp is null when the patch date is unavailable.
     */
    private fun getSecurityUpdateInfoRequestData(): SecurityUpdateInfoRequest {
        val dateTimestampString: String? = securityPatchTimestamp
        val hardwareId: String = DeviceInformation.getHardwareID()
        val productCode: String = DeviceInformation.getProductCode()
        val osVersion: String = DeviceInformation.getOSVersion()
        val device: SecurityUpdateDevice =
            SecurityUpdateDevice(dateTimestampString, hardwareId, productCode, osVersion)
        val modelName: String = DeviceInformation.getModelCode()
        val variant: SecurityUpdateVariant = SecurityUpdateVariant(modelName)
        // The model name comes from the context-bound instance, while the other values come from
        // static calls.
        val deviceInformation = DeviceInformation.getInstance(context)
        val oem: String = DeviceInformation.getManufacturer()
        val model: String = deviceInformation.getModelName()
        val securityUpdateModel: SecurityUpdateModel = SecurityUpdateModel(oem, model)
        return SecurityUpdateInfoRequest(device, variant, securityUpdateModel)
    }

    /**
     * A fresh Date is created on each read.
     */
    private val currentDate: Date
        get() {
            val millis = System.currentTimeMillis()
            return Date(millis)
        }

    /**
     * Reads the security patch system property on every access and parses it as yyyy-MM-dd; an
     * empty or unparsable value gives null.
     */
    private val securityPatchDate: Date?
        get() {
            val securityDate = SystemProperties.get("ro.build.version.security_patch", "")
            if (!securityDate!!.isEmpty()) {
                try {
                    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                    return formatter.parse(securityDate)
                } catch (_: Exception) {

                }
            }
            return null
        }

    /**
     * Reformats the patch date with a time part. Because the date was parsed without a time, the
     * result always ends in T00:00:00, for example yyyy-MM-dd becomes yyyy-MM-ddT00:00:00. Null
     * when the patch date is null.
     */
    private val securityPatchTimestamp: String?
        get() {
            val securityPatchDate: Date? = securityPatchDate
            if (securityPatchDate != null) {
                try {
                    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
                    return formatter.format(securityPatchDate)
                } catch (_: Exception) {
                }
            }
            return null
        }

    /**
     * The test has no activity of its own; it runs entirely in run.
     */
    override fun getTestActivity(): Class<*>? {
        return null
    }

    public override fun isSupported(): Boolean {
        return true
    }

    /**
     * The result of the lookup, which processResult maps to skipped, warning or passed.
     */
    private enum class SecurityUpdateStatus {
        UNKNOWN,
        AVAILABLE,
        UNAVAILABLE
    }

    companion object {
        var instance: SecurityUpdateTest? = null

        /**
         * Once an instance exists, it is returned and both arguments are ignored, so a later call
         * with another context or configuration gets the first object.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            return instance
                ?: SecurityUpdateTest(context, sessionConfiguration)
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_security_update_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_security_update_description)
        }

        /**
         * Static metadata that matches the values set in init: automatic, needs no permissions,
         * always supported.
         */
        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType = DiagnosticsConstants.TestType.TT_AUTOMATIC
        fun getNeededPermissions(): Array<String> = arrayOf()
        fun isTestSupported(): Boolean = true
    }
}
