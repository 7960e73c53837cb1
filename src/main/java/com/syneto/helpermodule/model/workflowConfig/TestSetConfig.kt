/*
 * Carries a test set's id and optional options for Gson, kotlinx.serialization and Java
 * serialization, and can be built from a stored entity.
 */
package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.database.model.onlineConfig.TestSetConfigEntity
import kotlinx.serialization.Serializable

@Serializable
data class TestSetConfig(
    @SerializedName("id") val id: Int,
    @SerializedName("options") val options: TestSetOptions?
): java.io.Serializable {
    /**
     * An unset options target yields null options.
     */
    constructor(entity: TestSetConfigEntity) : this(
        id = entity.id,
        options = entity.options.target?.let { options ->
            TestSetOptions(options)
        }
    )
}
