package com.syneto.piceaconnector.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.syneto.piceaconnector.R;

/**
 * Shows the attach-USB prompt while in the foreground and closes on confirmation.
 */
public class PiceaDialog extends Activity {

	// Constants
	private static String TAG = "PiceaDialog";
	
	// Variable members
	private AlertDialog dialog = null; // Reference to our current dialog

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Prepare dialogue title
		String title = getString(R.string.title_attachUsb);
		String message = getString(R.string.message_attachUsb);
		
		// Prepare dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title)
		   .setMessage(message)
		   .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
			   public void onClick(DialogInterface dialog, int which) {
	               // User clicked OK button
	               onDialogConfirmed();
	           }
	       });
		// The dialog is created here but first shown in onResume.
		dialog = builder.create();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Hide the dialogue for now
		if (null != dialog) {
			// Dismissing on pause stops the window from leaking; onResume shows it again.
			dialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Show the dialogue again
		if (null != dialog) {
			dialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Hide the dialogue for now
		if (null != dialog) {
			dialog.dismiss();
		}

		finish();
	}

	private void onDialogConfirmed() {
		// Clearing the reference stops onPause and onDestroy from dismissing it again after
		// confirmation.
		dialog = null;
		finish();
	}
	
}
