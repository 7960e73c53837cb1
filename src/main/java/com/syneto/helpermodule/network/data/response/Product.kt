/*
 * Holds one nullable string read from the product_status JSON key.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class Product(
    @SerializedName("product_status")
    val productStatus: String?
)
