/*
 * Main screen from which the user starts a session by scanning a QR code, entering a PIN, or
 * arriving with session or branch data in the launching intent. On creation and on each new
 * intent, the flow runs an update check, then handleBranchData, then processBranchData or
 * startOnlineSession, with setUiState switching between the main and connecting views. Static
 * flags outlive activity recreation within the process, so the update check runs only once and a
 * visible update dialog is shown again. AppStateManager keeps saved branch or session data so that
 * an interrupted workflow can be offered for continuation on a later start.
 */
package com.syneto.piceaconnector.ui.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Size;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syneto.datacontainers.FileCache;
import com.syneto.diagnosticsservice.ui.BatteryStressTestActivity;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.database.model.BranchData;
import com.syneto.helpermodule.network.common.NetworkUtils;
import com.syneto.helpermodule.utils.AppStateManager;
import com.syneto.helpermodule.utils.Utilities;
import com.syneto.mmrservice.DeviceInformation;
import com.syneto.ontheflyservice.QRCodeReader;
import com.syneto.pbkuikit.PBKService;
import com.syneto.piceaconnector.OnTheFlyUtils;
import com.syneto.piceaconnector.R;
import com.syneto.piceaconnector.Utils;
import com.syneto.piceaconnector.ui.AboutActivity;
import com.syneto.piceaconnector.ui.BaseActivity;
import com.syneto.piceaconnector.ui.main.dialogs.LoadingDialog;
import com.syneto.piceaconnector.ui.main.dialogs.NumberPadDialog;
import com.syneto.piceaconnector.ui.main.dialogs.UpdateDialog;
import com.syneto.piceaconnector.ui.shareLog.ShareLogActivity;
import com.syneto.piceamobilesdk.common.util.FileLog;
import com.syneto.reportingservice.Reporter;

import java.io.File;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint
public class MainActivity extends Hilt_MainActivity {

    private static final String TAG = "MainActivity";

    /**
     * Set before the asynchronous check begins, so a recreated activity in the same process never
     * checks again.
     */
    private static boolean mUpdateChecked;
    /**
     * True from displayUpdateDialog until the dialog is cancelled; while it is set, onCreate shows
     * the dialog again and handleIntent does nothing.
     */
    private static boolean mUpdateDialogVisible;
    /**
     * Set by forceRestoreApplicationState and consumed by the next onStart that is not in the
     * connecting state.
     */
    private static boolean mRestoreSystemLocale;

    /**
     * One set is reused for the whole activity; its end listener restarts it, so the animation
     * loops until onDestroy.
     */
    private final AnimatorSet mQRCodeReadingAnimatorSet = new AnimatorSet();

    @Inject
    AppStateManager appStateManager;

    /**
     * Tap counter for the hidden log-sharing gesture; the timestamp marks the first tap of the
     * current series, not the latest tap.
     */
    private int appVersionClickCount = 0;
    private long appVersionLastClickMiliSec = System.currentTimeMillis();

    /**
     * Lets other components start a session through a local "start-session" broadcast that carries
     * session_id, room_id and key extras.
     */
    private final BroadcastReceiver startSessionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sessionId = intent.getStringExtra("session_id");
            String roomId = intent.getStringExtra("room_id");
            String key = intent.getStringExtra("key");
            startOnlineSession(sessionId, roomId, key);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Field injection finishes during this call, so appStateManager can only be used after it.
        super.onCreate(savedInstanceState);

        // A forced removal wipes the stored preferences of every listed module and the saved
        // workflow before anything reads them.
        if (Utils.isForceRemove(getBaseContext())) {
            DeviceInformation.getInstance(this).clearSharedPrefs();
            Utils.clearSharedPrefs(getBaseContext());
            Reporter.Companion.clearSharedPrefs(getBaseContext());
            FileCache.Companion.clearSharedPrefs(getBaseContext());
            BatteryStressTestActivity.clearSharedPrefs(getBaseContext());
            Utils.updateAppIdentifier(getBaseContext()); // Re-generate identifier
            appStateManager.clearState();
        }

