/*
 * Gathers the user's notes, the contents of a log file and details about the app and device into
 * one report request, uploads it through the injected repository, and publishes the outcome to
 * observers. uploadReport builds the request at once through the companion's generateReportData,
 * then runs the upload in viewModelScope, so it is cancelled if the view model is cleared.
 * generateReportData can be called without a view model instance, and it uses getReportData to
 * fill the application and system sections.
 */
package com.syneto.piceaconnector.ui.shareLog

import android.content.Context
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.network.common.Event
import com.syneto.helpermodule.network.data.request.ApplicationData
import com.syneto.helpermodule.network.data.request.ReportData
import com.syneto.helpermodule.network.data.request.ReportRequest
import com.syneto.helpermodule.network.data.request.SystemData
import com.syneto.helpermodule.network.repository.ReportRepository
import com.syneto.mmrservice.DeviceInformation
import com.syneto.piceamobilesdk.common.endpoints.utils.TimeUtils
import java.io.File
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch

class ShareLogViewModel @Inject constructor(
    private val repository: ReportRepository
) : ViewModel() {

    // shareLog live data
    private val _uploadReportSuccess = MutableLiveData<Event<Result<Boolean>>>()
    /**
     * Observers read the result of the latest upload here, and only this class writes it, through
     * the private mutable field.
     */
    val uploadReportSuccess: LiveData<Event<Result<Boolean>>> = _uploadReportSuccess

    fun uploadReport(context: Context, notes: String, logFile: File?, title: String = "") {
        Log.d(javaClass.name, "uploadReport")
        // The log file is read here, before the coroutine starts, so a large log is read on the
        // caller's thread.
        val request = generateReportData(context, notes, logFile, title)
        viewModelScope.launch {
            val response = repository.uploadReport(request)
            // postValue works from any thread, but if two uploads finish before observers run,
            // only the last result is delivered.
            _uploadReportSuccess.postValue(Event(response))
        }
    }

    companion object {
        fun generateReportData(context: Context, notes: String, logFile: File?, title: String = ""): ReportRequest {
            // A null or missing file does not stop the report: the log section becomes a fixed
            // message and the notes are still sent, while a read error from readText is not
            // caught.
            val logDetails = if (null != logFile && logFile.exists()) {
                logFile.readText()
            } else {
                "can not find file"
            }
            return ReportRequest(
                getReportData(context, notes, logDetails, title),
                TimeUtils.getTimeStamp(),
                "storeGeneric",
                false,
                "mobile_report"
            )
        }

        /**
         * Only the app label comes from the running package; the other identity fields are fixed
         * literals. For example, label "App" and title "Crash" give the name "App (storeGeneric
         * release) Crash" and the version "2025.10.1 (56994)", and an empty title leaves a
         * trailing space.
         */
        private fun getReportData(context: Context, notes: String, logDetails: String, title: String): ReportData {
            val packageLabelName: CharSequence = context.packageManager.getApplicationLabel(context.applicationInfo)
            val packageName = "com.syneto.piceaconnector"
            val appVersionName = "2025.10.1"
            val appVersionCode = 56994
            val flavor = "storeGeneric"
            val buildType = "release"
            val language = Locale.getDefault().language
            val applicationData =
                ApplicationData(
                    packageName,
                    language,
                    "$packageLabelName ($flavor $buildType) $title",
                    "$appVersionName ($appVersionCode)",
                    flavor
                )
            val systemData =
                SystemData(
                    "Android",
                    "APP_ID_PLACEHOLDER",
                    "APP_KEY_PLACEHOLDER",
                    "Android ${Build.VERSION.RELEASE}",
                    Build.VERSION.RELEASE?.toString() ?: "",
                    Build.MANUFACTURER ?: "",
                    DeviceInformation.getInstance(context).generatedDeviceId
                )
            return ReportData(notes, logDetails, applicationData, systemData, DeviceInformation.getInstance(context).getDeviceData())
        }
    }
}
