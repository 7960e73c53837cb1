/*
 * Runs a face-biometric check as a diagnostics test screen. onCreate builds a face-only
 * authentication request and the layout, and onResume shows the instructions and opens the
 * biometric prompt. The prompt's callbacks record the outcome in shared fields and call
 * finishTestCase, which shows a result icon and reports to the base class one second later. The
 * retry button reopens the prompt, and the fail button records an issue and finishes as a failure.
 * mTestStarted and the base class's mTestFinishing decide whether a resume or a tap may open the
 * prompt again.
 */
package com.syneto.diagnosticsservice.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants;

import dev.skomlach.biometric.compat.AuthenticationFailureReason;
import dev.skomlach.biometric.compat.AuthenticationResult;
import dev.skomlach.biometric.compat.BiometricApi;
import dev.skomlach.biometric.compat.BiometricAuthException;
import dev.skomlach.biometric.compat.BiometricAuthRequest;
import dev.skomlach.biometric.compat.BiometricConfirmation;
import dev.skomlach.biometric.compat.BiometricManagerCompat;
import dev.skomlach.biometric.compat.BiometricPromptCompat;
import dev.skomlach.biometric.compat.BiometricType;

import java.util.Objects;
import java.util.Set;

public class FaceIdTestActivity extends TestBaseActivity {

    private final String CLASS_NAME = "FaceIdTestActivity";

    private Context context;
    private ProgressBar mProgressBar;
    private boolean mActivityPaused;
    /**
     * Set true once onResume opens the prompt and reset by onCanceled, so a later resume opens it
     * again; the retry button neither checks nor changes it.
     */
    private boolean mTestStarted = false;

    private BiometricAuthRequest faceId;
    private BiometricManagerCompat biometricManager;

    /**
     * These outcome fields are written only by the prompt callbacks: success clears errorMsg and
     * sets EDGS_OK, while a failure overwrites errorMsg with the reason of the attempt handled
     * last.
     */
    private String errorMsg = "";
    private String resultMsg = "";
    private DiagnosticsConstants.ErrorCode errorCode = DiagnosticsConstants.ErrorCode.EDGS_OK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base class reports the app is finishing, setup stops here, so the face request,
        // context and views are never assigned.
        if (isAppFinishing) {
            return;
        }

        Log.d(CLASS_NAME, "onCreate()", "Setting up the UI.");

        context = this;
        // Gives the base class this screen's name.
        SUB_CLASS_NAME = CLASS_NAME;

        // Limits the prompt to face biometrics, with BiometricApi.AUTO leaving the choice of
        // underlying API to the library.
        faceId = new BiometricAuthRequest(
                BiometricApi.AUTO,
                BiometricType.BIOMETRIC_FACE,
                BiometricConfirmation.ANY
        );

        // Called on the UI thread, runOnUiThread runs setupUI at once rather than queueing it, so
        // mProgressBar is assigned before onResume uses it.
        runOnUiThread(this::setupUI);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(CLASS_NAME, "onResume()", "Setting up the instructions.");

        mActivityPaused = false;

        runOnUiThread(() -> {
            setTestCaseInstructions(getString(R.string.tc_face_id_instruction));
            setInstructionsLayoutVisibility(View.VISIBLE);

            // This depends on setupUI having already looked up mProgressBar.
            mProgressBar.setVisibility(View.GONE);
            setTestCaseAction(getString(R.string.tc_face_id_enroll_action));
        });

