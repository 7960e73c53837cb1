/*
 * Groups four nullable corner points, each serialized under a top or bottom, left or right key.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class Corners(
    @SerializedName("bottom_left")
    val bottomLeft: Point?,
    @SerializedName("bottom_right")
    val bottomRight: Point?,
    @SerializedName("top_left")
    val topLeft: Point?,
    @SerializedName("top_right")
    val topRight: Point?
)
