/*
 * Runs a grading session in which this device shows a QR code for another device to scan, follows
 * the session over a socket until grading results arrive, and then reports the outcome. At
 * creation the activity builds a grading URL request from the shared OnlineConfig. The view model
 * returns a URL, which becomes a QR image download, and once that bitmap arrives an OnlineService
 * socket is opened. Socket callbacks drive GradingState, which swaps between the QR start view, a
 * connected view, a fullscreen imaging view and a results view. The companion's config, reporter
 * and listeners must be set before launch; leaving or continuing sends a finish message, builds a
 * report and notifies listeners.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow.grading

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.google.android.material.appbar.AppBarLayout
import com.syneto.diagnosticsservice.DiagnosticsService
import com.syneto.gradingservice.GradingOperationReport
import com.syneto.gradingservice.R
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.helpermodule.model.workflowConfig.OnlineConfig
import com.syneto.helpermodule.model.workflowConfig.OperationConfiguration
import com.syneto.helpermodule.network.common.Event
import com.syneto.helpermodule.network.data.request.GradingOperation
import com.syneto.helpermodule.network.data.request.GradingUrlRequest
import com.syneto.helpermodule.network.data.request.TargetDevice
import com.syneto.licenseservice.LICService
import com.syneto.licenseservice.statuses.AllocationStatus
import com.syneto.mmrservice.DeviceInformation
import com.syneto.pbkuikit.components.PBKConstraintLayout
import com.syneto.pbkuikit.enums.PBKBackground
import com.syneto.piceaconnector.OnlineService
import com.syneto.piceaconnector.Utils
import com.syneto.piceaconnector.databinding.ActivityGradingBinding
import com.syneto.piceaconnector.workflow.customWorkFlow.grading.views.GradingConnectedView
import com.syneto.piceaconnector.workflow.customWorkFlow.grading.views.GradingHelpView
import com.syneto.piceaconnector.workflow.customWorkFlow.grading.views.GradingResultsView
import com.syneto.reportingservice.Reporter
import dagger.hilt.android.AndroidEntryPoint
import java.net.URL
import java.net.URLEncoder
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity is both the connection listener and the grading-message listener of the
 * OnlineService it creates, so all session progress arrives through the overrides below.
 */
@AndroidEntryPoint
class GradingActivity : Hilt_GradingActivity(), OnlineService.OnlineServiceListener, OnlineService.GradingSocketListener {


    companion object {

        /**
         * Shared by every instance and lateinit: onCreate and onResume read it, so setOnlineConfig
         * must run before the activity starts or access throws
         * UninitializedPropertyAccessException. getQRCodeFromMobileWorkflowAPI also writes the
         * room id into it.
         */
        private lateinit var onlineConfig: OnlineConfig


        private const val MOBILE_WORKFLOW_API = "/online/"
        private const val MOBILE_URL = "https://api.workflow.example$MOBILE_WORKFLOW_API"

        /**
         * Static, so every GradingActivity notifies the same listeners on start and finish;
         * registration skips a listener already present by equals.
         */
        private var operationListeners = ArrayList<GradingOperationListener>()

        /**
         * When null, generateAndSendReport logs and returns without sending anything.
         */
        private var reporter: Reporter? = null

        fun registerOperationListener(listener: GradingOperationListener) {
            if (!operationListeners.contains(listener)) {
                operationListeners.add(listener)
            }
        }

        fun unregisterOperationListener(listener: GradingOperationListener) {
            if (operationListeners.contains(listener)) {
                operationListeners.remove(listener)
            }
        }


        fun setReporter(reporter: Reporter?) {
            this.reporter = reporter
        }


        fun setOnlineConfig(onlineConfig: OnlineConfig) {
            this.onlineConfig = onlineConfig
        }
    }

    interface GradingOperationListener {
        fun onOperationStarted()
        fun onOperationFinished(result: GradingResult)
        fun onOperationProgress()
    }

    private enum class GradingState {
        ALONE_IN_ROOM, BOTH_IN_ROOM, BEING_IMAGED, RESULTS_GOT
    }

    val gradingViewModel : GradingViewModel by viewModels()

