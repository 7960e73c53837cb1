/*
 * Bridges a Gson JsonObject into kotlinx.serialization by round-tripping through JSON text.
 * Decoding turns the kotlinx element into a string for Utilities.gson to parse; encoding turns the
 * Gson object into a string for Utilities.json to parse into an element. Nested values are carried
 * over unchanged by the text.
 */
package com.syneto.helpermodule.utils

import com.google.gson.JsonObject
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder

// Converts a Gson JsonObject to and from a kotlinx.serialization JSON element
internal object GsonJsonObjectSerializer : KSerializer<JsonObject> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("GsonJsonObject", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): JsonObject {
        val jsonInput = decoder as? JsonDecoder
            ?: throw SerializationException("Expected JsonDecoder")

        val jsonElement = jsonInput.decodeJsonElement()
        return Utilities.gson.fromJson(jsonElement.toString(), JsonObject::class.java)
    }

    override fun serialize(encoder: Encoder, value: JsonObject) {
        // Writing a whole element is possible only with the JSON-specific encoder, so other
        // formats fail here with SerializationException.
        val jsonOutput = encoder as? JsonEncoder
            ?: throw SerializationException("Expected JsonEncoder")

        val jsonElement = Utilities.json.parseToJsonElement(
            value.toString()
        )
        jsonOutput.encodeJsonElement(jsonElement)
    }
}
