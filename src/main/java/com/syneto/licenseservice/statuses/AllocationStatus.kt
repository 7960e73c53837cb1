package com.syneto.licenseservice.statuses

/**
 * requested allocation status
 */
enum class AllocationStatus {
  /**
   * UNKNOWN is the state before any allocation result has been set.
   */
  UNKNOWN,
  SUCCEEDED,
  FAILED
}
