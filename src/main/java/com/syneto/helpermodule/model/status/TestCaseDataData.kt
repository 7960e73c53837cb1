/*
 * Holds a test-case value as either a Gson JsonObject or a plain string. Both default to null, and
 * nothing here requires exactly one of them to be set.
 */
package com.syneto.helpermodule.model.status

import com.google.gson.JsonObject
import com.syneto.helpermodule.database.model.TestCaseDataDataEntity
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class TestCaseDataData (
    @Contextual
    val json: JsonObject? = null,
    val string: String? = null
){
    constructor(entity: TestCaseDataDataEntity) : this(entity.json, entity.string)
}
