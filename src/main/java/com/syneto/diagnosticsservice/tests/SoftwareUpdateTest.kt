/*
 * Runs an automatic diagnostic that records how long ago the firmware was built and asks a device
 * repository whether a newer software version exists. run records the days-since-build data right
 * away. It then launches an IO coroutine that builds a request from device identifiers, sends it,
 * stores the response as result data and maps it to one of three statuses. processResult turns
 * that status into a skipped, warning or passed outcome. The fetch and the result step share
 * issueData, which holds the first reported version and is cleared at the start of each run.
 */
package com.syneto.diagnosticsservice.tests

import android.Manifest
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
import com.syneto.helpermodule.network.data.request.Model
import com.syneto.helpermodule.network.data.request.SoftwareUpdateDevice
import com.syneto.helpermodule.network.data.request.SoftwareUpdateRequest
import com.syneto.helpermodule.network.data.request.Variant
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
import org.json.JSONObject

class SoftwareUpdateTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {
    init {
        // Every construction overwrites the companion's instance, so getInstance returns the
        // newest object even when it was built directly.
        instance = this
        CLASS_NAME = "SoftwareUpdateTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_SOFTWARE_UPDATES
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_AUTOMATIC
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        REQUIRED_PERMISSIONS = getNeededPermissions()
        initCastStatus()
    }

    private var issueData: TestCaseData? = null
    private val deviceInformation = DeviceInformation.getInstance(context)


    override fun getTestActivity(): Class<*>? {
        return null
    }

    override fun isSupported(): Boolean {
        return true
    }

    /**
     * issueData is cleared first because the single instance is reused, and a previous run's
     * version data would otherwise reach a later warning.
     */
    override fun run(context: Context) {
        updateIssueData(null)
        Log.d(CLASS_NAME, "run()", "Start '$TEST_NAME' for device")
        testCaseStarted(-1)
        // This data is added on the calling thread before the coroutine starts, so it is recorded
        // even when the network step ends up skipped.
        addDaysSinceLastUpdate()
        // The request runs off the caller's thread, and processResult, and with it
        // testCaseFinished, is called from an IO worker thread.
        CoroutineScope(Dispatchers.IO).launch {
            val status = getSoftwareUpdateStatus()
            processResult(status)
        }
    }

