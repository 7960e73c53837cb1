/*
 * Exception for stolen-device check failures, carrying optional details as message.
 */
package com.syneto.helpermodule.network.common

class stolenCheckException(details: String = "") : Exception(details)
