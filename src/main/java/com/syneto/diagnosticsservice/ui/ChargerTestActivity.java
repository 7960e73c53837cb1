/*
 * Runs a charger diagnostic that passes once the device reports a charging source (AC or USB
 * power) while USB is not reported as connected, and fails only when the user presses the fail
 * button. onCreate builds the screen, registers one receiver for battery and USB state broadcasts,
 * and passes at once if the current sticky state already qualifies. The receiver keeps its own
 * copy of the plug and USB flags, updates the instruction text, and after a qualifying change
 * posts a check one second later that can pass the test. Every result goes through finishTestCase,
 * whose mTestFinishing guard lets only the first result count.
 */
package com.syneto.diagnosticsservice.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssueSeverity;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource;

public class ChargerTestActivity extends TestBaseActivity {
    private final static String CLASS_NAME = "ChargerTestActivity";
    /**
     * Set only after both registerReceiver calls, so onDestroy skips unregistering when onCreate
     * returned early because the app was finishing.
     */
    private boolean mReceiverRegistered;

    /**
     * Registered for two actions; both paths share the fields below, so the outcome of one
     * broadcast depends on what the other kind last reported.
     */
    private final BroadcastReceiver mChargerStateReceiver = new BroadcastReceiver() {
        // The Initialized flags record that a first value has arrived, and that first value always
        // counts as a change; the pass check needs both set, either by one broadcast of each kind
        // or, for the USB flag, by a battery broadcast that reports no power source.
        private boolean mACPlugged, mUSBPlugged, mUSBConnected, mPluggedStateInitialized, mConnectedStateInitialized;
        // Holds at most the pending pass check, since every change clears it before anything new
        // is posted.
        private final Handler mHandler = new Handler();
        // Stamped on each USB connect or disconnect change and on each switch to unplugged; it
        // starts at 0, so the first plug change is not held back by the 1.5 s window.
        private long mUSBConnectionUpdateTime;

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) return;
            if (action.equals(Intent.ACTION_BATTERY_CHANGED) || action.equals("android.hardware.usb.action.USB_STATE")) {
                boolean change = false;

                if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                    // An EXTRA_PLUGGED of -1 (extra missing) or any value other than AC or USB
                    // leaves both flags false, which is handled as unplugged.
                    boolean plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_AC;
                    boolean USBPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_USB;
                    if (!mPluggedStateInitialized) {
                        mACPlugged = plugged;
                        mUSBPlugged = USBPlugged;
                        change = true;
                        mPluggedStateInitialized = true;
                    } else if (plugged != mACPlugged || USBPlugged != mUSBPlugged) {
                        mACPlugged = plugged;
                        mUSBPlugged = USBPlugged;
                        change = true;
                    }

                    Log.d(CLASS_NAME, "onReceive()", "mACPlugged = " + mACPlugged + ", mUSBPlugged = " + mUSBPlugged);

                    if (change) {
                        // Drops any pending pass check so it never runs for a power state that has
                        // just changed; a new check may be posted further down.
                        mHandler.removeCallbacksAndMessages(null);
                        // Losing power also counts as a USB disconnect and stamps the time, which
                        // marks USB state as known and stops this same broadcast from posting a
                        // pass check.
                        if (!mACPlugged && !mUSBPlugged) {
                            mUSBConnectionUpdateTime = System.currentTimeMillis();
                            mUSBConnected = false;
                            mConnectedStateInitialized = true;
                            Log.d(CLASS_NAME, "onReceive()", "Cable state updated to UNPLUGGED");
                            Log.d(CLASS_NAME, "onReceive()", "USB state updated to DISCONNECTED");
                        } else {
                            Log.d(CLASS_NAME, "onReceive()", "Cable state updated to PLUGGED");
                        }
                    }
                } else {
                    // A missing "connected" extra reads as false, i.e. disconnected.
                    final boolean connected = intent.getBooleanExtra("connected", false);
                    if (!mConnectedStateInitialized) {
                        mUSBConnected = connected;
                        change = true;
                        mConnectedStateInitialized = true;
                    } else if (connected != mUSBConnected) {
                        mUSBConnected = connected;
                        change = true;
                    }

                    Log.d(CLASS_NAME, "onReceive()", "mUSBConnected = " + mUSBConnected);

                    if (change) {
                        mHandler.removeCallbacksAndMessages(null);
                        // Because every USB change stamps the time to now, the 1.5 s test at the
                        // end never posts from a USB broadcast; only a later battery broadcast can
                        // schedule the pass.
                        mUSBConnectionUpdateTime = System.currentTimeMillis();
                        if (mUSBConnected) {
                            Log.d(CLASS_NAME, "onReceive()", "USB state updated to CONNECTED");
                        } else {
                            Log.d(CLASS_NAME, "onReceive()", "USB state updated to DISCONNECTED");
                        }
                    }
                }

                // Once a result is recorded, further broadcasts only cancel pending checks and
                // leave the instruction text alone.
                if (mTestFinishing) {
                    mHandler.removeCallbacksAndMessages(null);
                    return;
                }

                // While USB is reported connected the user is told to unplug the USB cable;
                // otherwise the normal charger instruction is shown.
                if (mUSBConnected) {
                    setTestCaseInstructions(getString(R.string.action_disconnect_usb_cable));
                } else {
                    setTestCaseInstructions(getString(R.string.tc_charger_instructions));
                }

