/*
 * Outer notification body nesting a NotificationData beside a notification string and room id,
 * sent as data, notification and room_id.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class NotificationRequestData(
    @SerializedName("data") val data: NotificationData,
    @SerializedName("notification") val notification: String,
    @SerializedName("room_id") val roomId: String
)
