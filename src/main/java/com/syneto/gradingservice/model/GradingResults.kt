/*
 * Holds one grading outcome as a pair of integer fields.
 */
package com.syneto.gradingservice.model

data class GradingResults(val resultType: Int, val result: Int)
