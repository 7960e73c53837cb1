/*
 * Writes a DiagnosticsConstants.TestCase as a bare integer using TestCase.toInteger and reads it
 * back with TestCase.fromInteger.
 */
package com.syneto.helpermodule.utils

import com.syneto.helpermodule.constants.DiagnosticsConstants
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// Serializes a TestCase as its integer value
object TestCaseSerializer : KSerializer<DiagnosticsConstants.TestCase> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("FlowType", PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: DiagnosticsConstants.TestCase) {
        encoder.encodeInt(DiagnosticsConstants.TestCase.toInteger(value))
    }

    override fun deserialize(decoder: Decoder): DiagnosticsConstants.TestCase {
        // The !! turns a null from fromInteger into a NullPointerException. A decoded integer with
        // no matching TestCase therefore fails instead of producing null.
        return DiagnosticsConstants.TestCase.fromInteger(decoder.decodeInt())!!
    }
}
