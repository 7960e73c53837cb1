package com.syneto.helpermodule.network.common

/**
 * Omitting details leaves an empty message rather than null.
 */
internal class stolenCheckException(details: String = "") : Exception(details)
