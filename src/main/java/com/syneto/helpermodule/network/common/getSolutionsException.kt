/*
 * Exception raised when fetching solutions fails; details default to empty.
 */
package com.syneto.helpermodule.network.common

class getSolutionsException(details: String = "") : Exception(details)
