package com.syneto.helpermodule.network.common

/**
 * An empty default message keeps getMessage non-null for callers.
 */
internal class getSiteDetailsException(details: String = "") : Exception(details)
