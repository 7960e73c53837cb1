/*
 * Holds the body of a grading request for one device, which Gson turns into JSON using the
 * snake_case keys named in each @SerializedName.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * targetDevice is a raw JsonObject, so its contents go out as given. It and the three image fields
 * are var with null defaults, so they can be filled in after construction.
 */
data class GradeForDeviceRequest(
    @SerializedName("operation_id") val operationId: String?,
    @SerializedName("product_id") val productId: String?,
    @SerializedName("target_device") var targetDevice: JsonObject? = null,
    @SerializedName("source_device") val sourceDevice: SourceDevice?,
    @SerializedName("image_data") var imageData: String? = null,
    @SerializedName("image_format") var imageFormat: String? = null,
    @SerializedName("image_type") var imageType: Int? = null,
    @SerializedName("cropped_coordinates") val croppedCoordinates: Corners?,
    @SerializedName("qr_corners") val qrCorners: Corners?
)