          // This runs on every resume, but the prompt is opened only once until the test is
          // finishing. It is not posted to the UI thread, so it may start before the queued
          // instruction updates above are applied.
          if (!mTestStarted && !mTestFinishing) {
              startFaceIdTest(context);

              mTestStarted = true;
          }
    }

    private void setupUI() {
        Log.d(CLASS_NAME, "setupUi()");

        // The layout must be inflated before any findViewById call below, or those lookups return
        // null.
        initializeBaseLayout(R.layout.common_test_case_layout);

        // Set test case icon
        ImageView testCaseIconImageView = findViewById(R.id.test_case_icon_image_view);
        testCaseIconImageView.setImageResource(Utils.getIconID(TEST_CASE_ID));
        mProgressBar = findViewById(R.id.test_case_progress_bar);
        mProgressBar.setVisibility(View.GONE);

        setHelpViewInstructions(getString(R.string.tc_face_id_help_instructions));
        setHelpViewAdditionalInfo(getString(R.string.tc_face_id_help_additional_information));
        setHelpViewTips(getString(R.string.tc_face_id_help_tips));

        setupResultButtonLayout();

    }

    private void setupResultButtonLayout() {
        FloatingActionButton repeat = findViewById(R.id.btn_image_retry);
        repeat.setOnClickListener(view -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "repeat button tapped, test will restart");
            // Once a result is being finished, retry taps are ignored and no second prompt opens.
            if (!mTestFinishing) {
                startFaceIdTest(context);
            }
        });

        FloatingActionButton fail = findViewById(R.id.btn_image_failure);
        fail.setOnClickListener(view -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the fail button.");
            if (!mTestFinishing) {
                // The flag is set before the issue is added, so a second tap skips the block and
                // the issue is not recorded twice.
                mTestFinishing = true;
                addIssue(DiagnosticsConstants.TestIssue.TI_BIOMETRIC_AUTHENTICATION_FAILED, DiagnosticsConstants.TestIssueSeverity.MAJOR);
                finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_FAILURE);
            }
        });
        setButtonsEnabled(true, true, false);
    }

    private void startFaceIdTest(Context context) {

        // The cast requires the context to be a FragmentActivity, or it throws ClassCastException;
        // every caller here passes this activity. Device-credential fallback is not allowed, so
        // the lock-screen PIN, pattern or password cannot stand in for the face.
        new BiometricPromptCompat.Builder(faceId ,(FragmentActivity) context)
                .setTitle("Face ID test")
                .setDescription("Face ID is used to check that the Face ID is working.")
                .setNegativeButtonText(R.string.action_cancel)
                .setDeviceCredentialFallbackAllowed(false)
                .build()
                .authenticate(new BiometricPromptCompat.AuthenticationCallback() {
                    @Override
                    public void onSucceeded(Set<AuthenticationResult> successfulAttempts) throws BiometricAuthException {
                        super.onSucceeded(successfulAttempts);
                        // The result is reported before the message fields are updated, and this
                        // message uses CLASS_NAME, while finishTestCase builds its own text from
                        // TEST_CASE_NAME.
                        finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_PASSED);
                        Log.d(CLASS_NAME, "onSucceeded()", "TestPassed");
                        resultMsg = context.getString(R.string.test_case_result_general_TCR_PASSED, CLASS_NAME);
                        errorCode = DiagnosticsConstants.ErrorCode.EDGS_OK;

                        errorMsg = "";
                    }

                    @Override
                    public void onFailed(Set<AuthenticationResult> failedAttempts) {
                        super.onFailed(failedAttempts);
                        // Each failed attempt in the set runs the switch and calls finishTestCase,
                        // so errorMsg ends with the reason of whichever attempt the set yields
                        // last.
                        for (AuthenticationResult attempt: failedAttempts) {
                            AuthenticationFailureReason reason = attempt.getReason();
                            try {
                                {
                                    // A null reason makes requireNonNull throw; the catch below
                                    // then logs "reason = null" and skips finishTestCase for that
                                    // attempt.
                                    switch (Objects.requireNonNull(reason)) {
                                        case NO_HARDWARE:
                                            errorMsg = "No hardware for faceId";
                                            break;
                                        case NO_BIOMETRICS_REGISTERED:
                                            errorMsg = "No enrolled biometric for faceId";
                                            break;
                                        case LOCKED_OUT:
                                            errorMsg = "Biometric sensor temporary locked for faceId. Try again later";
                                            break;
                                        case HARDWARE_UNAVAILABLE:
                                            errorMsg = "Biometric sensor permanently locked for faceId";
                                            break;
                                        default:
                                            // Any reason other than the four above is reported by
                                            // its enum constant name.
                                            errorMsg = reason.toString();
                                    }

                                    Log.d(CLASS_NAME, "onFailed", errorMsg);
                                    finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_FAILURE);

                                }
                            } catch (Throwable ignored) {
                                // Because every Throwable is caught, an exception thrown from
                                // finishTestCase inside the try is also logged here instead of
                                // propagating.
                                Log.e(CLASS_NAME, "onFailed", "reason = " + reason);
                            }
                        }
                    }


                    @Override
                    public void onCanceled(Set<AuthenticationResult> successfulAttempts) {
                        super.onCanceled(successfulAttempts);
                        Log.d(CLASS_NAME, "onCanceled", "User clicked on the cancel button.");
                        // A prompt cancelled, e.g. when the activity was left, opens again on resume.
                        mTestStarted = false;
                    }
                });
    }

    private void finishTestCase(final DiagnosticsConstants.TestCaseResult testCaseResult) {
        Log.d(CLASS_NAME, "finishTestCase()");
        runOnUiThread(() -> {
            // INVISIBLE hides the bar but keeps its space in the layout, unlike the GONE used
            // elsewhere.
            mProgressBar.setVisibility(View.INVISIBLE);

            ImageView resultImage = findViewById(R.id.test_case_result_image_view);
            resultImage.setImageResource(Utils.getResultIcon(testCaseResult));
            resultImage.setColorFilter(ContextCompat.getColor(FaceIdTestActivity.this,
                    Utils.getResultColor(testCaseResult)));

            // The Handler is created on the UI thread inside runOnUiThread, so the report runs
            // there 1000 ms later, leaving the result icon visible first. The message is chosen in
            // order: FAILURE, CANCELED and UNEXECUTED each get their own string, and every other
            // result, such as TCR_PASSED after failing all three checks, gets the passed string.
            new Handler().postDelayed(() -> testCaseFinished(testCaseResult,
                    testCaseResult == DiagnosticsConstants.TestCaseResult.TCR_FAILURE
                            ? getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME)
                            : testCaseResult == DiagnosticsConstants.TestCaseResult.TCR_CANCELED
                            ? getString(R.string.test_case_result_general_TCR_CANCELED, TEST_CASE_NAME)
                            : testCaseResult == DiagnosticsConstants.TestCaseResult.TCR_UNEXECUTED
                            ? getString(R.string.test_case_result_general_TCR_UNEXECUTED, TEST_CASE_NAME)
                            : getString(R.string.test_case_result_general_TCR_PASSED, TEST_CASE_NAME),
                    DiagnosticsConstants.TestResultSource.USER), 1000);
        });
    }

}
