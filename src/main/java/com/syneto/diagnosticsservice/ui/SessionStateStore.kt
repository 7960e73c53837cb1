/*
 * Holds one single-permit semaphore, shared process-wide through the companion object.
 */
package com.syneto.diagnosticsservice.ui

import java.util.concurrent.Semaphore

class SessionStateStore {

    companion object {
        val confirmationDialogSemaphore = Semaphore(1)
    }
}
