// Stand-in for the rest of the biometric library dev.skomlach:biometric (AdvancedBiometricPromptCompat; two of its
// classes, AuthenticationResult and AuthenticationFailureReason, are checked in under src/main/java). The library is
// served but not taken in: it starts itself from a ContentProvider of its manifest (the AARs' manifests are not
// merged here) and brings dev.skomlach:common and newer androidx (core 1.16, appcompat 1.7.1) than this build. Here:
// the members that the Face ID test and its screen call. It hands on to the served androidx.biometric: readiness comes
// from androidx's BiometricManager and the face feature of the package manager, the prompt is androidx's
// BiometricPrompt, and its errors come back as AuthenticationFailureReason. Lockouts are those the prompts met.
package dev.skomlach.biometric.compat

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.SystemClock
import android.provider.Settings
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

enum class BiometricApi { AUTO }

enum class BiometricType { BIOMETRIC_FACE }

enum class BiometricConfirmation { ANY }

data class BiometricAuthRequest(
    val api: BiometricApi,
    val type: BiometricType,
    val confirmation: BiometricConfirmation
)

class BiometricCryptoObject

class BiometricAuthException(message: String?) : Exception(message)

/**
 * These checks never read their request: they answer for the face feature together with any weak
 * biometric, while the library answers for the api and biometric type that the request names.
 */
object BiometricManagerCompat {
    private const val LOCKOUT_MILLIS = 30_000L
    private var lockedOutUntil = 0L
    private var permanentlyLocked = false

    /** The application, as the library finds it without an init call. */
    private val context: Context
        @SuppressLint("PrivateApi")
        get() = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context

    private fun canAuthenticate(): Int =
        BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)

    fun hasPermissionsGranted(request: BiometricAuthRequest): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.USE_BIOMETRIC) == PackageManager.PERMISSION_GRANTED

    fun isHardwareDetected(request: BiometricAuthRequest): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_FACE) &&
            canAuthenticate() != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE

    fun isBiometricAppEnabled(): Boolean =
        Settings.Secure.getInt(context.contentResolver, "biometric_app_enabled", 1) == 1

    fun hasEnrolled(request: BiometricAuthRequest): Boolean =
        canAuthenticate().let { it != BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED && it != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE }

    fun isLockOut(request: BiometricAuthRequest, justCheck: Boolean): Boolean = SystemClock.elapsedRealtime() < lockedOutUntil

    fun isBiometricSensorPermanentlyLocked(request: BiometricAuthRequest, justCheck: Boolean): Boolean = permanentlyLocked

    fun isBiometricReadyForUsage(request: BiometricAuthRequest): Boolean =
        hasPermissionsGranted(request) && isHardwareDetected(request) && isBiometricAppEnabled() && hasEnrolled(request) &&
            !isLockOut(request, true) && !isBiometricSensorPermanentlyLocked(request, true)

    /** Why a request can't be prompted now, or null when it can. */
    internal fun notReadyReason(request: BiometricAuthRequest): AuthenticationFailureReason? = when {
        !hasPermissionsGranted(request) -> AuthenticationFailureReason.MISSING_PERMISSIONS_ERROR
        !isHardwareDetected(request) || !isBiometricAppEnabled() -> AuthenticationFailureReason.NO_HARDWARE
        !hasEnrolled(request) -> AuthenticationFailureReason.NO_BIOMETRICS_REGISTERED
        isLockOut(request, true) -> AuthenticationFailureReason.LOCKED_OUT
        isBiometricSensorPermanentlyLocked(request, true) -> AuthenticationFailureReason.HARDWARE_UNAVAILABLE
        else -> null
    }

    internal fun lockedOut(permanently: Boolean) {
        if (permanently) permanentlyLocked = true else lockedOutUntil = SystemClock.elapsedRealtime() + LOCKOUT_MILLIS
    }
}

class BiometricPromptCompat private constructor(private val builder: Builder) {

    abstract class AuthenticationCallback {
        @Throws(BiometricAuthException::class)
        open fun onSucceeded(successfulAttempts: Set<AuthenticationResult>) {
        }

        open fun onFailed(failedAttempts: Set<AuthenticationResult>) {
        }

        open fun onCanceled(successfulAttempts: Set<AuthenticationResult>) {
        }
    }

    class Builder(internal val request: BiometricAuthRequest, internal val activity: FragmentActivity) {
        internal var title: String = ""
        internal var description: String? = null
        internal var negativeButtonText: String? = null
        internal var deviceCredentialFallbackAllowed = false

        fun setTitle(title: String) = apply { this.title = title }

        fun setDescription(description: String) = apply { this.description = description }

        fun setNegativeButtonText(textResId: Int) = apply { negativeButtonText = activity.getString(textResId) }

        fun setDeviceCredentialFallbackAllowed(allowed: Boolean) = apply { deviceCredentialFallbackAllowed = allowed }

        fun build() = BiometricPromptCompat(this)
    }

    fun authenticate(callback: AuthenticationCallback) {
        val type = builder.request.type
        BiometricManagerCompat.notReadyReason(builder.request)?.let {
            callback.onFailed(setOf(AuthenticationResult(type, reason = it)))
            return
        }
        val info = BiometricPrompt.PromptInfo.Builder().setTitle(builder.title).setDescription(builder.description)
        // androidx takes either the credential fallback or a negative button, not both.
        if (builder.deviceCredentialFallbackAllowed) {
            @Suppress("DEPRECATION")
            info.setDeviceCredentialAllowed(true)
        } else {
            info.setNegativeButtonText(builder.negativeButtonText ?: builder.activity.getString(android.R.string.cancel))
        }
        val prompt = BiometricPrompt(builder.activity, ContextCompat.getMainExecutor(builder.activity),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    callback.onSucceeded(setOf(AuthenticationResult(type)))
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    val reason = when (errorCode) {
                        BiometricPrompt.ERROR_USER_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON, BiometricPrompt.ERROR_CANCELED -> {
                            callback.onCanceled(emptySet())
                            return
                        }
                        BiometricPrompt.ERROR_LOCKOUT -> AuthenticationFailureReason.LOCKED_OUT
                        BiometricPrompt.ERROR_LOCKOUT_PERMANENT, BiometricPrompt.ERROR_HW_UNAVAILABLE -> AuthenticationFailureReason.HARDWARE_UNAVAILABLE
                        BiometricPrompt.ERROR_HW_NOT_PRESENT -> AuthenticationFailureReason.NO_HARDWARE
                        BiometricPrompt.ERROR_NO_BIOMETRICS, BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL -> AuthenticationFailureReason.NO_BIOMETRICS_REGISTERED
                        BiometricPrompt.ERROR_TIMEOUT -> AuthenticationFailureReason.TIMEOUT
                        BiometricPrompt.ERROR_UNABLE_TO_PROCESS, BiometricPrompt.ERROR_VENDOR -> AuthenticationFailureReason.SENSOR_FAILED
                        else -> AuthenticationFailureReason.UNKNOWN
                    }
                    if (errorCode == BiometricPrompt.ERROR_LOCKOUT || errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                        BiometricManagerCompat.lockedOut(errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT)
                    }
                    callback.onFailed(setOf(AuthenticationResult(type, reason = reason, description = errString)))
                }
            })
        prompt.authenticate(info.build())
    }
}
