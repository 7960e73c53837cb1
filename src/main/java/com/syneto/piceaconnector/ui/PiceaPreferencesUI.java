package com.syneto.piceaconnector.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.syneto.piceaconnector.ConnectionSettings;
import com.syneto.piceaconnector.PiceaConnectorService;
import com.syneto.piceaconnector.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A preferences screen whose static fields let the static helpers and the listener reach the live
 * activity; onDestroy and the refresh receiver clear them.
 */
public class PiceaPreferencesUI extends PreferenceActivity {
	
    // Static strings, and constants
	protected static String TAG = "PiceaPreferencesUI";

    // Preferences.
	private static PreferenceManager preferenceManager = null;
	private static Context context = null;
	private static PiceaPreferencesUI instance = null;
	/**
	 * Cached ADB_ENABLED value: 1 means on, and -1 (setting missing) or any other value counts as
	 * off.
	 */
	private static int adbState = 0;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Store the singleton's instance handle
		instance = this;

		// Start the Picea Connector Service
		startService(new Intent(this, PiceaConnectorService.class));

		// Add refresh receiver
        LocalBroadcastManager lbc = LocalBroadcastManager.getInstance(this);
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("com.syneto.piceaconnector.PiceaPreferencesUI.REFRESHNEEDED");
        // Paired with unregisterReceiver in onDestroy; keep both in step.
        lbc.registerReceiver(refreshReceiver, refreshFilter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	// API 11 and later use a PreferenceFragment, which sets the static fields; older
        	// devices use the legacy setup.
        	setupFragment();
        } else {
        	setupPreferencesLegacy();
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

        // Remove refresh receiver
        LocalBroadcastManager lbc = LocalBroadcastManager.getInstance(this);
        lbc.unregisterReceiver(refreshReceiver);
        
        // Clear the static variables, unless a newer instance already owns them
        if (instance == this) {
    	instance = null;
        preferenceManager = null;
        context = null;
        }
	}

