package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.constants.VerifyConstants
import com.syneto.helpermodule.database.model.onlineConfig.CheckConfigEntity
import kotlinx.serialization.Serializable

@Serializable
@Suppress("SERIALIZER_TYPE_INCOMPATIBLE")
data class CheckConfig(
    @SerializedName("id")
    val id: Int = 0,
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
      * Derived from id on each read, so it stays in step with the id Gson sets after the
      * no-argument constructor.
      */
     val checkType: VerifyConstants.CheckType
         get() = VerifyConstants.CheckType.fromInteger(id)
}
