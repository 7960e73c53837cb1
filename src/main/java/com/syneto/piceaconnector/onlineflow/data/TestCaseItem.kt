/*
 * Holds an optional test case and optional boolean status, both defaulting null.
 */
package com.syneto.piceaconnector.onlineflow.data

import diagnostics.DiagnosticsModel

data class TestCaseItem(val status: Boolean? = null, val testCase: DiagnosticsModel.TestCase? = null)
