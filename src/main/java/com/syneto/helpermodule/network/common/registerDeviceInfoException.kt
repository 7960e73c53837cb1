/*
 * Exception for device info registration failures; details become exception message.
 */
package com.syneto.helpermodule.network.common

class registerDeviceInfoException(details: String = "") : Exception(details)
