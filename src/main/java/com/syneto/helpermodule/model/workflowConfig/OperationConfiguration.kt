/*
 * Holds one workflow operation's configuration, readable from JSON through Gson and
 * kotlinx.serialization or built from a stored database entity. The secondary constructor copies
 * the entity's scalar and JSON fields, then fills the four config lists. For Java serialization,
 * writeReplace swaps the object for a SerializedForm holding its JSON text, and that form's
 * readResolve turns the text back into an OperationConfiguration.
 */
package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.database.model.onlineConfig.OperationConfigurationEntity
import com.syneto.helpermodule.utils.Utilities
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JsonArray fields are marked Contextual, so kotlinx.serialization looks up their serializer
 * in the serializers module at runtime. The four mutable lists use null to mean no entries.
 */
@Serializable
data class OperationConfiguration (
    @SerializedName("transaction_id")
    @SerialName("transaction_id")
    val transactionId:String = "",
    @SerializedName("cases")
    var cases:MutableList<TestCaseConfig>? = null,
    @SerializedName("checks")
    var checks:MutableList<CheckConfig>? = null,
    @SerializedName("items")
    var items:MutableList<ConfigItem>? = null,
    @SerializedName("questions")
    @Contextual
    val questions:JsonArray? = null,
    @SerializedName("title_for_questions")
    @SerialName("title_for_questions")
    @Contextual
    val titleForQuestions:JsonArray? = null,
    @SerializedName("manual_device_identifiers")
    @SerialName("manual_device_identifiers")
    val manualDeviceIdentifiers: ManualDeviceIdentifiers = ManualDeviceIdentifiers(),
    @SerializedName("supervisor_name")
    @SerialName("supervisor_name")
    val supervisorName:String = "",
    @SerializedName("operator_name")
    @SerialName("operator_name")
    val operatorName:String = "",
    @SerializedName("custom_fields")
    @SerialName("custom_fields")
    @Contextual
    val customFields:JsonArray = JsonArray(),
    @SerializedName("properties")
    @Contextual
    val properties:JsonArray = JsonArray(),
    @SerializedName("sets")
    var sets:MutableList<TestSetConfig>? = null
): java.io.Serializable {
    /**
     * Empty entity lists leave the matching field null rather than an empty list, so empty and
     * missing look the same to callers.
     */
    constructor(operationConfigurationEntity: OperationConfigurationEntity) : this(
        transactionId = operationConfigurationEntity.transactionId,
        questions = operationConfigurationEntity.questions,
        titleForQuestions = operationConfigurationEntity.titleForQuestions,
        manualDeviceIdentifiers = ManualDeviceIdentifiers(operationConfigurationEntity.manualDeviceIdentifiers.target),
        supervisorName = operationConfigurationEntity.supervisorName,
        operatorName = operationConfigurationEntity.operatorName,
        customFields = operationConfigurationEntity.customFields,
        properties = operationConfigurationEntity.properties
    ){
        // Runs after the primary constructor has set every list to null; for example, an entity
        // with no cases keeps cases null, and one with two cases gives two TestCaseConfig in the
        // same order.
        if (operationConfigurationEntity.cases.isNotEmpty()) {
            cases = mutableListOf()
            // The non-null assertion holds because the list was assigned on the line above.
            operationConfigurationEntity.cases.forEach { cases!!.add(TestCaseConfig(it)) }
        }
        if (operationConfigurationEntity.checks.isNotEmpty()) {
            checks = mutableListOf()
            operationConfigurationEntity.checks.forEach { checks!!.add(CheckConfig(it)) }
        }
        if (operationConfigurationEntity.items.isNotEmpty()) {
            items = mutableListOf()
            operationConfigurationEntity.items.forEach { items!!.add(ConfigItem(it)) }
        }
        if (operationConfigurationEntity.sets.isNotEmpty()) {
            sets = mutableListOf()
            operationConfigurationEntity.sets.forEach { sets!!.add(TestSetConfig(it)) }
        }
    }

    /**
     * Gson's JsonArray is not java.io.Serializable, so Java serialization writes the config as its
     * Gson JSON text and reads it back through Gson.
     */
    private fun writeReplace(): Any = SerializedForm(Utilities.toJsonString(this))

    /**
     * Only the JSON text is written to the stream, and readResolve makes readers receive the
     * rebuilt configuration instead of this wrapper.
     */
    private class SerializedForm(private val json: String) : java.io.Serializable {
        private fun readResolve(): Any = Utilities.getObject(json, OperationConfiguration::class.java)
    }
}
