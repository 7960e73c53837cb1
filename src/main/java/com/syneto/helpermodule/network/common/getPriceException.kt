/*
 * Exception thrown for price lookup failures, carrying optional details as message.
 */
package com.syneto.helpermodule.network.common

class getPriceException(details: String = "") : Exception(details)
