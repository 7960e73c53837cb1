/*
 * Holds a customer's name, parsed by Gson from JSON and nullable when absent.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class Customer (
    @SerializedName("name") val name: String?
)
