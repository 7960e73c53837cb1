/*
 * Exception for site details failures, with optional details as message.
 */
package com.syneto.helpermodule.network.common

class getSiteDetailsException(details: String = "") : Exception(details)
