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

/**
 * Test activity handling the Wireless Charger test case, as well as some of its
 * UI actions and elements.<br>
 */

public class WirelessChargerTestActivity extends TestBaseActivity
{
	private static final String CLASS_NAME = "WirelessChargerTestActivity";

	/**
	 * True once no AC or USB cable is seen, so that a later wireless-charging broadcast only
	 * counts as a pass after the cable step; false whenever a cable is plugged in.
	 */
	private boolean mCableDisconnected;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Do not do anything else if the base Activity is already finishing
		if (isAppFinishing) {
			return;
		}

		SUB_CLASS_NAME = CLASS_NAME;
		Log.d(CLASS_NAME, "onCreate()",  "Setting up UI and registering mChargerReceiver.");

		// Building the UI before registering the receiver means the sticky battery broadcast
		// delivered on registration finds the instruction views and the fail button already in
		// place.
		runOnUiThread(this::setupUI);
		// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current charger state right
		// after registering as well as every later change.
		registerReceiver(mChargerReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	protected void onDestroy()
	{
		Log.d(CLASS_NAME, "onDestroy()",  "unregistering mChargerReceiver.");

		// The receiver may not be registered, which causes IllegalArgumentException,
		// therefore let's catch it
		try {
			// Must run before super.onDestroy() so the receiver is not left pointing at a
			// destroyed activity.
			unregisterReceiver(mChargerReceiver);
		} catch (IllegalArgumentException e) {
			Log.e(CLASS_NAME, "onDestroy()",  "Failed to unregister mChargerReceiver: " + e);
		}
		super.onDestroy();
	}

	private void setupUI()
	{
		//Setup Test Case Layout
		Log.d(CLASS_NAME, "setupUi()", "Setting up UI and instructions");

		initializeBaseLayout(R.layout.common_test_case_layout);

		((ImageView) findViewById(R.id.test_case_icon_image_view)).setImageResource(Utils.getIconID(TEST_CASE_ID));

		// Check if cable is connected
		setTestCaseInstructions(getString(R.string.tc_wireless_charger_instructions_disconnect));
		setTestCaseAction(getString(R.string.action_disconnect_usb_cable));

		int chargerPlugged;
		// Registering a null receiver for a sticky broadcast only returns the last battery intent
		// without subscribing, so nothing needs to be unregistered for this call.
		Intent batteryStatus = this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		// Determine if AC/USB/Wireless is connected
		chargerPlugged = -1;
		if (batteryStatus != null)
			chargerPlugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

		// AC charger or USB cable is connected: keep the instructions about unplugging the cable
		if (chargerPlugged == BatteryManager.BATTERY_PLUGGED_AC ||
				chargerPlugged == BatteryManager.BATTERY_PLUGGED_USB) {
			// Stays false until a broadcast reports no cable, so plugging into a wireless charger
			// while still cabled does not pass the test.
			mCableDisconnected = false;
		}
		// Nothing connected (or some other state): instruct user to plug the device to a wireless charger.
		// If already on a wireless charger, the instructions are left as they are.
		else if (chargerPlugged != BatteryManager.BATTERY_PLUGGED_WIRELESS) {
			setTestCaseInstructions(getString(R.string.tc_wireless_charger_instructions));
			setTestCaseAction(getString(R.string.action_fail_if_component_malfunction));

			mCableDisconnected = true;
		}

		setHelpViewInstructions(getString(R.string.tc_wireless_charger_help_instructions));
		setHelpViewAdditionalInfo(getString(R.string.tc_wireless_charger_help_additional_information));
		setHelpViewTips(getString(R.string.tc_wireless_charger_help_tips));

		setupResultButtonLayout();
	}

	/**
	 * Helper method to setup the Fail button and its on click action.
	 */
	private void setupResultButtonLayout()
	{
		((FloatingActionButton) findViewById(R.id.btn_image_failure)).setOnClickListener(view -> {
			Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the fail button.");
			// Guards against a second result after a pass or an earlier click; both this listener
			// and the receiver set mTestFinishing before finishing.
			if (mTestFinishing)
				return;

			mTestFinishing = true;

			addIssue(DiagnosticsConstants.TestIssue.TI_WIRELESS_CHARGER_NOT_DETECTED,
					DiagnosticsConstants.TestIssueSeverity.MEDIUM);

			finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_FAILURE, DiagnosticsConstants.TestResultSource.USER);
		});

		// Only the middle button is enabled, because this test can be failed by the user but
		// passes only on the charger broadcast.
		setButtonsEnabled(false, true, false);
	}

	private void finishTestCase(DiagnosticsConstants.TestCaseResult result, DiagnosticsConstants.TestResultSource source)
	{
		//Update test result information
		findViewById(R.id.test_case_progress_bar).setVisibility(View.INVISIBLE);
		ImageView resultImage = findViewById(R.id.test_case_result_image_view);
		resultImage.setImageResource(Utils.getResultIcon(result));
		resultImage.setColorFilter(ContextCompat.getColor(this, Utils.getResultColor(result)));

		String resultDescription;
		if (result == DiagnosticsConstants.TestCaseResult.TCR_FAILURE) {
			Log.d(CLASS_NAME, "finishTestCase()", "Test failed.");
			resultDescription = getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME);
		} else {
			Log.d(CLASS_NAME,"finishTestCase()", "Test passed.");
			resultDescription = getString(R.string.test_case_result_general_TCR_PASSED, TEST_CASE_NAME);
		}

		// Both the fail button and the receiver reach this only once, behind the mTestFinishing
		// check.
		testCaseFinished(result, resultDescription, source);
	}

	private final BroadcastReceiver mChargerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A missing extra reads as -1, which matches no charger type and is handled like
			// "nothing connected".
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

			// If test is already finishing then no need to check intent.ACTION_BATTERY_CHANGED
			if (mTestFinishing)
				return;

			// Cable was unplugged earlier and the device is now on a wireless charger
			if (mCableDisconnected && plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
				mTestFinishing = true;

				finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_PASSED, DiagnosticsConstants.TestResultSource.SERVICE);
				return;
			}

			// AC charger or USB cable is connected, instruct to disconnect it
			if (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB) {
				setTestCaseInstructions(getString(R.string.tc_wireless_charger_instructions_disconnect));
				setTestCaseAction(getString(R.string.action_disconnect_usb_cable));

				mCableDisconnected = false;
			} else if (plugged != BatteryManager.BATTERY_PLUGGED_WIRELESS) {
				setTestCaseInstructions(getString(R.string.tc_wireless_charger_instructions));
				setTestCaseAction(getString(R.string.action_fail_if_component_malfunction));

				mCableDisconnected = true;
			}
		}
	};
}
