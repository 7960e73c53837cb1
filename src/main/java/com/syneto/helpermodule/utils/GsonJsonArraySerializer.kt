/*
 * Bridges a Gson JsonArray into kotlinx.serialization by passing JSON text between the two
 * libraries. Decoding prints the kotlinx element and has Utilities.gson parse it; encoding prints
 * the Gson array and has Utilities.json parse it into an element to write. Only the kotlinx JSON
 * format is supported.
 */
package com.syneto.helpermodule.utils

import com.google.gson.JsonArray
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder

// Converts a Gson JsonArray to and from a kotlinx.serialization JSON element
internal object GsonJsonArraySerializer : KSerializer<JsonArray> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("GsonJsonArray", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): JsonArray {
        // Reading a raw element needs the JSON-specific decoder, so any other format fails here
        // with SerializationException instead of decoding.
        val jsonInput = decoder as? JsonDecoder
            ?: throw SerializationException("Expected JsonDecoder")

        val jsonElement = jsonInput.decodeJsonElement()
        return Utilities.gson.fromJson(jsonElement.toString(), JsonArray::class.java)
    }

    override fun serialize(encoder: Encoder, value: JsonArray) {
        val jsonOutput = encoder as? JsonEncoder
            ?: throw SerializationException("Expected JsonEncoder")

        val jsonElement = Utilities.json.parseToJsonElement(
            value.toString()
        )
        jsonOutput.encodeJsonElement(jsonElement)
    }
}
