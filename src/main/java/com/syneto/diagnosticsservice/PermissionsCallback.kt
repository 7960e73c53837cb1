package com.syneto.diagnosticsservice

/**
 * Interface definition to be implemented by the triggered method once permissions request
 * has been handled.
 */
interface PermissionsCallback {
    /**
     * Called once permissions request has been handled.
     * Used to process necessary actions for the current process.
     */
    fun permissionsRequestHandled()
}
