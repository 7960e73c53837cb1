/*
 * Forms the top-level update body by nesting a SoftwareUpdateDevice with a Variant and a Model
 * under the keys device, variant and model.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class SoftwareUpdateRequest(
    @SerializedName("device")
    val device: SoftwareUpdateDevice,
    @SerializedName("variant")
    val variant: Variant,
    @SerializedName("model")
    val model: Model,
)