    /**
     * Creation time in whole epoch seconds; the report's duration is measured from it.
     */
    private var startTime = 0

    /**
     * Set only by the socket callbacks; onResume reconnects only while it is false.
     */
    private var connected = false

    private val className = "GradingActivity"

    private var helpMenuItem: MenuItem? = null
    private lateinit var connectedView: GradingConnectedView
    private lateinit var gradingResultsView: GradingResultsView
    private lateinit var helpView: GradingHelpView

    /**
     * Copied from gradingOperationConfig.id. While null, no report is built and report_uid is left
     * out of the start message.
     */
    private var reportOperationID: UUID?=null

    private lateinit var workflowAPIID: String
    private lateinit var workflowAPIKey: String

    /**
     * Fresh per activity instance; it is both onlineConfig.connectionId and the grading
     * operation's connectionId, tying the request and the socket to one room.
     */
    private val SOCKET_ROOM_ID = UUID.randomUUID().toString()

    private var gradingDevice = JSONObject()
    private var reportingFileIDs: JSONArray = JSONArray()
    /**
     * Status and source codes written into the report; PASSED gets statusSuccess and
     * gradeSourcePrimary, anything else statusCanceled and gradeSourceUndefined.
     */
    private var errorCodeSuccess = 0
    private val statusSuccess = 1
    private val statusCanceled = 2
    private var gradeSourcePrimary = 1
    private var gradeSourceUndefined = 0

    private lateinit var binding: ActivityGradingBinding

    /**
     * Parsed from grading_result; it feeds the results view, the report's gradingResult and
     * getGrade.
     */
    private var results: JSONArray? = null
    private var gradingImageGrade: Int = 0
    private var socketService: OnlineService? = null

    // The setting picea.workflow.url (a system property) points the workflow API at another server,
    // such as the stand-ins on this machine.
    private var mMobileUrl = URL(System.getProperty("picea.workflow.url")?.let { it + MOBILE_WORKFLOW_API } ?: MOBILE_URL)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGradingBinding.inflate(layoutInflater, mBaseFrameLayout, false)
        mBaseFrameLayout.addView(binding.root)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        // setupViews must run before setState, because showStartView reads connectedView and
        // gradingResultsView, which are lateinit until then.
        setupQRLoadingView()
        setupToolbar()
        setupViews()
        setState(GradingState.ALONE_IN_ROOM)

        // Integer division by 1000 gives whole seconds, so the duration later loses any fraction.
        startTime = (System.currentTimeMillis() / 1000).toInt()
        setObservers()
        // Starts the async chain: the URL request, then gradingUrlEvent, then the QR download,
        // then qrCodeImageDownloaded, which opens the socket.
        getQRCodeFromMobileWorkflowAPI()
        for (listener in operationListeners) {
            listener.onOperationStarted()
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(className, "onResume()", "Resuming GradingActivity")
        if (!connected) {
            // socketService stays null until the QR bitmap is handled, so a resume before then
            // does nothing; after onStop has disconnected, this reconnects with the same config.
            socketService?.connect(onlineConfig)
        }
    }