                // Example: AC is plugged in 3 s after the last USB change, so the check is posted;
                // if the cable had been pulled only 1 s before, the unplug stamp is too recent and
                // nothing is posted.
                if (change && System.currentTimeMillis() > mUSBConnectionUpdateTime + 1500) {
                    // if there is a charging source and usb is not connected, test passes.
                    // the check is only scheduled if the usb state has not changed within the last 1.5 seconds.
                    mHandler.postDelayed(() -> {
                        // Reads the shared flags when it runs, one second later, so it passes only
                        // if the state still qualifies then.
                        if (mPluggedStateInitialized && mConnectedStateInitialized && (mACPlugged || mUSBPlugged) && !mUSBConnected) {
                            finishTestCase(TestCaseResult.TCR_PASSED, TestResultSource.SERVICE);
                        }
                    }, 1000);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning here skips receiver registration, leaving mReceiverRegistered false.
        if (isAppFinishing) return;

        SUB_CLASS_NAME = CLASS_NAME;

        Log.d(CLASS_NAME, "onCreate()", "setting up UI");
        // onCreate runs on the UI thread, so runOnUiThread runs setupUI immediately, before any
        // broadcast is delivered or finishTestCase looks up its views.
        runOnUiThread(this::setupUI);


        // Registering the same receiver again with another filter adds that action;
        // ACTION_BATTERY_CHANGED is sticky, so its current value is delivered soon after
        // registration and counts as a first change.
        registerReceiver(mChargerStateReceiver, new IntentFilter("android.hardware.usb.action.USB_STATE"));
        registerReceiver(mChargerStateReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        mReceiverRegistered = true;

        // Covers a state that already qualifies, where no later change might arrive to trigger the
        // pass; a second pass from the receiver is ignored by the guard in finishTestCase.
        if (isChargerConnected()) {
            // Test is already passed before starting the charger test.
            // We dont't need to wait for a change and can finish here.
            Log.d(CLASS_NAME, "onCreate()", "charger is connected, test passed");
            finishTestCase(TestCaseResult.TCR_PASSED, TestResultSource.SERVICE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(CLASS_NAME, "onDestroy()", "unregister receiver");
        // One unregister call removes the receiver for both filters.
        if (mReceiverRegistered) unregisterReceiver(mChargerStateReceiver);
    }


    /**
     * Returns true if a charging source (AC or USB) is plugged in and USB is not connected for data transfer.
     */
    private boolean isChargerConnected() {
        // With a null receiver these calls only return the current sticky intent without
        // registering anything; a null result leaves the matching flags false.
        Intent mainBatteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        Intent usbStateIntent = registerReceiver(null, new IntentFilter("android.hardware.usb.action.USB_STATE"));

        boolean acPlugged = false;
        boolean usbPlugged = false;
        if (mainBatteryIntent != null) {
            acPlugged = mainBatteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_AC;
            usbPlugged = mainBatteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_USB;
        }

        boolean usbConnected = false;
        if (usbStateIntent != null) {
            usbConnected = usbStateIntent.getBooleanExtra("connected", false);
        }

        Log.d(CLASS_NAME, "isChargerConnected()", "acPlugged = " + acPlugged + ", usbPlugged = " + usbPlugged + ", usbConnected = " + usbConnected);

        // Same rule as the receiver's delayed check; for example AC plugged with USB connected
        // returns false.
        return (acPlugged || usbPlugged) && !usbConnected;

    }

    private void setupUI() {
        Log.d(CLASS_NAME, "setupUi()");

        // Must run before the view lookups below, which rely on the common layout.
        initializeBaseLayout(R.layout.common_test_case_layout);

        ((ImageView) findViewById(R.id.test_case_icon_image_view)).setImageResource(Utils.getIconID(TEST_CASE_ID));

        setTestCaseInstructions(getString(R.string.tc_charger_instructions));
        setTestCaseAction(getString(R.string.action_fail_if_component_malfunction));
        setHelpViewInstructions(getString(R.string.tc_charger_help_instructions));
        setHelpViewAdditionalInfo(getString(R.string.tc_charger_help_additional_information));
        setHelpViewTips(getString(R.string.tc_charger_help_tips));
        setupResultButtonLayout();
    }

    private void setupResultButtonLayout() {
        FloatingActionButton mFailureButton = findViewById(R.id.btn_image_failure);
        mFailureButton.setOnClickListener(view -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the fail button.");
            finishTestCase(TestCaseResult.TCR_FAILURE, TestResultSource.USER);
        });
        setButtonsEnabled(false, true, false);
    }

    private void finishTestCase(TestCaseResult pTestCaseResult, TestResultSource pTestResultSource) {
        // Only the first call records a result; later calls from the delayed check, onCreate or
        // the fail button do nothing.
        if (!mTestFinishing) {
            mTestFinishing = true;
            findViewById(R.id.test_case_progress_bar).setVisibility(View.INVISIBLE);
            ImageView resultImage = findViewById(R.id.test_case_result_image_view);
            resultImage.setImageResource(Utils.getResultIcon(pTestCaseResult));
            resultImage.setColorFilter(ContextCompat.getColor(ChargerTestActivity.this, Utils.getResultColor(pTestCaseResult)));
            String resultMessage;
            if (pTestCaseResult == TestCaseResult.TCR_FAILURE) {
                Log.d(CLASS_NAME, "finishTestCase()", "TI_CHARGER_CONNECTION_NOT_DETECTED, test failed");
                // A failure can only come from the fail button, and only a failure records an
                // issue.
                addIssue(TestIssue.TI_CHARGER_CONNECTION_NOT_DETECTED, TestIssueSeverity.MAJOR);
                resultMessage = getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME);
            } else {
                Log.d(CLASS_NAME, "finishTestCase()", "Test passed");
                resultMessage = getString(R.string.test_case_result_general_TCR_PASSED, TEST_CASE_NAME);
            }
            testCaseFinished(pTestCaseResult, resultMessage, pTestResultSource);
        }
    }
}
