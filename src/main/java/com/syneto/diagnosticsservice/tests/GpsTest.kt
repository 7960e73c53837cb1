/*
 * Runs an interactive GPS diagnostic that passes once GPS capability or a location fix is
 * confirmed, and fails when the user presses the fail button. The constructor fills in test
 * metadata and button state, gets the location manager plus the settings and fused clients, and
 * stores itself as the companion's shared instance. run, onActivityStarted and onPermissionGranted
 * reach startTest when the GPS provider is on; otherwise a PROVIDERS_CHANGED receiver waits and
 * gpsProviderEnabled starts it later. startTest picks one of three paths: GNSS capabilities pass
 * at once, a network connection starts LocationService and polls LocationObservable, or else
 * PiceaLocationListener is started. Every path ends in handleResult, which reports at most once
 * and then tears down the listener, receiver and service.
 */
package com.syneto.diagnosticsservice.tests

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.GnssCapabilities
import android.location.GnssSignalType
import android.location.GnssStatus
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.SettingsClient
import com.syneto.diagnosticsservice.LocationObservable
import com.syneto.diagnosticsservice.LocationService
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.TestBaseActivity
import com.syneto.diagnosticsservice.ui.TestCaseActivity
import com.syneto.diagnosticsservice.util.PermissionDialogUtils
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

import java.util.UUID

class GpsTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration),
    TestBaseActivity.ResultButtonListener, ResultListener,
    GPSEnabledListener {
    private var mLocationRequest: LocationRequest? = null
    private var mLocationManager: LocationManager? = null
    /**
     * Created only on the slow path of startTest; handleResult stops its status listener whenever
     * it is non-null.
     */
    private var locationListener: PiceaLocationListener? = null
    /**
     * Latest value read from LocationObservable by checkLocation; a null LiveData value is stored
     * as false.
     */
    private var mLocationFound = false
    /**
     * Latches the first gpsProviderEnabled call, so repeated provider-change broadcasts cannot
     * start the test twice.
     */
    private var onGPSProviderEnabled = false
    /**
     * Guards listenToGPSProviderState against registering a second receiver, and
     * stopLocationService only unregisters when it is true.
     */
    private var isReceiverRegistered = false
    private var gpsStatusReceiver: GpsStatusReceiver? = null
    /**
     * Handle returned by setTestSetActivityAction on the non-activity path of run;
     * changeTestSetActivityAction rewrites its text and handleResult removes it. It stays null on
     * the activity path.
     */
    private var actionId: UUID? = null
    /**
     * Empty means no permission is missing; gpsProviderEnabled will not start the test while it
     * holds text.
     */
    private var mMissingPermissionString = ""
    private var settingsClient: SettingsClient? = null

    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Any location result delivered here counts as a pass; stopLocationService removes it from the
     * fused client and then nulls both.
     */
    private var locationCallback: LocationCallback? = null
    /**
     * Makes sure fail() runs only on the first fail-button press; later presses only reach
     * handleResult.
     */
    private var mFailButtonClicked = false
    /**
     * Read by handleResult to choose between a pass and a failure, and by startTest to skip
     * starting a listener.
     */
    private var isSuccessful = false
    /**
     * Set by the first handleResult call so the test result is reported only once.
     */
    private var isResultHandled = false

    init {
        // The newest constructed test becomes the companion's shared instance, even when it was
        // built directly rather than through getInstance.
        instance = this
        CLASS_NAME = "GpsTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_GPS
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
        // The action is cleared here and replaced a few lines below with the fail-if-malfunction
        // text.
        setAction(null)
        setInstructions(null)
        setProgressBarVisibility(View.VISIBLE)
        setListenToResultButtons(true)
        setRetryButtonEnabled(false)
        setFailureButtonEnabled(true)
        setPassedButtonEnabled(false)
        setResultButtonListener(this)
        setAction(context.getString(R.string.action_fail_if_component_malfunction))
        setHelpViewInstructions(context.getString(R.string.tc_gps_help_instructions))
        setAdditionalInfo(context.getString(R.string.tc_gps_help_additional_information))
        setTips(context.getString(R.string.tc_gps_help_tips))
        // Resolved again in run with the context passed there.
        mLocationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        settingsClient = LocationServices.getSettingsClient(context)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                //To confirm that the GPS status is working
                setSuccessful()
                return
            }
        }
    }

    /**
     * Run this test.
     */
    override fun run(context: Context) {
        Log.d(
            CLASS_NAME,
            "run()",
            "Start '" + TEST_NAME + "' for device mStartActivity: " + mStartActivity
        )
        // Marks the test as started before any check, so the early failure below can still be
        // reported as finished.
        testCaseStarted(-1)
        mLocationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (mLocationManager == null) {
            // When no LocationManager is available, the test records an OS API issue, reports
            // failure straight away and returns.
            val issue = createInitializationIssueData(
                LocationManager::class.java,
                "Could not initialize LocationManager class."
            )
            addIssue(
                DiagnosticsConstants.TestIssue.TI_OPERATING_SYSTEM_API_ERROR,
                DiagnosticsConstants.TestIssueSeverity.MAJOR,
                issue
            )
            Log.e(
                CLASS_NAME,
                "run()",
                "TI_OPERATING_SYSTEM_API_ERROR, Could not initialize LocationManager class."
            )
            testCaseFinished(
                DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME),
                DiagnosticsConstants.TestResultSource.SERVICE,
                DiagnosticsConstants.ErrorCode.EDGS_OK, ""
            )
            return
        }
        // With its own activity, the flow continues in onActivityStarted. Otherwise an action is
        // posted to the test set activity, worded by whether the network provider is on, and the
        // receiver is registered.
        if (mStartActivity) {
            startActivity()
        } else {
            actionId = if (mLocationManager!!
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            ) {
                setTestSetActivityAction(context.getString(R.string.tc_gps_provider_notification))
            } else {
                setTestSetActivityAction(context.getString(R.string.tc_gps_enable_instructions))
            }
            listenToGPSProviderState()
        }
        // On the test-set path, GPS off keeps the test waiting and rewrites the action text by the
        // same rule as above. Example: GPS off and network on gives the provider-notification
        // text. GPS on starts the test at once.
        if (!mStartActivity) {
            if (!mLocationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (mLocationManager!!
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ) {
                    changeTestSetActivityAction(
                        actionId,
                        context.getString(R.string.tc_gps_provider_notification)
                    )
                } else {
                    changeTestSetActivityAction(
                        actionId,
                        context.getString(R.string.tc_gps_enable_instructions)
                    )
                }
            } else {
                startTest()
            }
        }
    }

    override fun handleFail() {
        // The issue recorded depends on the provider state at fail time. GPS off with network on
        // gives INCORRECT_LOCATION_PROVIDER, both off gives LOCATION_SERVICE_DISABLED (both
        // informative), and GPS on but no result gives a major SATELLITES_NOT_FOUND.
        if (!mLocationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (mLocationManager!!
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            ) {
                Log.e(
                    CLASS_NAME, "handleFail()",
                    "TI_INCORRECT_LOCATION_PROVIDER"
                )
                addIssue(
                    DiagnosticsConstants.TestIssue.TI_INCORRECT_LOCATION_PROVIDER,
                    DiagnosticsConstants.TestIssueSeverity.INFORMATIVE
                )
            } else {
                Log.e(
                    CLASS_NAME, "handleFail()",
                    "TI_LOCATION_SERVICE_DISABLED"
                )
                addIssue(
                    DiagnosticsConstants.TestIssue.TI_LOCATION_SERVICE_DISABLED,
                    DiagnosticsConstants.TestIssueSeverity.INFORMATIVE
                )
            }
        } else {
            Log.e(
                CLASS_NAME, "handleFail()",
                "TI_SATELLITES_NOT_FOUND"
            )
            addIssue(
                DiagnosticsConstants.TestIssue.TI_SATELLITES_NOT_FOUND,
                DiagnosticsConstants.TestIssueSeverity.MAJOR
            )
        }
        super.handleFail()
    }

    override fun getTestActivity(): Class<*> {
        return TestCaseActivity::class.java
    }

    /**
     * Delegates to the companion's hardware feature check so it can also be used without an
     * instance.
     */
    override fun isSupported(): Boolean = isTestSupported(context)

    /**
     * Called when fail button has been clicked
     */
    override fun onFailButtonClicked() {
        if (!mFailButtonClicked) {
            Log.d(CLASS_NAME + " onFailButtonClicked()")
            mFailButtonClicked = true
            // fail() is called only once; handleResult below runs on every press but returns early
            // after the first report, so repeated presses change nothing.
            fail()
        }
        handleResult()
    }

    /**
     * Start location service and check that it has found current location.
     */
    private fun startLocationService() {
        // LocationService is only started when no foreground instance is found; polling starts
        // either way.
        val isRunning = isLocationServiceRunning
        Log.d(
            CLASS_NAME,
            "startLocationService() isRunning: $isRunning onGPSProviderEnabled: $onGPSProviderEnabled"
        )
        if (!isRunning) {
            val locationService = Intent(context, LocationService::class.java)
            // The same action string is used when stopping the service in stopLocationService.
            locationService.action = "startLocationService"
            context.startService(locationService)
        }
        checkLocation()
    }

    /**
     * Check if location was found. If found, set this test to successful else try again in 3 seconds.
     */
    private fun checkLocation() {
        // A null LiveData value counts as not found.
        mLocationFound = LocationObservable.locationFoundLiveData.value ?: false
        if (mLocationFound) {
            setSuccessful()
        } else {
            val handler = Handler(Looper.getMainLooper())
            // Re-posts itself on the main looper every 3000 ms until a location is found. Example:
            // a fix that appears 7 seconds in is seen at the check at 9 seconds.
            handler.postDelayed({ checkLocation() }, 3000)
        }
    }

    /**
     * Stop location service on activity finish.
     */
    override fun onActivityFinished() {
        super.onActivityFinished()
        // The base handling runs first, then the fused updates, receiver and LocationService are
        // released.
        stopLocationService()
    }

    /**
     * Permission granted.
     */
    override fun onPermissionGranted() {
        // Resumes the flow that onActivityStarted paused while a permission was missing.
        proceedTest()
    }

    /**
     * Remove location updates, unregister the GPS receiver and release the settings client.
     */
    private fun stopLocationService() {
        // Updates are removed only while the callback still exists. The callback and client are
        // then nulled, so a second call skips this block.
        if (locationCallback != null) {
            if (fusedLocationClient != null) {
                fusedLocationClient!!.removeLocationUpdates(locationCallback!!)
            }
            locationCallback = null
            fusedLocationClient = null
        }
        if (gpsStatusReceiver != null && isReceiverRegistered) {
            Log.d(CLASS_NAME, "stopLocationService()", "Unregistering GPS receiver.")
            // Unregisters through mActivity, the same activity listenToGPSProviderState registered
            // it with.
            mActivity!!.unregisterReceiver(gpsStatusReceiver)
            gpsStatusReceiver = null
        }
        if (settingsClient != null) {
            settingsClient = null
        }
        // This branch stops LocationService when it is still running in the foreground.
        if (isLocationServiceRunning) {
            val locationService = Intent(context, LocationService::class.java)
            locationService.action = "startLocationService"
            // stopService matches the service by its component, so the action string is not needed
            // to stop it.
            context.stopService(locationService)
        }
    }

    /**
     * Check if LocationService is running.
     *
     * @return true if running, false if not running.
     */
    private val isLocationServiceRunning: Boolean
        private get() {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            if (manager != null) {
                // Only a foreground instance of LocationService counts. Example: if the service
                // runs in the background, this returns false and startLocationService starts it
                // again.
                for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                    if (LocationService::class.java.name == service.service.className) {
                        if (service.foreground) {
                            return true
                        }
                    }
                }
            }
            return false
        }

    /**
     * Called when device activity is started.
     */
    override fun onActivityStarted(activity: TestBaseActivity) {
        super.onActivityStarted(activity)
        // A non-empty result means a permission is missing, so the flow waits for
        // onPermissionGranted.
        mMissingPermissionString =
            PermissionDialogUtils.getMissingPermission(activity, TEST_CASE_ID)
        if (mMissingPermissionString.isNotEmpty()) {
            return
        }
        proceedTest()
    }

    private fun proceedTest() {
        // Returns without reporting when no LocationManager is available.
        if (mLocationManager == null) return
        if (mLocationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            startTest()
        } else {
            // With GPS off, the receiver is registered first and the instruction is then worded by
            // whether the network provider is on, while the action keeps its current value.
            listenToGPSProviderState()
            if (mLocationManager!!
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            ) {
                if (mActivity != null) mActivity!!.updateInstruction(context.getString(R.string.tc_gps_provider_notification))
                if (mActivity != null) mActivity!!.updateAction(action)
            } else {
                if (mActivity != null) mActivity!!.updateInstruction(context.getString(R.string.tc_gps_enable_instructions))
                if (mActivity != null) mActivity!!.updateAction(action)
            }
        }
    }

    /**
     * Check when user enable gps provider. Register GpsStatusReceiver.
     */
    private fun listenToGPSProviderState() {
        // Registers only while GPS is off and no receiver is registered yet. The filter string is
        // the value of LocationManager.PROVIDERS_CHANGED_ACTION.
        if (!mLocationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER) && !isReceiverRegistered) {
            gpsStatusReceiver = GpsStatusReceiver(this)
            val filter = IntentFilter("android.location.PROVIDERS_CHANGED")
            mActivity!!.registerReceiver(gpsStatusReceiver, filter)
            isReceiverRegistered = true
            Log.d(
                CLASS_NAME,
                "listenToGPSProviderState()",
                "Registering GPS receiver"
            )
        }
    }

    /**
     * Called if gps provider has been enabled. Sets gps to be enabled and starts the gps test.
     */
    override fun gpsProviderEnabled() {
        // Only the first call does any work, because the flag is never reset in the code shown.
        if (onGPSProviderEnabled) return
        onGPSProviderEnabled = true
        if (mActivity != null) mActivity!!.updateInstruction(context.getString(R.string.tc_gps_test_ongoing))
        if (mActivity != null) mActivity!!.updateProgressBarVisibility(View.VISIBLE)
        // If a permission is still missing, the instruction shows the test as ongoing, but the
        // test itself starts only after onPermissionGranted.
        if (mMissingPermissionString.isEmpty()) {
            startTest()
        }
    }

    /**
     * Start the GPS test.
     */
    private fun startTest() {
        // Exactly one of the three flags is true. Example: no GPS in the GNSS capabilities and a
        // network available gives medium fast; neither gives slow.
        val hasFast = hasGpsHardware()
        val hasMediumFast = !hasFast && isNetworkConnectionAvailable()
        val hasSlow = !hasFast && !hasMediumFast
        Log.d(
            CLASS_NAME, "startTest()",
            "Starting test GPS test. Fast: $hasFast, Medium Fast: $hasMediumFast, Slow: $hasSlow"
        )
        if (hasFast) {
            // GPS reported in the GNSS capabilities passes the test without waiting for a fix.
            setSuccessful()
            return
        } else if (hasMediumFast) {
            if (mActivity != null) mActivity!!.updateInstruction(context.getString(R.string.tc_gps_multiple_sources_info))
            if (mActivity != null) mActivity!!.updateAction(context.getString(R.string.tc_gps_provider_notification))
            // The polling in startLocationService runs until LocationObservable reports a
            // location.
            startLocationService()
            return
        } else if (!isSuccessful) {
            Log.d("$CLASS_NAME GpsTest run LocationThread start")
            locationListener = PiceaLocationListener(mLocationManager!!, this)
            locationListener!!.start()
        } else {
            Log.d("$CLASS_NAME startTest done")
            handleResult()
        }
        // Reached after the slow path or the already-successful branch, and switches the
        // instruction and action to the GPS-only texts.
        setAction(context.getString(R.string.tc_gps_faster_result_info))
        if (mActivity != null) mActivity!!.updateInstruction(context.getString(R.string.tc_gps_only_info))
        if (mActivity != null) mActivity!!.updateAction(context.getString(R.string.tc_gps_faster_result_info))
    }

    override fun setSuccessful() {
        // The flag is set before handleResult so that the first report is a pass; later calls do
        // nothing.
        isSuccessful = true
        handleResult()
    }

    override fun addError(error: GPSServiceError) {
        // Only the two registration errors are recorded, each as a MEDIUM OS API issue; any other
        // value is ignored. Neither ends the test.
        if (error === GPSServiceError.ERROR_REGISTER_GNS) {
            val extraData = createMethodCallIssueData(
                "LocationManager.registerGnssStatusCallback()",
                "Failed to register GnssStatusCallback to receive Gnss status updates."
            )
            val issue = DiagnosticsConstants.TestIssue.TI_OPERATING_SYSTEM_API_ERROR
            val severity = DiagnosticsConstants.TestIssueSeverity.MEDIUM
            addIssue(issue, severity, extraData)
            Log.e(
                CLASS_NAME, "addError()",
                "LocationManager.registerGnssStatusCallback()\nFailed to register GnssStatusCallback to receive Gnss status updates."
            )
        } else if (error === GPSServiceError.ERROR_REGISTER_GPS) {
            val extraData = createMethodCallIssueData(
                "LocationManager.addGpsStatusListener()",
                "Failed to add GpsStatusListener to receive Gps status updates."
            )
            val issue = DiagnosticsConstants.TestIssue.TI_OPERATING_SYSTEM_API_ERROR
            val severity = DiagnosticsConstants.TestIssueSeverity.MEDIUM
            Log.e(
                CLASS_NAME, "addError()",
                "LocationManager.addGpsStatusListener()\nFailed to add GpsStatusListener to receive Gps status updates."
            )
            addIssue(issue, severity, extraData)
        }
    }

    /**
     * Stop the GPS listener and report the test result once.
     */
    private fun handleResult() {
        // The listener is stopped and the action removed on every call, including repeats, before
        // the once-only guard.
        if (locationListener != null) {
            locationListener!!.stopStatusListener()
        }
        removeTestSetActivityAction(actionId)
        if (isResultHandled) {
            return
        }
        isResultHandled = true
        // A failure here means no source set isSuccessful before the result was handled, for
        // example after a fail-button press.
        if (isSuccessful) {
            testCaseFinished(
                DiagnosticsConstants.TestCaseResult.TCR_PASSED,
                context.getString(R.string.test_case_result_general_TCR_PASSED, TEST_NAME),
                DiagnosticsConstants.TestResultSource.SERVICE,
                DiagnosticsConstants.ErrorCode.EDGS_OK, ""
            )
        } else {
            Log.e(
                CLASS_NAME, "handleResult()",
                "TI_SATELLITES_NOT_FOUND, Test Failed"
            )
            testCaseFinished(
                DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME),
                DiagnosticsConstants.TestResultSource.SERVICE,
                DiagnosticsConstants.ErrorCode.EDGS_OK, ""
            )
            Log.d(
                CLASS_NAME, "handleResult()",
                "GPS test failed. Location and satellites not found."
            )
        }
        // Teardown runs only after the first report, because repeat calls return above.
        stopLocationService()
    }

    /**
     * Detect GPS hardware from the GNSS capabilities (API 31 and newer).
     */
    private fun hasGpsHardware(): Boolean {
        // Below API 31 this always returns false, so the test uses the network or listener path
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val locationManagerCapabilities: GnssCapabilities? = mLocationManager?.gnssCapabilities
            Log.d(
                CLASS_NAME,
                "gnssCapabilities: " + java.lang.String.valueOf(locationManagerCapabilities)
            )
            // On API 34 and newer, any signal type in the GPS constellation returns true at the
            // first match; on API 31 to 33, navigation message support is used as the check
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                Log.d(CLASS_NAME, "signalTypes: " + locationManagerCapabilities?.gnssSignalTypes.toString())
                val constellations: List<GnssSignalType> = locationManagerCapabilities?.gnssSignalTypes!!
                for (type in constellations) {
                    if (type.constellationType == GnssStatus.CONSTELLATION_GPS) {
                        return true
                    }
                }
            } else {
                // A null capabilities object counts as no GPS hardware.
                return locationManagerCapabilities != null && locationManagerCapabilities.hasNavigationMessages()
            }
        }
        return false
    }

    /**
     * Needed by ResultButtonListener interface. Do nothing.
     */
    override fun onPassButtonClicked() {}

    /**
     * Needed by ResultButtonListener interface. Do nothing.
     */
    override fun onRetryButtonClicked() {}

    /**
     * The shared instance is set by the constructor and replaced through setInstance.
     */
    companion object {
        /**
         * Singleton instance
         */
        private var instance: GpsTest? = null

        fun getInstance(): GpsTest? {
            return instance
        }

        fun setInstance(test: GpsTest?) {
            instance = test
        }

        /**
         * Creates a test only when none is stored. Later calls return the stored test and ignore
         * the new context and configuration.
         */
        fun getInstance(
            context: Context,
            sessionConfiguration: DiagnosticsSessionConfig?
        ): BaseTest {
            if (getInstance() == null) {
                setInstance(GpsTest(context, sessionConfiguration))
            }
            return getInstance()!!
        }

        /**
         * Provide a list of needed permissions as an array of strings.
         *
         * @return array of permissions.
         */
        fun getNeededPermissions(): Array<String> = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        /**
         * Get the test case name.
         * @param context context.
         * @return The test case name.
         */
        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_gps_name)
        }

        /**
         * Get the test case description.
         * @param context context.
         * @return The test case description.
         */
        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_gps_description)
        }

        /**
         * Get the type of the test case, e.g automatic / interactive
         * @return  The type of the test case, see DiagnosticsConstants.TestType for possible values.
         */
        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType = DiagnosticsConstants.TestType.TT_INTERACTIVE

        fun isTestSupported(context: Context): Boolean {
            // Support depends only on the package manager's GPS feature flag, not on whether
            // location is currently enabled.
            val isGpsSupported =
                context.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
            Log.d("GpsTest", "isSupported: $isGpsSupported")
            return isGpsSupported
        }
    }
}
