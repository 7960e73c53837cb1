/*
 * Maps a user record whose three JSON string fields are all declared non-null in Kotlin.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("name") val name: String,
    @SerializedName("original_user_id") val originalUserId: String,
    @SerializedName("user_id") val userId: String
)
