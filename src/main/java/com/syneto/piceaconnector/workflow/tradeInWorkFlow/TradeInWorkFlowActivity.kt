/*
 * Hosts the trade-in navigation graph and drives its screens from TradeInFlowViewModel events.
 * onCreate initializes the view model, marks the connection as CONNECTING and registers the
 * LiveData observers. The first onResume sets up the reporter and the session config, then starts
 * identification by registering the device information listener and requesting model information.
 * A model information event updates deviceInformation, sends the session start report and fetches
 * the workflow images; the images event then leads to the welcome screen. Permission results are
 * routed by request code, and onDestroy unregisters the listener and releases the view model's
 * resources.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.NavHostFragment
import com.syneto.helpermodule.Log
import com.syneto.mmrservice.DeviceInformation
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.workflow.base.data.DeviceIdentifier
import com.syneto.piceaconnector.workflow.base.fragments.BaseDeviceIdentifierInputFragment
import com.syneto.piceaconnector.workflow.base.fragments.ConnectionStatus
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class TradeInWorkFlowActivity : Hilt_TradeInWorkFlowActivity<TradeInFlowViewModel>()
{
    /**
     * The delegate creates the ViewModel lazily on first access and scopes it to this activity, so
     * it survives configuration changes; the viewModel override reads it.
     */
    private val viewModelDelegate = viewModels<TradeInFlowViewModel>()

    /**
     * A plain field that is not saved to the bundle, so a recreated activity runs the reporter
     * setup and identification again.
     */
    var reporterInitialized = false

    companion object
    {
        private const val TAG = "TradeInWorkflowActivity"
    }

    override val navigation: Int get()
    {
        return R.navigation.nav_tradein_workflow
    }

    override val viewModel: TradeInFlowViewModel
        get() = viewModelDelegate.value

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        viewModel.initialize()
        viewModel.setConnectionStatus(ConnectionStatus.CONNECTING)

        // The LiveData observers are registered on every create, a recreation included.
        if (savedInstanceState != null) {
            Log.d(localClassName, "onCreate", "restoring app closed")
        }

        setObservers()
    }

    override fun onDestroy()
    {
        // The run's sessions are closed with it, so the next run's listeners are not dropped by its closing.
        deviceInformation.unregisterDeviceInformationListener(deviceInformationListener)
        viewModel.releaseResources()
        super.onDestroy()
    }

    override fun onResume()
    {
        super.onResume()

        // onResume runs on every return to the foreground; without this flag the device would be
        // identified again each time.
        if (!reporterInitialized) {
            reporterInitialized = true

            viewModel.initializeReporter(this)
            viewModel.initializeTradeInSessionConfig()

            identifyDevice()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty result, as from a cancelled request, is ignored, so no flow continues from it.
        if (grantResults.isNotEmpty())
        {
            when (requestCode)
            {
                // This branch runs whether or not the permissions were granted: it rebuilds the
                // identifier list and then asks deviceInformation to refresh.
                0 -> // Identification permissions result
                {
                    requestDeviceIdentifiers()
                    deviceInformation.update()
                }

                1 -> // Analysis permissions result
                {
                    analyzeDevice()
                }

                // Only the first entry is checked. If it is granted, the current destination is
                // popped and the map view is shown; otherwise the location dialog is shown.
                100 -> {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // This assumes content_frame_layout holds a NavHostFragment; the `!!`
                        // throws if the lookup returns null.
                        val navHost = supportFragmentManager.findFragmentById(R.id.content_frame_layout) as NavHostFragment?

                        navHost!!.navController.popBackStack()

                        displayMapView()
                    } else {
                        displayLocationDialog()
                    }
                }
            }
        }
    }

    private fun setObservers()
    {
        viewModel.imagesDownloadedEvent.observe(
            this
        ) { displayWelcomefterDelay() }

        viewModel.displayMatchingModelSelectionEvent.observe(
            this
        ) { displayMatchingModelSelectionView() }

        viewModel.stopReasonEvent.observe(
            this
        ) {
            val navHost = supportFragmentManager.findFragmentById(R.id.content_frame_layout) as NavHostFragment?
            navHost!!.navController.navigate(R.id.action_to_stopReasonModalFragment)
        }

        viewModel.modelInformationEvent.observe(
            this
        ) { event ->
            val modelInfo = event?.contentIfNotHandled ?: return@observe

            deviceInformation.updateModelInformation(modelInfo)

            // Send session start report
            viewModel.sendSessionStartReport(4)

            // Fetch workflow images
            viewModel.fetchWorkflowImages()
        }

        viewModel.deviceIdentificationFailed.observe(
            this
        ) { event ->
            if (event == null || event.contentIfNotHandled == null)
            {
                return@observe
            }

            val reason = getString(R.string.error_failed_to_identify_device)
            displayErrorView(reason)
        }
    }

    /**
     * Each update refreshes the header and registers the device in the device database.
     * onPermissionsNeeded asks for nothing and reports the request handled right away, so
     * DeviceInformation goes on without a permission prompt.
     */
    private val deviceInformationListener: DeviceInformation.DeviceInformationListener = object : DeviceInformation.DeviceInformationListener
    {
        override fun onDeviceInformationUpdated(deviceInformation: DeviceInformation)
        {
            Log.d(TAG, "onDeviceInformationUpdated()", "Device information updated.")

            binding.deviceInfoHeaderView.updateDeviceInfo(deviceInformation)

            viewModel.registerDeviceToDeviceDatabase(deviceInformation)
        }

        override fun onPermissionsNeeded(
            permissions: Array<String>,
            callback: DeviceInformation.PermissionsCallback
        ) {
            Log.d(TAG, "onPermissionsNeeded()", "Device information permissions needed.")

            callback.permissionsRequestHandled()
        }
    }

    /*
     *  Trade-In work flow
     */
    private fun identifyDevice()
    {
        Log.d(TAG, "identifyDevice()", "Identifying the device.")
        // This registration is paired with the unregister in onDestroy.
        deviceInformation.registerDeviceInformationListener(deviceInformationListener)

        viewModel.fetchModelInformation(deviceInformation.createModelInfoRequestData())
    }

    private fun displayMatchingModelSelectionView()
    {
        Log.d(TAG, "displayMatchingModelSelectionView()", "Displaying Trade-In matching model selection.")
        navigateToFragment(R.id.action_to_modelSelectionFragment)
    }

    fun requestDeviceIdentifiers()
    {
        Log.d(TAG, "requestDeviceIdentifiers()", "Requesting device identifiers.")

        val navHost = supportFragmentManager.findFragmentById(R.id.content_frame_layout) as NavHostFragment?
        val navController = navHost!!.navController

        // The current destination is popped first, so the identifier input screen or the trade-in
        // view replaces it instead of stacking on top of it.
        navController.popBackStack()

        val identifiers = requiredDeviceIdentifiers

        // An empty list, or a false return from requestDeviceIdentifiers, falls through to
        // startTradeIn.
        if (identifiers.isNotEmpty()) {
            if (BaseDeviceIdentifierInputFragment.requestDeviceIdentifiers(applicationContext, identifiers)) {
                navController.navigate(R.id.action_to_deviceIdentifierInputFragment)
                return
            }
        }

        startTradeIn()
    }

    /**
     * Starts the session, shows the device header and then navigates to the trade-in view through
     * getHighestOffer.
     */
    fun startTradeIn() {
        viewModel.startTradeInSession(applicationContext)

        binding.deviceInfoHeaderView.visibility = View.VISIBLE

        getHighestOffer()
    }

    private fun getHighestOffer()
    {
        Log.d(TAG, "getHighestOffer()", "Getting highest price.")

        displayTradeInView()
    }

    private fun displayTradeInView()
    {
        Log.d(TAG, "displayTradeInView()", "Displaying Trade-In view.")
        navigateToFragment(R.id.action_to_tradeInFragment, null, true)
    }

    val requiredDeviceIdentifiers: ArrayList<DeviceIdentifier>
        /**
         * Returns the list of required device identifiers, empty list if none required.
         */
        get() {
            val identifiers = ArrayList<DeviceIdentifier>()

            // Identifiers are collected on API 29 (Q) and above, or on older versions when
            // deviceInformation lacks its required permissions; on API 28 with the permissions
            // granted the list stays empty. Strings that fromString cannot convert are skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || !deviceInformation.hasRequiredPermissions()) {
                val config = viewModel.onlineConfig

                for (identifier in config.requiredDeviceIdentifiers) {
                    val converted = DeviceIdentifier.fromString(identifier) ?: continue

                    identifiers.add(converted)
                }
            }

            return identifiers
        }

    private fun analyzeDevice() {
        Log.d(TAG, "analyzeDevice()", "Analyzing the device.")
        displayAnalyzeView()
    }

    fun requestAnalyzePermissions() {
        Log.d(TAG, "requestAnalyzePermissions()", "Requesting analyzing permissions.")

        val permissions = viewModel.analyzeRequiredPermissions
        val notGranted = viewModel.getAnalyzeNotGrantedPermissions(this, permissions)

        // Organize not granted permissions into list
        val missing = ArrayList<String>()

        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission)
            }
        }

        // If nothing is missing, analysis starts at once. Otherwise the permission request
        // fragment opens with request_code 1, which matches the analysis branch of
        // onRequestPermissionsResult.
        if (notGranted.isEmpty()) {
            analyzeDevice()
            return
        }

        val arguments = Bundle()
        arguments.putInt("request_code", 1)

        val navHost = supportFragmentManager.findFragmentById(R.id.content_frame_layout) as NavHostFragment?
        val navController = navHost!!.navController

        navController.navigate(R.id.action_to_analyzePermissionRequestFragment, arguments)
    }
}
