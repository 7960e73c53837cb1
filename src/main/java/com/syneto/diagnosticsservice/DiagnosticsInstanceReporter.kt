/*
 * Callback that receives a diagnostic test whose instance data has changed.
 */
package com.syneto.diagnosticsservice

import com.syneto.diagnosticsservice.tests.common.BaseTest

interface DiagnosticsInstanceReporter {
    fun onInstanceDataUpdate(diagnosticTest : BaseTest)
}
