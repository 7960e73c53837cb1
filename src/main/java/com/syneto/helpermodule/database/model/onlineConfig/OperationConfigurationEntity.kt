package com.syneto.helpermodule.database.model.onlineConfig

import com.google.gson.JsonArray
import com.syneto.helpermodule.model.workflowConfig.OperationConfiguration
import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany
import io.objectbox.relation.ToOne
import io.objectbox.annotation.Convert
import com.syneto.helpermodule.database.converter.JsonArrayConverter

/**
 * OperationConfigurationEntity     - Operation configuration entity for ObjectBox
 *
 * @property sets ToMany<TestSetConfigEntity>           - Sets configuration (to run)
 * @property items ToMany<ConfigItemEntity>             - Items configuration (information)
 * @property transactionId String                       - TransactionId information from the configuration
 * @property titleForQuestions JsonArray?               - Titles for the 'questions' object
 * @property checks ToMany<CheckConfigEntity>           - Checks configuration (to run)
 * @property supervisorName String                      - SupervisorName name information from the configuration
 * @property cases ToMany<TestCaseConfigEntity>         - Cases configuration
 * @property operatorName String                        - OperatorName name information from the configuration
 * @property customFields JsonArray                     - Array of the 'customFields' object
 * @property properties JsonArray                       - Array of the 'properties' object
 * @property questions JsonArray?                       - Array of the 'questions' object
 * @property databaseId                                 - Unique DB id (ObjectBox)
 */
@Entity
data class OperationConfigurationEntity(
    val transactionId : String = "",
    val supervisorName : String = "",
    val operatorName : String = "",
    @Convert(converter = JsonArrayConverter::class, dbType = String::class) var titleForQuestions : JsonArray? = null,
    @Convert(converter = JsonArrayConverter::class, dbType = String::class) var customFields : JsonArray = JsonArray(),
    @Convert(converter = JsonArrayConverter::class, dbType = String::class) var properties : JsonArray = JsonArray(),
    @Convert(converter = JsonArrayConverter::class, dbType = String::class) var questions : JsonArray? = null,
    @Id
    var databaseId: Long = 0
) {
    // Relations are initialized here, before the constructor bodies run
    @JvmField var sets: ToMany<TestSetConfigEntity> = ToMany(this, OperationConfigurationEntity_.sets)
    /**
     * The relations have no constructor parameters, so the data class equals, hashCode and copy
     * ignore them. Two entities with the same scalar fields compare equal even when their child
     * lists differ.
     */
    @JvmField var items: ToMany<ConfigItemEntity> = ToMany(this, OperationConfigurationEntity_.items)
    @JvmField var checks: ToMany<CheckConfigEntity> = ToMany(this, OperationConfigurationEntity_.checks)
    @JvmField var cases: ToMany<TestCaseConfigEntity> = ToMany(this, OperationConfigurationEntity_.cases)
    /**
     * Holds a single target. Setting it replaces any earlier target, and it is only written in the
     * secondary constructor.
     */
    @JvmField var manualDeviceIdentifiers: ToOne<ManualDeviceIdentifiersEntity> = ToOne(this, OperationConfigurationEntity_.manualDeviceIdentifiers)
    @JvmField @Transient var __boxStore: BoxStore? = null
    /**
     * Secondary constructor based on [OperationConfiguration]
     *
     * @param operationConfiguration OperationConfiguration      - [OperationConfiguration] object from the configuration
     */
    constructor(operationConfiguration : OperationConfiguration) : this(
        transactionId = operationConfiguration.transactionId,
        supervisorName = operationConfiguration.supervisorName,
        operatorName = operationConfiguration.operatorName,
        titleForQuestions = operationConfiguration.titleForQuestions,
        customFields = operationConfiguration.customFields,
        properties = operationConfiguration.properties,
        questions = operationConfiguration.questions
    )
    {
        // This reads the manualDeviceIdentifiers relation inside the constructor, so it depends on
        // ObjectBox having already initialized the relation fields; if that initialization does
        // not happen first, the lateinit access throws.
        this.manualDeviceIdentifiers.target = ManualDeviceIdentifiersEntity(operationConfiguration.manualDeviceIdentifiers)
        // Null lists from the configuration are skipped, leaving the relation empty. Entries are
        // added in source order, and each one becomes a new child entity with databaseId 0, so
        // saving inserts new rows.
        operationConfiguration.cases?.forEach {
            this.cases.add(TestCaseConfigEntity(it))
        }
        operationConfiguration.checks?.forEach {
            this.checks.add(CheckConfigEntity(it))
        }
        operationConfiguration.items?.forEach {
            this.items.add(ConfigItemEntity(it))
        }
        operationConfiguration.sets?.forEach {
            this.sets.add(TestSetConfigEntity(it))
        }
    }
}
