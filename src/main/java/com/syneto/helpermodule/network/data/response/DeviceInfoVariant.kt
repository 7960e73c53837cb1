/*
 * Lists a device variant's hardware options: wireless charging as a nullable flag, and memory card
 * and NFC as nullable text.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class DeviceInfoVariant (
    @SerializedName("wireless_charging") val wirelessCharging: Boolean?,
    @SerializedName("memory_card") val memoryCard: String?,
    @SerializedName("nfc") val nfc: String?
)