        Log.d(TAG, "onCreate()", "Starting MainActivity");

        // Avoid duplicate MainActivities in the stack
        if (getIntent().hasExtra("isTaskRoot")) {
            Log.d(TAG, "onCreate()", "MainActivity already exists in the stack");
            finish();
            return;
        }

        // The view setup and the receiver below run only when the duplicate check did not finish
        // the activity.
        getLayoutInflater().inflate(R.layout.activity_main, mBaseFrameLayout);

        findViewById(R.id.scan_qr_code_button).setOnClickListener(v -> readQRCode());
        findViewById(R.id.enter_pin_code_button).setOnClickListener(v -> enterPinCode());

        TextView appVersionTextView = findViewById(R.id.version_text_view);
        String versionName = "2025.10.1";
        int versionCode = 6994;
        String versionToDisplay = String.format(getString(R.string.title_version) + " %s (%s)", versionName, versionCode);
        appVersionTextView.setText(versionToDisplay);
        // The listener returns true, so it consumes every touch on the version label.
        appVersionTextView.setOnTouchListener(this::onAppVersionTouch);

        animateMovement();

        // If the update dialog was showing when the activity was recreated, it is shown again;
        // its cancel listener resumes the flow.
        if (mUpdateDialogVisible) {
            setUiState(UiState.MAIN);
            displayUpdateDialog();
        } else {
            // A connecting intent skips the update check; otherwise the check runs once per
            // process and leads on to handleBranchData.
            if (isConnecting()) {
                setUiState(UiState.CONNECTING);
            } else if (!mUpdateChecked) {
                checkUpdate();
            } else {
                setUiState(UiState.MAIN);
            }
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(startSessionBroadcastReceiver,
                new IntentFilter("start-session"));
        if (getIntent().hasExtra("session_id")) { // Start session straight away
            // A session passed in the intent replaces any saved workflow, so the restore prompt is
            // never shown for it.
            appStateManager.clearState();
            startOnlineSession(getIntent().getStringExtra("session_id"), getIntent().getStringExtra("room_id"), getIntent().getStringExtra("key"));
        } else if (appStateManager.isRestoredWorkflow()) {
            // The prompt cannot be dismissed by back or an outside tap, so the saved state is
            // always either restored or cleared.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.continue_last_workflow))
                    .setNegativeButton(R.string.action_cancel, (di, i) -> {
                        Log.d("user cancel restoration");
                        appStateManager.clearState();
                    })
                    .setPositiveButton(R.string.action_continue, (di, i) -> {
                        Log.d("restoring app state");
                        restoreSavedState();
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }

    }

    /**
     * Five taps whose first falls within 2000 ms open the share sheet; taps at 0, 400, 800, 1200
     * and 1600 ms give counts 1 to 5 and share, while a tap after 2000 ms starts a new series at
     * 1.
     */
    private boolean onAppVersionTouch(View v, MotionEvent event) {

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            long now = System.currentTimeMillis();

            if (now - appVersionLastClickMiliSec > 2000) { // 2 sec
                appVersionLastClickMiliSec = System.currentTimeMillis();
                appVersionClickCount = 1;
            } else {
                appVersionClickCount ++;
                if (appVersionClickCount >= 5) {
                    shareLogs();
                    appVersionClickCount = 0;
                }
            }

        }
        return true;
    }

    /**
     * Saved branch data takes precedence; saved session data is used only when no branch data
     * exists.
     */
    private void restoreSavedState() {
        setUiState(UiState.CONNECTING);
        BranchData branchData = appStateManager.getBranchData();

        if(appStateManager.getSessionData()!= null && branchData == null) {
            startOnlineSession();
        } else if(branchData != null){
            processBranchData(branchData);
        } else {
            Log.d("unexpected condition savedBranchData is null while there is a workflow to restore");
        }
    }


    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(startSessionBroadcastReceiver);
        // Listeners are removed first because cancel() also fires onAnimationEnd, which would
        // otherwise start the set again.
        mQRCodeReadingAnimatorSet.removeAllListeners();
        mQRCodeReadingAnimatorSet.cancel();
        super.onDestroy();
    }

