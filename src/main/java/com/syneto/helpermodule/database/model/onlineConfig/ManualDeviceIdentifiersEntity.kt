package com.syneto.helpermodule.database.model.onlineConfig

import com.syneto.helpermodule.model.workflowConfig.ManualDeviceIdentifiers
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * ManualDeviceIdentifiersEntity    - ManualDevice configuration entity for ObjectBox
 *
 * @param imei String                            - IMEI of the device
 * @param imei2 String                           - Second IMEI of the device
 * @param sn String                              - Serial number of the device
 * @param databaseId Long                        - Unique DB id (ObjectBox)
 * @constructor Create new ManualDeviceIdentifiersEntity
 */
@Entity
data class ManualDeviceIdentifiersEntity(
    val imei: String = "",
    val imei2: String = "",
    val sn: String = "",
    /** Unique DB id */
    @Id
    var databaseId: Long = 0
) {
    /**
     * Secondary constructor based on configCredentials
     *
     * @param configCredentials ManualDeviceIdentifiers     - ManualDeviceIdentifiers object from the configuration
     */
    constructor(configCredentials: ManualDeviceIdentifiers) : this(imei = configCredentials.imei, imei2 = configCredentials.imei2, sn = configCredentials.sn)
}
