/*
 * Runs a multi-step workflow screen: a subclass supplies the navigation graph and a view model,
 * and this class wires the toolbar, back key and a retry menu item to that view model. Navigation
 * requests are posted to a main-thread handler and carried out by the NavHostFragment placed in
 * content_frame_layout. At the end of a workflow it can fetch an email template from the online
 * config and send a report email. It then shows a location permission screen or a completion map,
 * or opens a completion URL and finishes. Custom question answers are reported by creating an
 * operation ID, allocating it with the license service and handing a ReportOperation to the view
 * model's reporter. The pending template callback, isEmailSent and the quit dialog flag are shared
 * between these paths, and onDestroy drops all handler messages still waiting.
 */
package com.syneto.piceaconnector.workflow.base

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import androidx.annotation.NavigationRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navOptions
import com.syneto.diagnosticsservice.ui.SessionStateStore
import com.syneto.diagnosticsservice.util.FoldableController
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.PiceaFlavorUtils
import com.syneto.helpermodule.constants.VerifyConstants
import com.syneto.helpermodule.model.QuestionData
import com.syneto.helpermodule.model.workflowConfig.EmailForm
import com.syneto.helpermodule.model.workflowConfig.OnlineConfig
import com.syneto.helpermodule.network.data.request.reporter.ReportEmailRequest
import com.syneto.helpermodule.network.data.request.reporter.ReportOperation
import com.syneto.licenseservice.LICService
import com.syneto.licenseservice.statuses.AllocationStatus
import com.syneto.mmrservice.DeviceInformation
import com.syneto.pbkuikit.components.PBKActivity
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.Utils
import com.syneto.piceaconnector.databinding.MobileWorkflowBinding
import com.syneto.piceaconnector.ui.NotificationView
import com.syneto.piceaconnector.ui.main.MainActivity
import com.syneto.piceaconnector.workflow.base.fragments.ActionType
import com.syneto.piceaconnector.workflow.base.fragments.BaseReportingStatusFragment
import com.syneto.piceaconnector.workflow.base.fragments.ConnectionStatus
import com.syneto.piceaconnector.workflow.base.views.DoubleActionDialog
import com.syneto.piceaconnector.workflow.base.views.ProgressDialog
import com.syneto.piceaconnector.workflow.base.views.QuitDialog
import com.syneto.tradeinservice.TradeInUtilsKotlin
import java.util.Date
import java.util.UUID

/**
 * Generic over the view model type so each subclass exposes its own VM through viewModel while
 * this class calls only WorkflowBaseViewModel members on it.
 */
