/*
 * Builds a grading request from a captured image, crop edges and QR corner points, sends it on an
 * IO coroutine and reports the outcome through the two callbacks. Callers set imagePath, edges,
 * qrCorners and the callbacks before calling getGradeForDevice, since the request is assembled
 * from them when that call starts. A failed or empty result and a nonzero status both reach
 * failureCallback, and only status 0 reaches successCallback. Both callbacks run on the IO
 * dispatcher thread, not on the caller's thread.
 */
package com.syneto.gradingservice

import android.content.Context
import android.util.Base64

import com.syneto.helpermodule.Log
import com.syneto.helpermodule.network.common.NetworkUtils
import com.syneto.helpermodule.network.data.request.Corners
import com.syneto.helpermodule.network.data.request.GradeForDeviceRequest
import com.syneto.helpermodule.network.data.request.Point
import com.syneto.helpermodule.network.data.request.SourceDevice
import com.syneto.helpermodule.network.data.response.GradeForDeviceResponse
import com.syneto.mmrservice.DeviceInformation

import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray

class GradingAPIService(
    private val gradingService: GradingService,
    private val context: Context
) {
    var imagePath: String? = null
    /**
     * Receives the parsed results array, the image data array and the image grade, in that order.
     */
    var successCallback: ((JSONArray, JSONArray, Int) -> Unit)? = null
    var failureCallback: ((String) -> Unit)? = null

    /**
     * Create grade for device request data
     */
    private fun generateRequestData(): GradeForDeviceRequest {
        Log.d("GradingAPIService", "generateRequestJSON()", "Operation report uid: ${gradingService.operationReportID}")
        val source = SourceDevice(
            DeviceInformation.getInstance(context).getGeneratedDeviceId(),
            DeviceInformation.getDeviceTid(),
            DeviceInformation.getDeviceFidAndroid()
        )

        val requestData = GradeForDeviceRequest(
            gradingService.operationReportID,
            gradingService.productID,
            sourceDevice = source,
            croppedCoordinates = getCroppedCoordinatesNew(),
            qrCorners = getCornerPointsNew(),
            )
        gradingService.targetDevice?.let {
            requestData.targetDevice = it

        }

        // With no readable image, imageData, imageFormat and imageType all stay unset. The
        // newlines are removed because Base64.DEFAULT wraps its output into lines.
        getImageAsBase64()?.let {
            requestData.imageData = it.replace("\n", "")

        requestData.imageFormat = "image/jpeg"
        requestData.imageType = 1
        }
        return requestData
    }

    /**
     * Edges interpreted as [left, top, right, bottom]
     */
    var edges: FloatArray? = null

    /**
     * Get cropped coordinates from image
     * @return [bottomLeft, bottomRight, topLeft, topRight]
     */
    private fun getCroppedCoordinatesNew(): Corners {
        // Indexes 0 and 2 supply x, and 1 and 3 supply y. For example, edges [10.7, 20, 300, 400]
        // gives bottom-left (10, 400), because toInt truncates. When edges is null, every
        // coordinate is null.
        val leftLowerCorner = Point(edges?.get(0)?.toInt(), edges?.get(3)?.toInt())
        val rightLowerCorner = Point(edges?.get(2)?.toInt(), edges?.get(3)?.toInt())
        val leftUpperCorner = Point(edges?.get(0)?.toInt(), edges?.get(1)?.toInt())
        val rightUpperCorner = Point(edges?.get(2)?.toInt(), edges?.get(1)?.toInt())
        return Corners(leftLowerCorner, rightLowerCorner, leftUpperCorner, rightUpperCorner)

    }

    var qrCorners: IntArray? = null
    /**
     * Get qr code corner points
     * @return [topLeft, topRight, bottomRight, bottomLeft]
     */
    private fun getCornerPointsNew(): Corners {
        // The array is read as four x,y pairs: bottom-right, bottom-left, top-right, top-left.
        // They are then passed to Corners reordered as top-left, top-right, bottom-right,
        // bottom-left. A non-null array needs at least 8 entries.
        val bottomRightCorner = Point(qrCorners?.get(0), qrCorners?.get(1))
        val bottomLeftCorner = Point(qrCorners?.get(2), qrCorners?.get(3))
        val topRightCorner = Point(qrCorners?.get(4), qrCorners?.get(5))
        val topLeftCorner = Point(qrCorners?.get(6), qrCorners?.get(7))

        return Corners(topLeftCorner, topRightCorner, bottomRightCorner, bottomLeftCorner)
    }

    /**
     * Convert image to base64.
     *
     * @return base64 string of image
     */
    private fun getImageAsBase64(): String? {

        if (imagePath == null) {
            return null
        }
        val imageStream: FileInputStream
        try {
            imageStream = FileInputStream(imagePath!!)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null
        }

        val buffer = ByteArray(8192)
        var bytesRead: Int
        val output = ByteArrayOutputStream()
        try {
            // The also block stores each read count, so the loop copies 8192-byte chunks until
            // read returns -1. After an IOException, the bytes copied so far are still encoded and
            // returned.
            while (imageStream.read(buffer).also { bytesRead = it } != -1) {
                output.write(buffer, 0, bytesRead)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return Base64.encodeToString(output.toByteArray(), Base64.DEFAULT)
    }

    fun getGradeForDevice() {
        val request = generateRequestData()
        // The request is built before launching, so the fields are read on the calling thread, not
        // inside the coroutine.
        CoroutineScope(Dispatchers.IO).launch {
            val response = NetworkUtils.getGradingRepository(context).getGradeForDevice(request)
            if (response.isSuccess && response.getOrNull() != null) {
                handleSuccessfulResponse(response.getOrNull()!!)
            } else {
                // A success whose value is null lands here too, and the message is then the string
                // "null".
                handleErrorResponse(response.exceptionOrNull().toString())
            }

        }
    }

    /**
     * Handle grading api error response and pass it to the failure callback
     */
    private fun handleErrorResponse(response: String) {
        Log.d(CLASS_NAME, "handleErrorResponse()", "Response from grading API: $response")
        failureCallback?.invoke(response)
    }

    /**
     * Handle grading api response and pass its data to the callbacks
     */
    private fun handleSuccessfulResponse(response: GradeForDeviceResponse) {
        Log.d(CLASS_NAME, "handleSuccessfulResponse()", "Response from grading API: $response")
        // Any nonzero status is reported as a failure with a message such as "status: 3", and
        // successCallback is skipped.
        if(response.status != 0) {
            failureCallback?.invoke("status: ${response.status}")
            return
        }
        // Both values are re-parsed from their string form into org.json arrays. JSONArray throws
        // JSONException if that text is not a JSON array.
        val gradingResult = JSONArray(response.results.toString())
        val imageData = JSONArray(response.imageData.toString())

        successCallback?.invoke(gradingResult, imageData, response.imageGrade)
    }

    companion object {
        private const val CLASS_NAME = "GradingAPIService"
    }
}
