/*
 * Holds one authentication outcome; every field except type defaults to null.
 */
package dev.skomlach.biometric.compat

data class AuthenticationResult(
    val type: BiometricType?,
    val cryptoObject: BiometricCryptoObject? = null,
    val reason: AuthenticationFailureReason? = null,
    val description: CharSequence? = null
)