    /**
     * Does nothing when the log file is absent or unreadable; otherwise it shares the file through
     * the app's FileProvider authority with a read grant for the receiving app.
     */
    private void shareLogs() {
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        File zip = FileLog.getLogFilePath();
        if (zip != null && zip.exists() && zip.canRead()) {
            Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", zip);
            intentShare.setType("text/xml");
            intentShare.putExtra(Intent.EXTRA_STREAM, uri);
            intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intentShare);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one so that isConnecting and handleBranchData read its
        // extras.
        setIntent(intent);
        handleIntent();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Locale restoration is deferred while a connection is in progress and runs only once per
        // request.
        if(!isConnecting() && mRestoreSystemLocale) {
            mRestoreSystemLocale = false;
            restoreSystemLocale();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0, 1 and 2 must match the checks in onOptionsItemSelected.
        menu.add(Menu.NONE, 0, 0, getString(R.string.qr_code_scan)).setIcon(R.drawable.ic_qr_code).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, 1, 1, getString(R.string.title_about)).setIcon(R.drawable.ic_info_outline_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, 2, 2, getString(R.string.report_issues)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == 0) {
            readQRCode();
            return true;
        } else if(item.getItemId() == 1) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        } else if(item.getItemId() == 2) {
            startActivity(new Intent(this, ShareLogActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void handleIntent() {
        // Nothing happens while the update dialog is up; its cancel listener calls
        // handleBranchData instead.
        if (!mUpdateDialogVisible) {
            if (isConnecting()) {
                setUiState(UiState.CONNECTING);
            } else if (!mUpdateChecked) {
                checkUpdate();
            } else {
                setUiState(UiState.MAIN);
                handleBranchData();
            }
        }
    }

    private void checkUpdate() {
        mUpdateChecked = true;
        OnTheFlyUtils.checkUpdateAvailabilityAsync(this, updateAvailable -> {
            setUiState(UiState.MAIN);

            if (updateAvailable) {
                displayUpdateDialog();
            } else {
                handleBranchData();
            }

            // The callback must return a value, so it returns null.
            return null;
        });
    }

    private void handleBranchData() {
        // Acts only when the intent carries a "branch_data" string, which is deserialized into
        // BranchData.
        String branchData = getIntent().getStringExtra("branch_data");

        if (branchData != null) {
            Log.d(TAG, "handleBranchData()", "----- Branch data: " + branchData + " -----");
            BranchData deSerializedBranchData = Utilities.INSTANCE.getObject(branchData, BranchData.class);

            // A clicked link is saved so that it can be offered for restoration, then processed;
            // anything else shows an error dialog that finishes the activity when cancelled.
            if (deSerializedBranchData.getClickedBranchLink()) {
                setUiState(UiState.CONNECTING);
                appStateManager.saveBranchData(deSerializedBranchData);
                processBranchData(deSerializedBranchData);
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.general_error))
                        .setMessage(getString(R.string.general_error_message))
                        .setOnCancelListener(di -> finish())
                        .create()
                        .show();
            }
        }
    }

    private void displayUpdateDialog() {
        // Update and cancel are wired here; cancelling clears the visibility flag and continues
        // with the branch data.
        mUpdateDialogVisible = true;
        UpdateDialog updateDialog = new UpdateDialog(this);
        updateDialog.setUpdateButtonListener(v -> {
            String packageName = getPackageName();
            // Opens the store app first and falls back to the web page when no activity handles
            // the market URI.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))); // Details in Google Play Store app
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))); // Details in web browser
            }
        });
        updateDialog.setCancelListener(di -> {
            mUpdateDialogVisible = false;
            handleBranchData();
        });
        updateDialog.show();
    }

    private void readQRCode() {
        QRCodeReader.readQRCode(this, barcodeDisplayValue -> {
            Log.d(TAG, "readQRCode()", "Read QR code: " + barcodeDisplayValue);
            parseQRCode(barcodeDisplayValue);
        });
    }

    private void enterPinCode() {
        // The dialog's callback reports success or an error message back to the number pad; a
        // loading dialog covers the network request.
        NumberPadDialog.show(this, (text, callback) ->{

            Log.d(TAG, "enterPinCode()", "PIN entered");
            LoadingDialog.show();

            NetworkUtils.INSTANCE.getPinDataRepository(getApplicationContext()).getPinData(text, (result) -> {
                LoadingDialog.dismiss();
                Log.d("result: " + result);

                // Content id, key and URL must all be present; otherwise the PIN is reported as
                // unparseable.
                if (result.getBranchData().getContentId() != null &&result.getBranchData().getContentKey() != null && result.getBranchData().getContentUrl() != null) {
                    processBranchData(result.getBranchData());  //Core call!!!
                    callback.onResult(true, null);
                } else {
                    callback.onResult(false, "Failed to parse response");
                }
                return null;
            }, throwable -> {
                LoadingDialog.dismiss();
                Log.e(TAG, "getPinData error: " + throwable.toString());
                // The failure result is posted to the UI thread and reported as an expired PIN,
                // whatever the error was.
                runOnUiThread(()->callback.onResult(false, getString(R.string.alert_expired_pin_message)));
                return null;
            });
        });
    }

    /**
     * Durations scale with screen height in dp divided by 10; for example, 2400 px at density 3
     * gives 80, so fades last 280 ms, moves last 830 ms, the upward move waits 200 ms, and the
     * scan line moves 150 px.
     */
    private void animateMovement() {
        ImageView qrCodeReadingImageView = findViewById(R.id.qr_code_reading_image_view);
        ImageView qrCodeImageView = findViewById(R.id.qr_code_image_view);
        Size screenSize = DeviceInformation.getScreenSize(getApplicationContext());

        float value = 50 * getResources().getDisplayMetrics().density; // Heights in pixels for move amount
        float screenHeight = (screenSize.getHeight()) / 10f / getResources().getDisplayMetrics().density; // Scales animation duration with screen height

        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(qrCodeImageView, "alpha", 1f, 0.2f);
        fadeOutAnimator.setDuration(((long)screenHeight) * 2 + 120);

        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(qrCodeImageView, "alpha", 0.2f, 1f);
        fadeInAnimator.setDuration(((long)screenHeight) * 2 + 120);

        ObjectAnimator moveDownAnimator = ObjectAnimator.ofFloat(qrCodeReadingImageView, "translationY", value);
        moveDownAnimator.setDuration(((long)screenHeight) * 6 + 350);

        ObjectAnimator moveUpAnimator = ObjectAnimator.ofFloat(qrCodeReadingImageView, "translationY", 0f);
        moveUpAnimator.setStartDelay(((int)screenHeight) + 120);
        moveUpAnimator.setDuration(((long)screenHeight) * 6 + 350);

        // Fade out, fade in, move down, then move up, in sequence; on end, the listener starts the
        // set again.
        mQRCodeReadingAnimatorSet.playSequentially(fadeOutAnimator, fadeInAnimator, moveDownAnimator, moveUpAnimator);
        mQRCodeReadingAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mQRCodeReadingAnimatorSet.start();
            }
        });
        mQRCodeReadingAnimatorSet.start();
    }

    private boolean isConnecting() {
        // False when the intent has no "connecting" extra.
        return getIntent().getBooleanExtra("connecting", false);
    }

    /**
     * Resets branding immediately and flags the next onStart of a MainActivity to restore the
     * system locale.
     */
    public static void forceRestoreApplicationState(Context context) {
        PBKService.getInstance(context).resetBrandingData();
        mRestoreSystemLocale = true;
    }

}
