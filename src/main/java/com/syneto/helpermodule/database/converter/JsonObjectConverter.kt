/*
 * Does the same for a Gson JsonObject: writes its JSON text and parses it back, giving null for a
 * null or blank column.
 */
package com.syneto.helpermodule.database.converter

import com.google.gson.Gson
import com.google.gson.JsonObject

import io.objectbox.converter.PropertyConverter

class JsonObjectConverter : PropertyConverter<JsonObject, String> {
    private val gson = Gson()

    override fun convertToDatabaseValue(entityProperty: JsonObject?): String {
        return gson.toJson(entityProperty)
    }

    override fun convertToEntityProperty(databaseValue: String?): JsonObject? {
        // Blank text is not parsed, so whitespace never reaches Gson.
        return if (!databaseValue.isNullOrBlank()) {
            gson.fromJson(databaseValue, JsonObject::class.java)
        } else null
    }
}