    override fun onStop() {
        super.onStop()
        socketService?.disconnect()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The item has no title and is told apart only by reference in onOptionsItemSelected.
        helpMenuItem = menu?.add(null)
        helpMenuItem?.setIcon(R.drawable.ic_question_mark)
        helpMenuItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onBackPressed() {
        goBack()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == android.R.id.home -> {
                goBack()
            }
            // The help overlay is added only when not already shown; it also changes the title and
            // hides this item until goBack removes it.
            item == helpMenuItem -> {
                runOnUiThread {
                    if (!helpView.isVisible()) {
                        binding.gradingFrameLayout.addView(helpView)
                        title = this@GradingActivity.getString(com.syneto.piceaconnector.R.string.grading_title_how_to_scan)
                        helpMenuItem?.isVisible = false
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Back first closes the help overlay. Otherwise the result is PASSED when the results view is
     * showing and CANCELED in any other state, and the activity finishes.
     */
    private fun goBack() {
        if (helpView.isVisible()) {
            binding.gradingFrameLayout.removeView(helpView)
            title = getString(R.string.title_ai_grading)
            helpMenuItem?.isVisible = true
        } else {
            if (gradingResultsView.isVisible()) {
                notifyOnOperationFinished(GradingResult.PASSED)
            } else {
                notifyOnOperationFinished(GradingResult.CANCELED)
            }
            finish()
        }
    }

    private fun setObservers() {
        // Only a non-null contentIfNotHandled is acted on, and each handled bitmap creates and
        // connects a new OnlineService.
        gradingViewModel.qrCodeImageDownloaded.observe(this, Observer { event: Event<Bitmap?>? ->
            event?.contentIfNotHandled?.let {
                // The bitmap is scaled to a square half the QR view's width; a 900 px wide view
                // gives a 450×450 bitmap, without filtering.
                val qrViewSize = binding.gradingQrView.width / 2
                val bitmap = Bitmap.createScaledBitmap(it, qrViewSize, qrViewSize, false)
                runOnUiThread {
                    binding.gradingLoadingView.visibility = View.INVISIBLE
                    binding.gradingQrView.qrBitmap = bitmap
                }
                openSocketConnection()
            }
        })
        gradingViewModel.gradingUrlEvent.observe(this, Observer{
            // The URL string from the view model becomes the data of a QR image request resolved
            // against mMobileUrl.
            it?.contentIfNotHandled?.let { urlString ->
                generateQRCodeFromLink(urlString, mMobileUrl)
            }
        })
    }

    private fun setupQRLoadingView() {
        val loadingAnimation = AnimationUtils.loadAnimation(this, com.syneto.piceaconnector.R.anim.grading_qr_loading)
        binding.gradingLoadingSpinner.startAnimation(loadingAnimation)
    }


    /**
     * The report is generated first, then the finish status is sent to the other device if a
     * socket exists, then every registered listener gets the result.
     */
    private fun notifyOnOperationFinished(result: GradingResult) {
        generateAndSendReport(result)
        val msg = JSONObject().put(
                "operation_status",
                "operation_status_finish"
        )
        socketService?.sendMessageToAssistant(msg.toString())
        for (listener in operationListeners) {
            listener.onOperationFinished(result)
        }
    }

    private fun getQRCodeFromMobileWorkflowAPI() {
        // Writing the room id into the shared config makes the later connect() join the same room
        // named in the grading request.
        onlineConfig.connectionId = SOCKET_ROOM_ID
        reportOperationID = onlineConfig.gradingOperationConfig?.id
        // Missing credentials fall back to empty strings rather than leaving the lateinit fields
        // unset.
        workflowAPIID = onlineConfig.workflowApiCredentials?.clientId ?: ""
        workflowAPIKey = onlineConfig.workflowApiCredentials?.key ?: ""
        makeRequestToWorkflowAPINew()
    }

    private fun generateGradingUrlRequest(
        sessionConfiguration: DiagnosticsSessionConfig,
        gradingConfigurationJSON: OperationConfiguration
    ): GradingUrlRequest {
        Log.d(className, "generateGradingUrlRequest", "Session Configuration Init JSON: $sessionConfiguration")
        Log.d(className, "generateGradingUrlRequest", "Configuration object: $gradingConfigurationJSON")

        // The license must be present; !! throws NullPointerException otherwise.
        val productId = sessionConfiguration.license!!.productId
        val target = TargetDevice(
            deviceId = DeviceInformation.getInstance(applicationContext).generatedDeviceId,
            tid = DeviceInformation.getDeviceTid(),
            fid = DeviceInformation.getDeviceFidAndroid(),
            )
        // One grading operation, tagged with this instance's room id.
        val operations = arrayOf(GradingOperation(type = "grading", connectionId = SOCKET_ROOM_ID, configuration = gradingConfigurationJSON))
        return GradingUrlRequest(
            type = "assistant",
            language = Utils.getLanguage(),
            productId = productId,
            targetDevice = target,
            operations = operations
        )
    }

    private fun makeRequestToWorkflowAPINew() {
        val sessionConfiguration = onlineConfig.sessionConfiguration
        // gradingOperationConfig must be non-null here, or !! throws.
        val gradingConfigurationJSON = onlineConfig.gradingOperationConfig!!.configuration
        val gradingUrlRequest = generateGradingUrlRequest(sessionConfiguration, gradingConfigurationJSON)
        gradingViewModel.getGradingUrl(gradingUrlRequest)
    }


    private fun generateQRCodeFromLink(qrContent: String, workflowAPIUrl: URL) {
        // The path is relative. Resolved against MOBILE_URL, which ends in "/online/", it gives
        // ".../online/v1/qrcode?data=…". qrContent is URL-encoded before it is inserted.
        val qrCodeUrl = URL(workflowAPIUrl, "v1/qrcode?data=${URLEncoder.encode(qrContent, "UTF-8")}");
        this.gradingViewModel.downloadBitmap(qrCodeUrl.toString())
    }

    private fun openSocketConnection() {
        Log.d(className, "openSocketConnection", "Opening new socket connection")
        // Both listeners are attached before connect(), so every callback from this connection
        // reaches the overrides below.
        socketService = OnlineService(
                this,
            DiagnosticsService()
        ).also {
            it.onlineServiceListener = this
        }
        socketService?.gradingSocketListener = this
        Log.d(className, "openSocketConnection", "onlineConfig: ${onlineConfig.gradingOperationConfig}")
        socketService?.connect(onlineConfig)
    }

    //region OnlineService Listener
    override fun onConnected() {
        // setState posts its view changes through runOnUiThread, so these callbacks can call it
        // from any thread.
        connected = true
        Log.d(className, "onConnecting", "Socket is now connected")
        setState(GradingState.ALONE_IN_ROOM)
    }

    override fun onConnectFailed() {
        connected = false
        Log.d(className, "onConnectFailed", "Socket connection failure")
    }

    override fun onDisconnected() {
        connected = false
        Log.d(className, "onDisconnected", "Socket disconnecting")
        setState(GradingState.ALONE_IN_ROOM)
    }

    override fun onConnecting() {
        connected = false
        Log.d(className, "onConnecting", "Socket connecting")
    }

    /**
     * When the other device joins, help is closed and hidden, and a start message carrying
     * ANDROID_ID and, if known, report_uid is sent before the connected view is shown.
     */
    override fun onBothDevicesInRoom() {
        Log.d(className, "onBothDevicesInRoom", "Both devices are in the same room")
        runOnUiThread {
            helpMenuItem?.isVisible = false
            if (helpView.isVisible()) {
                binding.gradingFrameLayout.removeView(helpView)
                title = getString(R.string.title_ai_grading)
            }
        }

        val startOperationObject = JSONObject()

        startOperationObject.put("dut_application_id",
                Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID))

        if (reportOperationID!= null) {
            Log.d(className, "onBothDevicesInRoom()", "Operation ID is: $reportOperationID")
            startOperationObject.put("report_uid", reportOperationID)
        }

        socketService?.sendMessageToAssistant(startOperationObject.toString())
        setState(GradingState.BOTH_IN_ROOM)
    }

    override fun onBothDevicesNotInRoom() {
        Log.d(className, "onBothDevicesNotInRoom", "Both devices are not in the same room")
        setState(GradingState.ALONE_IN_ROOM)
    }

    override fun onGradingItemProgress(newStatus: String) {
        // Only these two statuses change state; any other string is ignored.
        when(newStatus) {
            "screen_scratches_start_view" -> {
                setState(GradingState.BOTH_IN_ROOM)
            }
            "camera_view" -> {
                setState(GradingState.BEING_IMAGED)
            }
        }
    }

    override fun onGradingResults(results: String) {
        Log.d(className, "onGradingResults()", "Results got: ${results}")
        // Malformed text makes JSONObject throw JSONException. Each key is optional, and a missing
        // key keeps the value from an earlier message. grading_result is read with getString and
        // parsed again, so it may arrive as an array or as its string form.
        val jsonResults = JSONObject(results)
        if (jsonResults.has("grading_result")) {
            this.results = JSONArray(jsonResults.getString("grading_result"))
        }
        if (jsonResults.has("grading_device")) {
            gradingDevice = jsonResults.getJSONObject("grading_device")
        }
        if (jsonResults.has("reporting_file_ids")) {
            reportingFileIDs = jsonResults.getJSONArray("reporting_file_ids")
        }
        if (jsonResults.has("image_grade")) {
            gradingImageGrade = jsonResults.getInt("image_grade")
        }

        // The state changes before the other device is told the results were received.
        setState(GradingState.RESULTS_GOT)
        notifyOnResultsReceived()
    }

    /**
     * Entering fullscreen hides the app bar, calls super, then paints white backgrounds; leaving
     * restores the bar and branded background before calling super.
     */
    override fun toggleFullscreenMode(fullscreen: Boolean) {
        val contentView = findViewById<View>(Window.ID_ANDROID_CONTENT)
        val backgroundView = findViewById<PBKConstraintLayout>(com.syneto.piceaconnector.R.id.background_view)
        val appBarView = findViewById<AppBarLayout>(com.syneto.piceaconnector.R.id.app_bar)
        if (fullscreen) {
            appBarView.visibility = View.GONE
            super.toggleFullscreenMode(fullscreen)
            val whiteBackground: Drawable = ColorDrawable(Color.WHITE)
            contentView.background = whiteBackground
            backgroundView.brandedBackground = PBKBackground.DEFAULT
            backgroundView.background = whiteBackground
        } else {
            appBarView.visibility = View.VISIBLE
            contentView.background = null
            backgroundView.brandedBackground = PBKBackground.FULL
            super.toggleFullscreenMode(fullscreen)
        }
    }

//endregion

    private fun setupToolbar() {
        title = getString(R.string.title_ai_grading)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun showInstructions(visible: Boolean) {
        if (visible) {
            binding.gradingQrView.instructions?.visibility = View.VISIBLE
        } else {
            binding.gradingQrView.instructions?.visibility = View.INVISIBLE
        }
    }

    private fun setupViews() {
        connectedView = GradingConnectedView(this)
        gradingResultsView = GradingResultsView(this)
        gradingResultsView.setContinueListener(gradingResultContinueListener)
        helpView = GradingHelpView(this)
        binding.gradingQrView.instructions = binding.gradingInstructionText
        // Joins the two instruction strings with a blank line and puts "2. " in front of the
        // second.
        val instructionText = getString(com.syneto.piceaconnector.R.string.grading_scan_qr_instruction_1) +
                "\n\n2. " +
                getString(com.syneto.piceaconnector.R.string.grading_scan_qr_instruction_2)
        binding.gradingQrView.instructions?.text = instructionText
    }

    /**
     * Maps each session state to exactly one view routine; every routine does its view work on the
     * UI thread.
     */
    private fun setState(status: GradingState) {
        when (status) {
            GradingState.ALONE_IN_ROOM -> {
                showStartView()
            }
            GradingState.BOTH_IN_ROOM -> {
                showConnectedView()
            }
            GradingState.BEING_IMAGED -> {
                showOnlyQRView()
            }
            GradingState.RESULTS_GOT -> {
                showResultsView()
            }
        }
    }

    /**
     * Returns to the QR screen; the help item comes back only when results are not on screen.
     */
    private fun showStartView() {
        runOnUiThread {
            binding.gradingQrView.qrVisible = true
            showInstructions(true)
            toggleFullscreenMode(false)
            if (connectedView.isVisible()) {
                binding.gradingFrameLayout.removeView(connectedView)
            }
            if (!gradingResultsView.isVisible()) {
                helpMenuItem?.isVisible = true
            }
        }
    }

    /**
     * The connected view is added only when neither it nor the results view is showing, so a late
     * BOTH_IN_ROOM never covers results or adds a view twice.
     */
    private fun showConnectedView() {
        runOnUiThread {
            if (!connectedView.isVisible()) {
                if (!gradingResultsView.isVisible()) {
                    binding.gradingQrView.qrVisible = false
                    binding.gradingFrameLayout.addView(connectedView)
                    toggleFullscreenMode(false)
                    showInstructions(false)
                }
            }
        }
    }

    /**
     * During imaging the QR stays visible in fullscreen without instructions, and the connected
     * view is removed.
     */
    private fun showOnlyQRView() {
        runOnUiThread {
            binding.gradingQrView.qrVisible = true
            showInstructions(false)
            toggleFullscreenMode(true)
            if (connectedView.isVisible()) {
                binding.gradingFrameLayout.removeView(connectedView)
            }
        }
    }

    /**
     * The results are applied every time this runs, but the view is added once; the up arrow and
     * help item are hidden.
     */
    private fun showResultsView() {
        runOnUiThread {
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            toggleFullscreenMode(false)
            results?.let { gradingResultsView.showResults(it) }
            if (!gradingResultsView.isVisible()) {
                binding.gradingFrameLayout.addView(gradingResultsView)
            }
            helpMenuItem?.isVisible = false
        }
    }

    /**
     * Continue on the results view counts as PASSED, the same outcome as pressing back while
     * results show.
     */
    private val gradingResultContinueListener = {
        notifyOnOperationFinished(GradingResult.PASSED)
        finish()
    }



    /**
     * Both guards return early with a log, so a missing operation id or reporter means no report
     * and no license allocation.
     */
    private fun generateAndSendReport(operationResult: GradingResult) {
        Log.d(className, "generateAndSendReport()", "Generating report, result is: $operationResult")
        if (reportOperationID == null) {
            Log.e(
                className,
                "generateAndSendReport()",
                "Can't create report because gradingOperationConfig is null"
            )
            return
        }

        if (reporter == null) {
            Log.e(
                    className,
                    "generateAndSendReport",
                    "Can't send report because reporter is null"
            )
            return
        }

        val operationReport = GradingOperationReport(this)
        operationReport.apply {
            operationUid = reportOperationID!!
            // UUID.fromString throws IllegalArgumentException if sessionId is not a valid UUID
            // string.
            sessionID = UUID.fromString(onlineConfig.sessionId)
            errorCode = errorCodeSuccess
            // Seconds since creation; a start of 1000 and a current time of 1095 give 95.
            duration = (System.currentTimeMillis() / 1000).toInt()-startTime
            assistantDeviceObject = gradingDevice
            operationStatus = statusSuccess
            if (operationResult == GradingResult.PASSED) {
                itemStatus = statusSuccess
                gradeSource = gradeSourcePrimary
            } else {
                itemStatus = statusCanceled
                gradeSource = gradeSourceUndefined
            }
            // Only a non-empty list replaces the report's reportingFileIDs.
            if (this@GradingActivity.reportingFileIDs.length() > 0) {
                reportingFileIDs = this@GradingActivity.reportingFileIDs
            }
            grade = getGrade(results)
            gradingResult = results
        }
        // The report is built and sent inside the allocation callback, so nothing is sent until
        // the license service calls back.
        allocateOperation { success: Boolean, errorCode: Int, allocationStatus: AllocationStatus ->
            val reportOperation = operationReport.generateOperationReport()
            reporter?.sendReport(reportOperation)
            Log.d(className, "generateAndSendReport", "Report sent, report: $reportOperation")
        }
    }

    /**
     * Passes the fixed operation type 11, the count 1 and the operation id string; callers have
     * already checked that the id is non-null.
     */
    private fun allocateOperation(allocationListener: (Boolean, Int, AllocationStatus) -> Unit) {
        // Operation type and result codes as expected by the license service
        LICService.allocateOperation(
                this,
                11,
                reportOperationID.toString(),
                1,
                allocationListener
        )
    }

    /**
     * Returns 11 as soon as any entry has result_type 1 and result 0, and 2 otherwise, including
     * for null or empty input. optInt gives 0 for a missing key, so {"result_type":1} alone yields
     * 11, while {"result_type":1,"result":3} yields 2.
     */
    private fun getGrade(jsonArray: JSONArray?): Int {
        jsonArray?.let {
            for (i in 0 until it.length()) {
                jsonArray.optJSONObject(i)?.apply {
                    if (optInt("result_type") == 1 && optInt("result") == 0) {
                        return 11
                    }
                }
            }
        }
        return 2
    }

    /**
     * Sent right after the state change so the other device knows the results arrived; nothing is
     * sent without a socket.
     */
    private fun notifyOnResultsReceived() {
        val msg = JSONObject().put(
            "operation_status",
            "operation_status_results_received"
        )
        socketService?.sendMessageToAssistant(msg.toString())
    }

}
