/*
 * Exception for security update info failures; optional details become message.
 */
package com.syneto.helpermodule.network.common

class getSecurityUpdateInfoException(details: String = "") : Exception(details)
