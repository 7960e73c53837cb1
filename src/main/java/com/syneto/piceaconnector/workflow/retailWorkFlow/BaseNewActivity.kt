/*
 * Hosts the retail workflow's navigation fragments and shows a banner in its notificationView when
 * something fails. Subclasses call showNotification with a Notification value. It first sets the
 * UI state to MAIN through the overridable setUiState, then picks the title and message strings on
 * the UI thread. onResume checks the network on every resume and clears only the no-internet
 * banner once a connection is back. navigateToFragment and popLastFragment drive the
 * NavHostFragment in content_frame_layout, and applyEdgeToEdgeInset pads the layout for the system
 * bars.
 */
package com.syneto.piceaconnector.workflow.retailWorkFlow

import android.os.Build
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.navOptions
import androidx.navigation.fragment.NavHostFragment
import com.syneto.helpermodule.Log
import com.syneto.pbkuikit.components.PBKActivity
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.Utils
import com.syneto.piceaconnector.databinding.BaseNewLayoutBinding
import com.syneto.piceaconnector.ui.NotificationView

/**
 * Base activity that hosts the navigation fragments and draws
 * notifications when things go wrong (e.g. no internet or failed requests).
 */
open class BaseNewActivity : PBKActivity() {
    /**
     * Assigned only on a fresh create in onCreate, so after a restore it stays unset; onResume
     * tests isInitialized before reading it.
     */
    protected lateinit var baseBinding: BaseNewLayoutBinding

