/*
 * Wraps an integer status code, declared with a default of -1, and a nullable Customer.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class GetCustomerResponse (
    @SerializedName("status") val status: Int = -1,
    @SerializedName("customer") val customer: Customer?
)