abstract class WorkflowBaseActivity<VM : WorkflowBaseViewModel>
    : PBKActivity() {
    /**
     * Path segment placed between the flavor base URL and the product id when getEmailTemplate
     * builds the report PDF link.
     */
    private val reportingApi = "/reporting/"
    /**
     * Built on first access, with this activity as the context passed to getInstance.
     */
    val deviceInformation: DeviceInformation by lazy {
        DeviceInformation.getInstance(this@WorkflowBaseActivity)
    }

    @get:NavigationRes
    protected abstract val navigation: Int

    protected abstract val viewModel: VM
    /**
     * Assigned by inflateBinding, which onCreate calls before anything else reads it; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var binding: MobileWorkflowBinding
    /**
     * Null until onCreateOptionsMenu runs, so setRetryMenuItemVisible calls made before that are
     * silently ignored.
     */
    private var retryMenuItem: MenuItem? = null
    /**
     * Makes onResume call initializeOperations only once per activity instance, although onResume
     * fires on every return to the foreground.
     */
    private var initialized = false
    private val quitDialog: QuitDialog by lazy {
        QuitDialog(this@WorkflowBaseActivity)
    }

    /**
     * Stops displayQuitConfirmDialog from showing the dialog a second time and tells
     * releaseResources whether a dismiss is needed.
     */
    private var quitConfirmDialogVisible = false

    private var showCompletionMapView = false
    /**
     * Once true, sendEmail skips the request and goes straight to the next step, so a repeated
     * call does not send the email again.
     */
    var isEmailSent = false
    /**
     * Set by getEmailTemplate and invoked by the getLinkContentEvent observer; a later template
     * request overwrites it, so only the latest caller receives the next result.
     */
    private var emailFormCallBack: ((EmailForm?) -> Unit)? = null

    /**
     * Looked up only in the openUri failure path, the first time a link cannot be opened.
     */
    private lateinit var notificationView: NotificationView

    private var conditionalMapView = false

    /**
     * Bound to the main looper; navigateToFragment and displayWelcomefterDelay post through it,
     * which lets releaseResources cancel all their pending work in one call.
     */
    private val uiHandler = Handler(Looper.getMainLooper())

    private fun inflateBinding(): MobileWorkflowBinding {
        binding = MobileWorkflowBinding.inflate(layoutInflater)
        return binding
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(inflateBinding().root)
        // A non-null bundle means the activity is being recreated; instead of rebuilding the
        // workflow from saved state, restartApp is called and the rest of setup is skipped.
        if (savedInstanceState != null) {
            Log.d(localClassName, "onCreate", "restarting restored app");
            restartApp()
            return;
        } else if (!viewModel.hasWorkflow) {

            // finish() only schedules the close; without a return, the nav host, toolbar and
            // observers below are still set up.
            finish()


        }

        // Every later findFragmentById(R.id.content_frame_layout) cast to NavHostFragment depends
        // on this host being the fragment in that container.
        val navHostFragment = NavHostFragment.create(navigation)

        // commit() schedules the transaction rather than running it at once, so the nav controller
        // is reached later, from posted or user-driven calls.
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame_layout, navHostFragment)
            .setReorderingAllowed(true)
            .commit()

        setSupportActionBar(binding.toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        applyEdgeToEdgeInset()
        addObservers()
        // Keeps the display on for as long as this workflow window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The foldable listener is started only on API 30 (R) and newer.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            FoldableController.getInstance().startListening(this);
        }

    }


    override fun onResume() {
        super.onResume()

        // Both conditions are needed: a workflow must exist and initialization must not have run
        // yet on this instance.
        if (!initialized && viewModel.hasWorkflow) {
            initialized = true
            viewModel.initializeOperations()
        }
    }

    override fun onDestroy() {
        // Pending handler work and the quit dialog are cleared before application state is
        // restored and the activity is torn down.
        releaseResources()
        MainActivity.forceRestoreApplicationState(this@WorkflowBaseActivity)
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Item id 0 with an empty title and a refresh icon; onOptionsItemSelected matches on the
        // same id 0, and the item stays hidden until setRetryMenuItemVisible(true).
        menu.add(0, 0, 0, "")
            .setIcon(R.drawable.ic_refresh)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        retryMenuItem = menu.findItem(0)
        retryMenuItem!!.isVisible = false
        return true
    }

    /**
     * Id 0 triggers retryAction and the toolbar home arrow becomes a back event; both return true
     * so the framework does nothing more.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            0 -> {
                Log.d(TAG, "retry()", "Retrying operations.")
                viewModel.retryAction()
                true
            }

            android.R.id.home -> {
                viewModel.addBackEvent()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }

    /**
     * Returning true for KEYCODE_BACK blocks the default back handling, so leaving the screen is
     * decided by the view model's back event instead.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = if (keyCode == KeyEvent.KEYCODE_BACK) {
        viewModel.addBackEvent()
        true
    } else {
        super.onKeyDown(keyCode, event)
    }

    /**
     * Returns false to tell the framework no up navigation was done here; the back event sent to
     * the view model drives what happens.
     */
    override fun onSupportNavigateUp() = run<Boolean> {
        viewModel.addBackEvent()
        false
    }


    /**
     * Turns the template request result into a call on emailFormCallBack: success with status 0
     * yields an EmailForm from the data fields, while a non-zero status, a null payload or a
     * failed result all pass null.
     */
    private fun addObservers() {
        viewModel.getLinkContentEvent.observe(this) { event ->
            event?.contentIfNotHandled?.let { result ->
                if (result.isSuccess) {
                    result.getOrNull()?.let { response ->
                        if (response.optInt("status") == 0) {
                            val data = response.optJSONObject("data")
                            emailFormCallBack?.let { callBack ->
                                callBack(
                                    EmailForm(
                                        data!!.optString("from_name"),
                                        data.optString("from_email"),
                                        data.optString("subject"),
                                        data.optString("body")
                                    )
                                )
                            }
                        } else {
                            emailFormCallBack?.let { callBack ->
                                (callBack(null))
                            }
                        }
                    } ?: emailFormCallBack?.let { callBack ->
                        (callBack(null))
                    }
                } else {
                    emailFormCallBack?.let { callBack ->
                        (callBack(null))
                    }
                }

            }
        }
    }

    /**
     * Drops the cached workflow, the same step the quit button takes before finishing.
     */
    fun clearState() {
        viewModel.removeCachedWorkflow()
    }

    private fun applyEdgeToEdgeInset() {
        // Insets are applied only when the app targets API 35 (VANILLA_ICE_CREAM) and also runs on
        // API 35 or newer.
        if (applicationInfo.targetSdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(
                binding.root
            ) { view, windowInsets ->
                val insets =
                    windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
                // Top padding stays 0 on the root because the toolbar below takes the status bar
                // height as its own top padding instead.
                view.setPadding(
                    insets.left,
                    0,
                    insets.right,
                    insets.bottom
                )

                val statusBarsInsets =
                    windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
                binding.toolbar.setPadding(0, statusBarsInsets.top, 0, 0)
                // Returning CONSUMED stops child views from applying the same insets a second
                // time.
                WindowInsetsCompat.CONSUMED
            }
        }
    }

    fun setDeviceInfoHeaderVisibility(visibility: Int) {
        // Expects a View visibility constant such as View.VISIBLE or View.GONE.
        binding.deviceInfoHeaderView.visibility = visibility
    }

    private fun releaseResources() {
        Log.d(TAG, "releaseResources()", "Releasing resources.")
        // Clears every message posted through uiHandler, including delayed navigation posted by
        // navigateToFragment and displayWelcomefterDelay.
        uiHandler.removeCallbacksAndMessages(null)

        // Dismisses only when displayQuitConfirmDialog has marked the dialog as shown.
        if (quitConfirmDialogVisible) {
            quitDialog.dismiss()
        }
    }

    fun setRetryMenuItemVisible(isVisible: Boolean) {
        // Does nothing until the menu has been created.
        retryMenuItem?.isVisible = isVisible
    }

    fun displayQuitConfirmDialog() {
        // A permit is taken from the shared semaphore on every call and is given back only by the
        // cancel or quit button below.
        SessionStateStore.confirmationDialogSemaphore.acquire()
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.removeCallbacksAndMessages(null)

        // A dialog already on screen is left alone, so the listeners and message are set once per
        // showing.
        if (!quitConfirmDialogVisible) {
            quitConfirmDialogVisible = true
            Log.d(TAG, "displayQuitConfirmDialog()", "Displaying quit confirm dialog.")

            quitDialog.setMessage(getString(R.string.quit_confirm))
            // Cancel returns the permit, clears the visible flag so the dialog can be shown again,
            // and resumes the workflow.
            quitDialog.setCancelButtonListener {
                SessionStateStore.confirmationDialogSemaphore.release()
                quitConfirmDialogVisible = false
                viewModel.resumeWorkflow()
                quitDialog.dismiss()
            }

            // Quit returns the permit, drops the cached workflow and closes the activity; the
            // visible flag is not reset because the activity is finishing.
            quitDialog.setQuitButtonListener {
                SessionStateStore.confirmationDialogSemaphore.release()
                quitDialog.dismiss()
                viewModel.removeCachedWorkflow()

                finish()
            }

            quitDialog.show()
        }
    }

    /**
     * Appends session_id, customer_id and lang to the given URL with encoded values; a base of
     * done, sessionID S1 and customerID C1 give done?session_id=S1&customer_id=C1&lang= followed
     * by the current language.
     */
    fun getCompletionUri(url: String, sessionID: String, customerID: String): Uri {


        return Uri.parse(url)
            .buildUpon()
            .appendQueryParameter("session_id", sessionID)
            .appendQueryParameter("customer_id", customerID)
            .appendQueryParameter("lang", Utils.getLanguage()).build()
    }

     /**
      * With an email already sent, an empty template name or an empty address, nothing is sent and
      * isMap picks the next step at once. Otherwise a non-cancelable progress dialog stays up
      * while the template is fetched and the email is sent.
      */
     fun sendEmail(
        emailAddress: String,
        actionType: ActionType,
        isMap: Boolean = true,
        emailTemplateName: String,
        tradeInValue: String = ""
    ) {

        Log.d(TAG, "sendEmail: ", "email_address=$emailAddress, is_map=$isMap, email_form=$emailTemplateName")

        if (isEmailSent || emailTemplateName.isEmpty() || emailAddress.isEmpty()) {
            if (!isMap) {
                proceedActionForType(actionType)
            } else {
                checkMapViewReq()
            }
        } else {
            val mProgressDialog = ProgressDialog(this)
            mProgressDialog.showProgressBar()
            mProgressDialog.setInfoText(resources.getString(R.string.sending_email))
            mProgressDialog.notCancelable()

            val dialog = mProgressDialog.show()

            // reporter!! throws if the view model has no reporter at this point.
            getEmailTemplate(emailTemplateName, viewModel.reporter!!.sessionID, tradeInValue) { emailForm ->
                    if (emailForm != null) {
                        val emailRequest = getReportEmailRequest(emailForm, emailAddress)
                        this.viewModel.reporter?.sendEmailJSON(emailRequest) { errorCode ->
                            if (errorCode == 0) {
                                // Reporter callbacks are wrapped in runOnUiThread so the dialog
                                // and navigation are touched on the main thread.
                                runOnUiThread {
                                    isEmailSent = true
                                    dialog.showSuccessIcon()
                                    Thread.sleep(500)
                                    dialog.dismiss()
                                    if (!isMap) {
                                        proceedActionForType(actionType)
                                    } else {
                                        checkMapViewReq()
                                    }
                                }
                            } else {
                                // A send failure opens the error screen with default template
                                // fields, so neither the template failure flag nor the skip option
                                // is set.
                                runOnUiThread {
                                    dialog.dismiss()
                                    displayErrorView(actionType, isMap)
                                }
                            }
                        }
                    } else {
                        runOnUiThread {
                            dialog.dismiss()
                            // A template failure passes the template name and address along with
                            // get_template_failure and show_skip set to true.
                            displayErrorView(actionType, isMap, emailTemplateName, true, emailAddress, true)
                        }
                    }
            }
        }
    }

    /**
     * Packs the email retry context under fixed keys and posts navigation to the destination of
     * action_to_emailErrorFragment.
     */
    private fun displayErrorView(actionType: ActionType, mapView: Boolean = true, emailTemplateName: String? = "", getTemplateFailure: Boolean = false, emailAddress: String? = "", showSkip : Boolean = false) {
        val bundle = Bundle()
        bundle.putInt("action_type", actionType.value)
        bundle.putBoolean("is_map", mapView)
        bundle.putString("email_template_name", emailTemplateName)
        bundle.putBoolean("get_template_failure", getTemplateFailure)
        bundle.putString("email_address", emailAddress)
        bundle.putBoolean("show_skip", showSkip)
        navigateToFragment(R.id.action_to_emailErrorFragment, bundle)
    }

    /**
     * Maps the template's sender name, sender address, subject and body around the recipient
     * address; the whole form is written to the log.
     */
    private fun getReportEmailRequest(data: EmailForm, emailAddress: String): ReportEmailRequest {
        Log.d(TAG, "getReportEmailRequest: " , "$data")
        return ReportEmailRequest(
            data.formNameEmail,
            data.formEmailAddress,
            emailAddress,
            data.formEmailSubject,
            data.formEmailBody
        )
    }

    /**
     * With showCompletionMap set, a missing location permission leads to the permission screen and
     * a granted one to the map; without it the map is shown directly.
     */
    fun checkMapViewReq() {
        Log.d(TAG, "checkMapViewReq: ")
        if (this.viewModel.onlineConfig.showCompletionMap) {
            showCompletionMapView = false
            if (isLocationPermissionGranted().not()) {
                displayPermissionView()
            } else {
                displayMapView()
            }
        } else {
            displayMapView()
        }
    }

    /**
     * Navigates immediately rather than posting, so it must run on the main thread after the nav
     * host exists; request_code carries locationRequestCode (100).
     */
    private fun displayPermissionView() {
        Log.d(TAG, "displayPermissionView: ")
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.content_frame_layout) as NavHostFragment
        val navController = navHostFragment.navController
        val bundle = Bundle()
        bundle.putInt("request_code", locationRequestCode)
        navController.navigate(R.id.action_to_analyzePermissionRequestFragment, bundle)
    }

    /**
     * True only when both fine and coarse location are granted.
     */
    fun isLocationPermissionGranted(): Boolean {
        Log.d(TAG, "isLocationPermissionGranted: ")
        return (ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED)


    }

    private fun getEmailTemplate(emailTemplateName: String, sessionId: String, tradeInValue: String = "", callback: (EmailForm?) -> Unit) {
        val onlineConfigData = this.viewModel.onlineConfig
        var url = ""
        // With an empty template URL nothing is requested and the callback gets null at once.
        if (onlineConfigData.emailTemplateUrl.length > 0) {
            // The query string is built by plain concatenation of language, product id and
            // template name, with trade_in_value added only when non-empty and report_pdf_link
            // always last.
            url = String.format(
                onlineConfigData.emailTemplateUrl
                    .toString() + "?language=" + OnlineConfig.getDeviceLanguage() +
                        "&product_id=" + onlineConfigData.productId +
                        "&name=" + emailTemplateName
            )

            // Joins the flavor base URL, the reporting path, the product id and the session id
            // query into the link sent as report_pdf_link.
            val reportPdfLink =
                PiceaFlavorUtils.getBaseUrl() + this.reportingApi + onlineConfigData.productId + "get_pdf_for_session_id" + "?" + String.format(
                    "session_id=%s",
                sessionId
            )

            url = if (tradeInValue.isNotEmpty()) url + "&trade_in_value=${tradeInValue}" else url
            url += "&report_pdf_link=$reportPdfLink"
            this.viewModel.onlineConfig
            // The callback is stored before the request starts so the getLinkContentEvent observer
            // can find it when the result arrives.
            this.emailFormCallBack = callback
            this.viewModel.getLinkContent(url)
        } else {
            callback(null)
        }
    }

    /**
     * Questions are scanned in order and the scan stops at the first one whose shouldStop() is
     * true; an unresolved question before that point returns null and nothing is reported. For
     * example [resolved, stop, unresolved] reports, while [resolved, unresolved] does not. The new
     * operation ID reaches the caller before allocation starts, and the report is sent whatever
     * the allocation result.
     */
    fun reportCustomQuestions(
        context: Context,
        questions: List<QuestionData>,
        duration: Int,
        callback: (UUID?) -> Unit
    ) {
        for (question in questions) {
            if (question.shouldStop()) {
                break
            }

            if (!question.resolved()) {
                // Still waiting on a question, do not report.
                callback(null)
                return
            }
        }

        val operationID = UUID.randomUUID()
        callback(operationID)

        allocateOperation(operationID.toString()) { allocationSuccess, errorCode, error ->
            val reportOperation =
                constructReportOperation(context, operationID, duration, questions)
            this.viewModel.reporter?.sendReport(reportOperation)
        }
    }

    /**
     * Passes this activity, the fixed value 13 (the same one constructReportOperation puts in the
     * report), the operation ID and the SUCCEEDED status converted to an int.
     */
    private fun allocateOperation(
        operationID: String,
        callback: (Boolean, Int, AllocationStatus) -> Unit
    ) {
        LICService.allocateOperation(
            this,
            13,
            operationID,
            VerifyConstants.OperationStatus.toInteger(VerifyConstants.OperationStatus.SUCCEEDED),
            callback
        )
    }

    /**
     * For the two URL types, an empty URL finishes at once; otherwise the activity finishes only
     * if openUri succeeds, and on failure it stays open with the notification openUri shows. Types
     * other than the three listed do nothing.
     */
    fun proceedActionForType(actionType: ActionType) {
        when (actionType) {
            ActionType.OpenConditionalCompletionUrl -> {
                Log.d(
                    TAG,
                    "onProceedClicked()",
                    "Conditional completion view proceed button clicked."
                )
                if (this.viewModel.onlineConfig?.conditionalCompletionURL?.length!! == 0) {
                    Log.d(
                        TAG,
                        "onProceedClicked()",
                        "Conditional completion URL is empty, finish activity."
                    )
                    finish()
                    return
                } else if (this.openUri(this.viewModel.conditionalCompletionUri)) {
                    Log.d(
                        TAG,
                        "onProceedClicked()",
                        "Conditional completion URL opened successfully, finish activity."
                    )
                    finish()
                }
            }

            ActionType.OpenCompletionUrl -> {
                if (this.viewModel.onlineConfig?.completionURL?.length!! == 0) {
                    Log.d(
                        TAG,
                        "onProceedClicked()",
                        "Completion URL is empty, finish activity."
                    )
                    this.finish()
                    return
                } else if (this.openUri(this.viewModel.completionUri)) {
                    Log.d(
                        TAG,
                        "onProceedClicked()",
                        "Completion URL opened successfully, finish activity."
                    )
                    this.finish()
                }
            }

            ActionType.ReportingStatus -> {
                Log.d(
                    TAG,
                    "onProceedClicked()",
                    "Completion view proceed button clicked."
                )
                this.displayReportingStatusView(true, false)
            }

            else -> {}
        }
    }

    fun displayReportingStatusView(isCompletion: Boolean, isConditional: Boolean) {
        // When the reporter is finalized or reporting is already DONE, the status screen is
        // skipped and the caller goes straight to the conditional view or to reportingDoneAction.
        if (this.viewModel.reporter?.finalized == true || this.viewModel.reportingStatus === BaseReportingStatusFragment.ReportingStatus.DONE) {
            if (isConditional) {
                this.showConditionalCompletionView()
            } else {
                this.reportingDoneAction()
            }
            return
        }

        Log.d(
            TAG, "displayReportingStatusView()",
            "Displaying reporting status."
        )

        val bundle = Bundle()
        bundle.putBoolean("is_completion", isCompletion)
        bundle.putBoolean("is_conditional", isConditional)
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.content_frame_layout) as NavHostFragment
        val navController = navHostFragment.navController
        // Navigates at once rather than posting, passing both flags to the reporting status
        // destination.
        navController.navigate(R.id.action_to_reportingStatusFragment, bundle)
    }


    private fun showConditionalCompletionView() {
        navigateToFragment(R.id.action_to_conditionalCompletionFragment)
    }

    /**
     * Same finish rule as OpenCompletionUrl: finish on an empty completion URL, or only after the
     * completion URI opens.
     */
    fun reportingDoneAction() {
        if (this.viewModel.onlineConfig?.completionURL?.length!! == 0) {
            Log.d(TAG, "reportingDoneAction()", "Completion URL is empty, finish activity.")
            this.finish()
            return
        } else if (this.openUri(this.viewModel.completionUri)) {
            Log.d(TAG, "reportingDoneAction()", "Completion URL opened successfully, finish activity.")
            this.finish()
        }
    }

    /**
     * conditionalMapView is passed on as "conditional_map_view" in the bundle for the map
     * destination.
     */
    protected fun displayMapView() {
        val bundle = Bundle()
        bundle.putBoolean("conditional_map_view", conditionalMapView)
        navigateToFragment(R.id.action_to_completionMapFragment, bundle)
    }

    /**
     * Same rule as the Context overload above, with this activity used as the Context for the
     * device object.
     */
    fun reportCustomQuestions(
        questions: List<QuestionData>,
        duration: Int,
        callback: (UUID?) -> Unit
    ) {
        for (question in questions) {
            if (question.shouldStop()) {
                break
            }

            if (!question.resolved()) {
                // Still waiting on a question, do not report.
                callback(null)
                return
            }
        }

        val operationID = UUID.randomUUID()
        callback(operationID)

        allocateOperation(operationID.toString()) { allocationSuccess, errorCode, error ->
            val reportOperation =
                constructReportOperation(this, operationID, duration, questions)
            this.viewModel.reporter?.sendReport(reportOperation)
        }
    }

    /**
     * The start time is derived as now minus duration seconds, so a duration of 90 dates the
     * operation 90000 ms before the call; duration * 1000 is Int arithmetic and overflows above
     * 2147483 seconds.
     */
    private fun constructReportOperation(
        context: Context,
        operationID: UUID,
        duration: Int,
        questions: List<QuestionData>
    ): ReportOperation {
        val reportOperation = ReportOperation(
            operationID.toString(),
            13,
            "CustomQuestions",
            com.syneto.reportingservice.Utils.getTimestampForDate(Date(System.currentTimeMillis() - duration * 1000)),
            com.syneto.reportingservice.Utils.getUTCOffsetInSeconds(),
            1,
            0,
            duration,
            this.viewModel.onlineConfig.sessionId,
            com.syneto.reportingservice.Utils.getDeviceObject(context),
            customQuestionsDetails = TradeInUtilsKotlin.getCustomQuestionsDetails(questions)
        )

        // Transaction id and custom fields are copied into the report only when a trade-in
        // operation config exists.
        val tradeInOperationConfig = this.viewModel.tradeInOperationConfig
        if (tradeInOperationConfig != null) {
            reportOperation.transactionId = tradeInOperationConfig.transactionId
            reportOperation.customFields = tradeInOperationConfig.customFields
        }

        return reportOperation
    }

    /**
     * Skip only closes the dialog; the OK button opens this app's system details page, built from
     * a package: URI, where location can be granted.
     */
    fun displayLocationDialog(){
        Log.d(TAG, "displayLocationDialog: ", )
        val mDoubleActionDialog = DoubleActionDialog(this@WorkflowBaseActivity)
        mDoubleActionDialog.showErrorImage()
        mDoubleActionDialog.setCancelText(resources.getString(com.syneto.diagnosticsservice.R.string.action_skip))
        mDoubleActionDialog.setTitle(resources.getString(com.syneto.diagnosticsservice.R.string.error_heading_location_permission_denied))
        mDoubleActionDialog.setInfoText(resources.getString(com.syneto.diagnosticsservice.R.string.error_message_location_permission_denied))
        mDoubleActionDialog.setOkText(resources.getString(R.string.action_open_settings))
        mDoubleActionDialog.onCancelButtonListener {
            mDoubleActionDialog.dismiss()
        }
        mDoubleActionDialog.onOkButtonListener {
            mDoubleActionDialog.dismiss()
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", packageName, null)
            mDoubleActionDialog.context.startActivity(intent)
        }
        mDoubleActionDialog.show()
    }

    /**
     * A null URI returns false with no UI at all. When no app can handle ACTION_VIEW, a danger
     * notification is shown and false is returned, so callers that finish only on true keep the
     * activity open.
     */
    fun openUri(uri: Uri?): Boolean {
        if (uri != null) {
            return try {
                startActivity(Intent(Intent.ACTION_VIEW, uri))
                true
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
                notificationView = findViewById(R.id.notification_view)
                notificationView.show(
                    NotificationView.NotificationType.DANGER,
                    getString(R.string.cant_open_link_error_message),
                    getString(R.string.install_web_browser),
                    true
                )
                false
            }
        }

        return false
    }
    /**
     * Connection status becomes CONNECTED right away, while the welcome screen follows 250 ms
     * later through uiHandler; that pending step is dropped if the activity is destroyed first.
     */
    fun displayWelcomefterDelay() {
        viewModel.setConnectionStatus(ConnectionStatus.CONNECTED)
        val mainHandler = uiHandler

        mainHandler.postDelayed({
            displayWelcomeView()
        }, 250)
    }

    private fun displayWelcomeView() {
        Log.d(TAG, "displayWelcomeView()", "Displaying welcome view.")

        navigateToFragment(R.id.action_to_welcomeFragment)
    }

    protected fun displayAnalyzeView() {
        Log.d(TAG, "displayAnalyzeView()", "Displaying Analyze view.")
        // Clears the back stack so back cannot return to connecting screens once analysis starts.
        navigateToFragment(R.id.action_to_analyzeFragment,null, true)
    }

    protected fun displayErrorView(error: String) {
        Log.d(TAG, "displayErrorView()", "Displaying error view with error message: $error")

        val bundle = Bundle()
        bundle.putString("error_text", error)
        navigateToFragment(R.id.action_to_errorFragment, bundle)
    }

    protected fun displayCustomQuestions() {
        Log.d(TAG, "displayCustomQuestions()", "Displaying Trade-In custom questions.")

        navigateToFragment(R.id.action_to_questionsFragment)
    }

    protected fun openCompletionView() {
        navigateToFragment(R.id.action_to_completionfragment)
    }

    /**
     * Can be called from any thread because the lookup and the navigate call run later on the main
     * thread. With clearStack, everything up to and including connectingFragment is popped first,
     * so a stack of connecting then welcome is replaced by the new destination.
     */
    fun navigateToFragment(fragmentId: Int, bundle: Bundle? = null, clearStack: Boolean = false) {
        uiHandler.post {
            val navHostFragment =
                supportFragmentManager.findFragmentById(R.id.content_frame_layout) as NavHostFragment
            val navController = navHostFragment.navController
            if (!clearStack) {
                navController.navigate(fragmentId, bundle)
            } else {
                navController.navigate(
                    fragmentId,
                    bundle,
                    navOptions { popUpTo(R.id.connectingFragment) { inclusive = true } })
            }
        }
    }
    /**
     * Open hook that does nothing here; subclasses can override it to request the given
     * permissions with their rationales and request code.
     */
    open fun displayPermissionView(
        requiredPermissionRationales: java.util.ArrayList<CharSequence?>,
        toTypedArray: Array<String?>,
        requestCode: Int
    ) {

    }

    companion object {
        private val TAG = WorkflowBaseActivity::class.java.simpleName
        /**
         * Request code passed as "request_code" to the permission request destination by
         * displayPermissionView.
         */
        const val locationRequestCode = 100

    }
}
