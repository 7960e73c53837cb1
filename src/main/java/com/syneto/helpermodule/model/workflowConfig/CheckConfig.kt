package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.constants.VerifyConstants
import com.syneto.helpermodule.database.model.onlineConfig.CheckConfigEntity
import kotlinx.serialization.Serializable

@Serializable
@Suppress("SERIALIZER_TYPE_INCOMPATIBLE")
data class CheckConfig(
    @SerializedName("id")
    val id: Int,
    @SerializedName("options")
    val options: Options = Options()
): java.io.Serializable {
    /**
     * Throws if entity.options.target is null; only target is carried into the new Options.
     */
    constructor(entity: CheckConfigEntity): this(
        entity.id,
        Options(entity.options.target!!))

     /**
      * Computed once at construction from id, so it stays in step with id; copy() with a new id
      * recomputes it.
      */
     val checkType: VerifyConstants.CheckType = VerifyConstants.CheckType.fromInteger(id)
}
