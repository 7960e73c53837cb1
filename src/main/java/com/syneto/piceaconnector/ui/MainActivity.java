package com.syneto.piceaconnector.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.syneto.piceaconnector.R;
import com.syneto.piceaconnector.ui.views.UpdateDialog;

import logging.Logger;

import utils.DisplayUtils;

import qrscan.QrScanner;

import session.AppSession;

import consent.ConsentHelper;

import org.json.JSONException;
import org.json.JSONObject;

import p9.u_2;

/**
 * Entry screen that runs the QR scan animation and, once per process, asks for consent, then shows
 * the update dialog or handles deep-link data.
 */
public class MainActivity extends BaseActivity {

  // animation set for QR scan view
  private final AnimatorSet animationSet = new AnimatorSet();

  // consent has been requested in this instance of application
  static private boolean consentShown = false;

  // update dialog is being shown in this instance of application
  static private boolean qrDialogShown = false;

  // update dialog owned by this activity instance
  private UpdateDialog updateDialog;

  // system locale must be restored on next start
  static private boolean localeChangePending = false;

  // start QR code scanning animation
  private void startQrAnimation() {
    ImageView imageView = findViewById(R.id.qr_code_reading_image_view);
    ImageView qrImageView = findViewById(R.id.qr_code_image_view);

    // amplitude
    Size displaySize = DisplayUtils.getDisplaySize(this.getApplicationContext());
    // Scanner line travels 50 dp, so 150 px on a density 3.0 screen.
    float amplitude = 50 * getResources().getDisplayMetrics().density;

    // calculate animation duration based on display resolution
    float frequency = (float) displaySize.getHeight() / 10 / getResources().getDisplayMetrics().density;

    // fade the QR code out and back in
    //noinspection SuspiciousNameCombination
    ObjectAnimator qrVanish = ObjectAnimator.ofFloat(qrImageView, "alpha", 1.f, 0.2f);
    // Fade steps take 120 + 2 * frequency ms, so 280 ms when frequency is 80.
    qrVanish.setDuration(120 + (long) frequency * 2);
    ObjectAnimator qrShowup = ObjectAnimator.ofFloat(qrImageView, "alpha", 0.2f, 1.f);
    qrShowup.setDuration(120 + (long) frequency * 2);

    // Scan moves take 350 + 6 * frequency ms, so 830 ms when frequency is 80; the cast truncates
    // before multiplying.
    ObjectAnimator readDown = ObjectAnimator.ofFloat(imageView, "translationY", amplitude);
    readDown.setDuration(350 + (long) frequency * 6);
    ObjectAnimator readUp = ObjectAnimator.ofFloat(imageView, "translationY", 0.f);
    readUp.setStartDelay((long) frequency + 120);
    readUp.setDuration(350 + (long) frequency * 6);

    // play in sequence, then start again
    animationSet.playSequentially(qrVanish, qrShowup, readDown, readUp);
    // Restarting from onAnimationEnd makes the sequence loop forever; the listener also fires
    // after a cancel, which would restart it.
    animationSet.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        animationSet.start();
      }
    });
    animationSet.start();
  }

  // request user consent
  private void requestConsent() {
    // The flag is set before the request so a re-entry into onCreate or onNewIntent while the form
    // is open does not request it twice.
    consentShown = true;
    ConsentHelper.requestConsent(this, this::onConsentResult);
  }

  // show the update dialog with a link to the store listing
  private void showUpdateDialog() {
    // While this flag is set, onCreate and handleNewIntent leave the UI state alone so the dialog
    // stays in charge.
    qrDialogShown = true;
    updateDialog = new UpdateDialog(this);
    updateDialog.setOnUpdateClickListener(this::openStoreListing);
    updateDialog.setOnDismissListener(this::onUpdateDialogDismissed);
    updateDialog.show();
  }

  // prepare restart; the system locale is restored on next start
  static public void prepareRestart(Context context) {
    AppSession.getInstance(context).prepareRestart();
    // Read in onStart, which restores the system locale once and clears the flag.
    localeChangePending = true;
  }

  // extract data from Branch data
  private void handleBranchData() {
    String branchData = getIntent().getStringExtra("branch_data");
    if (branchData != null) {
      Logger.log("MainActivity", "handleBranchData()", "Branch data: " + branchData);
      try {
        JSONObject jsonObject = new JSONObject(branchData);
        // Only payloads whose "+clicked_branch_link" is true switch to connecting; malformed JSON
        // is silently ignored.
        if (jsonObject.optBoolean("+clicked_branch_link")) {
          setUiState(BaseActivity.UiState.CONNECTING);
          parseBranchData(jsonObject);
        }
      } catch (JSONException ignored) {
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.log("MainActivity", "onCreate()", "Starting MainActivity");

    // check if MainActivity already in the stack
    if (getIntent().hasExtra("isTaskRoot")) {
      Logger.log("MainActivity", "onCreate()", "MainActivity already exists in the stack");
      finish();
      return;
    }

    // MainActivity UI
    LayoutInflater inflater = getLayoutInflater();
    inflater.inflate(R.layout.activity_main, mBaseFrameLayout);
    findViewById(R.id.scan_qr_code_button).setOnClickListener(this::onScanButtonClicked);

    // The animation starts on every creation, whatever UI state is chosen next.
    startQrAnimation();

    // skip if update dialog is being displayed
    if (!qrDialogShown) {
      if (isConnectingIntent()) {
        // show "Connecting" message
        setUiState(BaseActivity.UiState.CONNECTING);

      } else if (!consentShown) {
        // request consent
        requestConsent();

      } else {
        // show start screen
        setUiState(BaseActivity.UiState.MAIN);
      }
    } else {
      // the dialog of a previous instance was torn down; show it again here
      setUiState(BaseActivity.UiState.MAIN);
      showUpdateDialog();
    }
  }

  @Override
  protected void onDestroy() {
    animationSet.removeAllListeners();
    animationSet.cancel();
    if (updateDialog != null) {
      updateDialog.setOnDismissListener(null);
      updateDialog.dismiss();
    }
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Item ids 0 and 1 must match the checks in onOptionsItemSelected.
    menu.add(Menu.NONE, 0, 0, getString(R.string.qr_code_scan))
        .setIcon(R.drawable.ic_qr_code)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    menu.add(Menu.NONE, 1, 1, getString(R.string.title_about))
        .setIcon(R.drawable.ic_info_outline_white)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return true;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replacing the intent lets isConnectingIntent and handleBranchData read the new extras.
    setIntent(intent);
    handleNewIntent();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == 0) {
      startQrScan();
      return true;

    } else if (item.getItemId() == 1) {
      startActivity(new Intent(this, AboutActivity.class));
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  // process new intent
  private void handleNewIntent() {
    // skip if update dialog is being displayed
    if (!qrDialogShown) {
      if (isConnectingIntent()) {
        setUiState(BaseActivity.UiState.CONNECTING);

      } else if (!consentShown) {
        requestConsent();

      } else {
        setUiState(BaseActivity.UiState.MAIN);

        // Deep-link data is parsed only once consent has already been handled; otherwise consent
        // or update-dialog dismissal triggers it.
        handleBranchData();
      }
    }
  }

  // check if "connecting" flag is true
  private boolean isConnectingIntent() {
    return getIntent().getBooleanExtra("connecting", false);
  }

  // handle consent form results
  private u_2 onConsentResult(Boolean consentGiven) {
      setUiState(UiState.MAIN);

      // With consent the deep link waits until the update dialog is dismissed; without it, it is
      // handled at once.
      if (consentGiven) {
        showUpdateDialog();

      } else {
        handleBranchData();
      }
    return null;
  }

  // start app listing on Google Play Store
  private void openStoreListing(View view) {
    String appPackageName = getPackageName();
    try {
      // Opens the store app first and falls back to the web listing if no app handles the market
      // scheme.
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));

    } catch (ActivityNotFoundException ignored) {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
    }
  }

  // handle update dialog dismissal
  private void onUpdateDialogDismissed(DialogInterface dialogInterface) {
    qrDialogShown = false;
    handleBranchData();
  }

  // handle QR button click
  private void onScanButtonClicked(View view) {
    startQrScan();
  }

  // handle scanned QR code
  private void onQrCodeRead(String qrCode) {
    Logger.log("MainActivity", "readQRCode()", "Read QR code: " + qrCode);
    parseQRCode(qrCode);
  }

  // start QR code scan
  private void startQrScan() {
    QrScanner.startScan(this, this::onQrCodeRead);
  }

  // restore system locale if a locale change is pending
  @Override
  protected void onStart() {
    super.onStart();
    // A connecting launch defers restoring the locale, keeping the flag for a later start.
    if (!isConnectingIntent()) {
      if (localeChangePending) {
        localeChangePending = false;
        restoreSystemLocale();
      }
    }
  }
}
