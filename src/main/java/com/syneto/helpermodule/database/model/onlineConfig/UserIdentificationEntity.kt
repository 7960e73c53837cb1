/*
 * Turns a UserIdentification model into an ObjectBox entity. Its flags and country code become
 * columns, and its nested properties become a separate UserIdentificationPropertiesEntity linked
 * through a ToOne relation.
 */
package com.syneto.helpermodule.database.model.onlineConfig

import com.syneto.helpermodule.model.workflowConfig.UserIdentification
import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToOne

@Entity
data class UserIdentificationEntity(
    var type: String? = null,

    var requestUserIdentification: Boolean? = false,

    var requestMarketingConsent: Boolean? = false,

    var defaultCountryCode: String? = null,

    var optionalUserIdentification: Boolean? = true,

    @Id
    var databaseId: Long = 0
) {
    constructor(userIdentification: UserIdentification) : this(
        userIdentification.type,
        userIdentification.requestUserIdentification,
        userIdentification.requestMarketingConsent,
        userIdentification.defaultCountryCode,
        userIdentification.optionalUserIdentification
    ) {
        // The properties initializer runs during the primary-constructor call, so the ToOne
        // already exists when this body sets its target; a null source properties leaves the
        // relation with no target.
        this.properties.target = userIdentification.properties?.let { UserIdentificationPropertiesEntity(it) }
    }

    // Relation initialized here
    @JvmField var properties: ToOne<UserIdentificationPropertiesEntity> = ToOne(this, UserIdentificationEntity_.properties)
    @JvmField @Transient var __boxStore: BoxStore? = null
}
