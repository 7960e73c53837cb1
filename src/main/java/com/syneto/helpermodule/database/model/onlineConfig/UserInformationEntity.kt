/*
 * Persists a UserInformation model as a flat ObjectBox entity with no relations, copying its five
 * fields; name and originalUserId default to empty strings, the others to null.
 */
package com.syneto.helpermodule.database.model.onlineConfig

import com.syneto.helpermodule.model.workflowConfig.UserInformation
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class UserInformationEntity(
    var id: String? = null,

    val name: String = "",

    var userId: String? = null,

    val originalUserId: String = "",

    var clientId: String? = null,

    @Id
    var databaseId: Long = 0
) {
    constructor(userInformation: UserInformation) : this(
        userInformation.id,
        userInformation.name,
        userInformation.userId,
        userInformation.originalUserId,
        userInformation.clientId
    )
}
