/*
 * Gson-serialized request body that carries a nullable customer ID under the customer_id key.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class GetCustomerRequest(
    @SerializedName("customer_id")
    val customerId:String?
)
