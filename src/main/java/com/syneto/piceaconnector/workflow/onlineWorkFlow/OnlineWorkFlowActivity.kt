/*
 * Runs the online workflow screen. onCreate initializes the view model, marks the connection as
 * connecting, hides the device header and schedules the welcome view. It then observes two
 * one-shot event streams from the view model. A finishWorkFlow event may open a return URL and
 * then closes the activity, while a handleError event turns a ResultError into a message shown in
 * an alert. Permission results either finish the workflow or start device analysis, and onDestroy
 * closes the session and frees view-model resources.
 */
package com.syneto.piceaconnector.workflow.onlineWorkFlow

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.activity.viewModels
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.network.common.ResultError
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.workflow.base.fragments.ConnectionStatus
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class OnlineWorkFlowActivity : Hilt_OnlineWorkFlowActivity<OnlineFlowViewModel>() {

    companion object {
        private const val TAG = "OnlineWorkFlowActivity"
        /**
         * Request code checked in onRequestPermissionsResult, which sends a non-empty answer on to
         * viewModel.finishWorkflow.
         */
        const val PUSH_NOTIFICATION_PERMISSION_CODE = 123
    }

    override val navigation = R.navigation.nav_online_workflow
    override val viewModel: OnlineFlowViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initialize runs before the connection status is set and before any observer is attached.
        viewModel.initialize()
        viewModel.setConnectionStatus(ConnectionStatus.CONNECTING)

        binding.deviceInfoHeaderView.visibility = View.GONE

        displayWelcomefterDelay()

        // A null event, or one whose getContentIfNotHandled returns null, is ignored.
        viewModel.finishWorkFlow.observe(this) { event ->
            event?.getContentIfNotHandled()?.let {
                finishWorkFlow(it)
            }
        }

        viewModel.handleError.observe(this) { event ->
            event?.getContentIfNotHandled()?.let { error ->
                val alertMessage = when (error) {
                    ResultError.networkError -> getString(R.string.no_internet_connection)
                    ResultError.serverError -> getString(R.string.no_connection_to_service)
                    ResultError.missingSessionData -> getString(R.string.missing_session_data_message)
                    ResultError.sendNCDNotificationError -> getString(R.string.ncd_send_notification_error)
                    else -> ""
                }
                Log.e(localClassName, "sendNCDNotification()", error.message ?: "")

                showErrorAlert(alertMessage)
            }
        }
    }

    /**
     * Builds the alert on each call, with a fixed title from resources and the given message as
     * its body.
     */
    private fun showErrorAlert(message: String) {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.general_error_message))
            .setMessage(message)
            .create()
            .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseResources()
    }

    private fun releaseResources() {
        Log.d(TAG, "releaseResources()", "Releasing resources.")
        // The session is closed before the view model releases its other resources.
        viewModel.closeSession()
        viewModel.releaseResources()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty result array, as when the request is cancelled, only logs; any non-empty array
        // calls finishWorkflow whatever the grant values are.
        if (requestCode == PUSH_NOTIFICATION_PERMISSION_CODE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isEmpty()) {
                Log.d(
                    TAG,
                    "requestPermissionLauncher",
                    "FCM can't post notifications without POST_NOTIFICATIONS permission"
                )
            } else {
                Log.d(TAG, "requestPermissionLauncher", "Notifications permission granted")
                viewModel.finishWorkflow(this)
            }
        } else if (grantResults.isNotEmpty() && requestCode == 0) {
            analyzeDevice()
            deviceInformation.update()
        }
    }

    fun analyzeDevice() {
        Log.d(TAG, "analyzeDevice()", "Analyzing the device.")
        setRetryMenuItemVisible(false)
        displayAnalyzeView()
    }

    private fun finishWorkFlow(status: Boolean) {
        Log.d(TAG, "finishWorkflow() : ", "status $status")

        // A false status does nothing, so the activity stays open.
        if (status) {
            val url = viewModel.getReturnUrl()
            if (!url.isNullOrEmpty()) {
                Log.d(TAG, "finishWorkflow() : ", "open URL $url")
                // If no app can handle the URL, the exception is logged and the activity still
                // finishes.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    Log.e(TAG, "finishWorkflow() : ", "No app can open the return URL")
                }
            }
            // finish runs even when the URL is null or empty, and it is called before the cached
            // workflow is removed.
            finish()
            viewModel.removeCachedWorkflow()
        }
    }
}
