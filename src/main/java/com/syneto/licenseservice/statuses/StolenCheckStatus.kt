/*
 * Lists the possible results of a stolen-device check, each tied to the string used on the wire,
 * and maps a received string back to its entry.
 */
package com.syneto.licenseservice.statuses

/**
 * return license status
 */
enum class StolenCheckStatus(val value: String) {
  UNKNOWN("unknown"),
  LEGAL("740cea59-75df-4763-99d1-81f56d211c5a"),
  STOLEN("3882b5ba-3f56-4a4f-af21-816aca4799c7"),
  WARNING("a20c909a-bad5-4a1a-a045-e3731763bd66"),
  FAILED("c8f2bcf2-ae10-4a35-94b6-fd4c55cfda2e"),
  GENERAL_ERROR("100"),
  NO_CREDITS("724"),
  NO_OPERATIONS_LEFT("725"),
  COUNTER_EXPIRED("726");

  companion object {
    /**
     * Matching is exact and case-sensitive; a string that matches no entry yields null, not
     * UNKNOWN.
     */
    fun from(value: String) = StolenCheckStatus.values().firstOrNull { it.value == value }
  }
}
