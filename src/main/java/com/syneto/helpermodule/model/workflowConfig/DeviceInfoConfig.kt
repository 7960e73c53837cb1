/*
 * Groups optional license credentials and device-database credentials, which Gson reads from the
 * "license" and "device_database" JSON keys.
 */
package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DeviceInfoConfig(
    @SerializedName("license")
    val license: LicenseConfigCredentials?,
    @SerializedName("device_database")
    val deviceDatabase: ConfigCredentials?
) : Serializable
