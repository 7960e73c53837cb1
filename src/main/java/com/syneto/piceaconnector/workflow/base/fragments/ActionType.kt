/*
 * Enumerates action kinds, each carrying an integer code used to look it up.
 */
package com.syneto.piceaconnector.workflow.base.fragments

enum class ActionType(val value: Int) {
    NoAction(0),
    OpenCompletionUrl(1),
    OpenConditionalCompletionUrl(2),
    ReportingStatus(3);

    companion object {
        fun intToActionType(value: Int): ActionType {
            // Unknown codes, such as 7, yield NoAction.
            return entries.firstOrNull { it.value == value } ?: NoAction
        }
    }
}
