/*
 * Holds x and y coordinates, either of which may be absent.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class Point(
    @SerializedName("x")
    val x: Int?,
    @SerializedName("y")
    val y: Int?
)
