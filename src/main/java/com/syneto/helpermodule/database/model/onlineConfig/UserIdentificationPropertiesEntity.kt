/*
 * Holds the strings of UserIdentificationProperties as an ObjectBox entity, which
 * UserIdentificationEntity reaches through its ToOne properties relation; title, message and
 * userIdInputTitle are required, the rest may be null.
 */
package com.syneto.helpermodule.database.model.onlineConfig

import com.syneto.helpermodule.model.workflowConfig.UserIdentificationProperties
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class UserIdentificationPropertiesEntity(
    val title: String,
    val message: String,
    val userIdInputTitle: String,
    val marketingConsentTitle: String? = null,
    val marketingConsentMessage: String? = null,
    val marketingConsentCheckbox: String? = null,
    val actionContinue: String? = null,
    val actionCancel: String? = null,
    @Id
    var databaseId: Long = 0
) {
    /**
     * Copies each field by position; databaseId stays at 0, which ObjectBox treats as a new object
     * and replaces with an assigned id on put.
     */
    constructor(userIdentificationProperties: UserIdentificationProperties) : this(
        userIdentificationProperties.title,
        userIdentificationProperties.message,
        userIdentificationProperties.userIdInputTitle,
        userIdentificationProperties.marketingConsentTitle,
        userIdentificationProperties.marketingConsentMessage,
        userIdentificationProperties.marketingConsentCheckbox,
        userIdentificationProperties.actionContinue,
        userIdentificationProperties.actionCancel
    )
}
