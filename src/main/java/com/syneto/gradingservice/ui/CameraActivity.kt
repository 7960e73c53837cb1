/*
 * Drives a camera screen that looks for a device in the live preview, captures a full picture of
 * it and hands that picture on for grading. Preview frames arrive in process() and go to the
 * BodyDetector; its valid callback calls takePicture() and sets waitingForHQImage, which stops
 * frame processing until HighQualityPictureHandler reports back. A valid picture is shown in
 * ScanningResultView. Accepting it writes a JPEG under filesDir and starts GradeTheDeviceActivity,
 * whose result comes back in onActivityResult. GradingService callbacks show or hide a blocking
 * connection dialog or close the screen, and overlays are views added to and removed from
 * cameraFrameLayout.
 */
package com.syneto.gradingservice.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.frame.Frame
import com.otaliastudios.cameraview.frame.FrameProcessor
import com.syneto.gradingservice.BodyDetector
import com.syneto.gradingservice.BodyDetector.FrameDiscardReason
import com.syneto.gradingservice.GradingService
import com.syneto.gradingservice.R
import com.syneto.gradingservice.tflite.TfLiteBodyDetector
import com.syneto.gradingservice.ui.views.ConnectionErrorView
import com.syneto.gradingservice.ui.views.DebugDrawing
import com.syneto.gradingservice.ui.views.HelpGoodScanningResult
import com.syneto.gradingservice.ui.views.HelpHowToScanView
import com.syneto.gradingservice.ui.views.ScanningResultView
import com.syneto.helpermodule.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

class CameraActivity : AssistantBaseActivity(), FrameProcessor, GradingService.GradingConnectionListener {
    private val CLASS_NAME = "CameraActivity"

    /**
     * Its bothDevicesInRoom flag is checked in onStart and after the grading screen returns. This
     * activity is registered as its listener only between onResume and onPause.
     */
    private val gradingService = GradingService.getInstance(this)

    /**
     * Set only after a JPEG has been written in saveImageToCache. It is sent as
     * "path_to_original", and wipeCache deletes the file it names.
     */
    private var pathToImage: String? = null
    /**
     * Set from the high-quality result and forwarded unchanged as the "qr_corners" extra.
     */
    private var qrCornerPoints: IntArray?= null

    private lateinit var connectionErrorAlert : AlertDialog
    private lateinit var cameraFrameLayout: FrameLayout
    private lateinit var scanningResultView: ScanningResultView
    private lateinit var goodScanningResultView: HelpGoodScanningResult
    private lateinit var howToScanView: HelpHowToScanView
    private lateinit var cameraView: CameraView
    private lateinit var lowQualityImageDetector : BodyDetector
    private lateinit var instructionText: TextView
    private lateinit var instructionIcon: ImageView
    private lateinit var drawingView: DebugDrawing

    private lateinit var highQualityPictureHandler: HighQualityPictureHandler
    private var helpItem: MenuItem? = null

    /**
     * Once set, later denied results are ignored, so the denial dialog is shown at most once.
     */
    private var cameraPermissionHandled = false

    /**
     * True from the moment a picture is requested until an invalid result or a reset clears it.
     * While it is true, process() drops frames, so only one capture is in flight at a time.
     */
    private var waitingForHQImage = false

    /**
     * Request code for GradeTheDeviceActivity. onActivityResult ignores results with any other
     * code.
     */
    private val REQUEST_SHOULD_QUIT = 2

    /**
     * Grading data returned by GradeTheDeviceActivity, sent back to it if the user accepts a new
     * picture. It is cleared whenever scanning restarts.
     */
    private var cachedGradingResult: String? = null
    private var cachedReportingFileIDs: String? = null
    /**
     * Defaults to 0 and is sent only together with a non-null cachedGradingResult.
     */
    private var cachedGradingGrade: Int = 0

