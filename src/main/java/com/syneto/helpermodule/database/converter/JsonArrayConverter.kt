/*
 * Stores a Gson JsonArray property as JSON text and parses it back.
 */
package com.syneto.helpermodule.database.converter

import com.google.gson.Gson
import com.google.gson.JsonArray

import io.objectbox.converter.PropertyConverter

class JsonArrayConverter : PropertyConverter<JsonArray, String> {
    private val gson = Gson()

    override fun convertToDatabaseValue(entityProperty: JsonArray?): String {
        // A null property becomes the text null, which parses back to null, so null survives a
        // round trip.
        return gson.toJson(entityProperty)
    }

    override fun convertToEntityProperty(databaseValue: String?): JsonArray? {
        return if (!databaseValue.isNullOrBlank()) {
            gson.fromJson(databaseValue, JsonArray::class.java)
        } else null
    }
}
