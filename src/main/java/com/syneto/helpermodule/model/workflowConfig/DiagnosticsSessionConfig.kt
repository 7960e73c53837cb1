/*
 * Holds one diagnostics session's configuration, readable and writable through both
 * kotlinx.serialization and Gson under the same snake_case keys. It can be built directly, from a
 * UUID, or from a stored SessionConfigurationEntity. Building it by any of these routes copies the
 * session's language into a companion-level value that all instances share. Callers then read
 * sessionIdUUID to get the id back as a UUID.
 */
package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.database.model.onlineConfig.SessionConfigurationEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.UUID

@Serializable
data class DiagnosticsSessionConfig(
    @SerialName("session_id")
    @SerializedName("session_id")
    var sessionId: String,
    @SerialName("workflow_id")
    @SerializedName("workflow_id")
    var workflowId: String = "",
    @SerialName("workflow_name")
    @SerializedName("workflow_name")
    var workflowName: String = "",
    @SerialName("language")
    @SerializedName("language")
    var language: String? = null,
    @SerialName("site")
    @SerializedName("site")
    var site: SiteDetailsData? = null,
    @SerialName("user")
    @SerializedName("user")
    var user: UserInformation? = null,
    @SerialName("workflow_type")
    @SerializedName("workflow_type")
    var workflowType: String = "",
    @SerialName("sensitive_data_policy")
    @SerializedName("sensitive_data_policy")
    var sensitiveDataPolicy: Boolean? = null,
    @SerialName("license")
    @SerializedName("license")
    var license: LicenseConfiguration? = null,
    @SerializedName("reporting")
    @SerialName("reporting")
    var reporting: ConfigCredentials? = null,
    @SerialName("device_database")
    @SerializedName("device_database")
    var deviceDatabase: ConfigCredentials? = null,
    @SerialName("graph_api")
    @SerializedName("graph_api")
    var graphApiCredentials: ConfigCredentials? = null,
    @SerialName("tradein")
    @SerializedName("tradein")
    var tradeInCredentials: Credentials? = null,
    @SerialName("grading_api_credentials")
    @SerializedName("grading_api_credentials")
    var gradingApiCredentials: Credentials? = null,
    @SerialName("grading_workflow_credentials")
    @SerializedName("grading_workflow_credentials")
    var workflowApiCredentials: Credentials? = null
) : java.io.Serializable {

    // Declared in the body, not the primary constructor, so data-class equals, hashCode, toString
    // and copy ignore it, and a copy starts again at UNKNOWN.
    var diagnosticsType: DiagnosticsConstants.DiagnosticsType = DiagnosticsConstants.DiagnosticsType.UNKNOWN

    init {
        // Both secondary constructors delegate to the primary one, so this runs for every
        // construction. The last config built wins, and a null language clears the shared value.
        sessionLanguage = language
    }

    companion object {
        /**
         * Shared by every instance, not kept per session; it holds whatever language the most
         * recently constructed config carried.
         */
        var sessionLanguage: String? = null
    }

    // Stores the UUID in its canonical string form, so sessionIdUUID returns an equal UUID for
    // configs built this way.
    constructor(sessionId: UUID) : this(sessionId.toString())

    /**
     * Convert session configuration entity to DiagnosticsSessionConfig object
     */
    constructor(
        entity: SessionConfigurationEntity
    ) : this(
        sessionId = entity.sessionId,
        workflowId = entity.workflowId,
        workflowName = entity.workflowName,
        language = entity.language,
        site = entity.site.target?.let { SiteDetailsData(it) },
        user = entity.user.target?.let { UserInformation(it) },
        workflowType = entity.workflowType,
        sensitiveDataPolicy = entity.sensitiveDataPolicy,
        license = entity.license.target?.let { LicenseConfiguration(it) },
        reporting = entity.reporting.target?.let { ConfigCredentials(it) },
        deviceDatabase = entity.deviceDatabase.target?.let { ConfigCredentials(it) },
        graphApiCredentials = entity.graphApiCredentials.target?.let { ConfigCredentials(
            it
        ) },
        tradeInCredentials = entity.tradeInCredentials.target?.let { Credentials(it) },
        gradingApiCredentials = entity.gradingApiCredentials.target?.let { Credentials(
            it
        ) },
        workflowApiCredentials = entity.workflowApiCredentials.target?.let { Credentials(
            it
        ) },
    )

    // Parsed again on each access, so it throws IllegalArgumentException when sessionId is not in
    // UUID form, for example the empty or free-text ids the primary constructor accepts.
    val sessionIdUUID: UUID
        get() = UUID.fromString(sessionId)
}
