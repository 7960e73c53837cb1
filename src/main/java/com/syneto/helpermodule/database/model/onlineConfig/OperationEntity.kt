/*
 * Persists an Operation with ObjectBox. The secondary constructor copies the operation's type and
 * connectionId into the stored columns and wraps its configuration in an
 * OperationConfigurationEntity. That entity is attached through a to-one relation rather than
 * stored inline.
 */
package com.syneto.helpermodule.database.model.onlineConfig

import com.syneto.helpermodule.model.workflowConfig.Operation
import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToOne

@Entity
data class OperationEntity(
    val type: String = "",

    var connectionId: String = "",

    @Id
    var databaseId: Long = 0
) {
    /**
     * Leaves databaseId at 0, so ObjectBox treats the object as new and assigns an id when it is
     * put.
     */
    constructor(operation: Operation) : this(
        operation.type,
        operation.connectionId
    ) {
        // Sets only the relation's target object. No id is written here, so the link is resolved
        // when this entity is put.
        configuration.target = OperationConfigurationEntity(
            operation.configuration
        )
    }

    /**
     * Initialized at its declaration, so it is usable inside the secondary constructor.
     */
    @JvmField var configuration: ToOne<OperationConfigurationEntity> = ToOne(this, OperationEntity_.configuration)
    /**
     * Being transient, it is not stored as a column. ObjectBox fills it when the entity is
     * attached to a box, so the relation can load its target.
     */
    @JvmField @Transient var __boxStore: BoxStore? = null
}
