package com.syneto.piceaconnector.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

/**
 * On KitKat and later, selecting the default SMS app through the settings route goes via this
 * activity.
 */
public class ComposeSmsActivity extends Activity {


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    // Below KitKat the builder's theme constructor and the default SMS app concept do not
	    // apply, so the activity closes at once.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
	    	// It should not happen as this activity is disabled by default as the component state
	    	finish();
	    } else {
	    	// Ask the SMS settings UI
	        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
	        builder.setTitle("Select default SMS app")
	               .setMessage("You need to select your default SMS app")
	               .setPositiveButton("Ok",  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Quick hack to open the SMS settings menu item:
					// - open first the wireless settings as those items appear at the top of the list
					// - assumes the User clicks the message app menu line and slect your app
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				
					// And finishes this activity
					finish();
				}
	        });
	     
	        // The dialog has no negative button, so leaving it by Back keeps the activity open
	        // without finishing it.
	        builder.create().show();
	    }
	}
}
