/*
 * Models one piece of test-case data as an integer type code, an optional format string and a
 * value holding either a Gson JsonObject or a plain string. The secondary constructors turn an
 * enum type into its integer code through DiagnosticsConstants, or rebuild the record from a
 * database entity. The companion factories build file references, wrap org.json objects, or parse
 * a whole record. Since value is @Contextual, kotlinx serialization needs a contextual serializer
 * for it registered at runtime.
 */
package com.syneto.helpermodule.model.status

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.database.model.TestCaseDataEntity
import com.syneto.helpermodule.utils.FileUtils
import com.syneto.helpermodule.utils.Utilities
import java.io.File
import org.json.JSONObject
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class TestCaseData(
    @SerializedName("type")
    var type: Int,

    @SerializedName("format")
    var format: String? = null,
    @SerializedName("value")
    @Contextual
    var value: TestCaseDataData
)
{
    constructor(type: DiagnosticsConstants.TestDataType, format: String? = null, value: JsonObject) :
            this(DiagnosticsConstants.TestDataType.toInteger(type), format, TestCaseDataData(json = value))

    constructor(type: DiagnosticsConstants.TestDataType, format: String? = null, value: String) :
            this(DiagnosticsConstants.TestDataType.toInteger(type), format, TestCaseDataData(string = value))

    constructor(entity: TestCaseDataEntity) :
            this(entity.type, entity.format, TestCaseDataData(entity.value.target))

    companion object
    {

        // Copies the file under a fixed folder in the app's files directory. The payload then
        // records only the file's MIME type and its name without extension. If createFile returns
        // null, the copy is skipped but the payload is still returned.
        fun constructFileData(context: Context, type: DiagnosticsConstants.TestDataType, file: File): TestCaseData
        {
            val output_path = context.filesDir.toString() + "/Syneto/DiagnosticsService/Reporting/TestData"
            val copied_file: File? = FileUtils.createFile(context, output_path, file.name)
            copied_file?.let {
                FileUtils.copyFile(context, file, it)
            }

            var data_payload = JsonObject()
            data_payload.addProperty("file_mime_type", FileUtils.getFileMimeType(file))
            data_payload.addProperty("file_id", FileUtils.getFileNameWithoutExtension(file))

            return  TestCaseData(type, "application/json", data_payload)
        }
        fun constructJsonData(type: DiagnosticsConstants.TestDataType, value: JSONObject): TestCaseData
        {
            // Round-trips through the JSON text because the value must be a Gson JsonObject, not
            // an org.json one.
            val jsonObject = JsonParser.parseString(value.toString()).asJsonObject
            return  TestCaseData(type, "application/json", (jsonObject))
        }
        fun constructJsonData(value: JSONObject): TestCaseData
        {
            val json = value.toString()
            // Unlike the overload above, the JSON is read as a whole record (type, format, value),
            // not wrapped as the value.
            return Utilities.getObject(json, TestCaseData::class.java)

        }

    }

}
