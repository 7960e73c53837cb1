/*
 * Trade-in step that stores the entered identification data in the reporter of the shared
 * TradeInFlowViewModel and then moves the flow on. It either navigates to the permission screen or
 * asks the hosting TradeInWorkFlowActivity for device identifiers, so this fragment must be hosted
 * by that activity.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.syneto.helpermodule.Log
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.workflow.base.fragments.BaseUserIdentificationFragment
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInFlowViewModel
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInWorkFlowActivity

class TradeInUserIdentificationFragment : BaseUserIdentificationFragment<TradeInFlowViewModel>() {

    /**
     * The view model is scoped to the activity, so the trade-in fragments here get the same
     * instance; it is lazy so that requireActivity runs only after the fragment is attached.
     */
    private val lazyViewModel: TradeInFlowViewModel by lazy {
        ViewModelProvider(requireActivity() as ViewModelStoreOwner).get(TradeInFlowViewModel::class.java)
    }

    override val viewModel: TradeInFlowViewModel get() = lazyViewModel

    override fun proceedAction() {
        // The data is stored before the permission check, so it is kept even when the flow detours
        // to the permission screen.
        viewModel.reporter?.setUserIdentificationData(getUserIdentificationData())
        // READ_PHONE_STATE is checked only below Android 10 (API 29); on later versions
        // identifiers are requested directly.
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
        private const val TAG = "TradeInUserIdentificationFragment"
    }
}
