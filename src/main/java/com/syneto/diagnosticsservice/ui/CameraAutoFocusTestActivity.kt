/*
 * Runs a camera auto-focus check by streaming frames from the front or rear camera into an ML Kit
 * barcode scanner, treating any decoded barcode as proof that the image was sharp enough and
 * passing the test. onCreate calls setupUI, which sets up the binding, insets, help overlay and
 * fail button, and then startCamera, which waits for the CameraX provider and binds a preview plus
 * an analyzer. The analyzer feeds processImageProxy on a single background thread, throttled by
 * shouldProcessFrame. The barcode-success, scanner-failure and fail-button paths check and set the
 * shared mTestFinishing flag, so that after one of them finishes the test the others do nothing.
 * autoFocusSucceeded records the outcome for createTestData, and releaseCamera unbinds CameraX
 * before the result is reported.
 */
package com.syneto.diagnosticsservice.ui

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.databinding.CameraAutoFocusTestLayoutBinding
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.status.TestCaseData

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.json.JSONException
import org.json.JSONObject

class CameraAutoFocusTestActivity : TestBaseActivity() {

    /**
     * Computed from TEST_CASE_ID on every read, so any test case other than the front-camera one
     * selects the rear camera.
     */
    private val frontCamera: Boolean
        get() = TEST_CASE_ID == DiagnosticsConstants.TestCase.TC_FRONT_CAMERA_AUTO_FOCUS

    private lateinit var binding: CameraAutoFocusTestLayoutBinding
    private lateinit var cameraExecutor: ExecutorService
    private lateinit var barCodeScanner: BarcodeScanner
    private lateinit var cameraProvider: ProcessCameraProvider
    /**
     * Starts at 0, so the first frame always passes the 500 ms throttle in shouldProcessFrame.
     */
    private var lastAnalyzedTimestamp = 0L
    /**
     * Set only when a barcode is decoded; read by createTestData and by the fail button to decide
     * whether to add the auto-focus issue.
     */
    private var autoFocusSucceeded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the base class is already finishing, setup is skipped, so no camera is bound and
        // cameraExecutor stays uninitialized.
        if (isAppFinishing){
            return
        }
        SUB_CLASS_NAME = CLASS_NAME
        Log.d(CLASS_NAME, "onCreate()", "Creating activity, is frontCamera = $frontCamera, test: ${TEST_CASE_ID.name}")

