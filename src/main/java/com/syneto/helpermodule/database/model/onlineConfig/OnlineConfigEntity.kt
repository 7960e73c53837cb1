/*
 * Converts an OnlineConfig into an ObjectBox entity so it can be cached locally. The secondary
 * constructor copies the scalar fields through the primary constructor. It then wraps each nested
 * object in its own entity type and attaches it through a ToOne field, or a ToMany field for
 * operations. Those relation fields are bound to this instance and to the generated
 * OnlineConfigEntity_ properties, and setSiteDetails can replace the site target later.
 */
package com.syneto.helpermodule.database.model.onlineConfig

import com.syneto.helpermodule.model.workflowConfig.OnlineConfig
import com.syneto.helpermodule.model.workflowConfig.SiteDetailsData

import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany
import io.objectbox.relation.ToOne

import java.util.UUID

/**
 * Every field has a default, so ObjectBox can build instances with no arguments. A databaseId of 0
 * marks an object that has not yet been put, and the store assigns the id on its first put.
 */
@Entity
data class OnlineConfigEntity(
    val type: String = "",
    val bootstrapUrl: String? = null,
    var workflowId: String = "",
    var connectionId: String = "",
    var productId: String = "",
    var customerId: String = "",
    var requiredDeviceIdentifiers: List<String> = ArrayList(),
    var language: String = "",
    var piceaOneReturnUrl: String = "",
    var finalized: Boolean = false,
    var sessionId: String = UUID.randomUUID().toString(),
    var emailTemplateUrl: String = "",
    var completionEmailOptional: Boolean = false,
    var webflowURL: String = "",
    var workflowName: String = "",
    var channelType: Int? = -1,


    val cacheDate:Long = System.currentTimeMillis(),

    @Id var databaseId: Long = 0,
) {



    /**
     * cacheDate and databaseId are not passed, so cacheDate records the moment of conversion and
     * the entity starts unsaved. sessionId comes from the source, which replaces the random
     * default.
     */
    constructor(onlineConfigData: OnlineConfig) : this(
        type = onlineConfigData.type,
        bootstrapUrl = onlineConfigData.bootstrapUrl,
        workflowId = onlineConfigData.workflowId,
        connectionId = onlineConfigData.connectionId,
        productId = onlineConfigData.productId,
        customerId = onlineConfigData.customerId,
        requiredDeviceIdentifiers = onlineConfigData.requiredDeviceIdentifiers,
        language = onlineConfigData.language,
        piceaOneReturnUrl = onlineConfigData.piceaOneReturnUrl,
        finalized = onlineConfigData.finalized,
        sessionId = onlineConfigData.sessionId,
        emailTemplateUrl = onlineConfigData.emailTemplateUrl,
        completionEmailOptional = onlineConfigData.completionEmailOptional,
        webflowURL = onlineConfigData.webflowURL,
        workflowName = onlineConfigData.workflowName,
        channelType = onlineConfigData.channelType
    ) {

        // The relation fields are initialized at their declarations, before this body runs. A
        // null nested source calls setTarget(null), which leaves the relation empty.
        this.site.setTarget( onlineConfigData.site?.let { SiteDetailsDataEntity(it) })
        this.userInformation.setTarget(onlineConfigData.userInformation?.let { UserInformationEntity(it) })



        // License credentials use their own entity type, while the six API credential slots below
        // all use ConfigCredentialsEntity.
        this.licApiCredentials.setTarget(onlineConfigData.licApiCredentials?.let { LicenseConfigCredentialsEntity(it) })
        this.deviceApiCredentials.setTarget(onlineConfigData.deviceApiCredentials?.let { ConfigCredentialsEntity(it) })
        this.reportingApiCredentials.setTarget(onlineConfigData.reportingApiCredentials?.let { ConfigCredentialsEntity(it) })
        this.tradeInApiCredentials.setTarget(onlineConfigData.tradeInApiCredentials?.let { ConfigCredentialsEntity(it) })
        this.gradingApiCredentials.setTarget(onlineConfigData.gradingApiCredentials?.let { ConfigCredentialsEntity(it) })
        this.workflowApiCredentials.setTarget(onlineConfigData.workflowApiCredentials?.let { ConfigCredentialsEntity(it) })
        this.graphApiCredentials.setTarget(onlineConfigData.graphApiCredentials?.let { ConfigCredentialsEntity(it) })


        // Each nested source object produces a new entity on every conversion, so converting the
        // same config twice yields distinct child entities.
        this.manualDeviceIdentifiers.setTarget(onlineConfigData.manualDeviceIdentifiers?.let { ManualDeviceIdentifiersEntity(it) })


        // A null list leaves operations empty; otherwise each item becomes one OperationEntity,
        // added in list order.
        onlineConfigData.operationsList?.forEach {
            operations.add(OperationEntity(it))
        }
    }
    

     /**
      * The operations of this config: a standalone to-many relation (relation 16 of the generated
      * model), stored with this entity.
      */
     @JvmField var operations: ToMany<OperationEntity> = ToMany(this, OnlineConfigEntity_.operations)

     @JvmField var userInformation: ToOne<UserInformationEntity> = ToOne(this, OnlineConfigEntity_.userInformation)

    @JvmField var manualDeviceIdentifiers: ToOne<ManualDeviceIdentifiersEntity> = ToOne(this, OnlineConfigEntity_.manualDeviceIdentifiers)

     /**
      * Each credential slot is bound to its own generated property, so one entity type can fill
      * several slots independently.
      */
     @JvmField var graphApiCredentials: ToOne<ConfigCredentialsEntity> = ToOne(this, OnlineConfigEntity_.graphApiCredentials)
     @JvmField var workflowApiCredentials: ToOne<ConfigCredentialsEntity> = ToOne(this, OnlineConfigEntity_.workflowApiCredentials)
     @JvmField var gradingApiCredentials: ToOne<ConfigCredentialsEntity> = ToOne(this, OnlineConfigEntity_.gradingApiCredentials)
     @JvmField var tradeInApiCredentials: ToOne<ConfigCredentialsEntity> = ToOne(this, OnlineConfigEntity_.tradeInApiCredentials)
     @JvmField var reportingApiCredentials: ToOne<ConfigCredentialsEntity> = ToOne(this, OnlineConfigEntity_.reportingApiCredentials)
     @JvmField var deviceApiCredentials: ToOne<ConfigCredentialsEntity> = ToOne(this, OnlineConfigEntity_.deviceApiCredentials)
     @JvmField var licApiCredentials: ToOne<LicenseConfigCredentialsEntity> = ToOne(this, OnlineConfigEntity_.licApiCredentials)

     @JvmField var site: ToOne<SiteDetailsDataEntity> = ToOne(this, OnlineConfigEntity_.site)
     @JvmField @Transient var __boxStore: BoxStore? = null

    /**
     * Replaces only the site relation, building a new SiteDetailsDataEntity on each call, and null
     * clears the target. The change is held on the relation and reaches the store only when this
     * entity is put.
     */
    fun setSiteDetails(siteDetails: SiteDetailsData?) {
        site.setTarget(siteDetails?.let { SiteDetailsDataEntity(it) })
    }


}
