package com.syneto.diagnosticsservice.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.databinding.CameraTestLayoutBinding
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants

/**
 * Front and rear camera photo test (TC_FRONT_CAMERA, TC_REAR_CAMERA): the camera preview is shown, the user takes
 * a picture, looks at it and tells whether the camera works, or retries.
 */
class CameraTestActivity : TestBaseActivity() {

    private val frontCamera: Boolean
        get() = TEST_CASE_ID == DiagnosticsConstants.TestCase.TC_FRONT_CAMERA

    private lateinit var binding: CameraTestLayoutBinding
    private var cameraProvider: ProcessCameraProvider? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isAppFinishing) {
            return
        }
        SUB_CLASS_NAME = CLASS_NAME
        Log.d(CLASS_NAME, "onCreate()", "Creating activity, is frontCamera = $frontCamera")

        binding = CameraTestLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupHelpView()
        setupResultButtonLayout()
        binding.btnTakepicture.setOnClickListener { takePicture() }
        startCamera()
    }

    private fun startCamera() {
        Log.d(CLASS_NAME, "startCamera()", "Starting camera.")
        showPreview(true)
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            try {
                val provider = cameraProviderFuture.get()
                cameraProvider = provider
                val selectedCamera = if (frontCamera) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
                // With no matching camera nothing is bound; the test stays open for the fail button.
                if (!provider.hasCamera(selectedCamera)) {
                    Log.e(CLASS_NAME, "startCamera()", "Selected camera not available on this device.")
                    return@addListener
                }
                val preview = Preview.Builder().build()
                preview.setSurfaceProvider(binding.cameraPreview.surfaceProvider)
                provider.unbindAll()
                provider.bindToLifecycle(this, selectedCamera, preview)
            } catch (e: Exception) {
                Log.e(CLASS_NAME, "startCamera()", "Failed to bind camera: ${e.localizedMessage}", e)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /** The picture is the frame that the preview shows; the camera is released while the user judges it. */
    private fun takePicture() {
        val picture = binding.cameraPreview.bitmap
        if (picture == null) {
            Log.d(CLASS_NAME, "takePicture()", "No frame from the camera yet.")
            return
        }
        cameraProvider?.unbindAll()
        binding.resultImageView.setImageBitmap(picture)
        showPreview(false)
    }

    private fun showPreview(preview: Boolean) {
        val previewVisibility = if (preview) View.VISIBLE else View.GONE
        binding.cameraPreview.visibility = previewVisibility
        binding.btnTakepicture.visibility = previewVisibility
        binding.cameraInstructionBubble.visibility = previewVisibility
        binding.resultImageView.visibility = if (preview) View.GONE else View.VISIBLE
        // The verdict is given on the picture; before it, only failing is possible.
        setButtonsEnabled(!preview && mRetryEnabled, true, !preview)
    }

    private fun setupHelpView() {
        val helpView = layoutInflater.inflate(R.layout.help_layout, binding.cameraCoordinatorLayout, false)
        helpView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        binding.cameraCoordinatorLayout.addView(helpView)
        setHelpView(helpView)
        setHelpViewVisible(false)
        setHelpViewInstructions(TEST_CASE_DESCRIPTION)
        setHelpViewCloseButtonListener { setHelpViewVisible(false) }
        binding.btnHelp.setOnClickListener { setHelpViewVisible(!isHelpViewVisible()) }
        binding.cameraInstructionBubble.text = TEST_CASE_DESCRIPTION
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back closes the help overlay first.
        if (keyCode == KeyEvent.KEYCODE_BACK && isHelpViewVisible()) {
            setHelpViewVisible(false)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun setupResultButtonLayout() {
        binding.selectionsLayout.btnImageRetry.setOnClickListener {
            if (!mTestFinishing && binding.resultImageView.visibility == View.VISIBLE) {
                startCamera()
            }
        }
        binding.selectionsLayout.btnImagePass.setOnClickListener {
            if (!mTestFinishing && binding.resultImageView.visibility == View.VISIBLE) {
                finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_PASSED)
            }
        }
        binding.selectionsLayout.btnImageFailure.setOnClickListener {
            if (!mTestFinishing) {
                addIssue(
                    if (frontCamera) DiagnosticsConstants.TestIssue.TI_FRONT_CAMERA_BROKEN
                    else DiagnosticsConstants.TestIssue.TI_REAR_CAMERA_BROKEN,
                    DiagnosticsConstants.TestIssueSeverity.MAJOR
                )
                finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_FAILURE)
            }
        }
    }

    private fun finishTestCase(result: DiagnosticsConstants.TestCaseResult) {
        Log.d(CLASS_NAME, "finishTestCase()", "result = $result")
        mTestFinishing = true
        cameraProvider?.unbindAll()
        testCaseFinished(
            result,
            getString(
                if (result == DiagnosticsConstants.TestCaseResult.TCR_PASSED) R.string.test_case_result_general_TCR_PASSED
                else R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME
            ),
            DiagnosticsConstants.TestResultSource.USER
        )
    }

    companion object {
        private const val CLASS_NAME = "CameraTestActivity"
    }
}
