/*
 * Runs a fingerprint sensor test screen and reports it as passed or failed to the base test
 * activity. onCreate picks the mode: a successful match is required only for
 * TestCase.TC_FINGERPRINT, and any other test case passes as soon as the sensor reads any finger.
 * onResume checks enrollment, then startTestCase creates an AndroidKeyStore AES key, wraps an
 * encrypt cipher in a CryptoObject and asks FingerprintHandler to authenticate. The
 * FingerprintHandler callbacks, or the user's fail button, end the run through checkResult or
 * finishTestCase. The inherited mTestFinishing flag makes the first outcome win, and onPause
 * cancels the sensor while onResume starts it again.
 */
package com.syneto.diagnosticsservice.ui;

import static android.hardware.fingerprint.FingerprintManager.FINGERPRINT_ERROR_CANCELED;
import static android.hardware.fingerprint.FingerprintManager.FINGERPRINT_ERROR_HW_NOT_PRESENT;
import static android.hardware.fingerprint.FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE;
import static android.hardware.fingerprint.FingerprintManager.FINGERPRINT_ERROR_LOCKOUT;
import static android.hardware.fingerprint.FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT;
import static android.hardware.fingerprint.FingerprintManager.FINGERPRINT_ERROR_NO_FINGERPRINTS;
import static android.hardware.fingerprint.FingerprintManager.FINGERPRINT_ERROR_NO_SPACE;
import static android.hardware.fingerprint.FingerprintManager.FINGERPRINT_ERROR_TIMEOUT;
import static android.hardware.fingerprint.FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS;
import static android.hardware.fingerprint.FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED;
import static android.hardware.fingerprint.FingerprintManager.FINGERPRINT_ERROR_VENDOR;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestDataType;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssueSeverity;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource;
import com.syneto.helpermodule.model.status.TestCaseData;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintTestActivity extends TestBaseActivity {

    /**
     * Alias used by generateKey to store the AES key and by generateCipher to read it back, so
     * both must use the same value.
     */
    private static final String KEY_NAME = "piceatest_key";

    private ProgressBar mProgressBar;
    /**
     * Set by startTestCase and cleared when no fingerprint is enrolled or verifyFingerprint runs;
     * onResume uses it to choose between resuming authentication and starting over.
     */
    private boolean mTestStarted;
    /**
     * Set only on a real fingerprint match; checkResult reads it in strict mode.
     */
    private boolean mAuthenticationSuccessful;
    /**
     * A new signal is made for each startAuth call; onPause cancels it and drops it.
     */
    private CancellationSignal mCancellationSignal;
    /**
     * Built once per startTestCase and reused by every later startAuth call from onResume.
     */
    private FingerprintManager.CryptoObject mCryptoObject;
    private FingerprintManager mFingerprintManager;
    private KeyStore mKeyStore;
    /**
     * Set on a match or on a read that did not match; checkResult reads it in the mode that needs
     * no match.
     */
    private boolean mFingerprintDetected;
    /**
     * Lets onAuthenticationError tell the cancel caused by onPause apart from a real error.
     */
    private boolean mActivityPaused;
    /**
     * Last non-empty help code from the sensor, read by the fail button; its start value 0 matches
     * none of that switch's cases.
     */
    private int mHelpCode;

    private final String CLASS_NAME = "FingerprintTestActivity";
    /**
     * Starts as true and is overwritten in onCreate before any callback can read it.
     */
    private boolean SUCCESSFUL_AUTHENTICATION_REQUIRED = true;

    /**
     * One callback instance serves every authenticate call, so its methods share the activity's
     * fields.
     */
    private final FingerprintHandler mFingerprintHandler = new FingerprintHandler();
    /**
     * Holds the delayed authenticate posts so that onResume and onPause can clear them with
     * removeCallbacksAndMessages(null).
     */
    private final Handler mAuthenticationHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isAppFinishing comes from the base class, and when it is set this setup is skipped
        // entirely.
        if (!isAppFinishing) {
            SUB_CLASS_NAME = CLASS_NAME;
            // Any test case id other than TC_FINGERPRINT selects the mode that needs no match.
            SUCCESSFUL_AUTHENTICATION_REQUIRED = TEST_CASE_ID == TestCase.TC_FINGERPRINT;
            Log.d(CLASS_NAME, "onCreate()", "Setting up UI, SUCCESSFUL_AUTHENTICATION_REQUIRED = " + SUCCESSFUL_AUTHENTICATION_REQUIRED);
            // onCreate runs on the UI thread, so runOnUiThread runs setupUI at once and
            // mProgressBar exists before onResume uses it.
            runOnUiThread(this::setupUI);
            mFingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            // mTestFinishing is set before failing so that onResume will not call startTestCase
            // afterward.
            if (mFingerprintManager == null) {
                Log.d(CLASS_NAME, "onCreate()", "mFingerprintManager = null, TI_OPERATING_SYSTEM_API_ERROR, Could not initialize FingerprintManager class.");
                TestCaseData testCaseData = createInitializationIssueData(FingerprintManager.class, "Could not initialize FingerprintManager class.");
                addIssue(TestIssue.TI_OPERATING_SYSTEM_API_ERROR, TestIssueSeverity.MAJOR, testCaseData);
                mTestFinishing = true;
                finishTestCase(TestCaseResult.TCR_FAILURE, TestResultSource.SERVICE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Drops any authenticate post still pending from an earlier resume, so only one request
        // can be queued.
        mAuthenticationHandler.removeCallbacksAndMessages(null);
        mActivityPaused = false;
        // Check if fingerprints have been enrolled
        if (mFingerprintManager == null || mFingerprintManager.hasEnrolledFingerprints()) {
            // After a pause the key and CryptoObject from the first start are reused, and only a
            // fresh cancellation signal is made.
            if (mTestStarted && !mTestFinishing) {
                Log.d(CLASS_NAME, "onResume()", "Starting authentication");
                mFingerprintHandler.startAuth();
           } else {
                setInstructionsLayoutVisibility(View.GONE);
                if (SUCCESSFUL_AUTHENTICATION_REQUIRED) {
                    setTestCaseAction(getString(R.string.tc_fingerprint_action));
                } else {
                    setTestCaseAction(getString(R.string.tc_chipset_fingerprint_action));
                }
                mProgressBar.setVisibility(View.VISIBLE);
                // startTestCase runs only once per start: on the first resume with enrolled
                // fingerprints, or after a reset of mTestStarted.
                if (!mTestStarted && !mTestFinishing) {
                    startTestCase();
                }
            }
        } else {
            // With nothing enrolled the user is sent to enroll, and clearing mTestStarted makes
            // the next resume call startTestCase from the start.
            Log.d(CLASS_NAME, "onResume()", "Test can't be started since no fingerprints are enrolled for authentication.");
            setTestCaseInstructions(getString(R.string.tc_fingerprint_enroll_instructions));
            setInstructionsLayoutVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            setTestCaseAction(getString(R.string.tc_fingerprint_enroll_action));
            mTestStarted = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is set before cancel() so that the FINGERPRINT_ERROR_CANCELED produced by the
        // cancel is ignored in onAuthenticationError.
        mActivityPaused = true;
        mAuthenticationHandler.removeCallbacksAndMessages(null);
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    /**
     * Inflates the shared test layout, sets the icon and hides the progress bar, then fills the
     * help texts for the current mode.
     */
    private void setupUI() {
        initializeBaseLayout(R.layout.common_test_case_layout);

        ImageView testCaseIcon = findViewById(R.id.test_case_icon_image_view);
        testCaseIcon.setImageResource(Utils.getIconID(TEST_CASE_ID));

        mProgressBar = findViewById(R.id.test_case_progress_bar);
        mProgressBar.setVisibility(View.GONE);
        if (SUCCESSFUL_AUTHENTICATION_REQUIRED) {
            setHelpViewInstructions(getString(R.string.tc_fingerprint_help_instructions));
            setHelpViewAdditionalInfo(getString(R.string.tc_fingerprint_help_additional_information));
            setHelpViewTips(getString(R.string.tc_fingerprint_help_tips));
        } else {
            setHelpViewInstructions(getString(R.string.tc_chipset_fingerprint_help_instructions));
            setHelpViewAdditionalInfo(getString(R.string.tc_chipset_fingerprint_help_additional_information));
            setHelpViewTips(getString(R.string.tc_chipset_fingerprint_help_tips));
        }
        setupResultButtonLayout();


    }

    /**
     * Shown instead of failing when the sensor reports itself unavailable; the test stays open,
     * and clearing mTestStarted makes the next onResume call startTestCase again.
     */
    private void verifyFingerprint() {
        Log.d(CLASS_NAME, "onResume()", "Test can't be started since biometric verification disabled.");
        setTestCaseInstructions(getString(R.string.tc_fingerprint_verify_instructions));
        setInstructionsLayoutVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        setTestCaseAction(getString(R.string.tc_fingerprint_verify_action));
        mTestStarted = false;
    }

    /**
     * Only the fail button gets a listener here, because a pass comes only from the authentication
     * callbacks.
     */
    private void setupResultButtonLayout() {
        FloatingActionButton failureButton = findViewById(R.id.btn_image_failure);
        failureButton.setOnClickListener(v -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the fail button.");
            if (!mTestFinishing) {
                mTestFinishing = true;
                // The last help code turns a manual failure into a specific informative issue; for
                // example, a last hint of FINGERPRINT_ACQUIRED_PARTIAL records the partial issue
                // instead of the MAJOR generic one.
                switch (mHelpCode) {
                    case FingerprintManager.FINGERPRINT_ACQUIRED_PARTIAL:
                        addIssue(TestIssue.TI_BIOMETRIC_AUTHENTICATION_PARTIAL, TestIssueSeverity.INFORMATIVE);
                        break;
                    case FingerprintManager.FINGERPRINT_ACQUIRED_INSUFFICIENT:
                        addIssue(TestIssue.TI_BIOMETRIC_AUTHENTICATION_INSUFFICIENT, TestIssueSeverity.INFORMATIVE);
                        break;
                    case FingerprintManager.FINGERPRINT_ACQUIRED_IMAGER_DIRTY:
                        addIssue(TestIssue.TI_BIOMETRIC_AUTHENTICATION_IMAGER_DIRTY, TestIssueSeverity.INFORMATIVE);
                        break;
                    case FingerprintManager.FINGERPRINT_ACQUIRED_TOO_SLOW:
                        addIssue(TestIssue.TI_BIOMETRIC_AUTHENTICATION_TOO_SLOW, TestIssueSeverity.INFORMATIVE);
                        break;
                    case FingerprintManager.FINGERPRINT_ACQUIRED_TOO_FAST:
                        addIssue(TestIssue.TI_BIOMETRIC_AUTHENTICATION_TOO_FAST, TestIssueSeverity.INFORMATIVE);
                        break;
                    default:
                        addIssue(TestIssue.TI_BIOMETRIC_AUTHENTICATION_FAILED, TestIssueSeverity.MAJOR);
                        break;
                }
                finishTestCase(TestCaseResult.TCR_FAILURE, TestResultSource.USER);
            }
        });

        setButtonsEnabled(false, true, false);
    }

    /**
     * Sets mTestStarted first, so a later onResume will not run key generation again even if this
     * attempt throws.
     */
    private void startTestCase() {
        mTestStarted = true;
        try {
            generateKey();
            Cipher cipher = generateCipher();
            mCryptoObject = new FingerprintManager.CryptoObject(cipher);
            mFingerprintHandler.startAuth();
        } catch (Exception e) {
            Log.e(CLASS_NAME, "startTestCase()", "TI_OPERATING_SYSTEM_API_ERROR, Exception: " + e);
            TestCaseData testCaseData = createExceptionIssueData(e);
            addIssue(TestIssue.TI_OPERATING_SYSTEM_API_ERROR, TestIssueSeverity.MAJOR, testCaseData);
            finishTestCase(TestCaseResult.TCR_FAILURE, TestResultSource.SERVICE);
        }
    }

    /**
     * Receives the sensor results; each terminal path checks mTestFinishing so only the first
     * outcome finishes the test.
     */
    private class FingerprintHandler extends FingerprintManager.AuthenticationCallback {
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            super.onAuthenticationError(errMsgId, errString);
            Log.d(CLASS_NAME, "onAuthenticationError()", "Authentication error: " + errString);
            // A cancel that follows a pause is expected and is ignored, so authentication simply
            // starts again on resume.
            if (mActivityPaused && errMsgId == FINGERPRINT_ERROR_CANCELED) {
                return;
            } else {
                // 1012 is a vendor-specific error code
                if (errMsgId == FINGERPRINT_ERROR_HW_UNAVAILABLE || errMsgId == 1012) {
                    verifyFingerprint();
                    return;
                }
                if (!mTestFinishing) {
                    mTestFinishing = true;
                    setTestCaseInstructions(errString.toString());
                    setInstructionsLayoutVisibility(View.VISIBLE);
                    // The error code and text are attached to the issue as JSON; a JSONException
                    // leaves whatever keys were already put.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("error_code", errMsgId);
                        jsonObject.put("description", errString);
                    } catch (JSONException ignore) {
                    }

                    TestCaseData testCaseData = TestCaseData.Companion.constructJsonData(TestDataType.RESULT_JSON, jsonObject);

                    // Codes with no case add no issue, but the test still ends below as a failure.
                    switch (errMsgId) {
                        case FINGERPRINT_ERROR_HW_UNAVAILABLE:
                            Log.e(CLASS_NAME, "onAuthenticationError()", "errorCode = FINGERPRINT_ERROR_HW_UNAVAILABLE");
                            addIssue(TestIssue.TI_BIOMETRIC_AUTHENTICATION_HW_UNAVAILABLE, TestIssueSeverity.MEDIUM, testCaseData);
                            break;
                        case FINGERPRINT_ERROR_VENDOR:
                            Log.e(CLASS_NAME, "onAuthenticationError()", "errorCode = FINGERPRINT_ERROR_VENDOR");
                            addIssue(TestIssue.TI_BIOMETRIC_AUTHENTICATION_VENDOR_ERROR, TestIssueSeverity.MEDIUM, testCaseData);
                            break;
                        case FINGERPRINT_ERROR_NO_FINGERPRINTS:
                            Log.e(CLASS_NAME, "onAuthenticationError()", "errorCode = FINGERPRINT_ERROR_NO_FINGERPRINTS");
                            addIssue(TestIssue.TI_BIOMETRIC_AUTHENTICATION_NO_FINGERPRINTS, TestIssueSeverity.INFORMATIVE, testCaseData);
                            break;
                        case FINGERPRINT_ERROR_CANCELED:
                            Log.e(CLASS_NAME, "onAuthenticationError()", "errorCode = FINGERPRINT_ERROR_CANCELED");
                            addIssue(TestIssue.TI_BIOMETRIC_AUTHENTICATION_CANCELED, TestIssueSeverity.INFORMATIVE, testCaseData);
                            break;
                        case FINGERPRINT_ERROR_HW_NOT_PRESENT:
                            Log.e(CLASS_NAME, "onAuthenticationError()", "errorCode = FINGERPRINT_ERROR_HW_NOT_PRESENT");
                            addIssue(TestIssue.TI_BIOMETRIC_AUTHENTICATION_HW_NOT_PRESENT, TestIssueSeverity.MEDIUM, testCaseData);
                            break;
                        case FINGERPRINT_ERROR_LOCKOUT_PERMANENT:
                            Log.e(CLASS_NAME, "onAuthenticationError()", "errorCode = FINGERPRINT_ERROR_LOCKOUT_PERMANENT");
                            addIssue(TestIssue.TI_BIOMETRIC_AUTHENTICATION_LOCKOUT_PERMANENT, TestIssueSeverity.MAJOR, testCaseData);
                            break;
                        case FINGERPRINT_ERROR_LOCKOUT:
                            Log.e(CLASS_NAME, "onAuthenticationError()", "errorCode = FINGERPRINT_ERROR_LOCKOUT");
                            addIssue(TestIssue.TI_BIOMETRIC_AUTHENTICATION_LOCKOUT, TestIssueSeverity.INFORMATIVE, testCaseData);
                            break;
                        case FINGERPRINT_ERROR_TIMEOUT:
                            Log.e(CLASS_NAME, "onAuthenticationError()", "errorCode = FINGERPRINT_ERROR_TIMEOUT");
                            addIssue(TestIssue.TI_BIOMETRIC_AUTHENTICATION_TIMEOUT, TestIssueSeverity.INFORMATIVE, testCaseData);
                            break;
                        case FINGERPRINT_ERROR_UNABLE_TO_PROCESS:
                            Log.e(CLASS_NAME, "onAuthenticationError()", "errorCode = FINGERPRINT_ERROR_UNABLE_TO_PROCESS");
                            addIssue(TestIssue.TI_BIOMETRIC_AUTHENTICATION_UNABLE_TO_PROCESS, TestIssueSeverity.MEDIUM, testCaseData);
                            break;
                        case FINGERPRINT_ERROR_NO_SPACE:
                            Log.e(CLASS_NAME, "onAuthenticationError()", "errorCode = FINGERPRINT_ERROR_NO_SPACE");
                            addIssue(TestIssue.TI_BIOMETRIC_AUTHENTICATION_NO_SPACE, TestIssueSeverity.INFORMATIVE, testCaseData);
                            break;
                        case FINGERPRINT_ERROR_USER_CANCELED:
                            Log.e(CLASS_NAME, "onAuthenticationError()", "errorCode = FINGERPRINT_ERROR_USER_CANCELED");
                            addIssue(TestIssue.TI_BIOMETRIC_AUTHENTICATION_CANCELED_BY_USER, TestIssueSeverity.INFORMATIVE, testCaseData);
                            break;
                    }
                    finishTestCase(TestCaseResult.TCR_FAILURE, TestResultSource.SERVICE);
                }
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            super.onAuthenticationHelp(helpMsgId, helpString);
            Log.d(CLASS_NAME, "onAuthenticationHelp()", "ID: " + helpMsgId);
            Log.d(CLASS_NAME, "onAuthenticationHelp()", "Authentication help: " + helpString);

            // Empty help strings are skipped, so the instructions and mHelpCode keep the last
            // useful hint.
            if (!mTestFinishing && !helpString.toString().isEmpty()) {
                setTestCaseInstructions(helpString.toString());
                setInstructionsLayoutVisibility(View.VISIBLE);
                mHelpCode = helpMsgId;
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            Log.d(CLASS_NAME, "onAuthenticationSucceeded()", "Authentication succeeded!");

            // The two flags are set before checkResult, which reads them to pass the test.
            if (!mTestFinishing) {
                mTestFinishing = true;
                mAuthenticationSuccessful = true;
                mFingerprintDetected = true;
                checkResult();
            }
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            Log.d(CLASS_NAME, "onAuthenticationFailed()", "Authentication failed!");

            if (!mTestFinishing) {
                // When no match is needed, a read that does not match still shows that the sensor
                // captured a finger, so it counts as a pass. Otherwise a retry message is shown
                // and the test stays open for another attempt.
                if (!SUCCESSFUL_AUTHENTICATION_REQUIRED) {
                    mTestFinishing = true;
                    mFingerprintDetected = true;
                    checkResult();
                } else {
                    setTestCaseInstructions(getString(R.string.tc_fingerprint_auth_failed));
                    setInstructionsLayoutVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Makes a new CancellationSignal each time, because a cancelled one stays cancelled, then
         * posts authenticate after 100 ms on mAuthenticationHandler, where onPause or onResume can
         * still remove it. A null handler argument makes the framework deliver the callbacks on
         * the main looper.
         */
        private void startAuth() {
            mCancellationSignal = new CancellationSignal();
            mAuthenticationHandler.postDelayed(() -> {
                try {
                    mFingerprintManager.authenticate(mCryptoObject, mCancellationSignal, 0, this, null);
                } catch (SecurityException e) {
                    TestCaseData testCaseData = createExceptionIssueData(e);
                    addIssue(TestIssue.TI_OPERATING_SYSTEM_API_ERROR, TestIssueSeverity.MAJOR, testCaseData);
                    Log.e(CLASS_NAME, "startAuth()", "TI_OPERATING_SYSTEM_API_ERROR, SecurityException = " + e);
                    finishTestCase(TestCaseResult.TCR_FAILURE, TestResultSource.SERVICE);
                }
            }, 100);
        }
    }

    /**
     * Example: when no match is needed and onAuthenticationFailed has set only
     * mFingerprintDetected, the second clause holds and the test passes. In strict mode a pass
     * needs mAuthenticationSuccessful.
     */
    private void checkResult() {
        if (SUCCESSFUL_AUTHENTICATION_REQUIRED && mAuthenticationSuccessful ||
                (!SUCCESSFUL_AUTHENTICATION_REQUIRED && mFingerprintDetected)) {
            finishTestCase(TestCaseResult.TCR_PASSED, TestResultSource.SERVICE);
        } else {
            Log.d(CLASS_NAME, "checkResult()", "TI_BIOMETRIC_AUTHENTICATION_FAILED");
            addIssue(TestIssue.TI_BIOMETRIC_AUTHENTICATION_FAILED, TestIssueSeverity.MAJOR);
            finishTestCase(TestCaseResult.TCR_FAILURE, TestResultSource.SERVICE);
        }
    }

    /**
     * Shows the result icon and colour at once, then waits 1000 ms before handing the result and
     * message to testCaseFinished, so the user sees the outcome first.
     */
    private void finishTestCase(TestCaseResult result, TestResultSource resultSource) {
        mProgressBar.setVisibility(View.INVISIBLE);
        ImageView testCaseIcon = findViewById(R.id.test_case_result_image_view);
        testCaseIcon.setImageResource(Utils.getResultIcon(result));
        testCaseIcon.setColorFilter(ContextCompat.getColor(this, Utils.getResultColor(result)));

        new Handler().postDelayed(() -> {

            String message;

            if (result == TestCaseResult.TCR_FAILURE) {
                Log.d(CLASS_NAME, "finishTestCase()", "Test failed");
                message = getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME);
            } else {
                Log.d(CLASS_NAME, "finishTestCase()", "Test passed");
                message = getString(R.string.test_case_result_general_TCR_PASSED, TEST_CASE_NAME);
            }

            testCaseFinished(result, message, resultSource);

        }, 1000);
    }

    /**
     * Creates an AES key in AndroidKeyStore under KEY_NAME that needs user authentication, which
     * ties its use to the fingerprint check. Checked exceptions are logged and rethrown wrapped in
     * a plain Exception for startTestCase to catch.
     */
    private void generateKey() throws Exception {
        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // The keystore must be loaded before generateCipher calls getKey on the same mKeyStore
            // instance.
            mKeyStore.load(null);

            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException
                | InvalidAlgorithmParameterException | CertificateException | IOException exc) {
            Log.e(CLASS_NAME, "generateKey()", "Exception = " + exc);
            exc.printStackTrace();
            throw new Exception(exc);
        }
    }

    /**
     * Must run after generateKey, which sets mKeyStore. The transformation has to match the CBC
     * mode and PKCS7 padding the key was built with, or init throws InvalidKeyException.
     */
    private Cipher generateCipher() throws Exception {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            SecretKey key = (SecretKey) mKeyStore.getKey(KEY_NAME, null);
            // No IV is given, so the cipher creates its own for encryption; the resulting cipher
            // becomes the CryptoObject passed to authenticate.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                | KeyStoreException | UnrecoverableKeyException exc) {
            Log.e(CLASS_NAME, "generateCipher()", "Exception = " + exc);
            exc.printStackTrace();
            throw new Exception(exc);
        }
    }
}
