/*
 * Runs a manual flash test. Once the test's permissions are granted, it builds the layout on the
 * UI thread, attaches a preview-surface callback and registers a camera availability callback. A
 * touch then turns the back camera's torch on through the camera manager and reveals the result
 * buttons, and the user's choice turns the torch off and reports through testCaseFinished. The
 * fields mCameraAvailable, mTestFinishing and mLayoutsInitialized are shared between these
 * callbacks and gate each handler: torch calls run only while a camera is reported available, and
 * once mTestFinishing is set the buttons do nothing. An exception from a torch call or from the
 * preview setup ends the test as a service failure with an operating system API issue.
 */
package com.syneto.diagnosticsservice.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.tests.helpers.CameraUtils;
import com.syneto.diagnosticsservice.util.PermissionDialogUtils;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssueSeverity;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource;
import com.syneto.helpermodule.model.status.TestCaseData;

/**
 * Activity that is instantiated when an test_case of type TST_FLASH is executed.
 */
public class FlashTestActivity extends TestBaseActivity
{
    private final String CLASS_NAME = "FlashTestActivity";

    private LinearLayout mResultSelectionLayout;
    private ProgressBar mTestCaseProgressBar;
    private ImageView mTestCaseResultImageView;

    /**
     * Written by the availability callback for whichever camera id reported last, so it reflects
     * only the latest event; switchFlash does nothing while it is false.
     */
    private boolean mCameraAvailable = false;

    /**
     * Guards initLayoutsAndCamera, which both onCreate and onResume queue, so the layout and
     * callbacks are built only once per activity.
     */
    private boolean mLayoutsInitialized = false;

    /**
     * Empty when every permission the test needs is granted; otherwise it holds what
     * getMissingPermission returned for the permission dialog.
     */
    private String mMissingPermissionString = "";

    private SurfaceHolder mSurfaceHolder;

    private Camera mCamera;

    /**
     * Typed as Object and cast back to CameraManager.AvailabilityCallback both when it is
     * registered and when it is unregistered.
     */
    private Object mCameraCallback;
    private CameraManager mCameraManager;


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a permission missing, the layout stays unbuilt here; onResume then shows the
        // dialog, and it builds the layout once the permission is present.
        mMissingPermissionString = PermissionDialogUtils.getMissingPermission(this, TEST_CASE_ID);
        if ((! mMissingPermissionString.isEmpty()) || isAppFinishing) {
            return;
        }
        SUB_CLASS_NAME = CLASS_NAME;
        Log.d(CLASS_NAME, "onCreate()", "Setting up UI");

