/*
 * Runs a device-check workflow in one activity whose screens live in the navigation host
 * `content_frame_layout`. Creation initializes the view model, marks the connection as connecting
 * and attaches observers. The first resume initializes the reporter and requests model
 * information. The model information observer then stores that result, sends a session start
 * report and fetches workflow images. Once identification is done, the same priority picks the
 * next screen each time: custom questions, then device analysis, then completion.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.navigation.fragment.NavHostFragment
import com.syneto.helpermodule.Log
import com.syneto.mmrservice.DeviceInformation
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.workflow.base.data.DeviceIdentifier
import com.syneto.piceaconnector.workflow.base.fragments.BaseDeviceIdentifierInputFragment
import com.syneto.piceaconnector.workflow.base.fragments.BaseReportingStatusFragment
import com.syneto.piceaconnector.workflow.base.fragments.ConnectionStatus
import com.syneto.piceaconnector.workflow.customWorkFlow.grading.GradingActivity
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class CustomWorkflowActivity : Hilt_CustomWorkflowActivity<CustomFlowViewModel>() {
    companion object {
        private const val TAG = "CustomWorkflowActivity"
    }

    private val customFlowViewModel: CustomFlowViewModel by viewModels()

    /**
     * Starts false on each new instance and is set in `onResume`, so reporter setup and
     * identification run once per instance, not on every resume.
     */
    var reporterInitialized = false

    override val navigation = R.navigation.nav_custom_workflow

    /**
     * Returns the instance made by the `viewModels()` delegate, so this class and its base share
     * one view model.
     */
    override val viewModel: CustomFlowViewModel get() = customFlowViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialization comes before the status update and before the observers are attached,
        // which lets observers see an initialized model.
        viewModel.initialize()
        viewModel.setConnectionStatus(ConnectionStatus.CONNECTING)

        // The observers are attached on every create; on a restore the header keeps its restored
        // visibility.
        if (savedInstanceState != null) {
            Log.d(localClassName, "onCreate", "restoring app closed")
        } else {
            binding.deviceInfoHeaderView.visibility = View.GONE
        }
        setObservers()
    }

    override fun onResume() {
        super.onResume()
        if (!reporterInitialized) {
            reporterInitialized = true
            // The reporter is initialized before `identifyDevice`, because the model information
            // observer sends a session start report through it.
            viewModel.initializeReporter(this)
            identifyDevice()
        }
    }



    override fun onDestroy() {
        // Undoes the registration made in `identifyDevice`, before the view model releases its
        // resources.
        deviceInformation.unregisterDeviceInformationListener(deviceInformationListener)
        viewModel.releaseResources()
        super.onDestroy()
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty result array, as on a cancelled request, is ignored for every request code.
        if (grantResults.isEmpty()) return

        when (requestCode) {
            // Only the first grant result is checked. When granted, the current screen is popped
            // before the map is shown; otherwise the location dialog is shown.
            100 -> {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    (supportFragmentManager.findFragmentById(R.id.content_frame_layout) as NavHostFragment)
                        .navController.popBackStack()
                    displayMapView()
                } else {
                    displayLocationDialog()
                }
            }

            // The outcome is not checked here: identifier input continues and device information
            // is refreshed whether or not access was granted.
            0 -> {
                requestDeviceIdentifiers()
                deviceInformation.update()
            }
        }
    }

    private fun setObservers() {
        viewModel.imagesDownloadedEvent.observe(this) {
            displayWelcomefterDelay()
        }

        // The reporter and config are passed through static setters, so they must be set before
        // `GradingActivity` starts.
        viewModel.startGradleOperationEvent.observe(this) {
            GradingActivity.setReporter(viewModel.reporter)
            GradingActivity.setOnlineConfig(viewModel.onlineConfig)
            startActivity(Intent(this, GradingActivity::class.java))
        }

        // Only non-null content is used. It is stored first, so the session report and image fetch
        // that follow run after the model data is in place.
        viewModel.modelInformationEvent.observe(this) { modelInfoResponse ->
            modelInfoResponse?.contentIfNotHandled?.let { modelInfo ->
                deviceInformation.updateModelInformation(modelInfo)
                viewModel.sendSessionStartReport(3)
                viewModel.fetchWorkflowImages()
            }
        }

        viewModel.deviceIdentificationFailed.observe(this) { event ->
            event?.contentIfNotHandled?.run {
                val errorMsg = getString(R.string.error_failed_to_identify_device)
                displayErrorView(errorMsg)
            }
        }
    }

    private fun identifyDevice() {
        Log.d(TAG, "identifyDevice()", "Identifying the device.")
        // The listener is registered before the request is built, so later updates reach the
        // header and the device database.
        deviceInformation.registerDeviceInformationListener(deviceInformationListener)
        val modelInfoRequest = deviceInformation.createModelInfoRequestData()
        viewModel.fetchModelInformation(modelInfoRequest)
    }

    private val deviceInformationListener =
        object : DeviceInformation.DeviceInformationListener {
            override fun onDeviceInformationUpdated(deviceInformation: DeviceInformation) {
                Log.d(
                    TAG, "onDeviceInformationUpdated()",
                    "Device information updated."
                )
                binding.deviceInfoHeaderView.updateDeviceInfo(deviceInformation)
                // Each update re-registers the device, not just the first one.
                viewModel.registerDeviceToDeviceDatabase(deviceInformation)
            }

            override fun onPermissionsNeeded(
                permissions: Array<out String>,
                callback: DeviceInformation.PermissionsCallback,
            ) {
                Log.d(
                    TAG, "onPermissionsNeeded()",
                    "Device information permissions needed."
                )
                // Permissions are not requested here; the request is reported as handled.
                callback.permissionsRequestHandled()
            }
        }

    fun requestDeviceIdentifiers() {
        Log.d(
            TAG, "requestDeviceIdentifiers()",
            "Requesting device identifiers."
        )
        // Pops the current screen and hides the header before deciding which screen comes next.
        val navController =
            (supportFragmentManager.findFragmentById(R.id.content_frame_layout) as NavHostFragment).navController
        navController.popBackStack()
        binding.deviceInfoHeaderView.visibility = View.GONE
        val identifiers = getRequiredDeviceIdentifiers()
        // The input screen is used only when identifiers are needed and `requestDeviceIdentifiers`
        // returns true. Otherwise control falls through to the priority chain below.
        if (identifiers.isNotEmpty()) {
            if (BaseDeviceIdentifierInputFragment.requestDeviceIdentifiers(
                    applicationContext,
                    identifiers,
                )
            ) {
                navController.navigate(
                    R.id.action_to_deviceIdentifierInputFragment
                )
                return
            }
        }
        if (viewModel.hasCustomQuestions) {
            displayCustomQuestions()
        } else if (viewModel.hasOperations) {
            analyzeDevice()
        } else {
            displayCompletionView()
        }
    }

    private fun getRequiredDeviceIdentifiers(): ArrayList<DeviceIdentifier> {
        val identifiers: ArrayList<DeviceIdentifier> = ArrayList()
        // Identifiers are only needed when they can't be read from the device itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || !deviceInformation.hasRequiredPermissions()) {
            val requiredIdentifiers: List<String> =
                viewModel.onlineConfig.requiredDeviceIdentifiers
            for (identifierString in requiredIdentifiers) {
                val identifier: DeviceIdentifier? =
                    DeviceIdentifier.fromString(identifierString)
                // Strings that `fromString` does not recognize give null and are dropped.
                identifier?.let { identifiers.add(it) }
            }
        }
        return identifiers
    }

    /**
     * Runs after identifier input ends. It pops the input screen, then applies the same order as
     * `requestDeviceIdentifiers`.
     */
    fun deviceIdentificationDone() {
        (supportFragmentManager.findFragmentById(R.id.content_frame_layout) as NavHostFragment)
            .navController.popBackStack()
        if (viewModel.hasCustomQuestions) {
            displayCustomQuestions()
        } else if (viewModel.hasOperations) {
            analyzeDevice()
        } else {
            displayCompletionView()
        }
    }

    fun analyzeDevice() {
        Log.d(TAG, "analyzeDevice()", "Analyzing the device.")
        displayAnalyzeView()
    }

    private fun displayCompletionView() {
        Log.d(TAG, "displayCompletionView()", "Displaying completion view.")
        val reporter = viewModel.reporter
        // The completion view opens directly when the reporter is finalized or the reporting
        // status is DONE. If the reporter is null, only the status counts.
        if ((reporter != null && reporter.finalized) ||
            viewModel.reportingStatus === BaseReportingStatusFragment.ReportingStatus.DONE
        ) {
            openCompletionView();
        } else {
            Log.d(
                TAG, "displayCompletionView()",
                "Displaying reporting status."
            )
            val params: Bundle = Bundle()
            // False tells the status fragment that this navigation is not the completion screen.
            params.putBoolean("is_completion", false)
            (supportFragmentManager.findFragmentById(R.id.content_frame_layout) as NavHostFragment)
                .navController.navigate(
                    R.id.action_to_reportingStatusFragment,
                    params,
                )
        }
    }
}
