/*
 * Holds editable name, address, subject and body values for an email form.
 */
package com.syneto.helpermodule.model.workflowConfig

data class EmailForm(
    var formNameEmail: String,
    var formEmailAddress: String,
    var formEmailSubject: String,
    var formEmailBody: String
)
