/*
 * Turns a DiagnosticsSessionConfig into an ObjectBox entity that can be stored. Plain values are
 * copied into columns, and each nested part becomes its own entity linked through a ToOne
 * relation. The secondary constructor first delegates the scalar copy to the primary constructor
 * and then sets the relation targets. databaseId stays 0 until ObjectBox assigns an id on put.
 */
package com.syneto.helpermodule.database.model.onlineConfig

import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToOne

/**
 * Every primary parameter has a default, so Kotlin also provides a no-argument constructor.
 * Equality and hashCode from the data class cover only these scalar fields, not the relations
 * below.
 */
@Entity
data class SessionConfigurationEntity(
    var sessionId: String = "",
    var workflowId: String = "",
    var workflowName: String = "",
    var language: String? = null,
    var workflowType: String = "",
    var sensitiveDataPolicy: Boolean? = null,
    @Id
    var databaseId: Long = 0L,
) {

    constructor(sessionConfiguration: DiagnosticsSessionConfig) : this(
        sessionId = sessionConfiguration.sessionId,
        workflowId = sessionConfiguration.workflowId,
        workflowName = sessionConfiguration.workflowName,
        language = sessionConfiguration.language,
        workflowType = sessionConfiguration.workflowType,
        sensitiveDataPolicy = sessionConfiguration.sensitiveDataPolicy
    ){
        // All nine relations follow one rule. A null part leaves target null. A present part is
        // wrapped in a new, not yet stored entity, so two sessions never share a related object.
        site.target = if (sessionConfiguration.site != null) SiteDetailsDataEntity(sessionConfiguration.site!!) else null
        user.target = if (sessionConfiguration.user != null) UserInformationEntity(sessionConfiguration.user!!) else null
        license.target = if (sessionConfiguration.license != null) LicenseConfigurationEntity(sessionConfiguration.license!!) else null
        // Reporting, deviceDatabase and graphApiCredentials all use ConfigCredentialsEntity, but
        // each gets its own instance.
        reporting.target = if (sessionConfiguration.reporting != null) ConfigCredentialsEntity(sessionConfiguration.reporting!!) else null
        deviceDatabase.target = if (sessionConfiguration.deviceDatabase != null) ConfigCredentialsEntity(sessionConfiguration.deviceDatabase!!) else null
        graphApiCredentials.target = if (sessionConfiguration.graphApiCredentials != null) ConfigCredentialsEntity(sessionConfiguration.graphApiCredentials!!) else null
        tradeInCredentials.target = if (sessionConfiguration.tradeInCredentials != null) CredentialsEntity(sessionConfiguration.tradeInCredentials!!) else null
        gradingApiCredentials.target = if (sessionConfiguration.gradingApiCredentials != null) CredentialsEntity(sessionConfiguration.gradingApiCredentials!!) else null
        workflowApiCredentials.target = if (sessionConfiguration.workflowApiCredentials != null) CredentialsEntity(sessionConfiguration.workflowApiCredentials!!) else null
    }

    /**
     * These ToOne fields are initialized at their declarations, before the constructor above
     * writes .target on them.
     */
    @JvmField var workflowApiCredentials: ToOne<CredentialsEntity> = ToOne(this, SessionConfigurationEntity_.workflowApiCredentials)
    /**
     * Each ToOne is bound to this entity, and the matching SessionConfigurationEntity_ property
     * tells it which target-id field it reads and writes.
     */
    @JvmField var gradingApiCredentials: ToOne<CredentialsEntity> = ToOne(this, SessionConfigurationEntity_.gradingApiCredentials)
    @JvmField var tradeInCredentials: ToOne<CredentialsEntity> = ToOne(this, SessionConfigurationEntity_.tradeInCredentials)
    @JvmField var graphApiCredentials: ToOne<ConfigCredentialsEntity> = ToOne(this, SessionConfigurationEntity_.graphApiCredentials)
    @JvmField var deviceDatabase: ToOne<ConfigCredentialsEntity> = ToOne(this, SessionConfigurationEntity_.deviceDatabase)
    @JvmField var reporting: ToOne<ConfigCredentialsEntity> = ToOne(this, SessionConfigurationEntity_.reporting)
    @JvmField var license: ToOne<LicenseConfigurationEntity> = ToOne(this, SessionConfigurationEntity_.license)
    @JvmField var user: ToOne<UserInformationEntity> = ToOne(this, SessionConfigurationEntity_.user)
    @JvmField var site: ToOne<SiteDetailsDataEntity> = ToOne(this, SessionConfigurationEntity_.site)
    /**
     * ObjectBox fills this when the entity is put or read, so the ToOne fields can load their
     * targets from the store.
     */
    @JvmField @Transient var __boxStore: BoxStore? = null

}
