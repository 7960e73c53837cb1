/*
 * Holds one workflow operation (type, connection id and configuration), mapped to the same JSON
 * keys for both Gson and kotlinx.serialization, and can be built from its stored database entity.
 */
package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.database.model.onlineConfig.OperationConfigurationEntity
import com.syneto.helpermodule.database.model.onlineConfig.OperationEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Operation(

    @SerializedName("type")
    val type: String,

    @SerialName("connection_id")
    @SerializedName("connection_id")
    var connectionId: String = "",

    @SerializedName("configuration")
    val configuration: OperationConfiguration

) : java.io.Serializable {

    /**
     * The cast throws if configuration.target is not an OperationConfigurationEntity.
     */
    constructor(entity: OperationEntity): this(entity.type, entity.connectionId, OperationConfiguration(entity.configuration.target as OperationConfigurationEntity))

}
