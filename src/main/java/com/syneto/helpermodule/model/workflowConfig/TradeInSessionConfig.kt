/*
 * Merges a diagnostics session config and an optional operation config into one flat set of
 * read-only values, all read once at construction.
 */
package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.JsonArray

class TradeInSessionConfig(val sessionConfig: DiagnosticsSessionConfig, tradeInOperationConfig: OperationConfiguration? = null) {
    /**
     * A null operation config or null field yields an empty string or a new empty JsonArray, so
     * these values are never null.
     */
    val transactionId = tradeInOperationConfig?.transactionId ?: ""
    val operatorName = tradeInOperationConfig?.operatorName ?: ""
    val supervisorName = tradeInOperationConfig?.supervisorName ?: ""
    val customFields: JsonArray = tradeInOperationConfig?.customFields ?: JsonArray()
    val properties: JsonArray = tradeInOperationConfig?.properties ?: JsonArray()
    /**
     * These are taken from sessionConfig, which is always required.
     */
    val workflowId = sessionConfig.workflowId
    val sessionId = sessionConfig.sessionIdUUID
    val licenseInformation = sessionConfig.license
    val tradeInInformation = sessionConfig.tradeInCredentials
    val userInformation = sessionConfig.user
}
