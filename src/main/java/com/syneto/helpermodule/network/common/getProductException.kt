/*
 * Exception signalling product lookup failure; details become message, empty by default.
 */
package com.syneto.helpermodule.network.common

class getProductException(details: String = "") : Exception(details)
