/*
 * Collects a bug report or a misidentified-device report from the user, checks it and hands it,
 * with the log file path, to ShareLogViewModel for upload. onCreate attaches the layout, starts
 * observing the view model's upload result and sets up the form in one of two modes chosen by the
 * WRONG_DEVICE_MODEL_REPORT intent extra. The Send menu item opens a confirmation dialog whose
 * positive button calls sendReport, which validates the fields in order, shows the progress bar
 * and starts the upload. The observer later hides the progress bar and shows either a success
 * dialog that closes the screen or an error alert. reportType and isWrongModel carry the chosen
 * mode from setup to sending.
 */
package com.syneto.piceaconnector.ui.shareLog

import android.os.Bundle
import android.util.Patterns
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import com.syneto.helpermodule.network.common.ResultError
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.databinding.ActivityShareLogBinding
import com.syneto.piceamobilesdk.common.util.FileLog
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ShareLogActivity : Hilt_ShareLogActivity() {

    private val shareLogViewModel: ShareLogViewModel by viewModels()
    private lateinit var binding: ActivityShareLogBinding
    /**
     * The default matches the bug radio button checked during setup, so the report type is "Bug"
     * until the user picks another button.
     */
    private var reportType: String = "Bug"
    /**
     * Set once from the intent in setupRadioButtonsListener; it switches which fields sendReport
     * reads and validates.
     */
    private var isWrongModel: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated without attaching and then added to mBaseFrameLayout explicitly.
        binding = ActivityShareLogBinding.inflate(layoutInflater, mBaseFrameLayout, false)
        mBaseFrameLayout.addView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        addObservers()
        // Must run after binding is assigned, since it reads the intent and toggles views through
        // binding.
        setupRadioButtonsListener()
    }

    private fun addObservers() {
        // getContentIfNotHandled yields content only once per event, so a value already handled is
        // skipped when LiveData delivers it again. The progress bar is hidden for both success and
        // failure.
        shareLogViewModel.uploadReportSuccess.observe(this) { result ->
            result?.getContentIfNotHandled()?.let { response ->
                showProgressDialog(false)
                if (response.isSuccess) {
                    // A success carrying false or null passes false, and handleReportResult then
                    // shows nothing.
                    handleReportResult(response.getOrNull() == true)
                } else {
                    // Any exception other than the four listed ResultError values yields an empty
                    // message, so the alert shows only its title.
                    val errorMessage = when (response.exceptionOrNull()) {
                        ResultError.networkError -> {
                            getString(R.string.no_internet_connection)
                        }

                        ResultError.serverError -> {
                            getString(R.string.no_connection_to_service)
                        }

                        ResultError.validationError -> {
                            getString(R.string.validation_error_message)
                        }

                        ResultError.uploadReportError -> {
                            getString(R.string.upload_report_error)
                        }

                        else -> {
                            ""
                        }
                    }

                    showErrorAlert(errorMessage)
                }
            }
        }
    }

    private fun showErrorAlert(message: String) {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.send_report_failed)).setMessage(message)
            .create().show()
    }

    private fun setupRadioButtonsListener() {
        // Wrong-model mode hides the title, bug type and details inputs and shows only the device
        // model field, so sendReport builds the title and description itself.
        isWrongModel = intent.getBooleanExtra("WRONG_DEVICE_MODEL_REPORT", false)
        if (isWrongModel) {
            reportType = "Incorrect device identification";
            binding.titleTextInputLayout.visibility = View.GONE
            binding.titleEditText.visibility = View.GONE
            binding.bugTypeTextView.visibility = View.GONE
            binding.bugTypeRadioGroup.visibility = View.GONE
            binding.descriptionTextInputLayout.visibility = View.GONE
            binding.detailsEditText.visibility = View.GONE
            binding.deviceModelTextInputLayout.visibility = View.VISIBLE
            binding.deviceModelEditText.visibility = View.VISIBLE


        } else {
            val radioGroup = binding.bugTypeRadioGroup
            // check() runs before the listener is attached, so the listener does not fire for this
            // initial selection and reportType keeps its default.
            radioGroup.check(R.id.bug_radio_button)
            // An unrecognised checked id sets an empty report type.
            radioGroup.setOnCheckedChangeListener { _, checkedId ->
                reportType = when (checkedId) {
                    R.id.bug_radio_button -> "Bug"
                    R.id.ui_improvement_radio_button -> "UI improvement"
                    R.id.crash_radio_button -> "Crash"
                    R.id.incorrect_device_identification_radio_button -> "Incorrect device identification"
                    else -> ""
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.share_log_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Send never uploads directly; it goes through the confirmation dialog first.
        return if (item.itemId == R.id.send) {
            showConfirmationAlert()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Up closes this activity instead of navigating to a parent screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun showConfirmationAlert() {
        AlertDialog.Builder(this).setTitle(getString(R.string.report_alert_title))
            .setMessage(getString(R.string.report_alert_details))
            .setPositiveButton(R.string.send_text) { _, _ ->
                sendReport()
            }
            .setNegativeButton(getText(R.string.action_cancel), null).create().show()
    }

    private fun sendReport() {

        //prepare build version text
        val applicationName: CharSequence = packageManager.getApplicationLabel(applicationInfo)
        val appReleaseNumber = applicationName.toString()
        val generatedBuildNumber = 56994
        val generatedVersionNumber = "2025.10.1"
        var buildVersionText =
            "Application name: $appReleaseNumber (storeGeneric release), "
        buildVersionText += "Application Version: "
        buildVersionText += "$generatedVersionNumber ($generatedBuildNumber)"

        val userEmail = binding.emailEditText.text.toString()
        val bugType = reportType
        var title: String
        if (isWrongModel) {
            title = "PiceaOne Identified device model Incorrectly"
        } else {
            title = binding.titleEditText.text.toString()
            // Titles shorter than 10 characters are rejected; for example "App crash" has 9
            // characters and fails.
            if (title.length < 10) {
                val errorTitle =
                    getString(R.string.screen_report_issues_missingReportTitle_title)
                val errorMessage =
                    getString(R.string.screen_report_issues_missingReportTitle_body)
                showDialog(errorTitle, errorMessage)
                return
            }
        }
        // Checks run in the order title, device model, description, email. The first failure shows
        // a dialog and returns before the progress bar appears, so nothing is uploaded.
        if (isWrongModel) {
            val deviceModel = binding.deviceModelEditText.text
            if (deviceModel.isNullOrEmpty()) {
                val errorTitle =
                    getString(R.string.screen_report_issues_missingCorrectDeviceName_title)
                val errorMessage =
                    getString(R.string.screen_report_issues_missingCorrectDeviceName_body)
                showDialog(errorTitle, errorMessage)
                return
            }
        }
        var description: String;
        if (isWrongModel) {
            // If the extra is absent, the string template inserts the text "null" as the original
            // model.
            val originalModel = intent.getStringExtra("ORIGINAL_DEVICE_MODEL")
            description =
                "'${binding.deviceModelEditText.text}' is incorrectly identified by PiceaOne as '$originalModel'"
        } else {
            description = binding.detailsEditText.text.toString()
            // Details shorter than 70 characters are rejected in normal mode only; wrong-model
            // mode builds its description from the intent.
            if (description.length < 70) {
                val errorTitle = getString(R.string.missing_report_details_title)
                val errorMessage = getString(R.string.missing_report_details_body)
                showDialog(errorTitle, errorMessage)
                return
            }
        }


        // The email is required in both modes and is checked last.
        if (!isValidEmail(userEmail)) {
            val errorTitle = getString(R.string.screen_report_issues_invalidEmailAddress_title)
            val errorMessage = getString(R.string.screen_report_issues_invalidEmailAddress_body)
            showDialog(errorTitle, errorMessage)
            return
        }

        // trimIndent removes the shared leading indentation, so each field starts its own line at
        // column zero.
        val reportInfo = """
            Build Version: $buildVersionText
            Title: $title
            Email: $userEmail
            Bug type: $bugType
            Description: $description
        """.trimIndent()
        val fileLogPath = FileLog.getLogFilePath()
        // Shown just before the upload starts; the result observer hides it again.
        showProgressDialog(true)
        var reportTitle = "User report"

        if(isWrongModel) {
            reportTitle = "Incorrect device"
        }
        // The report title differs by mode: "Incorrect device" for wrong-model reports, otherwise
        // "User report".
        shareLogViewModel.uploadReport(this, reportInfo, fileLogPath, reportTitle)
    }

    private fun showProgressDialog(show: Boolean) {
        if (show) {
            showUploadDialog()
        } else {
            hideUploadDialog()
        }
    }

    private fun handleReportResult(result: Boolean) {
        // Only a true result shows the success dialog; its OK button finishes the activity.
        if (result) {
            AlertDialog.Builder(this).setMessage(getString(R.string.send_report_success))
                .setPositiveButton(
                    com.syneto.diagnosticsservice.R.string.action_ok
                ) { _, _ ->
                    finish()
                }.create().show()
        }
    }

    private fun showUploadDialog() {
        val progressBar: ProgressBar = findViewById(R.id.progress_bar)
        progressBar.visibility = View.VISIBLE
    }

    private fun hideUploadDialog() {
        val progressBar: ProgressBar = findViewById(R.id.progress_bar)
        progressBar.visibility = View.GONE
    }

    private fun showDialog(title: String, message: String) {

        // Not cancelable, so back or an outside touch cannot dismiss it; only Close does, and the
        // user stays on the form to correct it.
        AlertDialog.Builder(this).setTitle(title).setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.action_close) { dialog, _ ->
                dialog.dismiss()
            }.create().show()
    }

    private fun isValidEmail(email: CharSequence?): Boolean {
        // A null or empty value returns false without running the EMAIL_ADDRESS pattern.
        if (email.isNullOrEmpty()) {
            return false
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
