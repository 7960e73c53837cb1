/*
 * A token string paired with the Unix time at which it stops being valid.
 */
package com.syneto.piceaconnector.onlineflow.validationToken

data class ValidationToken(val token: String, val validUntil: Long /* Unix Time */)
