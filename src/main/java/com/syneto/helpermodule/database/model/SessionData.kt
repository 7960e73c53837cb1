/*
 * Persists a session's id, room id and key as an ObjectBox entity; Gson maps those to snake_case
 * JSON names, and the class can be passed around as Serializable.
 */
package com.syneto.helpermodule.database.model

import com.google.gson.annotations.SerializedName

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

import java.io.Serializable

@Entity
data class SessionData(
        @SerializedName("session_id")
        var sessionId: String,
        @SerializedName("room_id")
        var roomId: String,
        @SerializedName("key")
        var key: String,
        @Id(assignable = true)
        var databaseId: Long = 0
): Serializable
