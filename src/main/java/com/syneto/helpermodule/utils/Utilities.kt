/*
 * Holds two shared JSON setups, a Gson instance and a kotlinx.serialization Json instance, plus
 * helpers that convert objects to and from JSON through the Gson one. Conversions go through JSON
 * text, and parse failures are either logged and swallowed or logged and rethrown.
 */
package com.syneto.helpermodule.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.status.TestCaseDataData
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import org.json.JSONException
import org.json.JSONObject

object Utilities {

    /**
     * Registers both adapter classes for TestCaseDataData, so every conversion helper below
     * applies them to that type.
     */
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(TestCaseDataData::class.java, TestCaseDataDataGsonSerializer())
        .registerTypeAdapter(TestCaseDataData::class.java, TestCaseDataDataGsonDeserializer())
        .create()

    /**
     * This instance is separate from gson and none of the helpers here use it.
     */
    val json = Json {
        // Input keys with no matching property are skipped instead of failing decoding.
        ignoreUnknownKeys = true
        // Contextual entries supply serializers for the Gson tree types and the two listed model
        // types when they appear in @Contextual positions.
        serializersModule = SerializersModule {
                contextual(JsonObject::class, GsonJsonObjectSerializer)
                contextual(JsonArray::class, GsonJsonArraySerializer)
                contextual(TestCaseDataData::class, TestCaseDataDataSerializer)
                contextual(DiagnosticsConstants.TestCase::class, TestCaseSerializer)
            }
    }

    fun toJsonObject(value: Any): JSONObject {
        return try {
            // Gson output that is not a JSON object, such as a list value that becomes an array,
            // makes JSONObject throw, and the catch then returns an empty object.
            JSONObject(gson.toJson(value))
        } catch (e: JSONException) {
            Log.e("Utilities", "getObject", "error parsing ${toJsonString(value)}", e)
            JSONObject()
        }
    }

    fun toJsonString(value: Any): String = gson.toJson(value)

    @Suppress("UNCHECKED_CAST")
    fun <T> getNullableObject(jsonString: String, classType: Class<T>): T? {
        return try {
            gson.fromJson(jsonString, classType)
        } catch (e: JsonSyntaxException) {
          Log.e("Utilities", "getObject", "error parsing $jsonString to type ${classType.name}", e)
            null
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getObject(jsonString: String, classType: Class<T>): T {
        return try {
            gson.fromJson(jsonString, classType)
        } catch (e: JsonSyntaxException) {
            Log.e("Utilities", "getObject", "error parsing $jsonString to type ${classType.name}", e)
            // Wraps the Gson exception so callers only need to handle a RuntimeException, with the
            // original as its cause.
            throw RuntimeException(e)
        }
    }

    /**
     * This overload reads from an already parsed Gson tree, so no text parsing happens, and it
     * fails the same way as the string overload.
     */
    fun <T> getObject(jsonString: JsonElement, classType: Class<T>): T {
        return try {
            gson.fromJson(jsonString, classType)
        } catch (e: JsonSyntaxException) {
            Log.e("Utilities", "getObject", "error parsing $jsonString to type ${classType.name}", e)
            throw RuntimeException(e)
        }
    }
}
