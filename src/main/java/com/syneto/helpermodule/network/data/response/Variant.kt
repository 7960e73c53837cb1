/*
 * Wraps one nullable variant_uid string that Gson reads.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class Variant (
    @JvmField @SerializedName("variant_uid") val variantUid: String?
)