        // setupUI must run first, because startCamera's callbacks read binding.previewView.
        setupUI()
        startCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isInitialized check covers the early return in onCreate. shutdown lets a running
        // analysis finish but accepts no new frames.
        if (::cameraExecutor.isInitialized) cameraExecutor.shutdown()
    }

    private fun setupUI() {
        Log.d(CLASS_NAME, "setupUI()", "Setting up UI.")

        binding = CameraAutoFocusTestLayoutBinding.inflate(layoutInflater)
        
        // Padding by the system-bar insets is applied only when the app targets API 35 and the
        // device runs Android 15 (VANILLA_ICE_CREAM), where content is drawn edge to edge.
        // Returning the insets unconsumed lets child views still receive them.
        if ( applicationInfo.targetSdkVersion >= 35  ){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ViewCompat.setOnApplyWindowInsetsListener(binding.readerLayout) { view, insets ->
                    val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
                    insets
                }
            }
        }

        setContentView(binding.root)

        // Both helpers need the content view set: setupHelpView looks up android.R.id.content, and
        // both use binding views.
        setupHelpView()
        setupResultButtonLayout()
    }

    private fun startCamera() {
        Log.d(CLASS_NAME, "startCamera()", "Starting camera.")

        // A single thread runs analyzer calls one after another, so lastAnalyzedTimestamp is never
        // updated concurrently.
        cameraExecutor = Executors.newSingleThreadExecutor()
        barCodeScanner = BarcodeScanning.getClient()

        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        // Prefers a 16:9 output and falls back to the closest supported ratio on cameras without
        // one.
        val resolutionSelector = ResolutionSelector.Builder()
            .setAspectRatioStrategy(AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY)
            .build()

        // YUV_420_888 is a format that InputImage.fromMediaImage accepts. KEEP_ONLY_LATEST drops
        // frames while one is still open, so a frame that is never closed stalls the analyzer.
        val imageAnalysis = ImageAnalysis.Builder()
            .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()

        val preview = Preview.Builder().setResolutionSelector(resolutionSelector).build()

        preview.setSurfaceProvider { surfaceRequest ->
            Log.d(CLASS_NAME, "startCamera()", "Preview resolution picked: ${surfaceRequest.resolution}")
            binding.previewView.surfaceProvider.onSurfaceRequested(surfaceRequest)
        }

        // Runs on the main executor because bindToLifecycle must be called on the main thread.
        cameraProviderFuture.addListener({
            try {
                cameraProvider = cameraProviderFuture.get()
                Log.d(CLASS_NAME, "startCamera()", "CameraProvider acquired.")

                val builtPreview = Preview.Builder().setResolutionSelector(resolutionSelector).build()
                Log.d(CLASS_NAME, "startCamera()", "Preview built, setting surface provider.")
                builtPreview.setSurfaceProvider(binding.previewView.surfaceProvider)

                imageAnalysis.setAnalyzer(cameraExecutor) { imageProxy ->
                    processImageProxy(imageProxy)
                }

                // In this example the selected camera is missing, so the listener returns without
                // binding and reports no result; the screen stays open and the user can still
                // press the fail button.
                val selectedCamera = if (frontCamera) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
                val isAvailable = cameraProvider.hasCamera(selectedCamera)

                Log.d(CLASS_NAME, "startCamera()", "Camera available: $isAvailable")

                if (!isAvailable) {
                    Log.e(CLASS_NAME, "startCamera()", "Selected camera not available on this device.")
                    return@addListener
                }

                // Bind both preview and image analysis to the camera
                cameraProvider.bindToLifecycle(this, selectedCamera, builtPreview, imageAnalysis)
                Log.d(CLASS_NAME, "startCamera()", "Camera successfully bound to lifecycle.")

            } catch (e: Exception) {
                // Catches failures from the provider future and from binding, such as an
                // unsupported use-case combination; these are only logged.
                Log.e(CLASS_NAME, "startCamera()", "Failed to bind camera: ${e.localizedMessage}", e)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Every path must close imageProxy. Throttled and null-image frames close it at once; scanned
     * frames close it in the complete listener, because the scanner reads the image
     * asynchronously.
     */
    private fun processImageProxy(imageProxy: ImageProxy) {

        if (!shouldProcessFrame()) {
            imageProxy.close()
            return
        }

        Log.d(CLASS_NAME, "processImageProxy()", "Image frame received for analysis.\nAnalyzer resolution: ${imageProxy.width}x${imageProxy.height}")

        Log.d(CLASS_NAME, "processImageProxy()", "processing image.")
        // A frame without a backing media image is reported as an operating-system API error and
        // fails the test.
        val image = imageProxy.image ?: run {

            Log.e(CLASS_NAME, "processImageProxy()", "image is null.")
            addIssue(DiagnosticsConstants.TestIssue.TI_OPERATING_SYSTEM_API_ERROR, DiagnosticsConstants.TestIssueSeverity.MAJOR)
            testCaseFinished(DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME),
                DiagnosticsConstants.TestResultSource.SERVICE
            )
            imageProxy.close()
            return
        }

        // Passing the rotation lets the scanner read codes upright whatever the sensor
        // orientation.
        val inputImage = InputImage.fromMediaImage(image, imageProxy.imageInfo.rotationDegrees)

        barCodeScanner.process(inputImage)
            .addOnSuccessListener { barcodes ->
                for (barcode in barcodes) {
                    // The barcode content is never checked. With three barcodes in one frame, the
                    // first sets mTestFinishing and the second breaks the loop; results from
                    // frames already in flight also stop here.
                    if (mTestFinishing) break
                    mTestFinishing = true
                    Log.d(CLASS_NAME, "processImageProxy()", "Test passed.")
                    // Set before createTestData so the recorded data holds true. The camera is
                    // released before the result is reported, which stops further frames.
                    autoFocusSucceeded = true
                    vibrate()
                    addData(createTestData())
                    releaseCamera()
                    testCaseFinished(DiagnosticsConstants.TestCaseResult.TCR_PASSED,
                        getString(R.string.test_case_result_general_TCR_PASSED, TEST_CASE_NAME),
                        DiagnosticsConstants.TestResultSource.SERVICE
                    )
                }
            }
            .addOnFailureListener { exception ->

                if(mTestFinishing){
                    return@addOnFailureListener
                }
                // A scanner error fails the test once; it is ignored if another path has already
                // finished the test.
                mTestFinishing = true

                Log.e(CLASS_NAME, "processImageProxy()", "test failed, TI_OPERATING_SYSTEM_API_ERROR > exception: $exception")

                addIssue(DiagnosticsConstants.TestIssue.TI_OPERATING_SYSTEM_API_ERROR, DiagnosticsConstants.TestIssueSeverity.MAJOR)

                testCaseFinished(DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                    getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME),
                    DiagnosticsConstants.TestResultSource.SERVICE
                )
            }
            .addOnCompleteListener {
                // Runs after success or failure, so the frame is closed in both cases.
                imageProxy.close()
            }
    }

    /**
     * Allows about two frames a second. With the last frame at t=1000, a frame at 1300 is skipped
     * (300 < 500) and a frame at 1500 is processed and becomes the new reference.
     */
    private fun shouldProcessFrame(): Boolean {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastAnalyzedTimestamp < 500) return false
        lastAnalyzedTimestamp = currentTime
        return true
    }

    private fun setupHelpView() {
        Log.d(CLASS_NAME, "setupHelpView()")
        // MATCH_PARENT makes the help view cover the whole reader layout once it is added.
        val helpViewParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        val contentFrame: ViewGroup = findViewById(android.R.id.content)
        // The view is inflated with attachToRoot set to false and added to readerLayout only on
        // the first help click; the parent check there stops a second addView, which would throw.
        val helpView = layoutInflater.inflate(R.layout.help_layout, contentFrame, false)
        helpView.layoutParams = helpViewParams

        setHelpView(helpView)
        setHelpViewVisible(false)
        setHelpViewInstructions(getString(R.string.tc_front_and_rear_camera_auto_focus_help_instructions))
        setHelpViewAdditionalInfo(getString(R.string.tc_front_and_rear_camera_auto_focus_help_additional_information))
        setHelpViewTips(getString(R.string.tc_front_and_rear_camera_auto_focus_help_tips))

        binding.helpButton.setOnClickListener {
            if (helpView.parent == null) binding.readerLayout.addView(helpView)
            showInstructions()
        }

        setHelpViewCloseButtonListener {
            fadeInstructionsOut()
        }

        binding.cameraAutoFocusInstructionBubble.setText(R.string.tc_front_and_rear_camera_auto_focus_help_instructions)
    }

    /**
     * While help is showing, Back closes it instead of leaving the activity; otherwise default
     * handling applies.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(CLASS_NAME, "onKeyDown()", "back button pressed, isHelpViewVisible: ${isHelpViewVisible()}.")
            if (isHelpViewVisible()) {
                fadeInstructionsOut()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * A 600 ms one-shot vibration uses VibrationEffect on API 26 and later, and the deprecated
     * duration overload on older devices.
     */
    private fun vibrate() {
        Log.d(CLASS_NAME, "vibrate()", "Vibrate device after test passes")
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(600, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(600)
        }
    }

    /**
     * Switches visibility directly. INVISIBLE keeps the hidden views' layout space, so the screen
     * does not reflow under the overlay.
     */
    private fun fadeInstructionsIn() {
        Log.d(CLASS_NAME, "fadeInstructionsIn()")
        setHelpViewVisible(true)
        binding.helpButton.visibility = View.INVISIBLE
        binding.cameraAutoFocusInstructionBubble.visibility = View.INVISIBLE
        binding.selectionsLayout.resultSelectionLayout.visibility = View.INVISIBLE
    }

    /**
     * Mirrors fadeInstructionsIn by restoring the help button, instruction bubble and result
     * buttons.
     */
    private fun fadeInstructionsOut() {
        Log.d(CLASS_NAME, "fadeInstructionsOut()")
        setHelpViewVisible(false)
        binding.helpButton.visibility = View.VISIBLE
        binding.cameraAutoFocusInstructionBubble.visibility = View.VISIBLE
        binding.selectionsLayout.resultSelectionLayout.visibility = View.VISIBLE
    }

    private fun showInstructions() {
        Log.d(CLASS_NAME, "showInstructions()")
        // Toggles the overlay, so pressing help twice closes it.
        if (isHelpViewVisible()) fadeInstructionsOut() else fadeInstructionsIn()
    }

    private fun setupResultButtonLayout() {
        Log.d(CLASS_NAME, "setupResultButtonLayout()")

        // The user's fail press always reports the selected camera as broken. If no barcode was
        // ever decoded, an informative auto-focus issue carrying the same test data is also added.
        binding.selectionsLayout.btnImageFailure.setOnClickListener {

            Log.e(CLASS_NAME, "setupResultButtonLayout()", "user clicked on the fail button.")

            // Ignored if the scanner or an earlier press has already finished the test.
            if(mTestFinishing){
                return@setOnClickListener
            }
            mTestFinishing = true

            addIssue(
                if (frontCamera) DiagnosticsConstants.TestIssue.TI_FRONT_CAMERA_BROKEN
                else DiagnosticsConstants.TestIssue.TI_REAR_CAMERA_BROKEN,
                DiagnosticsConstants.TestIssueSeverity.MAJOR
            )

            val testData = createTestData()
            addData(testData)

            if (!autoFocusSucceeded) {

                Log.e(CLASS_NAME, "setupResultButtonLayout()", "TI_AUTO_FOCUS_FAILED")

                addIssue(
                    DiagnosticsConstants.TestIssue.TI_AUTO_FOCUS_EVENT_NOT_RECEIVED,
                    DiagnosticsConstants.TestIssueSeverity.INFORMATIVE,
                    testData
                )
            }
            releaseCamera()
            testCaseFinished(
                DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME),
                DiagnosticsConstants.TestResultSource.USER
            )
        }

        setButtonsEnabled(false, true, false)
    }

    /**
     * Builds {"auto_focus_succeeded": true|false} and wraps it as RESULT_JSON test data.
     */
    private fun createTestData(): TestCaseData {
        Log.d(CLASS_NAME, "createTestData()")
        return JSONObject().apply {
            try {
                put("auto_focus_succeeded", autoFocusSucceeded)
            } catch (e: JSONException) {
                // ignore
            }
        }.let {
            TestCaseData.constructJsonData(DiagnosticsConstants.TestDataType.RESULT_JSON, it)
        }
    }

    private fun releaseCamera() {
        Log.d(CLASS_NAME, "releaseCamera()", "Releasing camera before finishing activity.")
        // cameraProvider is assigned only in the provider listener, so a fail press before that
        // listener runs skips the unbind instead of throwing. unbindAll stops both preview and
        // analysis.
        if (::cameraProvider.isInitialized) cameraProvider.unbindAll()
    }

    companion object {
        private const val CLASS_NAME = "CameraAutoFocusTestActivity"
        private const val REPORT_CAMERA_AUTO_FOCUS_ISSUES = false
    }
}