	@SuppressWarnings("unused")
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
@SuppressWarnings("deprecation")
@Override
	protected void onResume() {
		super.onResume();

		// Allow the onResume method to refresh the ADB status in Gingerbread
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        	// On Honeycomb and later, SettingsFragment.onStart handles the refresh instead.
        	refreshAdbPreference();
        }
	}

	/**
	 * Called for every activity result, whatever the request code; it saves the trusted network
	 * list each time.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Get the existing wifi configuration(s)
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Uses the static context, so a result after onDestroy has set it to null would throw.
		List<WifiConfiguration> conf = wifi.getConfiguredNetworks();

		// Build a new trusted network if any
		if (null != conf) {
			// Configured SSIDs are quoted, so "Home" is stored as Home.
			ArrayList<String> networks = new ArrayList<String>();
			for (WifiConfiguration nw : conf) {
				// Filter out any network with SSID not yet known
				if (null != nw.SSID) {
					// Remove double quotation marks from the SSID
					networks.add(nw.SSID.replace("\"", ""));
				}
			}
			
			// Fill up the connectionSettings with trusted network list of SSIDs
			ConnectionSettings pcs = ConnectionSettings.getInstance(context);
			// The saved list replaces all trusted networks with every network currently
			// configured.
			pcs.setTrustedNetworks(networks);
			pcs.save(context);
		}

		// Refresh the ADB status
        refreshAdbPreference();
	}

	protected void setupPreferencesLegacy() {
		// Add preferences from xml
		preferenceManager = getPreferenceManager();
		// Must be set before addPreferencesFromResource so values are read from and written to
		// that file.
		preferenceManager.setSharedPreferencesName("PiceaConnectorSettings");
		addPreferencesFromResource(R.xml.preferences);
		
		// Get a reference to our preferenceManager
		preferenceManager = getPreferenceManager();
		context = this;
	}
	
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void setupFragment() {
    	// Construct the new fragment
		SettingsFragment mPrefsFragment = new SettingsFragment();

		// Replace the existing Activity's content with a new Fragment object.
		getFragmentManager().beginTransaction().replace(android.R.id.content, mPrefsFragment).commit();
    } 
    
	/**
	 * Tries the public settings action first and then a settings-app action string; if neither
	 * resolves, nothing happens.
	 */
	private static void openDevelopmentSettings() {
		if (context != null) {
			// Open the ADB settings dialog	
			try {
				// Start the Development settings activity using the standard action name
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
				// NEW_TASK is needed because context may be a non-Activity context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (ActivityNotFoundException fe) {
				try {
					Intent intent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (ActivityNotFoundException fe2) {
					// Nothing else to do - ignore
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private static void refreshAdbPreference() {

		// Does nothing until a setup path has filled both static fields.
		if ((preferenceManager != null) && (context != null)) {

	        // Get adb state
			if (Build.VERSION.SDK_INT >= 17) { //Build.VERSION_CODES.JELLY_BEAN_MR1
				// From API 17 ADB_ENABLED lives in Settings.Global; before that in
				// Settings.Secure.
				adbState = android.provider.Settings.Global.getInt(context.getContentResolver(), android.provider.Settings.Global.ADB_ENABLED, -1);
			} else {
				adbState = android.provider.Settings.Secure.getInt(context.getContentResolver(), android.provider.Settings.Secure.ADB_ENABLED, -1);
			}

			// Remove not allowed menu items for white labelled head units.
			boolean headUnitFlag = (Build.MODEL.equalsIgnoreCase("London") && Build.BRAND.equalsIgnoreCase("Marshall"))
					? true
					: false;
			// The Marshall London device hides the About section; every other device hides the two
			// transfer sections.
			if (headUnitFlag) {
				// Marshall London head unit
				PreferenceScreen prefScreen = (PreferenceScreen) preferenceManager.findPreference("piceaPrefScreen");
				
				// Hide the Information section
				PreferenceCategory aboutCat = (PreferenceCategory) preferenceManager.findPreference("about_cat");
				if (aboutCat != null) {
					prefScreen.removePreference(aboutCat);
				}
			} else {
				// If it is not for the head unit application
				PreferenceScreen prefScreen = (PreferenceScreen) preferenceManager.findPreference("piceaPrefScreen");

				// Hide the transfer medias section (it is for head unit application)
				PreferenceCategory transferMediaCat = (PreferenceCategory) preferenceManager.findPreference("transferMedia_cat");
				if (transferMediaCat != null) {
					prefScreen.removePreference(transferMediaCat);
				}

				// Hide the transfer personal data section (it is for head unit application)
				PreferenceCategory transferPersonalDataCat = (PreferenceCategory) preferenceManager.findPreference("transferPersonalData_cat");
				if (transferPersonalDataCat != null) {
					prefScreen.removePreference(transferPersonalDataCat);
				}
			}

			// Assumes the preferences XML always defines usbAdbCheckBox; otherwise the lines below
			// throw.
			CheckBoxPreference adbEnabledPref = (CheckBoxPreference) preferenceManager.findPreference("usbAdbCheckBox");

			if (adbState == 1) {
				// ADB is on
				adbEnabledPref.setTitle(R.string.title_usbSettingsAdbOn);
				adbEnabledPref.setSummary(R.string.summary_usbSettingsAdbOn);
				adbEnabledPref.setChecked(true);
			} else {
				// ADB is off
				adbEnabledPref.setTitle(R.string.title_usbSettingsAdbOff);
				adbEnabledPref.setSummary(R.string.summary_usbSettingsAdbOff);
				adbEnabledPref.setChecked(false);
			}

			adbEnabledPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@SuppressLint("InflateParams")
				@Override
				public boolean onPreferenceClick(Preference preference) {
					
					// Open the ADB settings dialog	if ADB is not yet on
					if (null != instance) {
						// Uses the adbState read at the last refresh, not a fresh read.
						if (adbState != 1) {
							// Show a dialogue explaining the steps
							View promptDialog = instance.getLayoutInflater().inflate(R.layout.adbinfo, null);

							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
								// On pre-Honeycomb devices set different text
								TextView textView = (TextView) promptDialog.findViewById(R.id.adbdialoginfotxt);
								textView.setText(R.string.message_usbInfo_2x);
							}
							
							// Prepare the dialogue
							AlertDialog dialog = new AlertDialog.Builder(context)
								.setView(promptDialog)
								.setPositiveButton(R.string.button_usbInfoContinue, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Start the Development settings activity
										openDevelopmentSettings();
										
										// Dismiss the dialogue
										dialog.dismiss();
									}
								}).create();
							
								// Hook the onDismiss event to redraw the preference
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									// Runs on every dismissal, including back, so the checkbox
									// always shows the state after returning.
									@Override
									public void onDismiss(DialogInterface dialog) {
										// Refresh the dialogue
										refreshAdbPreference();
									}
								});

								// And show the list of steps the User should follow to turn ADB on
								dialog.show();
						} else {
							// Open the ADB settings dialog							
							openDevelopmentSettings();
						}
						
					}
					
					
					// We manage the click event
					return true;
				}
			});
			
			// Show the application version number as a summary
			PreferenceScreen versionBox = (PreferenceScreen) preferenceManager.findPreference("versionBox");
			// The version summary is fixed text, not taken from the package info.
			versionBox.setSummary("2.3.468.54128");
		}
	}

	/**
	 * Clears the statics and then restarts the activity so preferences are rebuilt from scratch.
	 */
	private BroadcastReceiver refreshReceiver  = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  // Clear the static variables
			  instance = null;
			  preferenceManager = null;
			  PiceaPreferencesUI.context = null;

			  // Refresh the UI					
			  finish();
			  startActivity(getIntent());
		  }
    };
    
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class SettingsFragment extends PreferenceFragment {

    	@SuppressWarnings("deprecation")
		@Override
    	 public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);

    		// In case of a late locale setting we need to ensure the locale is set properly
    		if (PiceaConnectorService.cachedLocale != null) {
    			// Set the new default locale
    			Locale.setDefault(PiceaConnectorService.cachedLocale);

    			// Reset the whole app using the new locale
    			Resources res = getActivity().getResources();
    			DisplayMetrics dm = res.getDisplayMetrics();
    			Configuration conf = res.getConfiguration();
    			// From API 17 setLocale also sets layout direction; older levels set the locale
    			// field.
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    				conf.setLocale(PiceaConnectorService.cachedLocale);
    			} else {
    				conf.locale = PiceaConnectorService.cachedLocale;
    			}
    			res.updateConfiguration(conf, dm);
    		}
    		
    		getPreferenceManager().setSharedPreferencesName("PiceaConnectorSettings");
    		addPreferencesFromResource(R.xml.preferences);
    		
    		// Get a reference to our preferenceManager
    		preferenceManager = getPreferenceManager();
    		context = getActivity();
    	}

    	@SuppressWarnings("unused")
		@Override
    	public void onDestroy() {
    		super.onDestroy();
    	}

    	@SuppressWarnings("unused")
		@Override
    	protected void finalize() throws Throwable {
    		super.finalize();
    	}

    	@Override
     	public void onStart() {
     		super.onStart();
     		// Refreshes on each onStart so the ADB state stays current after visiting settings.
     		refreshAdbPreference();
     	}
	}
}
