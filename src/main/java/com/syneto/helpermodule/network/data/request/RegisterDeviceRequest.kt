/*
 * Gson-serialized registration body that pairs device data with an FCM token, a session id and a
 * room id, all declared non-null.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class RegisterDeviceRequest(
    @SerializedName("device")
    val device: DeviceData,
    @SerializedName("fcm_token")
    val fcmToken: String,
    @SerializedName("session_id")
    val sessionId: String,
    @SerializedName("room_id")
    val roomId: String
)
