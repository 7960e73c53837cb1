package com.syneto.gradingservice.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.widget.FrameLayout

import com.google.gson.JsonParser
import com.syneto.gradingservice.GradingAPIService
import com.syneto.gradingservice.GradingService
import com.syneto.gradingservice.R
import com.syneto.gradingservice.ui.views.ConnectionErrorView
import com.syneto.gradingservice.ui.views.GradingResultView
import com.syneto.gradingservice.ui.views.HelpGradingInstructionsView
import com.syneto.gradingservice.ui.views.LoadingView
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.model.workflowConfig.GradeDeviceData
import com.syneto.helpermodule.utils.Utilities
import com.syneto.reportingservice.Utils

import java.io.File

import org.json.JSONArray

class GradeTheDeviceActivity : AssistantBaseActivity(), GradingService.GradingConnectionListener {

    private val CLASS_NAME = "GradeTheDeviceActivity"

    /** Grading service and Grading API service instances */
    private val gradingService: GradingService = GradingService.getInstance(this)
    /**
     * Both fields are built while the activity is being constructed, so they receive the activity
     * before onCreate has run.
     */
    private val gradingAPIService: GradingAPIService = GradingAPIService(gradingService, this)

    private lateinit var pathToImage: String
    private lateinit var edges: FloatArray
    /**
     * Starts empty; goBack uses an empty array to mean no results to hand back.
     */
    private var gradingResult = JSONArray()
    private var gradingGrade: Int = 0
    private var reportingFileIDs = JSONArray()

    /** different Views used as fragments in activity */
    private lateinit var loadingView: LoadingView
    private lateinit var gradingResultView: GradingResultView
    private lateinit var connectionErrorAlert: AlertDialog
    private lateinit var gradingInstructionsView: HelpGradingInstructionsView
    private lateinit var gradeDeviceFrameLayout: FrameLayout

    /**
     * Request code used to match results in onActivityResult.
     */
    private val REQUEST_SHOULD_QUIT = 22

    /** Callbacks used to get data of grading */

    /** Display the grading results */
    private val gradingResultListener: (resultArray: JSONArray, reportingFileIDs: JSONArray, grade: Int) -> Unit = { resultObject, fileID, grade ->
        Log.d(CLASS_NAME, "gradingResultListener()", "Grading result successfully got from Grading API")
        runOnUiThread { supportActionBar?.title = getString(R.string.title_completed) }
        gradingResultView.resultArray = resultObject
        gradingResult = resultObject
        gradingGrade = grade
        reportingFileIDs = fileID
        setStatus(GradingStatus.RESULTS_GOT)
    }

    /** If there is an error while getting the grading results we go back to the previous activity */
    private val gradingFailureListener: (errorResponse: String) -> Unit = { reason ->
        Log.d(CLASS_NAME, "gradingFailureListener()", "Grading the device failed, reason: $reason")

        connectionErrorAlert.dismiss()
        goBack()
    }

