package dev.skomlach.biometric.compat

/**
 * Failure causes carried in AuthenticationResult.reason. The constant order fixes ordinal() and
 * compareTo, so reordering changes those values wherever they are stored or compared.
 */
enum class AuthenticationFailureReason {
    /**
     * No biometric hardware
     */
    NO_HARDWARE,

    /**
     * Biometric hardware is not available at the moment
     */
    HARDWARE_UNAVAILABLE,

    /**
     * No biometrics currently registered by the user
     */
    NO_BIOMETRICS_REGISTERED,

    /**
     * The biometric sensor failed
     */
    SENSOR_FAILED,

    /**
     * The biometric sensor is locked out
     */
    LOCKED_OUT,


    /**
     * The current operation has been cancelled because of a timeout
     */
    TIMEOUT,

    /**
     * Authentication failed
     */
    AUTHENTICATION_FAILED,


    /**
     * Unknown failure reason
     */
    UNKNOWN,

    /**
     * Internal error
     */
    INTERNAL_ERROR,

    /**
     * Library is not initialized
     */
    NOT_INITIALIZED_ERROR,

    /**
     * Manifest is missing required permissions
     */
    MISSING_PERMISSIONS_ERROR,

    /**
     * The operation has been cancelled by the user.
     */
    CANCELED_BY_USER,

    /**
     * The operation has been cancelled.
     */
    CANCELED,

    /**
     * The operation has been rejected because another authentication attempt is in progress
     */
    BIOMETRIC_ALREADY_STARTED,

    /**
     * Crypto operations fails
     */
    CRYPTO_ERROR
}
