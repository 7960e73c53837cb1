package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.database.model.onlineConfig.ManualDeviceIdentifiersEntity
import kotlinx.serialization.Serializable

/**
 * Device identifiers given with the configuration (IMEI, second IMEI, serial number); an empty
 * value means none was given.
 */
@Serializable
data class ManualDeviceIdentifiers(
    @SerializedName("imei") val imei: String = "",
    @SerializedName("imei2") val imei2: String = "",
    @SerializedName("sn") val sn: String = "",
) : java.io.Serializable {
    /**
     * A missing entity gives empty identifiers.
     */
    constructor(entity: ManualDeviceIdentifiersEntity?) : this(
        imei = entity?.imei ?: "",
        imei2 = entity?.imei2 ?: "",
        sn = entity?.sn ?: ""
    )
}
