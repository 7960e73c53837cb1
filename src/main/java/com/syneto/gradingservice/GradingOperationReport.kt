package com.syneto.gradingservice

import android.content.Context

import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.syneto.helpermodule.network.data.request.reporter.GradingDetails
import com.syneto.helpermodule.network.data.request.reporter.GradingItem
import com.syneto.helpermodule.network.data.request.reporter.ReportOperation
import com.syneto.reportingservice.Utils

import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

/**
 * Class to handle generating report data for grading service including types found in [Utils] file.
 */
class GradingOperationReport(private val context: Context) {
    // Report related data defined as variables
    var operationStatus: Int = 0
    var errorCode: Int = -1
    /**
     * The all-zero UUID is the value reported when no operation id has been assigned.
     */
    var operationUid: UUID = UUID.fromString("00000000-0000-0000-0000-000000000000")
    var duration: Int = 0
    var sessionID: UUID = UUID.fromString("00000000-0000-0000-0000-000000000000")
    var reportingFileIDs = JSONArray()
    var itemStatus: Int = 0
    var grade: Int = 0
    var gradeSource: Int = 0
    var assistantDeviceObject = JSONObject()
    var gradingResult: JSONArray? = JSONArray()

    // Final report format and type values for json
    private val jsonFormat = "application/json"
    private val resultType = 8
    private val deviceType = 11

    /**
     * Generate grading report and also calls generateGradingDetails to be includes it in the whole report.
     *
     * @return `ReportOperation` representation of grading operation report
     */
    fun generateOperationReport(): ReportOperation {
        return ReportOperation(
            uid = operationUid.toString(),
            type = 11,
            typeString = "Grading",
            timestamp = Utils.getTimestamp(),
            utcOffset = Utils.getUTCOffsetInSeconds(),
            status = operationStatus,
            errorCode = errorCode,
            duration = duration,
            gradingDetails = generateGradingDetails(),
            sessionId = sessionID.toString(),
            device = Utils.getDeviceObject(context)
        )
    }

    /**
     * Generates List with only one grading item.
     *
     * @return `GradingDetails` object contains information of grading item
     */

    private fun generateGradingDetails(): GradingDetails {
        return GradingDetails(listOf(generateGradingItem()))
    }

    /**
     * Generate single grading item from captured information to be used at generating grading details.
     *
     * @return `GradingItem` include all information related to it
     */

    private fun generateGradingItem(): GradingItem {
        return GradingItem(
            gradingItemType = 1,
            timestamp = Utils.getTimestamp(),
            status = this.itemStatus,
            name = "AI screen grading",
            grade = this.grade,
            errorCode = this.errorCode,
            gradeSource = this.gradeSource,
            duration = this.duration,
            data = if (assistantDeviceObject.length() != 0) {
                generateGradingItemData()
            } else {
                null
            }
        )
    }

    /**
     * Generate data related grading item.
     *
     * @return JsonArray of all reporting objects that are related to this report
     */

    private fun generateGradingItemData(): JsonArray {
        val jsonToParse = JSONArray()

        // Reporting file entries come first in the array, followed by the device object (type 11)
        // and then the results object (type 8); the consumer may rely on this order.
        for (i in 0 until reportingFileIDs.length()) {
            jsonToParse.put(reportingFileIDs[i])
        }

        val deviceObject = JSONObject()
        deviceObject.put("format", jsonFormat)
        deviceObject.put("type", deviceType)
        deviceObject.put("value", assistantDeviceObject)
        jsonToParse.put(deviceObject)

        val resultObject = JSONObject()
        resultObject.put("format", jsonFormat)
        resultObject.put("type", resultType)
        // When gradingResult is null, org.json's put removes the key, so the results object then
        // carries only format and type.
        resultObject.put("results", gradingResult)
        jsonToParse.put(resultObject)

        // The org.json array is serialised and re-parsed into a Gson JsonArray because
        // ReportOperation's item data is built from Gson types.
        return JsonParser.parseString(jsonToParse.toString()).asJsonArray
    }
}
