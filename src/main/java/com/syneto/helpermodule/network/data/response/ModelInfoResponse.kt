/*
 * Holds a device model description read from JSON, with each property bound to its snake_case key
 * by Gson's @SerializedName. Most properties are nullable, so a missing key is tolerated. The
 * alternativeModels list nests further ModelInfoResponse objects of this same shape, and variant
 * holds a Variant object. Properties marked @JvmField are read from Java as public fields, not
 * through getters.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class ModelInfoResponse(
    @SerializedName("status")
    val status: Int? = 0,
    @JvmField
    @SerializedName("wireless_charging")
    val wirelessCharging: Boolean?,

    @SerializedName("battery_size")
    val batterySize:Int,
    @SerializedName("battery")
    val battery:String,

    @JvmField
    @SerializedName("model_name")
    val modelName: String?,

    @JvmField
    @SerializedName("aca")
    val aca: List<String>?,
    @JvmField
    @SerializedName("manufacturer")
    val manufacturer: String?,
    @JvmField
    @SerializedName("manufacturer_aca")
    val manufacturerAca: List<String>?,
    @JvmField
    @SerializedName("brand_name")
    val brandName: String?,
    @JvmField
    @SerializedName("model_uid")
    val modelUid: String?,
    @JvmField
    @SerializedName("memory_card")
    val memoryCard: String?,
    @JvmField
    @SerializedName("nfc")
    val nfc: String?,
    @JvmField
    @SerializedName("variant")
    val variant: Variant?,
    @JvmField
    @SerializedName("image_url")
    val imageUrl: String?,
    @JvmField
    @SerializedName("has_gsm")
    val hasGsm: Boolean?,
    @JvmField
    @SerializedName("has_euicc")
    val hasEuicc: Boolean?,
    @JvmField
    @SerializedName("alternative_models")
    val alternativeModels: List<com.syneto.helpermodule.network.data.response.ModelInfoResponse>?,
    @JvmField
    @SerializedName("is_dual_display")
    val isDualDisplay: Boolean?,

)
