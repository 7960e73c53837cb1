/*
 * Pairs an API id with a validation token, both with default strings.
 */
package com.syneto.piceaconnector.onlineflow.validationToken

data class ValidationCredential(
    val apiId: String = "YOUR_API_ID",
    val validationToken: String = "YOUR_VALIDATION_TOKEN"
)
