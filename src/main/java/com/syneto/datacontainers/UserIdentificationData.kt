package com.syneto.datacontainers

/**
 * Container for user identification data. An utility method [getUserID] is provided to calculate userID parameter to be used as parameter in OSD request.
 * `userID` is calculated so that if email value is set (not `null` or empty) this information will be used as
 * `userID` (as value mailto:email), if email is not set phone number value is used. If neither one of these values is set method
 * returns `null` and `userID` will not be used as parameter in OSD request.
 */
data class UserIdentificationData(
  val email: String?,
  val phoneNumber: String?,
  val marketingConsent: Boolean?
) {

  /**
   * Determines [email] and [phoneNumber] whether email is defined prior to phone number.
   *
   * @return [email] with prefix or [phoneNumber] with prefix or `null`, respectively
   */
  fun getUserID(): String? {
    return email?.let { if (it.isNotEmpty()) "mailto:$email" else null }
      ?: phoneNumber?.let { if (it.isNotEmpty()) "tel:$phoneNumber" else null }
  }
}