        // Initialize the UI elements only if they haven't been initialized.
        if(! mLayoutsInitialized) {
            // runOnUiThread runs the call at once when invoked on the UI thread, so the flag is
            // already set when onResume checks it.
            runOnUiThread(this::initLayoutsAndCamera);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked again on every resume, so returning with the permission granted builds the
        // layout, while a permission that is still missing brings the dialog up again.
        mMissingPermissionString = PermissionDialogUtils.getMissingPermission(this, TEST_CASE_ID);
        if (! mMissingPermissionString.isEmpty()) {
            PermissionDialogUtils.displayPermissionDialog(mMissingPermissionString, this.getPackageName(),
                    this);
        }
        else {
            // Initialize the UI elements only if they haven't been initialized.
            if(! mLayoutsInitialized) {
                runOnUiThread(this::initLayoutsAndCamera);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(CLASS_NAME, "onDestroy()", "Unregister availability callback");
        // mCameraManager is only set in setUpCamera, so an activity that never built its layout
        // makes no torch call here.
        if (mCameraManager != null) {
            switchFlash(false);
        }
        // The camera manager is only set up once the layouts have been initialized.
        if (mCameraManager != null && mCameraCallback != null) {
            mCameraManager.unregisterAvailabilityCallback((CameraManager.AvailabilityCallback) mCameraCallback);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupUi() {
        // A touch on the screen switches the flash on and shows the result selection.
        ScrollView scrollView = findViewById(R.id.flash_scroll_view);
        // Reacts only to ACTION_DOWN while the result buttons are hidden, so move and up events,
        // or later touches, do not switch the torch on again. Returning true consumes every event,
        // so the scroll view does not scroll.
        scrollView.setOnTouchListener((view, motionEvent) -> {
            if ((mResultSelectionLayout.getVisibility() != View.VISIBLE) &&
                    (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN)) {
                switchFlash(true);
                // switchFlash sets mTestFinishing when the torch call throws, and in that case the
                // result buttons are not shown.
                if (!mTestFinishing) {
                    flashTestEndState();
                }
            }
            return true;
        });

        // Set up instructions heading and description
        setTestCaseAction(getString(R.string.tc_flash_instructions));

        // Hide the instructions description
        setInstructionsLayoutVisibility(View.GONE);

        mResultSelectionLayout = findViewById(R.id.selections_layout);
        // The touch listener treats this layout's visibility as the marker that the torch was
        // already switched on.
        mResultSelectionLayout.setVisibility(View.INVISIBLE);

        mTestCaseProgressBar = findViewById(R.id.flash_progress_bar);
        mTestCaseProgressBar.setVisibility(View.INVISIBLE);

        mTestCaseResultImageView = findViewById(R.id.flash_result_image_view);
        mTestCaseResultImageView.setVisibility(View.INVISIBLE);

        // Set up the popup help info
        setHelpViewInstructions(getString(R.string.tc_flash_help_instructions));
        setHelpViewAdditionalInfo(getString(R.string.tc_flash_help_additional_information));
        setHelpViewTips(getString(R.string.tc_flash_help_tips));

        setupResultButtonLayout();
    }

    private void initLayoutsAndCamera() {
        // Set before any view work, so a second queued call skips the setup even if this one
        // throws.
        mLayoutsInitialized = true;
        initializeBaseLayout(R.layout.flash_test_layout);
        setupUi();
        // Runs after the layout is inflated because it looks up flash_surface in it.
        setUpCamera();
    }

    private void setUpCamera() {
        SurfaceView preview = findViewById(R.id.flash_surface);
        mSurfaceHolder = preview.getHolder();

        SurfaceHolder.Callback surfaceViewListener = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder)
            {
                Log.d(CLASS_NAME, "surfaceCreated()");
                mSurfaceHolder = holder;

                try {
                    if (mCamera != null) {
                        mCamera.setPreviewDisplay(mSurfaceHolder);
                    }
                }
                catch (Exception ex) {
                    Log.e(CLASS_NAME, "surfaceCreated()",
                            "Error setting preview display: " + ex, ex);
                    // Set before finishing so the touch listener and buttons ignore further input.
                    mTestFinishing = true;
                    TestCaseData testCaseData = createExceptionIssueData(ex);
                    addIssue(TestIssue.TI_OPERATING_SYSTEM_API_ERROR, TestIssueSeverity.MAJOR, testCaseData);
                    finishTestCase(TestCaseResult.TCR_FAILURE, TestResultSource.SERVICE);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
            {
                Log.d(CLASS_NAME, "surfaceChanged()");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder)
            {
                try {
                    if (mCamera != null) {
                        mCamera.stopPreview();
                    }
                }
                catch (RuntimeException ex) {
                    Log.e(CLASS_NAME, "surfaceDestroyed()",
                            "Error while stopping preview: " + ex, ex);
                }

                // Cleared so that no later use sees a destroyed surface.
                mSurfaceHolder = null;
            }
        };
        mSurfaceHolder.addCallback(surfaceViewListener);

        mCameraManager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);
        mCameraCallback = new CameraManager.AvailabilityCallback() {
            @Override
            public void onCameraAvailable(String cameraId) {
                super.onCameraAvailable(cameraId);
                Log.d(CLASS_NAME, "onCameraAvailable()", "cameraId = " + cameraId);
                mCameraAvailable = true;
            }

            @Override
            public void onCameraUnavailable(String cameraId) {
                super.onCameraUnavailable(cameraId);
                Log.d(CLASS_NAME, "onCameraUnavailable()", "cameraId = " + cameraId);
                mCameraAvailable = false;
            }
        };
        // A null handler delivers the callbacks on this thread's looper. Registering also reports
        // the current availability of each known camera, which is how mCameraAvailable first
        // becomes true.
        mCameraManager.registerAvailabilityCallback((CameraManager.AvailabilityCallback)
                mCameraCallback, null);
    }

    private void setupResultButtonLayout() {
        // A tap on the retry button switches the flash off and returns to the initial test state.
        FloatingActionButton retryButton = findViewById(R.id.btn_image_retry);
        retryButton.setOnClickListener(view -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the retry button");
            // Retry is ignored once a result is being reported.
            if (! mTestFinishing) {
                retryFlashTest();
            }
        });

        FloatingActionButton failButton = findViewById(R.id.btn_image_failure);
        failButton.setOnClickListener(view -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the fail button");
            if (! mTestFinishing) {
                // Set before the torch is switched off, so repeated taps and the touch listener
                // stop acting.
                mTestFinishing = true;
                switchFlash(false);
                addIssue(TestIssue.TI_FLASH_BROKEN, TestIssueSeverity.MAJOR);
                finishTestCase(TestCaseResult.TCR_FAILURE, TestResultSource.USER);
            }
        });

        FloatingActionButton passButton = findViewById(R.id.btn_image_pass);
        passButton.setOnClickListener(view -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the pass button");
            if (! mTestFinishing) {
                mTestFinishing = true;
                Log.d(CLASS_NAME, "passedButton setOnClickListener");
                switchFlash(false);
                finishTestCase(TestCaseResult.TCR_PASSED, TestResultSource.USER);
            }
        });

        // All buttons are disabled.
        // They become enabled when the corresponding action becomes available.
        setButtonsEnabled(false, false, false);
    }

