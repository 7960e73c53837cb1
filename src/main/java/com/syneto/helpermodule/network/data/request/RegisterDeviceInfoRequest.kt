/*
 * Gson-serialized registration body that nests device, variant, model and referrer objects under
 * their JSON keys; any of the four may be null.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class RegisterDeviceInfoRequest(
    @SerializedName("device")
    val device: RegisterDevice?,
    @SerializedName("variant")
    val variant: Variant?,
    @SerializedName("model")
    val model: Model?,
    @SerializedName("referrer")
    val referrer: Referrer?,
)
