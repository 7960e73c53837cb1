/*
 * Exception for update info errors, passing optional details as message.
 */
package com.syneto.helpermodule.network.common

class getUpdateInfoErrorException(details: String = "") : Exception(details)
