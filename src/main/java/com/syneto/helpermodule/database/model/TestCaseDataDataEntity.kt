/*
 * Stores a test case value, as a JSON object or a string, as an ObjectBox entity; the JSON object
 * is written to a String column through JsonObjectConverter.
 */
package com.syneto.helpermodule.database.model

import com.google.gson.JsonObject
import com.syneto.helpermodule.model.status.TestCaseDataData

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.Convert
import com.syneto.helpermodule.database.converter.JsonObjectConverter

@Entity
data class TestCaseDataDataEntity(
    @Convert(converter = JsonObjectConverter::class, dbType = String::class) var json: JsonObject? = null,
    val string: String? = null,
    @Id(assignable = true) var databaseId: Long = 0
) {
    /**
     * Copies both json and string from the source, and databaseId keeps its default of 0.
     */
    constructor(testCaseDataData: TestCaseDataData) : this(json = testCaseDataData.json, string = testCaseDataData.string)
}
