/*
 * Stores operation entities in an ObjectBox box and marks the one in progress with its isRunning
 * flag. A caller can take an entity from getNextOperation, flag it with setOperationToBeCurrent,
 * and later remove it with deleteCurrentOperation.
 */
package com.syneto.helpermodule.database.repository

import com.syneto.helpermodule.database.model.onlineConfig.OperationConfigurationDetailsEntity
import com.syneto.helpermodule.database.model.onlineConfig.OperationConfigurationDetailsEntity_
import io.objectbox.Box
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OperationDBRepository @Inject constructor(
    private val operationBox: Box<OperationConfigurationDetailsEntity>
) {

    /**
     * Adding and updating both use put, which inserts or overwrites by the entity's id.
     */
    fun addOperation(operation: OperationConfigurationDetailsEntity) {
        operationBox.put(operation)
    }

    fun updateOperation(operation: OperationConfigurationDetailsEntity) {
        operationBox.put(operation)
    }

    /**
     * No filter is applied, so this may return the entity already flagged as running.
     */
    fun getNextOperation(): OperationConfigurationDetailsEntity? {
        return operationBox.query().build().findFirst()
    }

    fun getCurrentOperation(): OperationConfigurationDetailsEntity? {
        return operationBox.query().equal(
            OperationConfigurationDetailsEntity_.isRunning,
            true
        ).build().findFirst()
    }

    fun setOperationToBeCurrent(entity: OperationConfigurationDetailsEntity) {
        entity.isRunning = true
        operationBox.put(entity)
    }

    /**
     * Removes every entity whose isRunning flag is true, not only the first match.
     */
    fun deleteCurrentOperation() {
        operationBox.query().equal(
            OperationConfigurationDetailsEntity_.isRunning,
            true
        ).build().remove()
    }

    fun deleteAllOperations() {
        operationBox.removeAll()
    }
}
