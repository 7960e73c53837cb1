/*
 * Exception raised when resolving an offer fails; optional message details.
 */
package com.syneto.helpermodule.network.common

class resolveOfferException(details: String = "") : Exception(details)
