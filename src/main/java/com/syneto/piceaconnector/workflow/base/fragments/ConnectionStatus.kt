/*
 * Two connection states: one still being set up, and one established.
 */
package com.syneto.piceaconnector.workflow.base.fragments

enum class ConnectionStatus {
    CONNECTING, CONNECTED
}
