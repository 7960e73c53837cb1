/*
 * Lets Gson read a TestCaseDataData in either of two shapes: a JSON object is passed to the
 * constructor as is, and a JSON string becomes the string value. Any other element yields null.
 * For example, {"a":1} gives an object-backed value, "ok" gives a string-backed one, and 5 or true
 * gives null.
 */
package com.syneto.helpermodule.utils

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.syneto.helpermodule.model.status.TestCaseDataData
import java.lang.reflect.Type

/**
 * Gson deserializer for [TestCaseDataData], which may be either a JSON object or a string.
 */
class TestCaseDataDataGsonDeserializer : JsonDeserializer<TestCaseDataData> {

    override fun deserialize(element: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TestCaseDataData? {

        when {
            element is JsonObject -> return TestCaseDataData(element)
            element.isJsonPrimitive -> {
                when {
                    element.asJsonPrimitive.isString -> {
                        return TestCaseDataData(string = element.asString)
                    }
                    else -> return null
                }
            }
            else -> return null
        }
    }
}
