/*
 * Runs the USB cable test: it passes on its own once the device reports both a charging source (AC
 * or USB) and a USB connection, and the user can only report a failure. The state is read twice:
 * once at start from the last sticky broadcasts in isUSBCableConnected, and afterwards from live
 * battery and USB-state broadcasts handled by mUSBStateReceiver. Both paths and the fail button
 * share the inherited mTestFinishing flag, and each sets it before calling finishTestCase.
 * finishTestCase shows the result icon, records an issue on failure and hands the result to
 * testCaseFinished.
 */
package com.syneto.diagnosticsservice.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants;

public class USBTestActivity extends TestBaseActivity {
    private final String CLASS_NAME = "USBTestActivity";

    // Hidden UsbManager broadcast action and extra, not exposed in the public SDK
    private static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";
    private static final String EXTRA_USB_CONNECTED = "connected";

    /**
     * Set only after both registrations below; one unregisterReceiver call in onDestroy removes
     * the receiver from both filters, since the same receiver object is used for each.
     */
    private boolean mReceiverRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAppFinishing) {
            return;
        }
        SUB_CLASS_NAME = CLASS_NAME;
        Log.d(CLASS_NAME, "onCreate()", "Setting up UI and registering mUSBStateReceiver");
        runOnUiThread(this::setupUI);

        // The same receiver is registered under two filters, and onReceive tells the two
        // broadcasts apart by their action.
        registerReceiver(mUSBStateReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(mUSBStateReceiver, new IntentFilter(ACTION_USB_STATE));
        mReceiverRegistered = true;

        // Covers a cable attached before the screen opened, when no new broadcast may arrive.
        // mTestFinishing is set first so that a later broadcast cannot finish the test a second
        // time.
        if (isUSBCableConnected()) {
            mTestFinishing = true;
            Log.d(CLASS_NAME, "onCreate()", "isUSBCableConnected() = true");
            finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_PASSED,
                    DiagnosticsConstants.TestResultSource.SERVICE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(CLASS_NAME, "onDestroy()", "Unregistering mUSBStateReceiver");
        // Paired with the registration in onCreate; if onCreate returned early the receiver was
        // never registered, so it is not unregistered here.
        if (mReceiverRegistered) {
            mReceiverRegistered = false;
            unregisterReceiver(mUSBStateReceiver);
        }
    }

    /**
     * Each broadcast carries only part of the state, so the receiver keeps the last value seen
     * from each. A battery intent updates the two plugged flags and a USB-state intent updates
     * mUSBConnected, leaving the other flags as they were.
     */
    private final BroadcastReceiver mUSBStateReceiver = new BroadcastReceiver() {
        private boolean mACPlugged;
        private boolean mUSBPlugged;
        private boolean mUSBConnected;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(Intent.ACTION_BATTERY_CHANGED) ||
                        action.equals(ACTION_USB_STATE)) {
                    if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                        // A missing EXTRA_PLUGGED yields -1, which matches neither constant, so
                        // both flags become false; any other plug type, such as wireless, also
                        // clears both.
                        mACPlugged = (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
                                == BatteryManager.BATTERY_PLUGGED_AC);
                        mUSBPlugged = (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
                                == BatteryManager.BATTERY_PLUGGED_USB);
                    } else {
                        mUSBConnected = intent.getBooleanExtra(EXTRA_USB_CONNECTED,
                                false);
                    }

                    Log.d(CLASS_NAME, "onReceive()",
                            "mACPlugged = " + mACPlugged
                                    + ", mUSBPlugged = " + mUSBPlugged
                                    + ", mUSBConnected = " + mUSBConnected);

                    // Example: a battery intent with EXTRA_PLUGGED equal to BATTERY_PLUGGED_USB
                    // sets mUSBPlugged, but the test passes only once a USB-state intent with
                    // connected set to true has also been seen, in either order.
                    if (!mTestFinishing && (mACPlugged || mUSBPlugged) && mUSBConnected) {
                        mTestFinishing = true;
                        finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_PASSED,
                                DiagnosticsConstants.TestResultSource.SERVICE);
                    }
                }
            }
        }
    };

    /**
     * Applies the same rule as the receiver to the current state. Registering with a null receiver
     * registers nothing and returns the last sticky broadcast for the filter, or null if there is
     * none. A null intent leaves its flags false, and in that case the method returns false.
     */
    private boolean isUSBCableConnected() {
        boolean acPlugged = false;
        boolean usbPlugged = false;
        boolean usbConnected = false;

        Intent batteryChangedIntent = registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        Intent usbStateIntent = registerReceiver(null,
                new IntentFilter(ACTION_USB_STATE));
        if (batteryChangedIntent != null) {
            acPlugged = (batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
                    == BatteryManager.BATTERY_PLUGGED_AC);
            usbPlugged = (batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
                    == BatteryManager.BATTERY_PLUGGED_USB);
        }
        if (usbStateIntent != null) {
            usbConnected = usbStateIntent.getBooleanExtra(EXTRA_USB_CONNECTED, false);
        }

        Log.d(CLASS_NAME, "isUSBCableConnected()",
                "acPlugged = " + acPlugged
                        + ", usbPlugged = " + usbPlugged
                        + ", usbConnected = " + usbConnected);

        return ((acPlugged || usbPlugged) && usbConnected);
    }

    private void setupUI() {
        Log.d(CLASS_NAME, "setupUi()", "Setting up UI and instructions.");
        initializeBaseLayout(R.layout.common_test_case_layout);
        ImageView imageView = findViewById(R.id.test_case_icon_image_view);
        imageView.setImageResource(Utils.getIconID(TEST_CASE_ID));
        setTestCaseInstructions(getString(R.string.tc_usb_cable_instructions));
        setTestCaseAction(getString(R.string.action_fail_if_component_malfunction));

        //setupButtonLayout
        setupResultButtonLayout();

        setHelpViewInstructions(getString(R.string.tc_usb_cable_help_instructions));
        setHelpViewAdditionalInfo(getString(R.string.tc_usb_cable_help_additional_information));
        setHelpViewTips(getString(R.string.tc_usb_cable_help_tips));
    }

    /**
     * Only the fail button gets a listener here; a pass comes only from the connection checks.
     */
    private void setupResultButtonLayout() {
        FloatingActionButton fab_fail = findViewById(R.id.btn_image_failure);
        fab_fail.setOnClickListener(view -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the fail button.");
            if (!mTestFinishing) {
                mTestFinishing = true;
                finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                        DiagnosticsConstants.TestResultSource.USER);
            }
        });

        setButtonsEnabled(false, true, false);
    }

    /**
     * Hides the progress bar and shows the icon and colour for the result. A failure also adds the
     * TI_USB_CONNECTION_NOT_DETECTED issue with MAJOR severity before testCaseFinished receives
     * the result, the message and the source.
     */
    private void finishTestCase(DiagnosticsConstants.TestCaseResult testCaseResult,
            DiagnosticsConstants.TestResultSource resultSource) {
        View progressBar = findViewById(R.id.test_case_progress_bar);
        progressBar.setVisibility(View.INVISIBLE);
        ImageView imageView = findViewById(R.id.test_case_result_image_view);
        imageView.setImageResource(Utils.getResultIcon(testCaseResult));
        imageView.setColorFilter(ContextCompat.getColor(this,
                Utils.getResultColor(testCaseResult)));

        String message;
        if (testCaseResult == DiagnosticsConstants.TestCaseResult.TCR_FAILURE) {
            Log.d(CLASS_NAME, "finishTestCase()",
                    "TI_USB_CONNECTION_NOT_DETECTED, Test failed.");
            addIssue(DiagnosticsConstants.TestIssue.TI_USB_CONNECTION_NOT_DETECTED,
                    DiagnosticsConstants.TestIssueSeverity.MAJOR);
            message = getString(R.string.test_case_result_general_TCR_FAILURE,
                    TEST_CASE_NAME);
        } else {
            Log.d(CLASS_NAME, "finishTestCase()", "test passed.");
            message = getString(R.string.test_case_result_general_TCR_PASSED, TEST_CASE_NAME);
        }
        testCaseFinished(testCaseResult, message, resultSource);
    }
}
