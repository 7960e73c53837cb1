package com.syneto.helpermodule.utils

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.syneto.helpermodule.model.status.TestCaseDataData
import java.lang.reflect.Type

/**
 * Gson serializer for [TestCaseDataData]: its JSON object, else its string, else null (the
 * counterpart of TestCaseDataDataGsonDeserializer).
 */
class TestCaseDataDataGsonSerializer : JsonSerializer<TestCaseDataData> {

    /**
     * A JSON value wins over the string when both are set; with neither, the field is written as
     * JSON null rather than left out.
     */
    override fun serialize(src: TestCaseDataData, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        src.json ?: src.string?.let { JsonPrimitive(it) } ?: JsonNull.INSTANCE
}