    /**
     * Were a valid link embedded to a QR code.
     */
    private var linkEmbeddedToQrCode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null bundle means the activity is being recreated from saved state, so instead of
        // inflating the layout it calls restartApp and leaves baseBinding unset.
        if (savedInstanceState != null) {
            Log.d(localClassName, "onCreate", "restarting restored app")
            restartApp()
        } else {
            baseBinding = BaseNewLayoutBinding.inflate(layoutInflater)
            setContentView(baseBinding.root)
        }
    }

    override fun onResume() {
        super.onResume()
        if (Utils.isNetworkAvailable(this)) {
            // Only the NO_INTERNET_CONNECTION case passes connect_to_network to show. This check
            // therefore clears the no-internet banner and leaves any other error, such as an
            // expired link, on screen.
            if (::baseBinding.isInitialized && baseBinding.notificationView.message == getString(R.string.connect_to_network)) {
                baseBinding.notificationView.hide()
            }
        } else {
            // Runs on each resume without a network, so the banner comes back whenever the user
            // returns while still offline.
            showNotification(Notification.NO_INTERNET_CONNECTION)
        }
    }

    protected fun showNotification(
        notification: Notification
    ) {
        // Runs on the calling thread before the banner is posted, so setUiState always sees MAIN
        // before anything is shown; only the show calls are moved to the UI thread.
        setUiState(UiState.MAIN)

        runOnUiThread {
            // Special cases depending on the notification param.
            when (notification) {
                // The last argument to show is false only for this case; every other notification
                // passes true.
                Notification.NO_INTERNET_CONNECTION -> baseBinding.notificationView.show(
                    NotificationView.NotificationType.DANGER,
                    getString(R.string.no_internet_connection),
                    getString(R.string.connect_to_network),
                    false
                )

                Notification.NO_CONNECTION_TO_SERVICE -> baseBinding.notificationView.show(
                    NotificationView.NotificationType.DANGER,
                    getString(R.string.no_connection_to_service),
                    getString(R.string.try_again_later_message),
                    true
                )

                Notification.EXPIRED_LINK -> {
                    // EXPIRED_LINK, INVALID_LINK and INVALID_LINK_TRY_AGAIN use QR code wording
                    // when linkEmbeddedToQrCode is true and link wording when it is false; with
                    // false, this case shows error_link_expired.
                    if (linkEmbeddedToQrCode) {
                        baseBinding.notificationView.show(
                            NotificationView.NotificationType.DANGER,
                            getString(R.string.error_qr_code_expired),
                            null,
                            true
                        )
                    } else {
                        baseBinding.notificationView.show(
                            NotificationView.NotificationType.DANGER,
                            getString(R.string.error_link_expired),
                            null,
                            true
                        )
                    }
                }

                Notification.INVALID_LINK -> {
                    if (linkEmbeddedToQrCode) {
                        baseBinding.notificationView.show(
                            NotificationView.NotificationType.DANGER,
                            getString(R.string.error_invalid_qr_code),
                            null,
                            true
                        )
                    } else {
                        baseBinding.notificationView.show(
                            NotificationView.NotificationType.DANGER,
                            getString(R.string.error_invalid_link),
                            null,
                            true
                        )
                    }
                }

                // Same titles as INVALID_LINK, plus try_again_later_message as the message.
                Notification.INVALID_LINK_TRY_AGAIN -> {
                    if (linkEmbeddedToQrCode) {
                        baseBinding.notificationView.show(
                            NotificationView.NotificationType.DANGER,
                            getString(R.string.error_invalid_qr_code),
                            getString(R.string.try_again_later_message),
                            true
                        )
                    } else {
                        baseBinding.notificationView.show(
                            NotificationView.NotificationType.DANGER,
                            getString(R.string.error_invalid_link),
                            getString(R.string.try_again_later_message),
                            true
                        )
                    }
                }

                // Always uses QR code wording, whatever linkEmbeddedToQrCode holds.
                Notification.INVALID_QR_CODE -> baseBinding.notificationView.show(
                    NotificationView.NotificationType.DANGER,
                    getString(R.string.error_invalid_qr_code),
                    null,
                    true
                )

                Notification.NO_BROWSER -> baseBinding.notificationView.show(
                    NotificationView.NotificationType.DANGER,
                    getString(R.string.cant_open_link_error_message),
                    getString(R.string.install_web_browser),
                    true
                )

                Notification.TOO_OLD_DEVICE -> baseBinding.notificationView.show(
                    NotificationView.NotificationType.DANGER,
                    getString(R.string.grading_too_old_device_title),
                    getString(R.string.grading_too_old_device_message),
                    true
                )
            }
        }
    }

    /**
     * The base version only logs under TAG; it is open so subclasses can react to the state that
     * showNotification sets.
     */
    protected open fun setUiState(state: UiState) =
        Log.d(TAG, "setUiState()", "Setting UI state: $state")

    /**
     * The safe cast and null-safe calls make this do nothing when content_frame_layout holds no
     * NavHostFragment. With clearStack, popUpTo with inclusive removes connectingFragment and
     * every destination above it from the back stack before navigating, so Back from the new
     * destination does not return to the connecting screen.
     */
    fun navigateToFragment(
        fragmentId: Int, bundle: Bundle? = null, clearStack: Boolean = false
    ) {
        val navHostFragment =
            (supportFragmentManager.findFragmentById(R.id.content_frame_layout)) as? NavHostFragment

        val navController = navHostFragment?.navController

        if (!clearStack) {
            navController?.navigate(fragmentId, bundle)
        } else {
            navController?.navigate(fragmentId, bundle, navOptions {
                popUpTo(R.id.connectingFragment) {
                    inclusive = true
                }
            })
        }
    }

    /**
     * Unlike navigateToFragment, this casts without a null check, so it throws if
     * content_frame_layout holds no NavHostFragment. popBackStack's result is ignored, so on an
     * empty back stack nothing happens.
     */
    fun popLastFragment() {
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.content_frame_layout) as NavHostFragment

        val navController = navHostFragment.navController
        navController.popBackStack()
    }

    /**
     * Reads baseBinding, so call it only after onCreate has inflated the layout.
     */
    fun applyEdgeToEdgeInset(toolbar: Toolbar) {
        // Edge to edge is only enforced when both targeting and running on API 35 or newer
        if (applicationInfo.targetSdkVersion >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // The content frame gets left, right and bottom padding from the system bars and
            // display cutout, but no top padding. The status bar height goes to the toolbar's top
            // padding instead. For example, insets of left 0, right 0 and bottom 48 with a status
            // bar top of 63 give the frame padding (0, 0, 0, 48) and the toolbar (0, 63, 0, 0).
            ViewCompat.setOnApplyWindowInsetsListener(baseBinding.baseFrameLayout) { v, insets ->
                val systemBarsInsets = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
                )
                v.setPadding(
                    systemBarsInsets.left,
                    0,
                    systemBarsInsets.right,
                    systemBarsInsets.bottom
                )
                val statusBarInsets = insets.getInsets(
                    WindowInsetsCompat.Type.statusBars()
                )
                // This replaces any left, right and bottom padding the toolbar had with 0.
                toolbar.setPadding(0, statusBarInsets.top, 0, 0)
                // Return CONSUMED if you don't want the window insets to keep being
                // passed down to descendant views.
                WindowInsetsCompat.CONSUMED
            }
        }
    }

    /**
     * The Uis for the activity/fragments.
     */
    protected enum class UiState {
        /**
         * showNotification sets MAIN before each banner it shows.
         */
        MAIN,
        JSON_ERROR,
        IDENTIFY_ERROR,
        VERIFY_ERROR,
        DIAGNOSTICS_ERROR,
        CONNECTING,
        CONNECTED,
        VERIFY,
        DIAGNOSTICS,
    }

    /**
     * The notifications to show to the user.
     */
    protected enum class Notification {
        NO_INTERNET_CONNECTION,
        NO_CONNECTION_TO_SERVICE,
        EXPIRED_LINK,
        INVALID_LINK,
        INVALID_LINK_TRY_AGAIN,
        INVALID_QR_CODE,
        NO_BROWSER,
        TOO_OLD_DEVICE,
    }

    companion object {
        /**
         * Log tag for setUiState; onCreate logs under localClassName instead.
         */
        private const val TAG = "BaseNewActivity"
    }


}
