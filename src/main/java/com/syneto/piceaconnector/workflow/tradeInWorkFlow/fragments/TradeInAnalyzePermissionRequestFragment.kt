/*
 * Supplies the permissions that the analysis step requests. Request code 100 asks only for fine
 * location for the map view and retitles the screen. Any other code uses the view model's
 * analyzeRequiredPermissions list.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow.fragments

import androidx.lifecycle.ViewModelProvider

import com.syneto.diagnosticsservice.R
import com.syneto.piceaconnector.workflow.base.fragments.BaseAnalyzePermissionRequestFragment
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInFlowViewModel

class TradeInAnalyzePermissionRequestFragment: BaseAnalyzePermissionRequestFragment<TradeInFlowViewModel>() {

    override fun getRequiredPermissionsArray(requestCode: Int): Array<String> {
        return when (requestCode) {
            // location permission request for the map view
            100 -> {
                // Setting the title here changes the visible screen every time the array for code
                // 100 is built.
                binding.permissionRequestTitleTextView.text =
                    resources.getString(R.string.permission_mapview_title)
                arrayListOf(
                    android.Manifest.permission.ACCESS_FINE_LOCATION
                )
            }
            else -> viewModel.analyzeRequiredPermissions
        }.toTypedArray()
    }

    override val viewModel: TradeInFlowViewModel by lazy {
        ViewModelProvider(requireActivity()).get(TradeInFlowViewModel::class.java)
    }
}
