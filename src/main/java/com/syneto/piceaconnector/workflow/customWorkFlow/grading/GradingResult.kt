/*
 * Two outcomes a grading step can report: passed or canceled.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow.grading

enum class GradingResult {
    PASSED,
    CANCELED
}
