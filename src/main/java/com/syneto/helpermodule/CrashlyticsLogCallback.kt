/*
 * Contract for passing log messages and exceptions on to a crash reporter.
 */
package com.syneto.helpermodule

interface CrashlyticsLogCallback {
    fun log(msg: String)
    fun recordException(e: Exception)
}
