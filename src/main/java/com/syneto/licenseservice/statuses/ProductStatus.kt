package com.syneto.licenseservice.statuses

/**
 * requested product status
 */
enum class ProductStatus {
  /**
   * UNKNOWN is the state before the product check has returned a result.
   */
  UNKNOWN,
  OK,
  NOK
}
