/*
 * Callback through which FoldableController reports each fold-state transition to subscribers.
 */
package com.syneto.diagnosticsservice.util

interface FoldableListener {
        fun onDeviceStateChanged(currentState: FoldState)
}
