/*
 * Holds string, number and flag fields both as an ObjectBox row and as a Gson-mapped object whose
 * JSON keys, including ones prefixed with + or ~, come from @SerializedName.
 */
package com.syneto.helpermodule.database.model

import com.google.gson.annotations.SerializedName

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

import java.io.Serializable

/**
 * Every property has a default, so Kotlin also emits a no-argument constructor; databaseId left at
 * 0 tells ObjectBox to assign a new id on put.
 */
@Entity
data class BranchData(
    @SerializedName("+clicked_branch_link")
    val clickedBranchLink: Boolean = false,
    @SerializedName("qr")
    val qr: Int = 0,
    @SerializedName("site_id")
    val siteId: String=  "",
    @SerializedName("~referring_link")
    val referringLink: String = "",
    @SerializedName("content_url")
    val contentUrl: String = "",
    @SerializedName("content_id")
    val contentId: String = "",
    @SerializedName("content_key")
    val contentKey: String = "",
    @SerializedName("room_id")
    val roomId: String = "",
    @SerializedName("session_id")
    val sessionId: String = "",
    @SerializedName("key")
    val key: String = "",
    @Id
    var databaseId: Long = 0,
): Serializable