    /**
     * UNKNOWN covers the enterprise flavor, failed calls and unexpected response statuses. All of
     * these are reported as network unreachable and skipped, not failed.
     */
    private fun processResult(softwareUpdateStatus: SoftwareUpdateStatus) {
        when (softwareUpdateStatus) {
            SoftwareUpdateStatus.UNKNOWN -> {
                Log.e(
                    CLASS_NAME,
                    "processResult()",
                    "TI_NETWORK_UNREACHABLE, SoftwareUpdateStatus = UNKNOWN, Test Skipped"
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
                    ), DiagnosticsConstants.TestResultSource.SERVICE, DiagnosticsConstants.ErrorCode.EDGS_OK, ""
                )
            }

            SoftwareUpdateStatus.AVAILABLE -> {
                Log.e(
                    CLASS_NAME,
                    "processResult()",
                    "TI_SOFTWARE_UPDATE, SoftwareUpdateStatus = AVAILABLE, Test Passed with issues"
                )
                // issueData is the first entry of the response's versions, or null when that list
                // is empty.
                addIssue(
                    DiagnosticsConstants.TestIssue.TI_SOFTWARE_UPDATE,
                    DiagnosticsConstants.TestIssueSeverity.INFORMATIVE,
                    issueData
                )
                testCaseFinished(
                    DiagnosticsConstants.TestCaseResult.TCR_WARNING,
                    context.getString(
                        R.string.test_case_result_general_TCR_WARNING,
                        TEST_NAME
                    ), DiagnosticsConstants.TestResultSource.SERVICE, DiagnosticsConstants.ErrorCode.EDGS_OK, ""
                )
            }

            SoftwareUpdateStatus.UNAVAILABLE -> {
                testCaseFinished(
                    DiagnosticsConstants.TestCaseResult.TCR_PASSED,
                    context.getString(
                        R.string.test_case_result_general_TCR_PASSED,
                        TEST_NAME
                    ), DiagnosticsConstants.TestResultSource.SERVICE, DiagnosticsConstants.ErrorCode.EDGS_OK, ""
                )
            }
        }
    }
    private suspend fun getSoftwareUpdateStatus(): SoftwareUpdateStatus {
        // For this flavor no request is sent and the test resolves as skipped.
        if(PiceaFlavorUtils.getFlavor() == "enterprise"){
            Log.d(CLASS_NAME, "getSoftwareUpdateStatus()", "Enterprise > Skipping test and will delegate it to PiceaService to test it.")
            return SoftwareUpdateStatus.UNKNOWN
        }

        val body = getSoftwareUpdateInfoRequest()
        val deviceRepository: DeviceRepository = NetworkUtils.getDeviceRepository(context)
        // dsgs is read as a Result: isSuccess, getOrNull and exceptionOrNull decide the branch.
        val dsgs = deviceRepository.getUpdateInfo(body)
        if (dsgs.isSuccess) {
            Log.d(CLASS_NAME, "getSoftwareUpdateStatus()", "API response: $dsgs")
            val softwareUpdateResponse = dsgs.getOrNull()!!
            // The raw response is stored as result data before its status is checked, so it is
            // kept even when the outcome is UNKNOWN.
            addData(
                TestCaseData.constructJsonData(
                    DiagnosticsConstants.TestDataType.RESULT_JSON,
                    Utilities.toJsonObject(softwareUpdateResponse)
                )
            )
            // Only status 0 or 1100 is accepted. Any other status skips updateAvailable and falls
            // through to UNKNOWN.
            if (softwareUpdateResponse.status == 0 || softwareUpdateResponse.status == 1100) {
                updateIssueData(JSONArray(Utilities.toJsonString(softwareUpdateResponse.versions)))
                return if (softwareUpdateResponse.updateAvailable) SoftwareUpdateStatus.AVAILABLE else SoftwareUpdateStatus.UNAVAILABLE
            }
        } else {
            // A validation error only adds a log line; this failure and every other one return
            // UNKNOWN.
            if(dsgs.exceptionOrNull() == ResultError.validationError){
                Log.e(CLASS_NAME, "getSoftwareUpdateStatus()", "Could not fetch new Device Info API token > Skipping test.")
            }
        }
        return SoftwareUpdateStatus.UNKNOWN
    }

    private fun updateIssueData(data: JSONArray?) {
        // Only the first array element is kept; optJSONObject yields null when that element is not
        // an object.
        issueData = if (data != null && data.length() > 0) {
            TestCaseData.constructJsonData(
                DiagnosticsConstants.TestDataType.RESULT_JSON,
                data.optJSONObject(0)
            )
        } else {
            null
        }
    }

    private fun addDaysSinceLastUpdate() {
        // The time difference is in milliseconds, and integer division by 86,400,000 floors it to
        // whole days. For example, a build 10 days and 5 hours old gives 10. abs keeps the count
        // positive even if the build date lies in the future.
        val diffInDays = (abs(
            getBuildDate().time - getCurrentDate().time
        )) / (1000 * 60 * 60 * 24)
        val data = JSONObject()
        data.put("days_since_update", diffInDays)
        addData(TestCaseData.constructJsonData(DiagnosticsConstants.TestDataType.RESULT_JSON, data))
    }

    private fun getSoftwareUpdateInfoRequest(): SoftwareUpdateRequest {
        val buildTimestamp = getBuildTimestamp()
        // The static DeviceInformation getters are mixed with the per-context instance, which is
        // needed for tacCode.
        val requestDevice = SoftwareUpdateDevice(
            buildTimestamp,
            DeviceInformation.getHardwareID(),
            DeviceInformation.getProductCode(),
            DeviceInformation.getOSVersion(),
            deviceInformation.tacCode
        )
        val requestVariant = Variant(DeviceInformation.getModelCode())
        val requestModel = Model(DeviceInformation.getManufacturer())
        return SoftwareUpdateRequest(requestDevice, requestVariant, requestModel)
    }

    // Latest build date among the partition properties, in seconds since the epoch
    private fun getBuildDate(): Date {
        // Starting at 0, each call returns the larger of its property and the previous maximum. If
        // none of the six properties parses, the result is the epoch.
        val sdk = 0L
        val property = getBuildUTCProperty(
            "ro",
            sdk
        )
        val property2 = getBuildUTCProperty(
            "ro.huawei",
            property
        )
        val property3 = getBuildUTCProperty(
            "ro.system",
            property2
        )
        val property4 = getBuildUTCProperty(
            "ro.vendor",
            property3
        )
        val property5 = getBuildUTCProperty(
            "ro.bootimage",
            property4
        )
        val property6 = getBuildUTCProperty(
            "ro.odm",
            property5
        )
        // The properties hold seconds, so they are multiplied by 1000 because Date expects
        // milliseconds.
        return Date(property6 * 1000L)
    }

    private fun getBuildTimestamp(): String? {
        val date = getBuildDate()
        try {
            // The date is formatted in the default time zone with English digits, for example
            // "2023-04-05 14:30:00". Null is returned only if formatting throws.
            return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date)
        } catch (e: Exception) {

        }
        return null
    }

    private fun getCurrentDate(): Date {
        val date = System.currentTimeMillis()
        return Date(date)
    }

    private enum class SoftwareUpdateStatus {
        UNKNOWN,
        AVAILABLE,
        UNAVAILABLE
    }

    companion object {
        var instance: SoftwareUpdateTest? = null

        /**
         * The arguments are used only when no instance exists yet; later calls return the stored
         * object unchanged.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = SoftwareUpdateTest(
                    context,
                    sessionConfiguration
                )
            }
            return instance!!
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf(
                Manifest.permission.READ_PHONE_STATE
            )
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_software_updates_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_software_updates_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_AUTOMATIC
        }

        fun isTestSupported(): Boolean {
            return true
        }

        private fun getBuildUTCProperty(property: String, sdk: Long): Long {
            // An empty or non-numeric value falls back to sdk through toLongOrNull, so a missing
            // property never lowers the running maximum.
            val value: String = SystemProperties.get("$property.build.date.utc", "")
            val utcLong: Long = value.toLongOrNull() ?: sdk
            return if (utcLong > sdk) utcLong else sdk
        }
    }
}
