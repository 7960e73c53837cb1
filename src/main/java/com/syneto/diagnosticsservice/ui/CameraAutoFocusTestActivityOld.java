/*
 * Runs a camera autofocus test full screen: a CameraPreview fills a content frame, with a help
 * overlay and a result bar drawn above it. The camera starts on each resume and pauses on each
 * pause. The front camera is used only for the front-camera test case; every other case uses the
 * rear camera. The test ends once, guarded by mTestFinishing, by whichever comes first: a camera
 * start error (failure with an OS API issue), a result from the preview's handler (pass, with a
 * vibration) or the user's fail button (failure with a broken-camera issue, plus an autofocus
 * issue if no result arrived). The help button toggles the instructions, and back closes them.
 */
package com.syneto.diagnosticsservice.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.tests.helpers.CameraPreview;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestDataType;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssueSeverity;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource;
import com.syneto.helpermodule.model.status.TestCaseData;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraAutoFocusTestActivityOld extends TestBaseActivity {
    private static final String CLASS_NAME = "CameraAutoFocusTestActivity";

    private static final boolean REPORT_CAMERA_AUTO_FOCUS_ISSUES = false;

    private CameraPreview cameraPreview;
    /**
     * Set when startCamera starts the preview and cleared in onPause, so each resume starts the
     * camera exactly once.
     */
    private boolean cameraPreviewStarted = false;

    private ViewGroup mContentFrame;
    private FloatingActionButton mHelpButton;
    private TextView mInstructionsBubble;
    private LinearLayout mResultSelectionLayout;

    private boolean mFrontCamera;
    /**
     * Set by the preview's result handler; the fail button and createTestData both read it to
     * report whether focusing ever produced a result.
     */
    private boolean mAutoFocusSucceeded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base activity is already finishing, no UI is built and cameraPreview stays
        // null.
        if (isAppFinishing) return;

        SUB_CLASS_NAME = CLASS_NAME;

        Log.d(CLASS_NAME, "onCreate()", "Creating activity");

        // Fixed at creation; it picks both which camera startCamera opens and which broken-camera
        // issue the fail button reports.
        mFrontCamera =
                TEST_CASE_ID == TestCase.TC_FRONT_CAMERA_AUTO_FOCUS;

        runOnUiThread(this::setupUI);
    }

    // Called from onCreate() in UI thread.
    private void setupUI() {
        //hide the status bar
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The fullscreen flag is set before setContentView so the layout is laid out without the
        // status bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.camera_auto_focus_test_old_layout);

        // Must run first: it assigns mContentFrame, which setupHelpView adds the help view to, so
        // the help view sits above the preview.
        setupCameraPreview();
        setupHelpView();
        // This sets mResultSelectionLayout, which the fade methods use without a null check.
        setupResultButtonLayout();
    }

    /**
     * Sets up the camera preview.
     */
    private void setupCameraPreview() {
        cameraPreview = new CameraPreview(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        cameraPreview.setLayoutParams(params);

        mContentFrame = (ViewGroup) findViewById(R.id.camera_content_frame_layout);
        mContentFrame.addView(cameraPreview);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(CLASS_NAME, "onResume()", "setBottomNavigationVisible to false, start camera.");
        // A preview is created and added only if setupUI() has not already done so, so the
        // content frame holds a single CameraPreview, kept in cameraPreview.
        if (cameraPreview == null) {
            setupCameraPreview();
        }
        setBottomNavigationVisible(false);
        startCamera();
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d(CLASS_NAME, "onWindowFocusChanged", "hasFocus = " + hasFocus);

        //Places the instruction bubble below the cutout or the statusbar
        if (hasFocus && mInstructionsBubble != null) {
            // The bubble's top margin is in pixels: with no cutout it is 20, and a cutout of 80
            // gives 85.
            int cutoutHeight = getDisplayCutoutHeight();

            if (cutoutHeight == 0) {
                cutoutHeight = 20;
            } else {
                cutoutHeight += 5;
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(20, cutoutHeight, 20, 0);

            mInstructionsBubble.setLayoutParams(params);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before pausing so that the next onResume, through startCamera, starts the camera
        // again.
        cameraPreviewStarted = false;
        if (cameraPreview != null) {
            Log.d(CLASS_NAME, "onPause()", "stopping camera.");
            cameraPreview.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraPreview != null) {
            Log.d(CLASS_NAME, "onDestroy()", "stopping camera.");
            // Only the handler is detached here; stopping the camera is left to onPause, which
            // runs before destruction.
            cameraPreview.setResultHandler(null);
        }
    }

    /**
     * This method closes the help instructions when the back button is clicked.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(CLASS_NAME, "onKeyDown()", "keyCode = " + keyCode);
        // Back only closes the help view while it is showing; otherwise normal back handling
        // applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && isHelpViewVisible()) {
            fadeInstructionsOut();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // VibrationEffect needs API 26; older devices use the plain duration call, and both
            // vibrate for 600 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(600, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(600);
            }
        }
    }

    private void startCamera() {
        Log.d(CLASS_NAME, "startCamera()",
                "cameraPreview = " + cameraPreview +
                " cameraPreviewStarted = " + cameraPreviewStarted);
        if (cameraPreview != null) {
            // Starting is skipped if already started, but the result handler below is attached on
            // every call.
            if (!cameraPreviewStarted) {
                cameraPreviewStarted = true;
                cameraPreview.startCamera(mFrontCamera, this,
                        exception -> {
                            // If this path is called, the startCamera
                            // is not returning a successful start.
                            if (!mTestFinishing) {
                                mTestFinishing = true;
                                Log.e(CLASS_NAME, "startCamera()",
                                        "test failed, TI_OPERATING_SYSTEM_API_ERROR, exception: " +
                                        exception);
                                TestCaseData data = createExceptionIssueData(exception);
                                addIssue(TestIssue.TI_OPERATING_SYSTEM_API_ERROR,
                                        TestIssueSeverity.MAJOR, data);
                                testCaseFinished(TestCaseResult.TCR_FAILURE,
                                        getString(R.string.test_case_result_general_TCR_FAILURE,
                                                TEST_CASE_NAME),
                                        TestResultSource.SERVICE);
                            }
                        });
            }
            cameraPreview.setResultHandler(
                    text -> {
                        // Set before the finishing check, so the flag is recorded even when the
                        // test is already ending.
                        mAutoFocusSucceeded = true;
                        Log.d(CLASS_NAME, "handleResult()", "Scan contents: " + text);
                        if (!mTestFinishing) {
                            mTestFinishing = true;
                            vibrate();
                            TestCaseData data = createTestData();
                            addData(data);
                            // The camera is released and the test finished through runOnUiThread,
                            // while the vibration and data are handled directly inside the
                            // callback.
                            runOnUiThread(() -> {
                                releaseCamera();
                                testCaseFinished(
                                        TestCaseResult.TCR_PASSED,
                                        getString(R.string.test_case_result_general_TCR_PASSED,
                                                TEST_CASE_NAME),
                                        TestResultSource.SERVICE);
                            });
                        }
                    });
        } else {
            Log.d(CLASS_NAME, "startCamera()", "null cameraPreview");
        }
    }

    /**
     * Adds the help view to the content frame and sets up the help button and the instruction bubble.
     */
    private void setupHelpView() {
        Log.d(CLASS_NAME, "setupHelpView()");
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The help view is inflated without a parent and given full-size params, because it is
        // added to the content frame by hand.
        View view = getLayoutInflater().inflate(R.layout.help_layout, null);
        view.setLayoutParams(params);

        mContentFrame.addView(view);

        setHelpView(view);
        // Instructions start hidden; the bubble and help button are the visible parts until the
        // user asks for help.
        setHelpViewVisible(false);

        //set up the instruction, additional info, and additional tips
        setHelpViewInstructions(getString(R.string.tc_front_and_rear_camera_auto_focus_help_instructions));
        setHelpViewAdditionalInfo(getString(R.string.tc_front_and_rear_camera_auto_focus_help_additional_information));
        setHelpViewTips(getString(R.string.tc_front_and_rear_camera_auto_focus_help_tips));
        setHelpViewCloseButtonListener(v -> fadeInstructionsOut());

        mHelpButton = findViewById(R.id.help_button);
        mHelpButton.setOnClickListener(this::showInstructions);

        mInstructionsBubble = findViewById(R.id.camera_auto_focus_instruction_bubble);
        mInstructionsBubble.setText(R.string.tc_front_and_rear_camera_auto_focus_help_instructions);
    }

    /**
     * This method fades in the instruction view.
     */
    private void fadeInstructionsIn() {
        Log.d(CLASS_NAME, "fadeInstructionsIn()");
        setHelpViewVisible(true);
        if (mHelpButton != null) {
            mHelpButton.setVisibility(View.INVISIBLE);
        }
        if (mInstructionsBubble != null) {
            mInstructionsBubble.setVisibility(View.INVISIBLE);
        }
        // The result bar is hidden together with the help button and bubble, so only the help view
        // is shown.
        mResultSelectionLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * This method fades out the instruction view.
     */
    private void fadeInstructionsOut(){
        Log.d(CLASS_NAME, "fadeInstructionsOut()");
        setHelpViewVisible(false);
        if (mHelpButton != null) {
            mHelpButton.setVisibility(View.VISIBLE);
        }
        if (mInstructionsBubble != null) {
            mInstructionsBubble.setVisibility(View.VISIBLE);
        }
        // Restores the help button, the bubble and the result bar that fadeInstructionsIn hid.
        mResultSelectionLayout.setVisibility(View.VISIBLE);
    }

    public void showInstructions(View view) {
        Log.d(CLASS_NAME, "showInstructions()");
        // toggle the help view
        if (isHelpViewVisible()) {
            // Toggles: a second press of the help button closes the instructions it opened.
            fadeInstructionsOut();
        } else {
            fadeInstructionsIn();
        }
    }

    /**
     * The result buttons layout is set up.
     * There is just one fail button
     */
    private void setupResultButtonLayout() {
        Log.d(CLASS_NAME, "setupResultButtonLayout()");
        mResultSelectionLayout = findViewById(R.id.selections_layout);

        FloatingActionButton btn = findViewById(R.id.btn_image_failure);
        btn.setOnClickListener(view -> {
            Log.e(CLASS_NAME, "setupResultButtonLayout()", "user clicked on the fail button.");
            if (!mTestFinishing) {
                mTestFinishing = true;

                // The broken-camera issue is always MAJOR; the autofocus issue below is added only
                // as INFORMATIVE when no preview result ever arrived.
                addIssue(mFrontCamera ? TestIssue.TI_FRONT_CAMERA_BROKEN :
                        TestIssue.TI_REAR_CAMERA_BROKEN, TestIssueSeverity.MAJOR);
                TestCaseData data = createTestData();
                addData(data);

                if (!mAutoFocusSucceeded) {
                    Log.e(CLASS_NAME, "setupResultButtonLayout()", "TI_AUTO_FOCUS_FAILED");
                    addIssue(TestIssue.TI_AUTO_FOCUS_FAILED, TestIssueSeverity.INFORMATIVE, data);
                }

                // The camera is paused and its handler detached before finishing, so this failure
                // result is the only one reported.
                releaseCamera();
                testCaseFinished(TestCaseResult.TCR_FAILURE,
                        getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME),
                        TestResultSource.USER);
            }
        });
        setButtonsEnabled(false, true, false);
    }

    /**
     * Create a json data object with the autofocus result.
     *
     * @return the json data object
     */
    private TestCaseData createTestData() {
        Log.d(CLASS_NAME, "createTestData()");
        JSONObject dataJson = new JSONObject();
        try {
            // For example, a user failure with no preview result produces {"auto_focus_succeeded":
            // false}; a swallowed JSONException would leave the object empty.
            dataJson.put("auto_focus_succeeded", mAutoFocusSucceeded);
        } catch (JSONException ignored) {}
        return TestCaseData.Companion.constructJsonData(TestDataType.RESULT_JSON, dataJson);
    }

    private void releaseCamera() {
        Log.d(CLASS_NAME, "releaseCamera()", "Releasing camera before finishing activity.");
        if (cameraPreview != null) {
            // Shared by the pass and fail paths; it pauses the camera and detaches the result
            // handler before testCaseFinished is called.
            cameraPreview.pause();
            cameraPreview.setResultHandler(null);
        }
    }
}
