/*
 * Checks the NFC reader by waiting for any tag to be presented: a tag-discovery intent passes the
 * test, and the user can fail it by hand. On creation, a receiver for adapter state broadcasts is
 * registered and the default adapter is fetched; with no adapter the test fails at once.
 * Foreground dispatch is enabled on resume and on focus gain and disabled on pause. It routes tag
 * intents back to this same activity through onNewIntent, which stores any NDEF text as JSON
 * before finishing. The adapter state, seen on resume and through the receiver, switches between a
 * scanning prompt and an enable-NFC prompt, while mTestFinishing blocks updates and a second
 * result once the test has ended.
 */
package com.syneto.diagnosticsservice.ui;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants;
import com.syneto.helpermodule.model.status.TestCaseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI implementation of NFC test
 */
public class NfcTestActivity extends TestBaseActivity {
    private final String CLASS_NAME = "NfcTestActivity";
    private NfcAdapter mNFCAdapter;

    private ProgressBar mProgressBar;

    /**
     * Follows the adapter being switched on or off while the test runs, so the prompt changes
     * without waiting for a resume.
     */
    private final BroadcastReceiver mNFCStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action != null && action.equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
                // A missing state extra defaults to STATE_OFF and is handled as disabled.
                final int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF);

                switch (state) {
                    case NfcAdapter.STATE_OFF:
                    case NfcAdapter.STATE_TURNING_OFF:
                        Log.d(CLASS_NAME, "STATE_TURNING_OFF");
                        nfcDisabled();
                        break;
                    case NfcAdapter.STATE_ON:
                    case NfcAdapter.STATE_TURNING_ON:
                        Log.d(CLASS_NAME, "STATE_TURNING_ON");
                        nfcEnabled();
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isAppFinishing) {
            return;
        }

        SUB_CLASS_NAME = CLASS_NAME;
        Log.d(CLASS_NAME, "onCreate()", "register mNFCState Receiver, and setting up UI.");
        // Registered before the adapter check, so it is registered on both paths and onDestroy can
        // remove it.
        registerReceiver(mNFCStateReceiver, new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED));

        // Returns null when the device has no NFC hardware.
        mNFCAdapter = NfcAdapter.getDefaultAdapter(this);

        if (mNFCAdapter == null) {
            Log.d(CLASS_NAME, "onCreate()", "mNFCAdapter = null, TI_OPERATING_SYSTEM_API_ERROR, Could not initialize NfcAdapter class.");
            TestCaseData errorData = createInitializationIssueData(NfcAdapter.class, "Could not initialize NfcAdapter class.");
            addIssue(DiagnosticsConstants.TestIssue.TI_OPERATING_SYSTEM_API_ERROR, DiagnosticsConstants.TestIssueSeverity.MAJOR, errorData);
            // Fails at once as a service result; setupUI does not run on this path.
            testCaseFinished(DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                    getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME),
                    DiagnosticsConstants.TestResultSource.SERVICE);
        } else {
            runOnUiThread(this::setupUI);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d(CLASS_NAME, "onWindowFocusChanged()", "hasFocus = " + hasFocus);
        // enableForegroundDispatch throws IllegalStateException unless the activity is in the
        // foreground, and focus can change while it is not resumed, so that exception is ignored
        // here.
        if (mNFCAdapter != null && hasFocus) {
            try {
                Log.d(CLASS_NAME, "Build.VERSION.SDK_INT >= Build.VERSION_CODES.M");

                // The pending intent targets this activity with SINGLE_TOP, so a discovered tag
                // reaches the running instance through onNewIntent instead of starting a new one.
                Intent i = new Intent(this, this.getClass());
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // Mutable so the system can add the tag extras when the intent fires.
                PendingIntent pend = PendingIntent.getActivity(this,
                        0, i, PendingIntent.FLAG_MUTABLE);

                Log.d(CLASS_NAME, "onWindowFocusChanged()", "enable foreground dispatch for mNFCAdapter");
                // Null filters and tech lists send every tag to this activity.
                mNFCAdapter.enableForegroundDispatch(this, pend, null, null);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(CLASS_NAME, "onResume()", "");
        // With NFC switched off, only the enable prompt is shown and no dispatch is requested.
        // Once it is switched on, the receiver or a later resume takes over.
        if (mNFCAdapter != null && !mNFCAdapter.isEnabled()) {
            Log.d(CLASS_NAME, "onResume()", "nfc disabled.");
            nfcDisabled();
            return;
        }
        if (mNFCAdapter != null) {
            Intent i = new Intent(this, this.getClass());
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pend = PendingIntent.getActivity(this,
                    0, i, PendingIntent.FLAG_MUTABLE);
            Log.d(CLASS_NAME, "onPause()", "mNFCAdapter enable foreground dispatch.");
            mNFCAdapter.enableForegroundDispatch(this, pend, null, null);
            Log.d(CLASS_NAME, "onResume()", "nfc enabled.");
            nfcEnabled();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(CLASS_NAME, "onPause()");
        if (mNFCAdapter != null) {
            Log.d(CLASS_NAME, "onPause()", "mNFCAdapter disable foreground dispatch.");
            // Dispatch must be released before the activity leaves the foreground; onResume
            // enables it again.
            mNFCAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(CLASS_NAME, "onDestroy()", "Unregistering mNFCStateReceiver");
        try {
            // Throws IllegalArgumentException when the receiver was never registered, for example
            // when onCreate returned early, so that exception is ignored.
            unregisterReceiver(mNFCStateReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(CLASS_NAME, "onNewIntent()");
        String action = intent.getAction();
        // Any of the three discovery actions passes the test, whether or not the tag holds NDEF
        // data.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            JSONObject taskResultJSON = new JSONObject();
            // Without NDEF messages nothing is stored, and the test still passes.
            if (rawMsgs != null) {
                NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }
                // Only the records of the first message are read.
                NdefRecord[] records = msgs[0].getRecords();
                for (int i = 0; i < records.length; i++) {
                    NdefRecord record = msgs[0].getRecords()[i];
                    byte[] payload = record.getPayload();
                    String text;
                    // Records with a MIME type other than text/plain are skipped; records with no
                    // MIME type are stored as their whole payload. Keys use the record index, so
                    // for records of type text/plain, image/png and none, the JSON holds content0
                    // and content2.
                    if (record.toMimeType() != null) {
                        String type = record.toMimeType();
                        if (type.equals("text/plain")) {
                            // The first 3 payload bytes are skipped, so the text is stored without
                            // them. A shorter payload is stored as empty text.
                            String decoded = new String(payload);
                            text = decoded.length() >= 3 ? decoded.substring(3) : "";
                            try {
                                taskResultJSON.put("content" + i, text);
                            } catch (JSONException ignored) {
                            }
                        }
                    } else {
                        // Decoded with the platform default charset, the same as the text/plain
                        // case.
                        text = new String(payload);
                        try {
                            taskResultJSON.put("content" + i, text);
                        } catch (JSONException ignored) {
                        }
                    }
                }
                // Added even when no record matched, giving an empty JSON object.
                addData(DiagnosticsConstants.TestDataType.RESULT_JSON, taskResultJSON);
            }

            // A tag read after the test has finished is still parsed and stored, but gives no
            // second result.
            if (!mTestFinishing) {
                Log.d(CLASS_NAME, "onNewIntent()", "Test passed");
                mTestFinishing = true;
                finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_PASSED, DiagnosticsConstants.TestResultSource.SERVICE);
            }
        }
    }

    /**
     * Setting up UI for the activity
     */
    private void setupUI() {
        Log.d(CLASS_NAME, "setupUI()");
        initializeBaseLayout(R.layout.common_test_case_layout);

        ImageView imageView = findViewById(R.id.test_case_icon_image_view);
        imageView.setImageResource(Utils.getIconID(TEST_CASE_ID));

        mProgressBar = findViewById(R.id.test_case_progress_bar);
        setTestCaseInstructions(getString(R.string.tc_nfc_instructions));
        setTestCaseAction(getString(R.string.action_fail_if_component_malfunction));

        setupResultButtonLayout();

        setHelpViewInstructions(getString(R.string.tc_nfc_help_instructions));
        setHelpViewAdditionalInfo(getString(R.string.tc_nfc_help_additional_information));
        setHelpViewTips(getString(R.string.tc_nfc_help_tips));
    }

    /**
     * Setting up result button layout
     */
    private void setupResultButtonLayout() {
        Log.d(CLASS_NAME, "setupResultButtonLayout()");

        ((FloatingActionButton) findViewById(R.id.btn_image_failure)).setOnClickListener(v -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the fail button.");

            if (!mTestFinishing) {
                mTestFinishing = true;
                // The issue depends on the adapter state when the button is clicked: NFC switched
                // off gives an informative disabled issue, otherwise a major read failure.
                if (mNFCAdapter != null && !mNFCAdapter.isEnabled()) {
                    addIssue(DiagnosticsConstants.TestIssue.TI_NFC_DISABLED, DiagnosticsConstants.TestIssueSeverity.INFORMATIVE);
                } else {
                    addIssue(DiagnosticsConstants.TestIssue.TI_NFC_TAG_READ_FAILED, DiagnosticsConstants.TestIssueSeverity.MAJOR);
                }
                finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_FAILURE, DiagnosticsConstants.TestResultSource.USER);
            }
        });
    }

    /**
     * Show result screen and finish test case
     *
     * @param    result      finished test case result
     * @param    resultSource result source
     */
    private void finishTestCase(DiagnosticsConstants.TestCaseResult result, DiagnosticsConstants.TestResultSource resultSource) {
        Log.d(CLASS_NAME, "finishTestCase()");
        // Hides the scanning indicator, then shows the result icon tinted with the result color.
        mProgressBar.setVisibility(View.INVISIBLE);
        ImageView imageView = findViewById(R.id.test_case_result_image_view);
        imageView.setImageResource(Utils.getResultIcon(result));
        imageView.setColorFilter(ContextCompat.getColor(this, Utils.getResultColor(result)));

        String resultMessage;

        if (result == DiagnosticsConstants.TestCaseResult.TCR_FAILURE) {
            Log.d(CLASS_NAME, "finishTestCase()", "Test failed");
            resultMessage = getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME);
        } else {
            Log.d(CLASS_NAME, "finishTestCase()", "Test passed");
            resultMessage = getString(R.string.test_case_result_general_TCR_PASSED, TEST_CASE_NAME);
        }

        testCaseFinished(result, resultMessage, resultSource);
    }

    private void nfcEnabled() {
        Log.d(CLASS_NAME, "nfcEnabled()");
        // Ignored once the test has finished, so a state change cannot overwrite the result
        // screen.
        if (!mTestFinishing) {
            mProgressBar.setVisibility(View.VISIBLE);
            setTestCaseInstructions(getString(R.string.tc_nfc_instructions));
            setTestCaseAction(getString(R.string.action_fail_if_component_malfunction));
            setButtonsEnabled(false, true, false);
        }
    }

    private void nfcDisabled() {
        Log.d(CLASS_NAME, "nfcDisabled()");
        // Same guard as nfcEnabled; it hides the progress bar and shows the enable prompt, leaving
        // the buttons in the same state as nfcEnabled does.
        if (!mTestFinishing) {
            mProgressBar.setVisibility(View.INVISIBLE);
            setTestCaseInstructions(getString(R.string.tc_nfc_enable_action));
            setTestCaseAction(getString(R.string.action_fail_if_component_malfunction));
            setButtonsEnabled(false, true, false);
        }
    }
}