    /** Callback passed to GradingResultView.
     * If the results are accepted, we just send them to DUT and quit Application */
    private val gradingResultAccepted: () -> Unit = {
        sendResultsToDUT()
        gradingService.finishSession()

        //This will go back to Main activity and close the app
        val returnIntent = Intent()
        returnIntent.putExtra("quit", true)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /** Callback passed to GradingResultView.
     * If scan again button is pressed we go back to Main activity
     * and start camera again */
    private val scanAgainListener: () -> Unit = {
        Log.d(CLASS_NAME, "scanAgainListener()", "Scan again pressed")

        //This will go back to Main activity and restart the camera
        val returnIntent = Intent()
        returnIntent.putExtra("quit", false)
        returnIntent.putExtra("start_camera", true)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /** Callback passed to ConnectionErrorView.
     * If quit is requested we go back to Main activity and stop grading Assistant */
    private val quitListener: () -> Unit = {
        quit()
    }

    /** Different statuses for control flow of Grading activity */
    private enum class GradingStatus {
        WAITING_FOR_RESULTS,
        RESULTS_GOT,
        ERROR
    }

    /** This method is called when Grading activity is created.
     * This is first setting up the UI and Views and then gets the results from the Grading API. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The UI must exist before getResults, which may call setStatus and gradingResultView at
        // once.
        setupUI()
        // Must run before onStart, which may show connectionErrorAlert.
        setupConnectionErrorView()
        getResults()
    }

    override fun onStart() {
        super.onStart()

        gradingService.onGradingItemProgress("camera_view")
        gradingService.registerGradingConnectionListener(this)
        // The dialog is shown here as well as in onBothDevicesNotInRoom, because the room state
        // may have changed while no listener was registered.
        if (!gradingService.bothDevicesInRoom) connectionErrorAlert.show()
    }

    override fun onStop() {
        super.onStop()
        // Unregistering in onStop pairs with the registration in onStart, so room callbacks only
        // reach a visible activity.
        gradingService.unregisterGradingConnectionListener(this)
    }

    override fun onPause() {
        super.onPause()
        // Dismissing on pause keeps the dialog from being attached to a window that is going away;
        // onStart shows it again if needed.
        connectionErrorAlert.dismiss()
    }

    /** Setting the default interface of activity with base layout and views */
    private fun setupUI() {
        layoutInflater.inflate(R.layout.activity_grade_the_device, mBaseFrameLayout)
        gradeDeviceFrameLayout = mBaseFrameLayout.findViewById(R.id.grade_device_frame_layout)
        loadingView = LoadingView(this, getString(R.string.loading_grading_results))
        gradingResultView = GradingResultView(this).apply {
            addScanAgainListener(scanAgainListener)
            addAcceptListener(gradingResultAccepted)
        }
        gradingInstructionsView = HelpGradingInstructionsView(this)

        supportActionBar?.title = getString(R.string.title_grading)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)

        setStatus(GradingStatus.WAITING_FOR_RESULTS)
    }

    /** Setting up the connection error view as an alert dialog */
    private fun setupConnectionErrorView() {
        val connectionErrorView = ConnectionErrorView(this).apply {
            setQuitListener(quitListener)
        }
        val builder: AlertDialog.Builder = AlertDialog.Builder(this).apply {
            setView(connectionErrorView)
            // Not cancelable, so the user must either wait for reconnection or quit.
            setCancelable(false)
        }
        connectionErrorAlert = builder.create().apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Back inside the blocking dialog quits the session instead of dismissing it;
            // returning true consumes every key, so the dialog can never be closed by keys.
            setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) quit()
                true
            }
        }
    }

    /** Statuses of grading flow. */
    private fun setStatus(status: GradingStatus) {
        when (status) {
            GradingStatus.WAITING_FOR_RESULTS -> showLoadingView()
            GradingStatus.RESULTS_GOT -> showResults()
            GradingStatus.ERROR -> showErrorView()
        }
    }

    private fun showLoadingView() {
        // Avoids clearing and re-adding the spinner when it is already on screen.
        if (loadingView.isVisible()) return

        runOnUiThread {
            // The frame holds one content view at a time, so any earlier view is removed first.
            gradeDeviceFrameLayout.removeAllViews()
            Log.d(CLASS_NAME, "onCreate", "Showing the spinner view")
            gradeDeviceFrameLayout.addView(loadingView)
        }
    }

    /** Showing the results layout if it is not already showing
     * If the instructions view is currently showing, bring it to front after
     * showing the results layout*/
    private fun showResults() {
        runOnUiThread {
            if (!gradingResultView.isVisible()) {
                Log.d(CLASS_NAME, "showResults()", "Show the grade")
                gradeDeviceFrameLayout.addView(gradingResultView)
                gradingResultView.showResults()
            }
            // Removing and re-adding moves the instructions view to the top of the FrameLayout, so
            // newly added results don't cover it.
            if (gradingInstructionsView.isVisible()) {
                gradeDeviceFrameLayout.removeView(gradingInstructionsView)
                gradeDeviceFrameLayout.addView(gradingInstructionsView)
            }
        }
    }

    /**
     * Only logs; the loading view stays on screen.
     */
    private fun showErrorView() {
        Log.d(CLASS_NAME, "showErrorView()", "Something went wrong")
    }

    /** This method is called when the grading process is started.
     * This gets the path to image and grading edges from intent.
     * Then it gets the grading results from Grading API by using given callbacks*/
    private fun getResults() {
        // Both extras are required, because pathToImage and edges are lateinit and
        // goBack/wipeCache read pathToImage later; without them the status is ERROR and no API
        // call is made.
        if (intent.hasExtra("path_to_original") && intent.hasExtra("cropping_edges")) {
            pathToImage = intent.getStringExtra("path_to_original")!!
            edges = intent.getFloatArrayExtra("cropping_edges")!!
        } else {
            Log.d(CLASS_NAME, "getResults()", "Invalid intent")
            setStatus(GradingStatus.ERROR)
            return
        }

        // When the caller passes back results from an earlier visit, they are shown directly and
        // the Grading API is not called again, so returning from Main keeps the same grade without
        // re-uploading.
        if (intent.hasExtra("grading_result") && intent.hasExtra("reporting_file_ids")) {
            gradingResult = JSONArray(intent.getStringExtra("grading_result"))
            reportingFileIDs = JSONArray(intent.getStringExtra("reporting_file_ids")!!)
            gradingGrade = intent.getIntExtra("grading_grade", gradingGrade)
            gradingResultView.resultArray = gradingResult
            setStatus(GradingStatus.RESULTS_GOT)
        } else {
            // qrCorners may be null when the extra is absent; it is passed through unchecked.
            val qrCorners = intent.getIntArrayExtra("qr_corners")
            gradingAPIService.apply {
                this.edges = this@GradeTheDeviceActivity.edges
                imagePath = pathToImage
                this.qrCorners = qrCorners
                failureCallback = gradingFailureListener
                successCallback = gradingResultListener
                getGradeForDevice()
            }
        }
    }

    override fun onBackPressed() {
        goBack()
    }

    /** Closes the instructions view if it is showing,
     * otherwise goes back to the previous activity with the current results */
    private fun goBack() {
        // Back first closes an open instructions view and stays on this screen; only a second back
        // leaves the activity.
        if (gradingInstructionsView.isVisible()) {
            gradeDeviceFrameLayout.removeView(gradingInstructionsView)
        } else {
            val returnIntent = Intent()
            returnIntent.putExtra("quit", false)
            returnIntent.putExtra("start_camera", false)
            // Results are only passed back when a grade exists, so the caller can restore them on
            // the next visit via the grading_result and reporting_file_ids extras read in
            // getResults.
            if (gradingResult.length() != 0) {
                returnIntent.putExtra("grading_result", gradingResult.toString())
                returnIntent.putExtra("reporting_file_ids", reportingFileIDs.toString())
                returnIntent.putExtra("grading_grade", gradingGrade)
            }
            setResult(RESULT_OK, returnIntent)
            finish()
        }
    }

    /** Deletes the saved image from phone cache */
    private fun wipeCache() {
        val file = File(pathToImage)
        if (file.exists()) {
            file.delete()
        }
    }

    /** Goes back to main activity and stops grading Assistant */
    private fun quit() {
        Log.d(CLASS_NAME, "quit()", "Go to Main activity")
        gradingService.finishSession()

        //This will go back to Main activity and close the app
        val returnIntent = Intent()
        returnIntent.putExtra("quit", true)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun onBothDevicesInRoom() {
        connectionErrorAlert.dismiss()
    }

    override fun onBothDevicesNotInRoom() {
        // Listener callbacks may arrive off the UI thread, and showing a dialog on a finishing
        // activity would fail, hence the isFinishing check.
        runOnUiThread { if(!isFinishing) connectionErrorAlert.show() }
    }

    override fun onOperationFinish() {
        quit()
    }

    /**
     * The image is kept until the DUT confirms receipt, so a scan-again or retry can still use it.
     */
    override fun onDUTReceivedResults() {
        wipeCache()
    }

    /** Sends the grading results, grade, device info and reporting file IDs to DUT */
    private fun sendResultsToDUT() {
        // This only logs; the message is still sent with whatever gradingResult holds, which is an
        // empty array if no result arrived.
        if (!intent.hasExtra("grading_result")) Log.d(CLASS_NAME, "sendResultsToDUT()", "Intent does not contain results so can't send them to DUT")

        val messageInJson = GradeDeviceData(
            JsonParser.parseString(gradingResult.toString()).asJsonArray,
            gradingGrade,
            Utils.getDeviceObject(this),
            JsonParser.parseString(reportingFileIDs.toString()).asJsonArray
        )

        val message = Utilities.toJsonString(messageInJson)

        Log.d(CLASS_NAME, "sendResultsToDUT()", "Result message: $message")
        gradingService.sendMessageToDUT(message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_SHOULD_QUIT -> {
                // Only an explicit quit=true in the result ends the session; any other result
                // leaves this screen open.
                if (data != null && data.hasExtra("quit") && data.getBooleanExtra("quit", false)) {
                    quit()
                }
            }
        }
    }

}
