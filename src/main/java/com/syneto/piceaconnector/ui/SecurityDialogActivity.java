package com.syneto.piceaconnector.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Window;
import android.view.WindowManager;

import com.syneto.piceaconnector.R;

/**
 * Asks whether to allow the named peer and broadcasts 1 for allow or 0 for deny.
 */
public class SecurityDialogActivity extends Activity {

	// Constants
	private static String TAG = "SecurityDialogActivity";
	
	// Variables
	private AlertDialog dialog = null;
	private boolean responded = false; 
	private String displayName = null;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		// getExtras() returns null if the intent has no extras, which would throw here.
		super.onCreate(savedInstanceState);

		// Grab the displayName from the extra
		displayName = getIntent().getExtras().getString("com.syneto.piceaconnector.SecurityDialogActivity.Displayname");

		// Play a tone
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
		r.play();
		// Raise a vibration
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(500);

		Window window = getWindow();
		// Lets the prompt appear over the lock screen and wake the display.
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

    	AlertDialog.Builder builder = null;
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
    		builder = new AlertDialog.Builder(this);
    	} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    		builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
    	} else {
    		builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
    	}

    	// A missing display name adds the text "null".
    	String message = getResources().getString(R.string.securitydialogMessage) + " " +  displayName;

    	builder.setTitle(R.string.securitydialogTitle)
	           .setMessage(message)
	           .setPositiveButton(R.string.securitydialogAllow,  new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // Push the allowed response out (we do not check success and react for issues on purpose due to time reason)
		        	   sendResponse(true);
		           }
	           })
	           .setNegativeButton(R.string.securitydialogCancel,  new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // Push the denied response out (we do not check success and react for issues on purpose due to time reason)
		        	   sendResponse(false);
		           } 
	           });
	    
	    dialog = builder.create();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The dialog is built in onCreate and shown in onResume, so it is never null here.
		dialog.dismiss();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		dialog.dismiss();

		// Leaving without a choice counts as deny, and the responded flag keeps a second response
		// from going out.
		if (!responded) {
			// Push the denied response out (we do not check success and react for issues on purpose due to time reason)
			sendResponse(false);
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		dialog.dismiss();

		if (!responded) {
			// Push the denied response out (we do not check success and react for issues on purpose due to time reason)
			sendResponse(false);
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		dialog.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void sendResponse(boolean allow) {
        // Set first so the onStop and onDestroy that finish() triggers do not send a second
        // answer.
        responded = true;

		// Push the response out (we do not check success and react for issues on purpose due to time reason)
		Intent csc = new Intent("com.syneto.piceaconnector.SECURITYRESPONSE");
		csc.putExtra("com.syneto.piceaconnector.SecurityDialogActivity.Result", (allow) ? 1 : 0);
		LocalBroadcastManager.getInstance(this).sendBroadcast(csc);
		
		// Finish the Activity so that the dialog is removed
		finish();
	}
}
