/*
 * Bundles device, variant and model descriptions into one JSON body, each nested under its own
 * key.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class SecurityUpdateInfoRequest(
    @SerializedName("device")
    val device: SecurityUpdateDevice,
    @SerializedName("variant")
    val variant: SecurityUpdateVariant,
    @SerializedName("model")
    val model: SecurityUpdateModel
)
