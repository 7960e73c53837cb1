package com.syneto.diagnosticsservice.tests

/**
 * Callback that collects GPS service errors and the final success state for a test case.
 */
interface ResultListener {

	/**
	 * Add test case error.
	 *
	 * @param error - Gps service received error.
	 */
	fun addError(error: GPSServiceError)

	/**
	 * Set result status as successful.
	 */
	fun setSuccessful()

}