    /**
     * The order matters: setupUI assigns cameraView and the overlay views, which the two later
     * setup steps use.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupToolBar()

        setupUI()
        setupConnectionErrorDialog()
        setupCameraAndDetectors()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d(CLASS_NAME, "onRequestPermissionsResult()", "Camera permission request callback. Request code: $requestCode")
        // Reads only the first grant result and does not check requestCode. An empty array counts
        // as a denial.
        if (!cameraPermissionHandled && (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            // After Permission denied.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // When no rationale can be shown, a buttonless dialog explains the denial and
                // cancelling it quits. Otherwise the screen quits at once.
                cameraPermissionHandled = true
                androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.camera_access_error_title))
                    .setMessage(getString(R.string.camera_access_error_msg_android)).setOnCancelListener {
                        quit()
                    }.create().show()
            } else {
                quit()
            }
        }
    }

    // Init View controller

    private fun setupUI() {
        // Inflates into the container provided by AssistantBaseActivity. The views below are
        // looked up there.
        layoutInflater.inflate(R.layout.activity_camera_layout, mBaseFrameLayout)

        // Init camera view
        this.cameraView = mBaseFrameLayout.findViewById(R.id.camera_view)
        // Lets CameraView open and close the camera with this activity's lifecycle.
        this.cameraView.setLifecycleOwner(this)
        // Registers process() to receive every preview frame.
        this.cameraView.addFrameProcessor(this)

        this.cameraFrameLayout = findViewById(R.id.camera_frame_layout)

        // These overlays are built in code and are only attached to cameraFrameLayout when shown.
        // Removing all children of that layout hides all of them at once.
        this.scanningResultView = ScanningResultView(this)
        this.scanningResultView.setScanAgainListener(this.onScanAgainClicked)
        this.scanningResultView.setScanningResultAcceptedListener(this.onScanningResultAccepted)

        this.howToScanView = HelpHowToScanView(this)
        this.howToScanView.setBackButtonListener(this.hideHelpViews)
        this.goodScanningResultView = HelpGoodScanningResult(this)
        this.goodScanningResultView.setBackButtonListener(this.hideHelpViews)

        instructionText = mBaseFrameLayout.findViewById(R.id.alignment_help_text)
        instructionIcon = mBaseFrameLayout.findViewById(R.id.alignment_help_icon)

        drawingView = mBaseFrameLayout.findViewById(R.id.debugDrawingView)
    }

    /**
     * Builds a non-cancelable dialog around ConnectionErrorView. Its quit button and the key
     * handler below are the only ways out of it.
     */
    private fun setupConnectionErrorDialog() {
        val connectionError = ConnectionErrorView(this)
        connectionError.setQuitListener(this.quitListener)
        val builder = AlertDialog.Builder(this)
        builder.setView(connectionError)
        builder.setCancelable(false)
        connectionErrorAlert = builder.create()
        connectionErrorAlert.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Returning true consumes every key while the dialog is showing. Only key code 4 triggers
        // quit().
        connectionErrorAlert.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == 4) {
                quit()
            }
            return@setOnKeyListener true
        }
    }

    private fun setupCameraAndDetectors() {
        this.lowQualityImageDetector = BodyDetector(this)
        // The detector's valid callback takes no arguments and simply starts a capture.
        this.lowQualityImageDetector.validFrameFound = { validFrameFound() }
        this.lowQualityImageDetector.invalidFrame = this.invalidLowQualityFrame

        // Gets the captured pictures as a camera listener and answers through the two callbacks
        // passed here.
        this.highQualityPictureHandler = HighQualityPictureHandler(this, this.validHighQualityFrameFound, this.invalidHighQualityFrame)
        cameraView.addCameraListener(this.highQualityPictureHandler)

        TfLiteBodyDetector.init(this)
    }

    // Activity life cycle
    override fun onStart() {
        super.onStart()
        this.waitingForHQImage = false
        if (!gradingService.bothDevicesInRoom) {
            this.connectionErrorAlert.show()
        }
    }
    override fun onResume() {
        super.onResume()
        this.gradingService.registerGradingConnectionListener(this)
        this.gradingService.onGradingItemProgress("camera_view")
    }
    override fun onPause() {
        super.onPause()
        this.gradingService.unregisterGradingConnectionListener(this)
    }
    private fun setupToolBar() {
        supportActionBar?.setTitle(getString(R.string.title_scan_device))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    // Toolbar add help item
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        helpItem = menu?.add(null)
        helpItem?.setIcon(R.drawable.ic_question_mark)
        helpItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    // Toolbar help button pressed
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == android.R.id.home -> {
                Log.d(CLASS_NAME, "onOptionsItemSelected()", "Back button in the toolbar pressed")
                goBack()
            }
            item == helpItem -> {
                Log.d(CLASS_NAME, "onOptionsItemSelected()", "Question mark button in the toolbar pressed")
                if (this.scanningResultView.isVisible()) {
                    showGoodScanningResultView()
                } else {
                    showHowToScanView()
                }
            }
        }
        return super.onOptionsItemSelected(item) // Call the superclass implementation
    }

    // System back button pressed
    override fun onBackPressed() {
        goBack()
    }

    // Go back state machine
    private fun goBack() {
        when {
            goodScanningResultView.isVisible() -> cameraFrameLayout.removeView(goodScanningResultView)
            scanningResultView.isVisible() || howToScanView.isVisible() -> onScanAgainClicked()
            else -> finish()
        }
    }

    // Per-frame processing of camera preview frames
    override fun process(frame: Frame) {
        if (waitingForHQImage || connectionErrorAlert.isShowing || scanningResultView.isVisible()) {
            return
        }

        this.lowQualityImageDetector.processYUVFrame(frame)
        // The invalidate is posted to the UI thread because this method is called on the
        // CameraView frame-processing thread, not the main thread.
        runOnUiThread { drawingView.invalidate() }
    }

    // LISTENERS

    private val validHighQualityFrameFound = { highQualityImage: Bitmap, qrCorners: IntArray, boundingRect: RectF ->
        Log.d(CLASS_NAME, "validHighQualityFrameFound()", "Valid high quality frame")
        this.scanningResultView.setBitmap(highQualityImage, boundingRect)
        this.qrCornerPoints = qrCorners
        this.setState(CameraActivityState.SHOW_SCANNING_RESULT)
        Unit
    }

    /**
     * Unless a result is already displayed, clears waitingForHQImage so the next preview frame is
     * analysed again.
     */
    private val invalidHighQualityFrame = { invalidHighQualityReason: FrameDiscardReason ->
        Log.d(CLASS_NAME, "invalidHighQualityFrame()", "Invalid high quality frame, reason: $invalidHighQualityReason")
        DebugDrawing.bitmap = null
        if (!scanningResultView.isVisible()) {
            Log.d(CLASS_NAME, "invalidHighQualityFrame()", "waitingForHQImage = false")
            waitingForHQImage = false
        }
        Unit
    }

    /**
     * Also re-enables frame processing and turns the reason into a hint for the user. For example,
     * QR_ORIENTATION_CLOCKWISE shows the clockwise icon, while NO_QR_FOUND and any other reason
     * show the alignment hint.
     */
    private val invalidLowQualityFrame = { invalidLowQualityReason: FrameDiscardReason ->
        Log.d(
            CLASS_NAME,
            "invalidLowQualityFrame()",
            "Invalid high quality frame, reason: $invalidLowQualityReason"
        )

        DebugDrawing.bitmap = null
        if (!scanningResultView.isVisible()) {
            waitingForHQImage = false
            when (invalidLowQualityReason) {
                FrameDiscardReason.NO_QR_FOUND -> showAlignDeviceInstruction()
                FrameDiscardReason.QR_ORIENTATION_COUNTERCLOCKWISE -> showRotateCounterclockwiseInstruction()
                FrameDiscardReason.QR_ORIENTATION_CLOCKWISE -> showRotateClockwiseInstruction()
                else -> showAlignDeviceInstruction()
            }
        }
        Unit
    }

    /**
     * The flag is set right after the capture request, so frames analysed before that can still
     * reach the detector.
     */
    private fun validFrameFound() {
        Log.d(CLASS_NAME, "validFrameFound()", "Valid body detected, waitingForHQImage = true")
        this.cameraView.takePicture()
        this.waitingForHQImage = true
    }

    /**
     * Returns to live scanning: it removes every overlay, drops the cached grading data, restores
     * the title, allows frame processing and deletes the saved picture.
     */
    private val onScanAgainClicked = {
        this.cameraFrameLayout.removeAllViews()
        this.cachedGradingResult = null
        this.cachedReportingFileIDs = null
        this.supportActionBar?.setTitle(getString(R.string.title_scan_device))
        this.waitingForHQImage = false
        wipeCache()
        Unit
    }

    /**
     * Writes the picture before starting the grading screen so that a path can be passed. The crop
     * rectangle is sent as [left, top, right, bottom].
     */
    private val onScanningResultAccepted = { image: Bitmap, boundingRect: RectF ->
        Log.d(CLASS_NAME, "onScanningResultAccepted", "User clicked accept button")

        saveImageToCache(image)
        val intent = Intent(this@CameraActivity, GradeTheDeviceActivity::class.java)
        intent.putExtra("path_to_original", pathToImage)
        intent.putExtra("cropping_edges", floatArrayOf(boundingRect.left, boundingRect.top, boundingRect.right, boundingRect.bottom))
        intent.putExtra("qr_corners", this.qrCornerPoints)
        if (cachedGradingResult != null) {
            intent.putExtra("grading_result", cachedGradingResult)
            intent.putExtra("grading_grade", cachedGradingGrade)
        }
        if (cachedReportingFileIDs != null) {
            intent.putExtra("reporting_file_ids", cachedReportingFileIDs)
        }
        startActivityForResult(intent, REQUEST_SHOULD_QUIT)
    }

    /**
     * Given to ConnectionErrorView as its quit button action.
     */
    private val quitListener = {
        quit()
        Unit
    }

    /**
     * Removes whichever help view is showing and restores the title of the screen underneath: the
     * scan title after the how-to help, the result title after the good-result help.
     */
    private val hideHelpViews = {
        runOnUiThread {
            if (howToScanView.isVisible()) {
                cameraFrameLayout.removeView(howToScanView)
                supportActionBar?.setTitle(R.string.title_scan_device)
            } else if (goodScanningResultView.isVisible()) {
                cameraFrameLayout.removeView(goodScanningResultView)
                supportActionBar?.setTitle(R.string.title_scanning_result)
            }
        }
    }

    // Grading connection listener implementation
    override fun onDUTReceivedResults() {
    }

    /**
     * Both room callbacks toggle the blocking dialog.
     */
    override fun onBothDevicesNotInRoom() {
        showConnectionErrorView()
    }

    override fun onBothDevicesInRoom() {
        hideConnectionErrorView()
    }

    override fun onOperationFinish() {
        quit()
    }

    /**
     * Dismisses the dialog before finishing so its window does not outlive the activity. The
     * "quit" extra reaches the caller, just as this activity reacts to the same extra from its own
     * child, so quitting spreads back through the screen stack.
     */
    private fun quit() {
        Log.d(CLASS_NAME, "quit()", "Go to Main activity")
        connectionErrorAlert.dismiss()
        val intent = Intent()
        intent.putExtra("quit", true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Also returns early for null data, for example when the child finishes without setting a
        // result.
        if (!(requestCode == REQUEST_SHOULD_QUIT && data != null)) {
            return
        }

        // A quit request wins over a request to restart the camera.
        if (data.getBooleanExtra("quit", false)) {
            quit()
            return
        }
        if (data.getBooleanExtra("start_camera", false)) {
            onScanAgainClicked()
            return
        }

        // Missing extras become null, or 0 for the grade, which replaces any earlier cached
        // values.
        this.cachedGradingResult = data.getStringExtra("grading_result")
        this.cachedReportingFileIDs = data.getStringExtra("reporting_file_ids")
        this.cachedGradingGrade = data.getIntExtra("grading_grade", 0)

        if (cachedGradingResult != null && cachedReportingFileIDs != null) {
            Log.d(CLASS_NAME, "onActivityResult()", "Grading result cached")
        }

        // The room state may have changed while the grading screen was in front.
        if (!this.gradingService.bothDevicesInRoom) {
            connectionErrorAlert.show()
        }

    }

    private fun setState(state: CameraActivityState) {
        when (state) {
            CameraActivityState.SCAN_DEVICE -> {
                showCameraView()
            }
            CameraActivityState.SHOW_SCANNING_RESULT -> {
                showScanningResultView()
            }
        }
    }

    /**
     * Performs the same reset as onScanAgainClicked, except that it leaves waitingForHQImage
     * unchanged.
     */
    private fun showCameraView() {
        this.cameraFrameLayout.removeAllViews()
        this.cachedGradingResult = null
        this.cachedReportingFileIDs = null
        this.supportActionBar?.setTitle(getString(R.string.title_scan_device))
        this.wipeCache()
    }

    /**
     * Posted to the UI thread so that it can be called from any thread.
     */
    private fun showConnectionErrorView() {
        runOnUiThread {
            this.connectionErrorAlert.show()
        }
    }

    private fun hideConnectionErrorView() {
        // Dismisses the dialog, then reports the camera step to the service again.
        this.connectionErrorAlert.dismiss()
        this.gradingService.onGradingItemProgress("camera_view")
    }

    private fun showScanningResultView() {
        // The check avoids calling addView on a view that is already attached, which Android
        // rejects with an exception.
        if (this.scanningResultView.isVisible()) {
            return
        }

        runOnUiThread {
            this.cameraFrameLayout.addView(this.scanningResultView)
            this.supportActionBar?.setTitle(getString(R.string.title_scanning_result))
        }
    }

    private fun showHowToScanView() {
        if (this.howToScanView.isVisible()) {
            return
        }

        runOnUiThread {
            this.cameraFrameLayout.addView(howToScanView)
            this.supportActionBar?.setTitle(R.string.title_how_to_scan)
        }
    }

    private fun showGoodScanningResultView() {
        if (this.goodScanningResultView.isVisible()) {
            return
        }

        runOnUiThread {
            this.cameraFrameLayout.addView(goodScanningResultView)
            this.supportActionBar?.setTitle(R.string.title_good_scanning_result)
        }
    }

    private fun showAlignDeviceInstruction() {
        runOnUiThread {
            instructionText.text = getString(R.string.align_device_with_frame)
            instructionIcon.setImageResource(R.drawable.ic_alignment_help_center)
        }
    }

    private fun showRotateClockwiseInstruction() {
        runOnUiThread {
            instructionText.text = getString(R.string.rotate_device_instruction)
            instructionIcon.setImageResource(R.drawable.ic_rotate_clockwise)
        }
    }

    /**
     * Both rotate hints share one text and differ only in the icon.
     */
    private fun showRotateCounterclockwiseInstruction() {
        runOnUiThread {
            instructionText.text = getString(R.string.rotate_device_instruction)
            instructionIcon.setImageResource(R.drawable.ic_rotate_counterclockwise)
        }
    }

    /**
     * Each picture gets a random UUID file name with no extension and is encoded as JPEG at
     * quality 100. The `use` block closes the stream even if compress throws.
     */
    private fun saveImageToCache(image: Bitmap) {
        val storagePath = File(this.filesDir, "/storage/captures/")
        if (storagePath.exists() || storagePath.mkdirs()) {
            val encodingName = UUID.randomUUID().toString()
            var outputFile = File(storagePath, encodingName)

            if(outputFile.exists() || outputFile.createNewFile()) {
                try {
                    FileOutputStream(outputFile).use { outputStream ->
                        image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                    }
                    // Reached only when compress returns without an IOException. An IOException is
                    // printed and leaves the path as it was.
                    this.pathToImage = outputFile.absolutePath
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Deletes the picture named by pathToImage if the file still exists. The path itself is kept.
     */
    private fun wipeCache() {
        if (this.pathToImage != null) {
            val fileToDelete = File(this.pathToImage!!)
            if (fileToDelete.exists()) {
                fileToDelete.delete()
            }
        }
    }

    /**
     * Selects which view setState shows.
     */
    private enum class CameraActivityState {
        SCAN_DEVICE,
        SHOW_SCANNING_RESULT
    }
}
