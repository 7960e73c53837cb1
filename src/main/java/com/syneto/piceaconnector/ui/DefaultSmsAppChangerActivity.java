package com.syneto.piceaconnector.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import com.syneto.piceaconnector.DeviceInfoEncoder;
import com.syneto.piceaconnector.files.FileRegistry;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Asks the system to make targetPackage the default SMS app and, when a response file is given,
 * writes the outcome to it.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class DefaultSmsAppChangerActivity extends Activity {

	// Constants
	private static String TAG = "DefaultSmsAppChangerActivity";

	// Intent extras
	public static String EXTRA_USER_ACTION = "extra_useraction";
	/**
	 * The request id, transaction id and response file name are read only when EXTRA_USER_ACTION
	 * is true, so otherwise they stay 0, 0 and null.
	 */
	public static String EXTRA_REQUEST_ID = "extra_requestid";
	public static String EXTRA_TRANSACTION_ID = "extra_transactionid";
	public static String EXTRA_RESP_FILENAME = "extra_respfilename";

	// Variables
	private boolean componentChanged = false; // True if the component has to be disabled when finishing
	private String targetPackage = null; // The target app package
	private int requestId = 0; // Our requestId (for connector)
	private int transactionId = 0; // Our transactionId (for connector)
	private String respFileName = null; // Response file name

	// True once the operation has been finished and reported
	private boolean finished = false;
	
	// Timer handling
	private Timer timer = null; // The local timer handler
	private TimeoutTask timeoutTask = null; // The task timed out
	/**
	 * After 60000 ms the activity finishes itself, and onDestroy then reports and restores the
	 * component state.
	 */
	private static int TIMEOUT_MS = 60000; 	// Timeout value in MS
	
	/*
	 * Lifecycle methods
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// Retrieve the targetPackage from intent extra
		targetPackage = intent.getStringExtra("package");
		if (targetPackage == null || targetPackage.isEmpty()) {
			// In case there is no targetPackage found, we use our own.
			targetPackage = this.getPackageName();
		}

		// If started as an user action, play a tone and some vibration
		if (intent.getBooleanExtra(EXTRA_USER_ACTION, false)) {
			// A missing request or transaction id is taken as 0.
			requestId = intent.getIntExtra(EXTRA_REQUEST_ID, 0);
			transactionId = intent.getIntExtra(EXTRA_TRANSACTION_ID, 0);
			respFileName = intent.getStringExtra(EXTRA_RESP_FILENAME);

			// Screen on
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// Play a Tone
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
			r.play();

			// Raise a vibration
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// vibrate 0.5s, wait 0.3s, then vibrate 0.5s again
			long[] pattern = { 0, 500, 300, 500 };
			// A repeat index of -1 plays the pattern once without looping.
			v.vibrate(pattern, -1);
		}
		
		PackageManager pm = getPackageManager();
		ComponentName componentName = new ComponentName(this, ComposeSmsActivity.class);
 
		// Allow ComposeSmsActivity if the target package is our package
		if (this.getPackageName().equals(targetPackage)) {
			// Enable ComposeSmsActivity
			componentChanged = false;
			// ComposeSmsActivity must be enabled for this package to qualify as an SMS app, and it
			// stays enabled because componentChanged is false.
			pm.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
		} else {
			// ComposeSmsActivity has to be disabled when finishing
			componentChanged = true;
			
			// Setup failsafe normal status restoration 
			timer = new Timer();
			timeoutTask = new TimeoutTask();
			// The timeout runs only when another package is the target, so the component is
			// restored even if no result arrives.
			timer.schedule(timeoutTask, TIMEOUT_MS);
		}

		Intent defaultSmsApp = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
		defaultSmsApp.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, targetPackage);
		// Whatever the result code, onActivityResult reports and finishes.
		startActivityForResult(defaultSmsApp, 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Covers exits that skip onActivityResult; the finished flag keeps it from reporting
		// twice.
		finishAndReport();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The status is read from the actual default SMS package, not from resultCode.
    	finishAndReport();

    	// Signal the caller Activity for better UI visibility purpose
		Intent smsDefaultAppIntent = new Intent("com.syneto.piceaconnector.SMS_DAFAULTAPP_QUERY_FINISHED");
	    LocalBroadcastManager.getInstance(this).sendBroadcast(smsDefaultAppIntent);

	    finish();		
	}
	
	/*
	 * Internal methods
	 */
	private void finishAndReport() {
		// Operation has already been finished (either finished and reported, or time outed) so we are just closing
		if (finished) {
			// Makes repeated calls from onActivityResult, onDestroy and the timeout path harmless.
			return;
		}

		// Cancel the timer if it's still ticking as we have an normal ending of the operation
		if (timer != null) {
			timer.cancel();
			// A cancelled Timer cannot be reused, so the field is cleared.
			timer = null;
		}
		
    	// Status variable (0 = success)
    	int status = 0;

    	// Do not finish twice
    	finished = true;
    	
		// Restore the ComposeSmsActivity component to disabled state
		if (componentChanged) {
			PackageManager pm = getPackageManager();
			ComponentName componentName = new ComponentName(this, ComposeSmsActivity.class);
			pm.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
		}

		// Report the result
		// If there is a resp file expected and we were not queued for question, we should reply now
		if (respFileName != null) {
			// Default response is a failure (-1)
			status = -1;

			// This is the cleanest way to check whether we changed the default SMS application successfully
			if (targetPackage.equals(Telephony.Sms.getDefaultSmsPackage(getBaseContext()))) {
				// Success only when the system's current default SMS package equals targetPackage;
				// otherwise the status stays -1.
				status = 0;
			}

			File respFile = new File(respFileName);
			try {
		    	// Send back a message according to the status parsed above
				FileOutputStream respFileOutput = new FileOutputStream(respFile);
		        DataOutputStream outputDataStream = new DataOutputStream(respFileOutput);
				// The response holds requestId, transactionId and a status of 0 (success) or -1
				// (failure).
				DeviceInfoEncoder.writeResponse(outputDataStream, requestId, transactionId, status, null);
				// If writeResponse throws, the stream is not closed here.
				outputDataStream.close();
			} catch (IOException e) {
				// Even when the write fails, the file is still registered in finally, so a partial
				// or empty file may be delivered.
				e.printStackTrace();
			} finally {
		    	// Add the file to the FileRegistry (so that it will be deleted after it has already been delivered)
		    	FileRegistry.addFile(getBaseContext(), respFile);
			}
		}
	}

	/**
	 * Runs on the Timer thread, so finish is posted to the UI thread.
	 */
	class TimeoutTask extends TimerTask {

		@Override
		public void run() {
			// Update the UI on the main UI thread
			runOnUiThread(new Runnable() {
				// We kill the UI on timeout (it is something weird or the dialog is missed)
				@Override
				public void run() {
					// Just finish the whole UI
					finish();
				}
			});
		}
	}
}
