/*
 * Trade-in start screen that fills the base welcome layout from the online configuration held by
 * the activity-scoped TradeInFlowViewModel and chooses the next step on proceed. Routing is
 * ordered: user identification if the configuration requires it, otherwise the permission screen
 * when READ_PHONE_STATE is missing below Android 10, otherwise a direct request for device
 * identifiers from the hosting TradeInWorkFlowActivity.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.syneto.helpermodule.Log
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.workflow.base.fragments.BaseWelcomeFragment
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInFlowViewModel
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInWorkFlowActivity

class TradeInWelcomeFragment : BaseWelcomeFragment<TradeInFlowViewModel>() {

    private val lazyViewModel: TradeInFlowViewModel by lazy {
        ViewModelProvider(requireActivity() as ViewModelStoreOwner).get(TradeInFlowViewModel::class.java)
    }

    override val viewModel: TradeInFlowViewModel get() = lazyViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // super runs first so the base class completes its own view setup before the configured
        // texts and image are applied.
        super.onViewCreated(view, savedInstanceState)
        setWelcomeTitle(viewModel.onlineConfig.welcomeTitle)
        setWelcomeMessage(viewModel.onlineConfig.welcomeMessage)
        // The image is looked up in the view model's image map by its URL; a missing entry casts
        // to null, and null is passed on.
        setWelcomeImage(viewModel.images[viewModel.onlineConfig.welcomeImageURL] as Bitmap?)
        setTermsOfServiceLinkTitle(viewModel.onlineConfig.termsOfServiceTitle)
        setProceedButtonText(viewModel.onlineConfig.startActionText)
    }

    override fun proceedAction() {
        // When identification is required, the permission check and identifier request are left to
        // the identification screen's proceed action.
        if (viewModel.onlineConfig.requestUserIdentification) {
            displayUserIdentification()
            return
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(activity as TradeInWorkFlowActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestDevicePermissions()
                return
            }
        }
        (activity as TradeInWorkFlowActivity).requestDeviceIdentifiers()
    }

    private fun requestDevicePermissions() {
        Log.d(TAG, "requestDevicePermissions()", "Requesting device permissions.")
        navigateToFragment(
            R.id.action_to_devicePermissionRequestFragment
        )
    }

    companion object {
        private const val TAG = "TradeInWelcomeFragment"
    }
}
