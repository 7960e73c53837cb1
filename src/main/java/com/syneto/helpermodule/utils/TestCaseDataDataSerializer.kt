/*
 * Reads and writes TestCaseDataData for kotlinx JSON in two shapes. On decode, a JSON object is
 * reparsed through its text as a Gson JsonObject and a JSON string becomes the string value. Every
 * other element, including numbers, booleans, null and arrays, becomes an empty string. On encode,
 * the json value takes precedence over string when both are set.
 */
package com.syneto.helpermodule.utils

import com.syneto.helpermodule.model.status.TestCaseDataData
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

// Serializes TestCaseDataData as either a JSON object or a string
internal object TestCaseDataDataSerializer : KSerializer<TestCaseDataData> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("TestCaseDataData", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): TestCaseDataData {
        val jsonInput = decoder as? JsonDecoder
            ?: throw SerializationException("Expected JsonDecoder")

        val jsonElement: JsonElement = jsonInput.decodeJsonElement()
        // Example: 42 and true are JsonPrimitive but not strings, so they decode to string = "".
        // The kotlinx JsonNull is also a JsonPrimitive and lands in the same branch.
        return when (jsonElement) {
            is JsonObject -> TestCaseDataData(Utilities.gson.fromJson<com.google.gson.JsonObject>(jsonElement.toString(), com.google.gson.JsonObject::class.java))
            is JsonPrimitive -> when {
                jsonElement.isString -> TestCaseDataData(string = jsonElement.content)
                else -> TestCaseDataData(
                    string = ""
                )
            }
            else -> TestCaseDataData(string = "")
        }
    }

    override fun serialize(encoder: Encoder, value: TestCaseDataData) {
        val jsonOutput = encoder as? JsonEncoder
            ?: throw SerializationException("Expected JsonEncoder")

        // The Gson object is encoded as text by GsonJsonObjectSerializer and parsed back into an
        // element. It is therefore emitted as a nested JSON object rather than a quoted string.
        value.json?.let { obj ->
            jsonOutput.encodeJsonElement(
                Utilities.json.parseToJsonElement(
                    Utilities.json.encodeToString(
                        GsonJsonObjectSerializer,
                        obj
                    )
                )
            )
        } ?: value.string?.let { jsonOutput.encodeString(it) }
    }
}
