/*
 * Holds app and device identity values in companion-level mutable fields and uses them to build
 * and upload a bug report about foldable-state detection. reportFoldableDevice launches work on
 * the IO dispatcher, composes a notes text, takes the log file path and calls getReportData.
 * getReportData packs application, system and device data into a ReportRequest for the report
 * repository. The fields are read only when the report is built, so they must be set beforehand;
 * any unset field shows up as "null" inside the formatted strings, or as a null value.
 */
package com.syneto.helpermodule

import android.content.Context
import android.os.Build
import com.syneto.helpermodule.network.common.NetworkUtils
import com.syneto.helpermodule.network.data.request.ApplicationData
import com.syneto.helpermodule.network.data.request.DeviceData
import com.syneto.helpermodule.network.data.request.ReportData
import com.syneto.helpermodule.network.data.request.ReportRequest
import com.syneto.helpermodule.network.data.request.SystemData
import com.syneto.helpermodule.network.data.response.ModelInfoResponse
import com.syneto.piceamobilesdk.common.endpoints.utils.TimeUtils
import com.syneto.piceamobilesdk.common.util.FileLog
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CommonDataManager {
    companion object {
        /**
         * Process-wide state that any caller can write; each report reads whatever values are
         * current at that moment.
         */
        var modelInfo: ModelInfoResponse? = null
        var deviceFidAndroid: String? = null
        var applicationId: String? = null
        var deviceTid: String? = null
        var appVersionCode: Int? = null
        var appVersionName: String? = null
        var appFlavor: String? = null
        var deviceData: DeviceData? = null
        var generatedDeviceId: String? = null

        /**
         * Returns immediately. The upload runs in a new scope that is not tied to any lifecycle,
         * so it is not cancelled along with the caller.
         */
        fun reportFoldableDevice(context: Context) {
            // Create a coroutine to send the report in the background
            CoroutineScope(Dispatchers.IO).launch {
                // Prepare data for the report
                Log.d("CommonDataManager", "reportFoldableDevice", "PiceaOne Identified device foldable state Incorrectly")
                // If modelName is null, this text reads "null is incorrectly identified…".
                val report = "${modelInfo?.modelName} is incorrectly identified by PiceaOne as not foldable"
                val appName = context.packageManager.getApplicationLabel(context.applicationInfo)
                // For example, a name of 2.1 and a code of 34 give "2.1 (34)".
                val appBuildVersion =
                    "$appVersionName ($appVersionCode)"
                val appFlavorVersion = "$appFlavor release"

                val buildVersion =
                    "Application name: $appName ($appFlavorVersion), " + "Application Version: $appBuildVersion"

                // trimIndent removes the shared leading indentation, so each field line starts at
                // column zero.
                val finalNotes = """
                        Build Version: $buildVersion
                        Title: PiceaOne Identified device foldable state Incorrectly
                        Bug type: Incorrect device not Foldable
                        Description: $report
                    """.trimIndent()
                val logFile = FileLog.getLogFilePath()
                val reportRequest = getReportData(context, finalNotes, logFile, "Incorrect device Folding State")

                // Use a repository to send the report to the network
                val reportRepository = NetworkUtils.getReportRepository(context)
                reportRepository.uploadReport(reportRequest)
            }
        }

        /**
         * Reads the whole log file into memory; a null or missing file yields a placeholder text
         * instead of an error.
         */
        private fun getReportData(context: Context, notes: String, file: File?, logTitle: String): ReportRequest {
            val logToSend: String = if (file != null && file.exists()) {
                file.readText()
            } else {
                "can not find file"
            }

            val appName = context.packageManager.getApplicationLabel(context.applicationInfo)
            val appFlavorVersion = "$appFlavor release"
            val appPackage = applicationId
            val appLanguage = Locale.getDefault().language
            // The log title is appended after the app name, so the report name carries the issue
            // type, such as "Name (flavor release) Incorrect device Folding State".
            val appKit = "$appName ($appFlavorVersion) $logTitle"
            val appAppVersionNetwork =
                "$appVersionName ($appVersionCode)"

            val applicationData = ApplicationData(
                applicationId = appPackage,
                language = appLanguage,
                name = appKit,
                version = appAppVersionNetwork,
                type = appFlavorVersion
            )

            val systemData = SystemData(
                os = "Android",
                tid = deviceTid,
                fid = deviceFidAndroid,
                osName = "Android ${Build.VERSION.RELEASE}",
                osVersion = Build.VERSION.RELEASE ?: "",
                manufacturer = Build.MANUFACTURER ?: "",
                systemId = generatedDeviceId
            )

            val reportData = ReportData(
                systemLog = notes,
                log = logToSend,
                application = applicationData,
                system = systemData,
                device = deviceData
            )

            // The flavor is sent as the environment, and mail sending is turned off for this
            // report.
            return ReportRequest(
                data = reportData,
                timeStamp = TimeUtils.getTimeStamp(),
                env = appFlavor,
                sendMail = false,
                reportType = "mobile_report"
            )
        }
    }
}