    private void switchFlash(boolean flashOn) {
        // The method name carries the requested state, so log lines for switching on and off can
        // be told apart.
        String methodName = "switchFlash()" + " flashOn: " + flashOn;
        Log.d(CLASS_NAME, methodName, "Flash on:" + flashOn);
        // With no camera reported available, the torch is left alone, progress is not updated and
        // no issue is recorded.
        if (mCameraAvailable) {
            try {
                // On a device without a camera flash the call is skipped silently, and no failure
                // is reported.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                    // The id that CameraUtils returns for the back-facing camera is turned into
                    // the string id that setTorchMode takes.
                    cameraManager.setTorchMode(Integer.toString(CameraUtils.getCameraID(this, Camera.CameraInfo.CAMERA_FACING_BACK)), flashOn);

                    // Update the test case progress.
                    testCaseProgress(50);
                }
            }
            catch (Exception ex) {
                Log.e(CLASS_NAME, methodName, "Error while opening the camera and turning the flash on/off", ex);
                mTestFinishing = true;
                TestCaseData testCaseData = createExceptionIssueData(ex);
                addIssue(TestIssue.TI_OPERATING_SYSTEM_API_ERROR,
                        TestIssueSeverity.MAJOR, testCaseData);
                finishTestCase(TestCaseResult.TCR_FAILURE, TestResultSource.SERVICE);
            }
        }
    }

    private void flashTestEndState() {
        Log.d(CLASS_NAME, "flashTestEndState()");
        // Show the result selection layout.
        setTestCaseAction(getString(R.string.tc_flash_result_question));
        mResultSelectionLayout.setVisibility(View.VISIBLE);
        mTestCaseProgressBar.setVisibility(View.VISIBLE);
        // Leaves the first of the three buttons disabled and enables the other two once the torch
        // has been switched on.
        setButtonsEnabled(false, true, true);
    }

    /**
     * Switches the flash off and returns to the initial test state.
     */
    public void retryFlashTest() {
        Log.d(CLASS_NAME, "returnToFlashTest()","");
        switchFlash(false);
        // switchFlash may have ended the test with a failure, in which case the result view is
        // left as it is.
        if (! mTestFinishing) {
            mResultSelectionLayout.setVisibility(View.INVISIBLE);
            mTestCaseProgressBar.setVisibility(View.INVISIBLE);
            setTestCaseAction(getString(R.string.tc_flash_instructions));
        }
    }

    @SuppressLint("DefaultLocale")
    private void finishTestCase(TestCaseResult testCaseResult, TestResultSource resultSource) {
        Log.d(CLASS_NAME, "finishTestCase()");
        // The view updates and the report run on the UI thread whatever thread the caller is on.
        runOnUiThread(() -> {
            mTestCaseProgressBar.setVisibility(View.INVISIBLE);
            mTestCaseResultImageView.setImageResource(Utils.getResultIcon(testCaseResult));
            mTestCaseResultImageView.setColorFilter(ContextCompat.getColor(this,
                    Utils.getResultColor(testCaseResult)));
            mTestCaseResultImageView.setVisibility(View.VISIBLE);
            // Any result other than TCR_FAILURE gets the passed description; callers here only
            // pass TCR_FAILURE or TCR_PASSED.
            String resultDescription = testCaseResult == TestCaseResult.TCR_FAILURE ?
                    getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME) :
                    getString(R.string.test_case_result_general_TCR_PASSED, TEST_CASE_NAME);
            testCaseFinished(testCaseResult, resultDescription, resultSource);
        });
    }
}
