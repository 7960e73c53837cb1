package com.syneto.piceaconnector.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.syneto.pbkuikit.components.PBKTabLayout;
import com.syneto.piceaconnector.OTFService;
import com.syneto.piceaconnector.R;
import com.syneto.piceaconnector.ui.views.FatalErrorView;
import com.syneto.piceaconnector.ui.views.QuitActionView;
import com.syneto.piceaconnector.ui.views.QuitConfirmDialog;

import logging.Logger;
import deviceinfo.DeviceSession;
import deviceinfo.DisplayUtils;
import diagnostics.DiagnosticsModel;
import diagnostics.DiagnosticsService;
import diagnosticsoperation.DiagnosticsOperationConfig;
import diagnosticsoperation.DiagnosticsSession;
import otf.OtfConfig;
import diagnosticsstatus.DiagnosticsOperationStatus;
import diagnosticsstatus.TestCaseStatus;
import diagnosticsstatus.TestSetStatus;
import reporting.Reporter;
import reporting.ReporterConfig;
import verify.VerifyCheck;
import verify.VerifyResultCode;
import verify.VerifyService;
import verifyoperation.VerifyCheckConfig;
import verifyoperation.VerifyOperationConfig;
import verifyoperation.VerifySession;
import verifystatus.VerifyCheckStatus;
import verifystatus.VerifyOperationStatus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that drives the On The Fly flow: initializes the Verify and Diagnostics services, runs their
 * operations and shows progress and results to the user.
 */

public class OnTheFlyActivity extends BaseActivity implements DiagnosticsService.Listener, VerifyService.Listener,
        DiagnosticsFragment.Listener, VerifyFragment.Listener, DisplayUtils.Listener, OTFService.Listener, Reporter.Listener {

    private static final String TAG = "OnTheFlyActivity";

    /**
     * Names of the requested services
     */
    private final ArrayList<String> serviceNames = new ArrayList<>();

    /**
     * Verify service instance
     */
    private VerifyService verifyService;

    /**
     * Diagnostics service instance
     */
    private DiagnosticsService dgsService;

    /**
     * On The Fly service instance
     */
    private OTFService otfService;

    /**
     * Reporting service instance
     */
    private Reporter reporter;

    /**
     * Verify session details
     */
    private VerifySession verifySession;

    /**
     * Diagnostics session details
     */
    private DiagnosticsSession dgsSession;

    /**
     * Flag to restrict multiple simultaneous activations of quit confirm dialog UI
     */
    private boolean quitDialogShown;

    /**
     * Identify operation details.
     */
    private DeviceSession deviceSession;

    /**
     * Operation parameters from the On The Fly JSON.
     */
    private JSONObject operationJson;

    /**
     * Verify operation details
     */
    private VerifyOperationConfig verifyOperation;

    /**
     * Diagnostics operation details
     */
    private DiagnosticsOperationConfig diagnosticsOperation;

    /**
     * Object for getting device information
     */
    private DisplayUtils deviceInfo;

    /**
     * Test set configurations of the Diagnostics operation
     */
    private final LinkedHashMap<DiagnosticsModel.TestSet, JSONObject> diagnosticsResults = new LinkedHashMap<>();

    /**
     * Test sets of the current operation that the library supports
     */
    private final HashSet<DiagnosticsModel.TestSet> pendingTestSets = new HashSet<>();

    /**
     * Check configurations of the Verify operation, keyed by check
     */
    private final LinkedHashMap<VerifyCheck, VerifyCheckConfig> verifyResults =  new LinkedHashMap<>();

    /**
     * Tab adapter
     */
    private TabPagerAdapter pagerAdapter;

    /**
     * Device details fragment for displaying basic information about the device
     */
    private final DeviceDetailsFragment deviceDetailsFragment = new DeviceDetailsFragment();

    /**
     * Verify fragment for displaying list of checks
     */
    private VerifyFragment verifyFragment;

    /**
     * Diagnostics fragment for displaying test sets
     */
    private DiagnosticsFragment diagnosticsFragment;

    /**
     * Layout UI tab component
     */
    private PBKTabLayout tabLayout;

    /**
     * Object for showing instructions for a Verify check
     */
    private VerifyInstructionsWebView verifyInstructionsView;

    /**
     * Layout for fatal errors
     */
    private FatalErrorView fatalErrorView;

    /**
     * Current UI state
     */
    private UiState uiState;

    /**
     * Device details views
     */
    private ImageView deviceImageView;
    private TextView manufacturerText;
    private TextView modelNameText;
    private TextView osText;
    private TextView storageText;

    /**
     * Whether the issue resolution view is shown for a selected test case
     */
    private boolean issueHelpPending;

    /**
     * Views for informing user
     */
    private IssueResolutionView issueResolutionView;

    /**
     * Menu items
     */
    private MenuItem retryMenuItem;
    private MenuItem infoMenuItem;

    /**
     * boolean for restricting retries
     */
    private boolean retryEnabled = true;

    /**
     * flag for restricting multiple permission requests. Actual requesting must be done on UI thread
     * so pending must be true to avoid another dispatch of the same permission request
     */
    private volatile boolean permissionPending;

    /**
     * Callback of a pending Diagnostics permission request.
     */
    private DiagnosticsService.DiagnosticsPermissionCallback dgsPermissionCallback;

    /**
     * Callback of a pending Verify permission request.
     */
    private VerifyService.VerifyPermissionCallback verifyPermissionCallback;

    /**
     * Callback of a pending device information permission request.
     */
    private DisplayUtils.PermissionCallback deviceInfoPermissionCallback;

    /**
     * Queue of consecutive operations
     */
    private final ArrayList<Object> operationQueue = new ArrayList<>();
    private static final Object queueLock = new Object();

    /**
     * Flag to ensure device info does not try identification multiple times
     */
    private boolean socketConnected;

    /**
     * Running clock time format
     */
    private final DateFormat clockFormat = new SimpleDateFormat("dd.MM.yyyy HH.mm.ss", Locale.ENGLISH);

    /**
     * Manually added device identifiers
     */
    private final ArrayList<String> manualDeviceIdentifiers = new ArrayList<>();

    private DiagnosticsModel.TestCase selectedTestCase;

    private boolean issueHelpActive;

    private volatile boolean operationRunning;

    private OtfConfig otfConfig;

    /**
     * Whether the queue waits for a device information refresh to report ready
     */
    private volatile boolean deviceInfoRefreshPending;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, which happens when the request is interrupted, leaves permissionPending
        // set and the queue stopped.
        if (grantResults.length > 0) {
            onPermissionResult(requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.on_the_fly_layout, mBaseFrameLayout);

        deviceImageView = findViewById(R.id.device_image_view);
        manufacturerText = findViewById(R.id.device_manufacturer_text_view);
        modelNameText = findViewById(R.id.device_model_name_text_view);
        osText = findViewById(R.id.device_os_text_view);
        storageText = findViewById(R.id.device_storage_text_view);

        // Initializes the requested services and device information.
        initializeServices2();

        // Initializes tab view and tabs for Device Details and modules
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(deviceDetailsFragment, getString(R.string.device_details_title_device_details));
        if (verifyFragment != null) {
            pagerAdapter.addFragment(verifyFragment, "Verify");
            verifyInstructionsView = findViewById(R.id.otf_verify_instructions_layout);
        }
        if (diagnosticsFragment != null) {
            pagerAdapter.addFragment(diagnosticsFragment, "Diagnostics");
            issueResolutionView = findViewById(R.id.otf_issue_resolution_layout);
        }
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Device details tab shows the quit indicator
                TabLayout.Tab deviceTab = tabLayout.getTabAt(pagerAdapter.getItemPosition(deviceDetailsFragment));
                if (tab == deviceTab) {
                    postActionBarIcon(true);
                    setTitle(getString(R.string.otf_title_device));
                }
                // Diagnostics tab shows the quit indicator only when no test set is selected
                else if (tab == tabLayout.getTabAt(pagerAdapter.getItemPosition(diagnosticsFragment))) {
                    // The default back arrow stays while a test set is open, since back then
                    // returns to the list.
                    postActionBarIcon(diagnosticsFragment != null && diagnosticsFragment.getSelectedTestSet() == null);
                    setTitle(getString(R.string.otf_title_diagnostics));
                }
                // Verify tab shows the quit indicator
                else if (tab == tabLayout.getTabAt(pagerAdapter.getItemPosition(verifyFragment))) {
                    postActionBarIcon(true);
                    setTitle(getString(R.string.otf_title_verify));
                } else {
                    postActionBarIcon(true);
                    setTitle(getString(R.string.app_name));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        TabLayout.Tab deviceDetailsTab = tabLayout.getTabAt(0);
        if (deviceDetailsTab != null) {
            deviceDetailsTab.setIcon(R.drawable.ic_device_details_tab);
        }
        if (verifyFragment != null) {
            // Look up the tab position from the adapter
            TabLayout.Tab verifyTab = tabLayout.getTabAt(pagerAdapter.getItemPosition(verifyFragment));
            if (verifyTab != null) {
                verifyTab.setIcon(R.drawable.ic_verify_tab);
            }
        }
        if (diagnosticsFragment != null) {
            // Look up the tab position from the adapter
            TabLayout.Tab diagnosticsTab = tabLayout.getTabAt(pagerAdapter.getItemPosition(diagnosticsFragment));
            if (diagnosticsTab != null) {
                diagnosticsTab.setIcon(R.drawable.ic_diagnostics_tab);
            }
        }

        // Customize the normal action bar back button to behave as "quit app" button
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            postActionBarIcon(true);
        }

        // Parsing runs only on a fresh start; on recreation from saved state the JSON is not
        // parsed again and no operations are queued.
        if (savedInstanceState == null) {
            parseIntentAsync();
        }

        startRunningClock2();

        // Set window flag to keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Posts action bar indicator changes so they could be safely made from service callback threads.
     * @param visible true to show the quit indicator, false for the default back arrow.
     */
    private void postActionBarIcon(boolean visible) {
        // Service callbacks may arrive on other threads; posting to the UI thread keeps action bar
        // changes on it.
        runOnUiThread(() -> setActionBarBackIcon(visible));
    }

    /**
     * Sets the quit indicator on the action bar or restores the default back arrow. Should be called from the UI thread only.
     * @param visible true to show the quit indicator, false for the default back arrow.
     */
    private void setActionBarBackIcon(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (visible) {
                actionBar.setHomeAsUpIndicator(new QuitActionView(getResources(), getString(R.string.action_quit)));
            } else {
                actionBar.setHomeAsUpIndicator(null);
            }
        }
    }

    /**
     * Cancels any ongoing Verify operation.
     *
     * @param operationId unique ID of the operation
     */
    @Override
    public void cancelVerify(UUID operationId) {
        if (verifyService != null) {
            verifyService.cancelOperation(operationId);
        }
    }

    /**
     * Cancels any ongoing Diagnostics operation.
     *
     * @param operationId unique ID of the operation
     */
    @Override
    public void cancelDiagnostics(UUID operationId) {
        if (dgsService != null) {
            dgsService.cancelOperation(operationId);
        }
    }

    /**
     * Returns the device information object.
     */
    @Override
    public DisplayUtils getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Logs the start of a Verify operation.
     *
     * @param operationStatus operation status containing unique ID of the operation and list of checks
     */
    @Override
    public void onOperationStarted(UUID operationId, VerifyOperationStatus operationStatus) {
        Logger.info(TAG, "onOperationStarted()", "Verify operation started: "+operationStatus.getStatus());
    }

    @Override
    public void onOperationFinished(UUID operationId, VerifyOperationStatus operationStatus) {
        Logger.info(TAG, "onOperationFinished()", "Verify operation finished: "+operationStatus.getStatus());
        operationRunning = false;
        if (otfService != null) {
            otfService.unregisterVerifyListener(operationId);
        }
        runNextOperation();
    }

    /**
     * Logs the start of a Diagnostics operation.
     *
     * @param operationId unique ID of the operation
     */
    @Override
    public void onOperationStarted(UUID operationId, DiagnosticsOperationStatus operationStatus) {
        Logger.info(TAG, "onOperationStarted()", "Diagnostics operation started: "+operationStatus.getStatus());
    }

    @Override
    public void onOperationFinished(UUID operationId, DiagnosticsOperationStatus operationStatus) {
        Logger.info(TAG, "onOperationFinished()", "Diagnostics operation finished: "+operationStatus.getStatus());
        operationRunning = false;
        if (otfService != null) {
            otfService.unregisterDiagnosticsListener(operationId);
        }
        runNextOperation();
    }

    /**
     * Inflates action bar retry and info buttons to use.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0 and 1 are the retry and info items handled in onOptionsItemSelected.
        menu.add(0, 0, 0, "").setIcon(R.drawable.ic_refresh)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 1, 0, "").setIcon(R.drawable.ic_info_outline_white)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        retryMenuItem = menu.findItem(0);
        infoMenuItem = menu.findItem(1);
        infoMenuItem.setVisible(false);
        return true;
    }

    /**
     * Handles any action bar button selection, i.e. retry and info.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Handle up arrow logic
            case android.R.id.home:
                // When an error view or the fatal error view is showing, up closes the activity
                // without confirmation.
                if ((mErrorView == null || !mErrorView.isAttachedAndVisible()) &&
                        (fatalErrorView == null || !fatalErrorView.isShowing())) {
                    if (handleBackPress()) {
                        return true;
                    }
                    displayQuitConfirmDialog();
                } else {
                    finish();
                }
                return true;
            // Handle retry button logic
            case 0:
                retry();
                return true;
            case 1:
                if (issueHelpPending) {
                    setIssueHelpMode(true);
                } else if (issueHelpActive) {
                    setIssueHelpMode(false);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handles any key press events, including the hardware back button for devices having it.
     * Actual logic is handled inside handleBackPress() method.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same rule as the action bar up button: error views finish directly, otherwise back
            // navigates inside the UI before asking to quit.
            if ((mErrorView == null || !mErrorView.isAttachedAndVisible()) &&
                    (fatalErrorView == null || !fatalErrorView.isShowing())) {
                if (handleBackPress()) {
                    return true;
                }
                displayQuitConfirmDialog();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRunningClock2();
        releaseResources();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Resources are released before the restart is prepared so the next instance starts
        // without running services.
        MainActivity.prepareRestart(this);
    }

    /**
     * Handles logic for redirection of back button
     *
     * @return true if the action was handled here
     */
    private boolean handleBackPress() {
        // Redirect action bar/hardware buttons first to the issue resolution view, then
        // to diagnostics screen, if it is active
        if (diagnosticsFragment != null) {
            // Back unwinds in order: help view, then the selected issue, then the selected test
            // set, then the Verify instructions.
            if (issueHelpActive) {
                setIssueHelpMode(false);
                return true;
            } else if (issueHelpPending && diagnosticsFragment.getSelectedTestCase() != null) {
                issueHelpPending = false;
                diagnosticsFragment.clearSelectedTestCase();
                issueResolutionView.setVisibility(View.GONE);
                infoMenuItem.setVisible(false);
                return true;
            } else {
                TabLayout.Tab diagnosticsTab = tabLayout.getTabAt(pagerAdapter.getItemPosition(diagnosticsFragment));
                if (diagnosticsTab != null && diagnosticsTab.isSelected()
                        && diagnosticsFragment.getSelectedTestSet() != null) {
                    diagnosticsFragment.clearSelectedTestSet();
                    postActionBarIcon(true);
                    return true;
                }
            }
        }

        // If the button is being used for a Verify operation instruction screen, go back to the main Verify screen
        if (verifyInstructionsView != null && verifyInstructionsView.getVisibility() == View.VISIBLE) {
            verifyInstructionsView.setVisibility(View.GONE);
            postActionBarIcon(true);
            setTitle(getString(R.string.otf_title_verify));
            return true;
        }
        return false;
    }

    /**
     * Stops the clock, releases the services and shows the fatal error view, once.
     *
     * @param message error message
     *
     */
    @Override
    public synchronized void closeSession(String message) {
        // The null check on fatalErrorView makes this run once; later calls are ignored because
        // the view is created before anything else.
        if (fatalErrorView == null) {
            fatalErrorView = new FatalErrorView(this);
            stopRunningClock2();
            releaseResources();
            // Resources are released on the calling thread, while the views are changed on the UI
            // thread.
            runOnUiThread(() -> showFatalError(message));
        }
    }

    /**
     * Removes any error views and modal views and shows the fatal error view.
     *
     * @param message error message to be shown
     */
    private void showFatalError(String message) {
        // Hide the action bar buttons and other views before showing the fatal error
        postRetryMenuVisible(false);
        if (infoMenuItem != null) {
            infoMenuItem.setVisible(false);
        }
        mBaseFrameLayout.removeView(mConnectionView);
        mBaseFrameLayout.removeView(mErrorView);
        if (mDeviceInfoInputModalView != null) {
            mBaseCoordinatorLayout.removeView(mDeviceInfoInputModalView);
        }
        if (mPermissionRequestModalView != null) {
            mBaseCoordinatorLayout.removeView(mPermissionRequestModalView);
        }
        // Closing the fatal error view finishes the activity.
        fatalErrorView.show(message, () -> finish());
        mBaseFrameLayout.addView(fatalErrorView);
    }

    /**
     * Opens instruction view for the check defined with key.
     *
     * @param check of Verify check
     */
    @Override
    public void onVerifyCheckSelected(VerifyCheck check) {
        Logger.info(TAG, "verifyCheckSelected()", "Selected check: "+check);
        postActionBarIcon(false);
        setTitle(getString(R.string.help));
        verifyInstructionsView.setVisibility(View.VISIBLE);
        verifyInstructionsView.showCheck(check);
    }

    /**
     * Shows the updated device information to the user.
     *
     * @param deviceInfo object providing data to user
     */
    @Override
    public void onDeviceInformationUpdated2(DisplayUtils deviceInfo) {
        Logger.info(TAG, "onDeviceInformationUpdated()", "Device information: "+deviceInfo);
        this.deviceInfo = deviceInfo;
        showDeviceInfo();
        deviceDetailsFragment.setDeviceInfo(this.deviceInfo);
        // The device session is attached only once the info reports ready, and it is attached
        // again on each later ready update.
        if (this.deviceInfo.isDeviceInfoReady()) {
            this.deviceInfo.attachSession(deviceSession);
            if (deviceInfoRefreshPending) {
                deviceInfoRefreshPending = false;
                runNextOperation();
            }
        }
    }

    /**
     * Requeues the Verify operation with the known checks and runs it.
     */
    @Override
    public void onRetryRequested() {
        // The retry is ignored after identification failed, because no operation can run without a
        // device.
        if (uiState == UiState.IDENTIFY_ERROR) {
            return;
        }
        Logger.info(TAG, "onVerifyRetryRequested()", "Retrying Verify operation");
        // The retry is ignored while anything is queued or a permission is pending; retryEnabled
        // stops a second retry until the queue drains.
        if (operationQueue.size() > 0 || permissionPending) {
            Logger.info(TAG, "onVerifyRetryRequested()", "Operation or permission request ongoing, can't retry operation yet.");
        } else {
            if (retryEnabled) {
                retryEnabled = false;
                if (operationJson != null) {
                    if (verifyService != null) {
                        verifyOperation = new VerifyOperationConfig(operationJson);
                        // The retried Verify operation uses the latest config of every known
                        // check, keyed by check, so a check appears once even if received
                        // repeatedly.
                        verifyOperation.setChecks(new ArrayList<>(verifyResults.values()));
                        enqueueVerify(verifyOperation);
                    }
                    runNextOperation();
                }
            }
        }
    }

    /**
     * Forwards reporting data to the On The Fly service.
     *
     * @param operationId operation identifier
     * @param data data that is being provided to client
     */
    @Override
    public void onDeviceCommand(int operationId, String data) {
        if (otfService != null) {
            otfService.emitReportingDataSent(operationId, data);
        }
    }

    @Override
    public void onIssueSelected(TestCaseStatus status) {
        selectedTestCase = status.getTestCase();
        issueHelpPending = true;
        infoMenuItem.setVisible(true);
        issueResolutionView.setVisibility(View.VISIBLE);
        issueResolutionView.showIssue(status);
    }

    /**
     * Queues a received Diagnostics operation and runs the next operation.
     *
     * @param testSetConfigs list of test set configurations
     */
    @Override
    public void startDiagnostics(DiagnosticsOperationConfig testSetConfigs) {
        if (uiState == UiState.IDENTIFY_ERROR) {
            return;
        }
        // Results are replaced, not merged, so a new Diagnostics operation drops sets from earlier
        // ones.
        diagnosticsResults.clear();
        diagnosticsResults.putAll(testSetConfigs.getTestSetConfigs());
        setUiState(UiState.DIAGNOSTICS);
        if (diagnosticsFragment != null) {
            runOnUiThread(() -> refreshDiagnosticsView());
        }
        enqueueDiagnostics(testSetConfigs);
        runNextOperation();
    }

    /**
     * Queues a received Verify operation and runs the next operation.
     *
     * @param operation Verify operation configuration
     */
    @Override
    public void startVerify(VerifyOperationConfig operation) {
        if (uiState == UiState.IDENTIFY_ERROR) {
            return;
        }
        // Checks are merged by check, so later configs replace earlier ones for the same check.
        for (VerifyCheckConfig check : operation.getChecks()) {
            verifyResults.put(check.getCheck(), check);
        }
        enqueueVerify(operation);
        runNextOperation();
    }

    /**
     * Restores diagnostics main and list view to its default view.
     * Should run on UI thread.
     */
    private void refreshDiagnosticsView() {
        if (issueHelpActive) {
            setIssueHelpMode(false);
        }
        if (issueHelpPending && diagnosticsFragment.getSelectedTestCase() != null) {
            issueHelpPending = false;
            diagnosticsFragment.clearSelectedTestCase();
            issueResolutionView.setVisibility(View.GONE);
            infoMenuItem.setVisible(false);
        }
        diagnosticsFragment.clearSelectedTestSet();
    }

    /**
     * Sets help mode for Issue Resolution view and updates retry and info buttons on the action bar,
     *
     * @param enable true to enable help view
     */
    private void setIssueHelpMode(boolean enable) {
        if (enable) {
            issueHelpPending = false;
            issueHelpActive = true;
            issueResolutionView.setVisibility(View.VISIBLE);
            infoMenuItem.setVisible(true);
            issueResolutionView.setIssueResolutionHelpViewVisible(true);
            postRetryMenuVisible(false);
        } else {
            issueHelpPending = true;
            issueHelpActive = false;
            issueResolutionView.setVisibility(View.VISIBLE);
            issueResolutionView.setIssueResolutionHelpViewVisible(false);
            postRetryMenuVisible(true);
        }
    }

    /**
     * Retrieves device details from DisplayUtils class and shows users the basic device information.
     */
    private void showDeviceInfo() {
        Logger.info(TAG, "setDeviceInfo()", "Setting device info");
        manufacturerText.setText(deviceInfo.getManufacturer());
        modelNameText.setText(deviceInfo.getModel());
        osText.setText(String.format(Locale.ENGLISH,"Android %s", DisplayUtils.getAndroidVersion()));
        storageText.setText(String.format(Locale.ENGLISH,"%d GB", deviceInfo.getStorageGb()));
        Bitmap deviceImage = deviceInfo.getDeviceImage();
        if (deviceImage != null) {
            deviceImageView.setVisibility(View.VISIBLE);
            deviceImageView.setImageBitmap(deviceImage);
        }
        findViewById(R.id.device_image_progress_bar).setVisibility(View.INVISIBLE);
    }

    /**
     * Updates UI to show connection status to the user.
     *
     * @param state state of the service connection e.g. connecting, connected
     */
    @Override
    protected void setUiState(UiState state) {
        uiState = state;
        runOnUiThread(() -> applyUiState(state));
    }

    /**
     * Updates status bar view and shows error views or tabs with applicable views based on the status of ongoing flow.
     *
     * @param state state for setting the views visible or invisible
     */
    private void applyUiState(UiState state) {
        mBaseFrameLayout.removeView(mConnectionView);
        mBaseFrameLayout.removeView(mErrorView);

        if (state == UiState.VERIFY_ERROR) {
            mBaseFrameLayout.addView(mErrorView);
            mErrorView.setErrorText(getString(R.string.error_failed_to_verify_device));
            postRetryMenuVisible(false);
        } else if (state == UiState.DIAGNOSTICS_ERROR) {
            mBaseFrameLayout.addView(mErrorView);
            mErrorView.setErrorText(getString(R.string.error_failed_to_diagnose_device));
            postRetryMenuVisible(false);
        } else if (state == UiState.JSON_ERROR) {
            mBaseFrameLayout.addView(mErrorView);
            mErrorView.setErrorText(getString(R.string.error_invalid_qr_code));
            postRetryMenuVisible(false);
        } else if (state == UiState.IDENTIFY_ERROR) {
            mBaseFrameLayout.addView(mErrorView);
            mErrorView.setErrorText(getString(R.string.error_failed_to_identify_device));
            postRetryMenuVisible(false);
        } else if (state == UiState.CONNECTING) {
            mBaseFrameLayout.addView(mConnectionView);
            mConnectionView.setConnectionStatus(ConnectionState.ConnectionStatus.CONNECTING);
        } else if (state == UiState.CONNECTED) {
            mBaseFrameLayout.addView(mConnectionView);
            mConnectionView.setConnectionStatus(ConnectionState.ConnectionStatus.CONNECTED);
            // The connected banner is removed 500 ms later on the main thread.
            new Handler(Looper.getMainLooper()).postDelayed(() -> removeConnectionView(), 500);
        } else if (state == UiState.VERIFY) {
            // Look up the tab position from the adapter
            TabLayout.Tab tab = tabLayout.getTabAt(pagerAdapter.getItemPosition(verifyFragment));
            if (tab != null) {
                tab.select();
            }
        } else if (state == UiState.DIAGNOSTICS) {
            // Look up the tab position from the adapter
            TabLayout.Tab tab = tabLayout.getTabAt(pagerAdapter.getItemPosition(diagnosticsFragment));
            if (tab != null) {
                tab.select();
            }
        }
    }

    /**
     * Removes view visually from the parent layout.
     */
    private void removeConnectionView() {
        mBaseFrameLayout.removeView(mConnectionView);
    }

    /**
     * Sets the visibility of the retry menu item on the action bar.
     *
     * @param visible status of the retry button
     */
    private void setRetryMenuVisible(boolean visible) {
        if (retryMenuItem != null) {
            retryMenuItem.setVisible(visible);
        }
    }

    /**
     * Posts retry menu item visibility changes to the UI thread.
     *
     * @param visible status of the retry button
     */
    private void postRetryMenuVisible(boolean visible) {
        runOnUiThread(() -> setRetryMenuVisible(visible));
    }

    /**
     * Logs that the On The Fly socket is connecting.
     *
     */
    @Override
    public void onConnected() {
        Logger.info(TAG, "onSocketConnecting()", "Socket connecting");
    }

    /**
     * Sets onTheFly socket connected status flag true and starts device identification.
     *
     */
    @Override
    public void onRoomJoined() {
        Logger.info(TAG, "onSocketConnected()", "Socket connected");
        // The room can be joined more than once; identification starts only on the first join.
        if (!socketConnected) {
            socketConnected = true;
            deviceInfo.loadDeviceInfo((success, exception) -> onDeviceInfoIdentified(success, exception));
        }
    }

    /**
     * Track socket disconnections by displaying them in the logs.
     *
     */
    @Override
    public void onDisconnected() {
        Logger.info(TAG, "onSocketDisconnected()", "Socket disconnected");
    }

    /**
     * Restores the default back arrow in the action bar when a test set is selected.
     */
    @Override
    public void onDiagnosticsGroupSelected(DiagnosticsModel.TestSet testSet) {
        postActionBarIcon(false);
    }

    /**
     * Asks the user for the requested device information fields.
     *
     * @param identifiers requested device information fields
     */
    @Override
    public void requestDeviceInformation(ArrayList<String> identifiers) {
        if (uiState == UiState.IDENTIFY_ERROR) {
            return;
        }
        showManualDeviceInfo(identifiers);
    }

    /**
     * Adds a device information input view to layout for the requested fields.
     *
     * @param identifiers list of identifiers that cannot be retrieved
     */
    private void showManualDeviceInfo(ArrayList<String> identifiers) {
        // While the modal is already showing, a new request is ignored and the queue is not
        // advanced.
        if (mDeviceInfoInputModalView != null && mDeviceInfoInputModalView.isShowing()) {
            return;
        }
        ArrayList<DeviceInfoInputModalView.DeviceInfoField> fields = new ArrayList<>();
        for (String identifier : identifiers) {
            fields.add(DeviceInfoInputModalView.DeviceInfoField.fromKey(identifier));
        }
        // Keys fromKey does not know are still added to the list, so this is only empty when no
        // identifiers were given.
        if (!fields.isEmpty()) {
            runOnUiThread(() -> showDeviceInfoModal(fields, identifiers));
        } else {
            runNextOperation();
        }
    }

    /**
     * Shows user prompt to fill in missing device information and attaches modal visually to parent layout.
     *
     * @param fields device info fields
     * @param identifiers device info that must be filled by user
     */
    private void showDeviceInfoModal(ArrayList<DeviceInfoInputModalView.DeviceInfoField> fields, ArrayList<String> identifiers) {
        if (mDeviceInfoInputModalView == null) {
            mDeviceInfoInputModalView = new DeviceInfoInputModalView(this);
        }

        // If the modal declines to show, the queue goes on without manual input.
        if (mDeviceInfoInputModalView.show(fields, proceed -> onDeviceInfoModalClosed(proceed))) {
            mBaseCoordinatorLayout.addView(mDeviceInfoInputModalView);
            if (otfService != null) {
                otfService.emitDeviceInformationInputStarted(identifiers);
            }
        } else {
            runNextOperation();
        }
    }

    /**
     * Continues with the operations or finishes when the modal is closed.
     *
     * @param proceed true if the proceed button was clicked, false if cancelled
     */
    private void onDeviceInfoModalClosed(boolean proceed) {
        if (mDeviceInfoInputModalView != null) {
            mBaseCoordinatorLayout.removeView(mDeviceInfoInputModalView);
        }
        if (proceed) {
            runNextOperation();
        } else {
            // Cancelling the manual input ends the activity rather than running operations without
            // it.
            finish();
        }
    }

    /**
     * Fills in a received device information value in the input modal.
     *
     * @param key device information field
     * @param value string value of device information field
     */
    @Override
    public void setDeviceIdentifier(String key, String value) {
        if (mDeviceInfoInputModalView != null && mDeviceInfoInputModalView.isShowing()) {
            DeviceInfoInputModalView.DeviceInfoField field = DeviceInfoInputModalView.DeviceInfoField.fromKey(key);
            // Unknown keys and null values are ignored; values are only applied while the modal is
            // showing.
            if (field != null && value != null) {
                runOnUiThread(() -> applyDeviceInfoValue(field, value));
            }
        }
    }

    /**
     * Sets manually added device identifier visually for the user.
     *
     * @param field input view field
     * @param value string value that is being displayed on the input view
     */
    private void applyDeviceInfoValue(DeviceInfoInputModalView.DeviceInfoField field, String value) {
        mDeviceInfoInputModalView.setValue(field, value);
    }

    /**
     * Handles the device identification result when the On The Fly service is in use and starts the
     * operations on success.
     *
     */
    private void onDeviceInfoIdentified(boolean success, Exception error) {
        if (otfService != null) {
            otfService.attachDeviceInfo(deviceInfo);
            if (success) {
                setUiState(UiState.CONNECTED);
                reporter.reportEvent(1);
                // otfService can become null between the calls above if closeSession released
                // resources from another thread.
                if (otfService == null) {
                    return;
                }
                otfService.registerDeviceInfoObserver();
                otfService.registerLifecycleAsync();
                // On Android 10 the queue continues with manually entered identifiers instead of
                // waiting for a device info refresh.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    if (manualDeviceIdentifiers.size() > 0) {
                        showManualDeviceInfo(manualDeviceIdentifiers);
                    } else {
                        runNextOperation();
                    }
                } else {
                    if (this.deviceInfo.isDeviceInfoReady()) {
                        runNextOperation();
                    } else {
                        // When info is not ready, the refresh results arrive in
                        // onDeviceInformationUpdated2, which advances the queue; it is not advanced here.
                        deviceInfoRefreshPending = true;
                        this.deviceInfo.refreshDeviceInfo();
                    }
                }
            } else {
                setUiState(UiState.IDENTIFY_ERROR);
            }
        }
    }

    /**
     * Creates new service instances based on service names obtained from OTF JSON.
     */
    private void initializeServices2() {
        Logger.info(TAG, "initializeServices()", "Initializing services.");

        // Read service names from the intent and create corresponding services
        Intent intent = getIntent();
        if (intent != null) {
            String json = intent.getStringExtra("json");
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray servicesJsonArray = jsonObject.optJSONArray("services");
                    if (servicesJsonArray != null) {
                        for (int i = 0; i < servicesJsonArray.length(); i++) {
                            serviceNames.add(servicesJsonArray.getString(i));
                        }
                    } else {
                        // This is a single service intent
                        serviceNames.add(jsonObject.getString("service"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Only initialize Verify service if the intent contains relevant service name
        if (serviceNames.contains("VerifyOTF") ||
                serviceNames.contains("Verify")) {
            Logger.info(TAG, "initializeServices()", "Initializing VerifyService.");
            verifyFragment = new VerifyFragment();
            verifyFragment.setListener(this);
            verifyService = VerifyService.create(this);
            verifyService.init(null, this);
        }

        // Only initialize Diagnostics service if the intent contains relevant service name
        if (serviceNames.contains("DiagnosticsOTF")) {
            Logger.info(TAG, "initializeServices()", "Initializing DGSService.");
            diagnosticsFragment = new DiagnosticsFragment();
            diagnosticsFragment.setListener(this);
            dgsService = DiagnosticsService.create(this);
            dgsService.init(null, this);
        }

        // Create the device information object and listen to its updates
        deviceInfo = DisplayUtils.create(this);
        deviceInfo.setListener(this);
    }

    /**
     * Parses the intent JSON on a background thread.
     */
    private void parseIntentAsync() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("json")) {
            // Parsing runs off the UI thread, so the UI calls it triggers go through setUiState
            // and runOnUiThread.
            new Thread(() -> parseIntent2(intent)).start();
        } 
    }

    /**
     * Parses session and operation parameters from the intent JSON, then initializes and starts
     * the sessions and operations.
     *
     * @param intent incoming intent
     */
    private void parseIntent2(Intent intent) {
        try {
            String json = intent.getStringExtra("json");
            Logger.info(TAG, "parseIntent()", "Received OnTheFly JSON: "+json);
            if (json != null) {
                // A missing "params" object throws JSONException and ends in the JSON error state
                // below.
                JSONObject jsonObject = new JSONObject(json).getJSONObject("params");
                // The check is done only for the name "Verify", not "VerifyOTF", although both
                // names enable the Verify service.
                if (serviceNames.contains("Verify")) {
                    // Remove StolenCheck from the Verify checks
                    JSONArray checks = jsonObject.optJSONArray("checks");
                    if (checks != null) {
                        boolean stolenCheckFound = false;
                        int stolenCheckIndex = 0;
                        for (int i = 0; i < checks.length(); i++) {
                            JSONObject checkJson = checks.getJSONObject(i);
                            if (checkJson != null) {
                                // Only the first STOLEN_CHECK entry is removed; the loop stops at
                                // the first match, so a second entry with the same id would
                                // remain.
                                if (VerifyCheck.fromId(checkJson.optInt("id")) == VerifyCheck.STOLEN_CHECK) {
                                    stolenCheckIndex = i;
                                    stolenCheckFound = true;
                                    break;
                                }
                            }
                        }

                        if (stolenCheckFound) {
                            checks.remove(stolenCheckIndex);
                        }
                    }
                }

                // Order matters: sessions create deviceSession, the reporter and otfService, which
                // operations, startSessions and startOperations2 depend on.
                initializeSessions2(jsonObject);
                initializeOperations2(jsonObject);
                startSessions();
                startOperations2();
            }
        } catch (JSONException | IllegalArgumentException e) {
            Logger.error(TAG, "parseIntent()", "Error parsing JSON: "+e.toString());
            setUiState(UiState.JSON_ERROR);
            if (verifyService != null) {
                verifyService.release();
            }
            if (dgsService != null) {
                dgsService.release();
            }
            // Sessions are cleared after the services are released so a later call cannot reuse a
            // session of a released service.
            verifySession = null;
            dgsSession = null;
        }
    }

    /**
     * Parses and extracts client and device details from JSON provided by the client side and initializes
     * corresponding session objects.
     * @param jsonObject session JSON that is given from client side
     */
    private void initializeSessions2(JSONObject jsonObject) {
        Logger.info(TAG, "initializeSessions()", "Initializing sessions.");
        setUiState(UiState.CONNECTING);
        deviceSession = new DeviceSession(jsonObject);

        if (reporter == null) {
            Logger.info(TAG, "initializeSessions()", "Initializing Reporter.");
            try {
                JSONObject license = jsonObject.optJSONObject("license");
                // optJSONObject returns null when "license" is absent; the resulting
                // NullPointerException is not caught by the JSONException handler.
                license.put("solution_id", "YOUR_SOLUTION_ID");
            } catch (JSONException ignored) {
            }

            reporter = new Reporter(this, new ReporterConfig(jsonObject));
            reporter.setListener(this);
        }

        if (verifyService != null) {
            Logger.info(TAG, "initializeSessions()", "VerifyService in use, initializing Verify session.");
            // optString returns an empty string when "session_id" is absent, which makes
            // UUID.fromString throw and the whole parse fail.
            verifySession = new VerifySession(UUID.fromString(jsonObject.optString("session_id")));
        }
        if (dgsService != null) {
            Logger.info(TAG, "initializeSessions()", "DGSService in use, initializing Diagnostics session.");
            dgsSession = new DiagnosticsSession(jsonObject);
            dgsSession.setConnectionType(DiagnosticsModel.ConnectionType.MOBILE_WIRELESS);
            dgsSession.autoStart = true;
        }
        otfConfig = new OtfConfig(jsonObject);
        // Only create OTF service if the socket is enabled in the configuration
        if (otfConfig.socketEnabled) {
            otfService = new OTFService(this, this);
        }
    }

    /**
     * Starts the Verify and Diagnostics sessions of the services in use.
     */
    private void startSessions() {
        Logger.info(TAG, "startSessions()", "Starting sessions.");
        if (verifyService != null) {
            Logger.info(TAG, "startSessions()", "VerifyService in use, starting Verify session.");
            VerifyResultCode verifySessionResult = verifyService.startSession(verifySession);
            // An ongoing session is released and the start is tried once more; the second result
            // is not checked.
            if (verifySessionResult == VerifyResultCode.EVERIFY_SESSION_ONGOING) {
                // Release the ongoing session and start again
                verifyService.release();
                verifyService.startSession(verifySession);
            }
            verifyService.setReporter(reporter);
        }
        if (dgsService != null) {
            Logger.info(TAG, "startSessions()", "DGSService in use, starting Diagnostics session.");
            DiagnosticsModel.DiagnosticsResult dgxSessionResult = dgsService.startSession(dgsSession);
            // Same one-time release and restart as for the Verify session; the second result is
            // not checked.
            if (dgxSessionResult == DiagnosticsModel.DiagnosticsResult.EDGS_SESSION_ONGOING) {
                // Release the ongoing session and start again
                dgsService.release();
                dgsService.startSession(dgsSession);
            }
            dgsService.setReporter(reporter);
        }
    }

    /**
     * Parses and extracts operation details from JSON provided by the client side and initializes
     * Operation objects.
     *
     * @param jsonObject operation JSON provided by the client server
     */
    private void initializeOperations2(JSONObject jsonObject) {
        Logger.info(TAG, "initializeOperations()", "Initializing operations.");
        operationJson = jsonObject;

        // Add manually added device information identifiers to the list
        JSONArray manualDeviceIdentifiersArray = jsonObject.optJSONArray("manual_device_identifiers");
        if (manualDeviceIdentifiersArray != null) {
            for (int i = 0; i < manualDeviceIdentifiersArray.length(); i++) {
                manualDeviceIdentifiers.add(manualDeviceIdentifiersArray.optString(i));
            }
        }

        if (verifyService != null) {
            Logger.info(TAG, "initializeOperations()", "VerifyService in use, initializing Verify operation and adding it to the queue.");
            verifyOperation = new VerifyOperationConfig(jsonObject);
            for (VerifyCheckConfig check : verifyOperation.getChecks()) {
                verifyResults.put(check.getCheck(), check);
            }
            enqueueVerify(verifyOperation);
        }
        if (dgsService != null) {
            Logger.info(TAG, "initializeOperations()", "DGSService in use, initializing Diagnostics operation and adding it to the queue.");
            diagnosticsOperation = new DiagnosticsOperationConfig(jsonObject);
            diagnosticsResults.putAll(diagnosticsOperation.getTestSetConfigs());
            enqueueDiagnostics(diagnosticsOperation);
        }
    }

    /**
     * Starts the On The Fly service, or identifies the device directly when it is not in use.
     */
    private void startOperations2() {
        Logger.info(TAG, "startOperations()", "Starting operations.");

        if (otfService != null) {
            otfService.start2(otfConfig);
        } else {
            deviceInfo.loadDeviceInfo((success, exception) -> onIdentifyResult(success, exception));
        }
    }

    /**
     * Handles the device identification result when the On The Fly service is not in use.
     *
     * @param result boolean value indicating if operation succeeded or not
     * @param error exception that was thrown by DisplayUtils
     */
    private void onIdentifyResult(boolean result, Exception error) {
        if (result) {
            setUiState(UiState.CONNECTED);
            reporter.reportEvent(1);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                if (manualDeviceIdentifiers.size() > 0) {
                    showManualDeviceInfo(manualDeviceIdentifiers);
                } else {
                    runNextOperation();
                }
            } else {
                if (deviceInfo.isDeviceInfoReady()) {
                    runNextOperation();
                } else {
                    deviceInfoRefreshPending = true;
                    deviceInfo.refreshDeviceInfo();
                }
            }
        } else {
            setUiState(UiState.IDENTIFY_ERROR);
        }
    }

    /**
     * Adds new Diagnostic operation to the queue.
     *
     * @param operation operation to be added to queue
     */
    private void enqueueDiagnostics(DiagnosticsOperationConfig operation) {
        Logger.info(TAG, "addDiagnosticsOperationToQueue()", "Adding new Diagnostics operation to the queue.");
        synchronized (queueLock) {
            operationQueue.add(operation);
        }
    }

    /**
     * Adds new Verify operation to the queue.
     *
     * @param operation operation to be added to queue
     */
    private void enqueueVerify(VerifyOperationConfig operation) {
        Logger.info(TAG, "addVerifyOperationToQueue()", "Adding new Verify operation to the queue.");
        synchronized (queueLock) {
            operationQueue.add(operation);
        }
    }

    /**
     * Collects the test sets of the operation that are supported by the library and have at least one
     * supported test case.
     */
    private void removeEmptyCases(DiagnosticsOperationConfig diagnosticsOperation) {
        if (diagnosticsOperation != null) {
            // Get the test sets supported by the library
            List<DiagnosticsModel.TestSet> testSets = dgsService.getTestSets();
            for (DiagnosticsModel.TestSet testSet : diagnosticsOperation.getTestSets()) {
                // Only display the test set if it is supported by the library
                if (testSets.contains(testSet)) {
                    pendingTestSets.add(testSet);
                    JSONObject testSetOptions = diagnosticsOperation.getTestSetConfigs().get(testSet);
                    if (testSetOptions != null) {
                        JSONArray cases = testSetOptions.optJSONArray("cases");
                        if (cases != null) {
                            List<DiagnosticsModel.TestCase> testCases = dgsService.getTestCases(testSet);
                            boolean found = false;
                            for (int j = 0; j < cases.length(); j++) {
                                JSONObject testCaseConfig = cases.optJSONObject(j);
                                if (testCaseConfig != null) {
                                    DiagnosticsModel.TestCase testCase = DiagnosticsModel.TestCase.fromId(testCaseConfig.optInt("id"));
                                    if (testCases.contains(testCase)) {
                                        found = true;
                                        break;
                                    }
                                }
                            }
                            // A set whose "cases" array names no case the library supports is
                            // dropped again; a set with no config or no "cases" array stays
                            // pending.
                            if (!found) {
                                pendingTestSets.remove(testSet);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts running operations and enables retry button use.
     */
    private void runNextOperation() {
        Logger.info(TAG, "runNextOperation()", "Running next operation in the queue.");
        synchronized (queueLock) {
            // operationRunning is set when an operation is taken from the queue, so during the 100
            // ms gap before the delayed execute call no other call can reach the queue;
            // permissionPending holds the queue while the permission modal or system dialog is pending.
            if (operationRunning || permissionPending) {
                Logger.info(TAG, "runNextOperation()", "Operation or permission request ongoing, can't run next operations yet.");
                return;
            }
            if (operationQueue.size() > 0) {
                // Remove the next operation and execute it
                Object operation = operationQueue.remove(0);
                operationRunning = true;
                if (operation instanceof VerifyOperationConfig) {
                    Logger.info(TAG, "runNextOperation()", "Next operation in the queue is Verify operation.");
                    startVerifyOperation2((VerifyOperationConfig) operation);
                } else if (operation instanceof DiagnosticsOperationConfig) {
                    Logger.info(TAG, "runNextOperation()", "Next operation in the queue is Diagnostics operation.");
                    startDiagnosticsOperation2((DiagnosticsOperationConfig) operation);
                }
            } else {
                Logger.info(TAG, "runNextOperation()", "No operations in the queue.");
                // All operations are finished so enable the retry button again
                retryEnabled = true;
            }
        }
    }

    /**
     * Schedules the operation to run after 100 ms.
     * @param operation operation configuration that will be run
     */
    private void startVerifyOperation2(VerifyOperationConfig operation) {
        Logger.info(TAG, "startVerifyOperation()", "Starting Verify operation");

        if (verifyService == null || operation == null || operation.getChecks().isEmpty()) {
            operationRunning = false;
            runNextOperation();
            return;
        }
        setUiState(UiState.VERIFY);

        if (otfService != null) {
            otfService.registerVerifyListener(operation.getOperationId());
        }

        // The run is delayed 100 ms on the main looper after the Verify tab is selected, and the
        // listener is registered before the run, so the first check callbacks find a listener in
        // place.
        new Handler(getMainLooper()).postDelayed(() -> executeVerify(operation), 100);
    }

    /**
     * Runs operation and shows an error state if it fails to start.
     * @param operation operation configuration that will be run
     */
    private void executeVerify(VerifyOperationConfig operation) {
        VerifyResultCode result = verifyService.runVerify(operation);
        if (result == VerifyResultCode.EVERIFY_OK) {
            // If the run fails to start, operationRunning is cleared and the queue is not
            // advanced; later operations wait until some other call runs the queue.
            operationRunning = true;
        } else {
            Logger.error(TAG, "startVerifyOperation()", "Error running check: "+result);
            operationRunning = false;
            setUiState(UiState.VERIFY_ERROR);
        }
    }

    /**
     * Schedules the operation to run after 100 ms.
     * @param operation operation configuration that will be run
     */
    private void startDiagnosticsOperation2(DiagnosticsOperationConfig operation) {
        Logger.info(TAG, "startDiagnosticsOperation()", "Starting Diagnostics operation");

        if (dgsService == null || operation == null || operation.getTestSets().isEmpty()) {
            operationRunning = false;
            runNextOperation();
            return;
        }
        // pendingTestSets is only ever added to here and never cleared, so sets from earlier
        // operations stay displayable across retries.
        removeEmptyCases(operation);

        // Switch to the Diagnostics tab only if there are test sets to show
        if (!pendingTestSets.isEmpty()) {
            setUiState(UiState.DIAGNOSTICS);
        }

        if (otfService != null) {
            otfService.registerDiagnosticsListener(operation.getOperationId());
        }

        // The run is delayed 100 ms on the main looper, after pendingTestSets is filled and the
        // listener is registered, so test set callbacks can be filtered against pendingTestSets.
        new Handler(getMainLooper()).postDelayed(() -> executeDiagnostics(operation), 100);
    }

    /**
     * Runs operation and shows an error state if it fails to start.
     * @param operation operation configuration that will be run
     */
    private void executeDiagnostics(DiagnosticsOperationConfig operation) {
        DiagnosticsModel.DiagnosticsResult result = dgsService.runDiagnostics(operation);

        if (result == DiagnosticsModel.DiagnosticsResult.EDGS_OK) {
            // As with Verify, a failed start leaves the rest of the queue waiting until another
            // call advances it.
            operationRunning = true;
        } else {
            Logger.error(TAG, "startDiagnosticsOperation()", "Error running tests: "+result);
            operationRunning = false;
            setUiState(UiState.DIAGNOSTICS_ERROR);
        }
    }

    /**
     * Updates test case view for started test cases.
     *
     * @param operationId unique ID of the operation
     * @param testCaseStatus current state of TC operation
     */
    @Override
    public void onTestCaseStarted(UUID operationId, TestCaseStatus testCaseStatus) {
        Logger.info(TAG, "onTestCaseStarted()", "Diagnostics test case started: "+testCaseStatus.getTestCase());

        DiagnosticsModel.TestSet testSet = DiagnosticsModel.TestCase.getTestSetOf(testCaseStatus.getTestCase());

        // Only display the test case if it is supported by the library
        if (dgsService.getTestCases(testSet).contains(testCaseStatus.getTestCase())) {
            diagnosticsFragment.markTestCaseStarted(testCaseStatus.getTestCase());
        }
    }

    /**
     * Handles Diagnostics results that are received from DGS service.
     *
     * @param operationId unique ID of the operation
     * @param testCaseStatus final results of test cases in operation
     */
    @Override
    public void onTestCaseFinished(UUID operationId, TestCaseStatus testCaseStatus) {
        Logger.info(TAG, "onTestCaseFinished()", "Diagnostics test case finished: "+testCaseStatus.getTestCase());

        DiagnosticsModel.TestSet testSet = DiagnosticsModel.TestCase.getTestSetOf(testCaseStatus.getTestCase());

        // Only display the test case if it is supported by the library
        if (dgsService.getTestCases(testSet).contains(testCaseStatus.getTestCase())) {
            diagnosticsFragment.updateTestCase(testCaseStatus);
            // Refresh the issue view if it is open for this test case
            if (diagnosticsFragment != null && issueHelpPending && diagnosticsFragment.getSelectedTestCase() == testCaseStatus.getTestCase()) {
                runOnUiThread(() -> onIssueSelected(testCaseStatus));
            }
        }
    }

    /**
     * Logs test case progress.
     *
     * @param operationId unique ID of the operation
     * @param testCaseStatus progress of test cases in operation
     */
    @Override
    public void onTestCaseProgress(UUID operationId, TestCaseStatus testCaseStatus) {
        Logger.info(TAG, "onTestCaseProgress()", "Diagnostics test case progress: "+testCaseStatus.getTestCase());
    }

    /**
     * Updates test set view for started test set.
     *
     * @param operationId unique ID of the operation
     * @param testSetStatus operation status of test set
     */
    @Override
    public void onTestSetStarted(UUID operationId, TestSetStatus testSetStatus) {
        Logger.info(TAG, "onTestSetStarted()", "Diagnostics test set started: "+testSetStatus.getTestSet());
        if (pendingTestSets.contains(testSetStatus.getTestSet())) {
            diagnosticsFragment.markTestSetStarted(testSetStatus.getTestSet());
        }
    }

    /**
     * Updates test set view for finished test set.
     *
     * @param operationId unique ID of the operation
     * @param testSetStatus operation status of test set
     */
    @Override
    public void onTestSetFinished(UUID operationId, TestSetStatus testSetStatus) {
        Logger.info(TAG, "onTestSetFinished()", "Diagnostics test set finished: "+testSetStatus.getTestSet());
        if (pendingTestSets.contains(testSetStatus.getTestSet())) {
            diagnosticsFragment.markTestSetFinished(testSetStatus.getTestSet());
        }
    }

    /**
     * Logs test set progress.
     *
     * @param operationId unique ID of the operation
     * @param testSetStatus current state of test sets in operation
     */
    @Override
    public void onTestSetProgress(UUID operationId, TestSetStatus testSetStatus) {
        Logger.info(TAG, "onTestSetProgress()", "Diagnostics test set progress: "+testSetStatus.getTestSet());
    }

    /**
     * Marks the started check in the Verify view.
     *
     * @param operationId unique ID of the operation
     * @param checkStatus operation status of the started check
     */
    @Override
    public void onCheckStarted(UUID operationId, VerifyCheckStatus checkStatus) {
        Logger.info(TAG, "onCheckStarted()", "Verify check started: "+checkStatus.getCheck());
        verifyFragment.checkStarted(checkStatus.getCheck());
    }

    /**
     * Updates the Verify view with the finished check.
     *
     * @param operationId unique ID of the operation
     * @param checkStatus operation status of the finished check
     */
    @Override
    public void onCheckFinished(UUID operationId, VerifyCheckStatus checkStatus) {
        Logger.info(TAG, "onCheckFinished()", "Verify check finished: "+checkStatus.getCheck());
        verifyFragment.checkFinished(checkStatus);
    }

    /**
     * Requests the permissions needed by the Diagnostics service.
     *
     * @param permissions list of required permissions
     * @param callback DGSService callback to notify when the request is done
     */
    @Override
    public void onPermissionsNeeded(String[] permissions, DiagnosticsService.DiagnosticsPermissionCallback callback) {
        Logger.info(TAG, "onPermissionsNeeded()", "Permissions requested by DGSService.");
        // The flag is set before posting so runNextOperation stops until onPermissionResult clears
        // it.
        permissionPending = true;
        postPermissionRequest(permissions, 3);
        dgsPermissionCallback = callback;
    }

    /**
     * Requests the permissions needed by the Verify service.
     *
     * @param permissions list of required permissions
     * @param callback VerifyService callback to notify when the request is done
     */
    @Override
    public void onPermissionsNeeded(String[] permissions, VerifyService.VerifyPermissionCallback callback) {
        Logger.info(TAG, "onPermissionsNeeded()", "Permissions requested by VerifyService.");
        permissionPending = true;
        postPermissionRequest(permissions, 2);
        verifyPermissionCallback = callback;
    }

    /**
     * Requests the permissions needed for device information.
     *
     * @param permissions list of required permissions
     * @param callback DisplayUtils callback to notify when the request is done
     */
    @Override
    public void onDeviceInfoPermissionsNeeded(String[] permissions, DisplayUtils.PermissionCallback callback) {
        Logger.info(TAG, "onPermissionsNeeded()", "Permissions requested by DeviceInformation.");

        // On Android 10 skip the request and use the manual identifiers or continue
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            if (manualDeviceIdentifiers.size() > 0) {
                showManualDeviceInfo(manualDeviceIdentifiers);
            } else {
                runNextOperation();
            }
        } else {
            permissionPending = true;
            postPermissionRequest(permissions, 1);
            deviceInfoPermissionCallback = callback;
        }
    }

    /**
     * Shows user modal view to accept permissions unless it is already showing.
     *
     * @param permissions list of required permissions
     * @param requestCode unique request code for callback
     */
    private void postPermissionRequest(String[] permissions, int requestCode) {
        // Ignore permission requests while the modal is already showing
        if (mPermissionRequestModalView != null && mPermissionRequestModalView.isShowing()) {
            return;
        }
        runOnUiThread(() -> showPermissionRequestModal(permissions, requestCode));
    }

    /**
     * Shows modal view explaining the requested permissions.
     *
     * @param permissions list of required permissions
     * @param requestCode unique request code for callback
     */
    private void showPermissionRequestModal(String[] permissions, int requestCode) {
        if (mPermissionRequestModalView == null) {
            mPermissionRequestModalView = new PermissionRequestModalView(this);
        }
        mBaseCoordinatorLayout.addView(mPermissionRequestModalView);
        ArrayList<String> groups = new ArrayList<>();
        // Each distinct rationale group is listed once, in first-seen order.
        for (String permission : permissions) {
            String group = getPermissionRationale(permission);
            if (!groups.contains(group)) {
                groups.add(group);
            }
        }
        mPermissionRequestModalView.show(permissions, groups.toArray(new String[0]), requestCode,
                (permissions1, requestCode1) -> requestPermissionsNow(permissions1, requestCode1));
    }

    /**
     * Removes the modal and requests the app permissions. Should only be called on the UI
     * thread.
     *
     * @param permissions list of required permissions
     * @param requestCode unique request code for callback
     */
    private void requestPermissionsNow(String[] permissions, int requestCode) {
        if (mPermissionRequestModalView != null) {
            mBaseCoordinatorLayout.removeView(mPermissionRequestModalView);
        }
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Notifies the requesting callback and continues with the operations.
     *
     * @param requestCode request code for initiating permission request
     */
    private void onPermissionResult(int requestCode) {
        permissionPending = false;
        switch (requestCode) {
            // Request codes 1, 2 and 3 match those posted for device info, Verify and Diagnostics
            // requests.
            case 1:
                // Notify callback about granted or denied permissions
                if (deviceInfoPermissionCallback != null) {
                    deviceInfoPermissionCallback.complete();
                }
                // With no device info and manual identifiers available, the modal continues the
                // queue when closed, so the queue is not advanced here.
                if (!deviceInfo.isDeviceInfoReady()) {
                    if (manualDeviceIdentifiers.size() > 0) {
                        showManualDeviceInfo(manualDeviceIdentifiers);
                        return;
                    }
                }
                break;
            case 2:
                // Notify callback about granted or denied permissions
                if (verifyPermissionCallback != null) {
                    verifyPermissionCallback.complete();
                }
                break;
            case 3:
                // Notify callback about granted or denied permissions
                if (dgsPermissionCallback != null) {
                    dgsPermissionCallback.complete();
                }
                break;
        }
        runNextOperation();
    }

    /**
     * Shows a dialog asking the user to confirm quitting.
     */
    private void displayQuitConfirmDialog () {
        // The flag blocks a second dialog; it is reset only on cancel, since confirming finishes
        // the activity.
        if (!quitDialogShown) {
            quitDialogShown = true;
            Logger.info(TAG, "displayQuitConfirmDialog()", "Displaying quit confirm dialog.");
            QuitConfirmDialog quitConfirmDialog = new QuitConfirmDialog(this);
            quitConfirmDialog.setMessage(getString(R.string.quit_confirm));
            quitConfirmDialog.setCancelListener(view -> {
                onQuitCancelled(quitConfirmDialog, view);
            });
            quitConfirmDialog.setConfirmListener(view -> {
                onQuitConfirmed(quitConfirmDialog, view);
            });
            quitConfirmDialog.show();
        }
    }

    /**
     * Dismisses the quit dialog and allows it to be shown again.
     *
     * @param quitConfirmDialog dialog asking if application should be finished
     * @param view quit cancel button view
     */
    private void onQuitCancelled(QuitConfirmDialog quitConfirmDialog, View view) {
        quitDialogShown = false;
        quitConfirmDialog.dismiss();
    }

    /**
     * Dismisses the quit dialog and finishes the activity.
     *
     * @param quitConfirmDialog dialog asking if application should be finished
     * @param view quit confirm button view
     */
    private void onQuitConfirmed(QuitConfirmDialog quitConfirmDialog, View view) {
        quitConfirmDialog.dismiss();
        finish();
    }

    private final Handler clockHandler = new Handler( Looper.getMainLooper() );

    /**
     * Updates running clock with current time every second.
     */
    private void startRunningClock2() {
        Logger.info(TAG, "startRunningClock()", "Starting running clock");
        clockHandler.post(new Runnable() {

            /**
             * Sets text to running clock panel.
             *
             * @param clockText current time
             */
            private void setClockText(String clockText) {
                TextView clockTime = findViewById(R.id.running_clock_text_view);
                if (clockTime != null) {
                    clockTime.setText(clockText);
                }
            }

            @Override
            public void run() {
                // Post changes from this thread so they could be done in UI thread
                String clockText = clockFormat.format(new Date());
                runOnUiThread(() -> setClockText(clockText));
                // The runnable reschedules itself every second until stopRunningClock2 removes all
                // callbacks of the handler.
                clockHandler.postDelayed(this, 1000);
            }
        });
    }

    private void stopRunningClock2() {
        Logger.info(TAG, "stopRunningClock()", "Stopping running clock");
        // Removing all callbacks with null also drops pending posts on this handler only, not the
        // operation delays on other handlers.
        clockHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Stops socket and releases all API services back to initial state.
     */
    private void releaseResources() {
        // The queue is cleared first so no queued operation starts on a service that is being
        // released.
        synchronized (queueLock) {
            operationQueue.clear();
        }

        if (deviceInfo != null) {
            deviceInfo.removeListener(this);
        }
        if (dgsService != null) {
            dgsService.unregister(null, this);
            dgsService.release();
        }
        if (verifyService != null) {
            verifyService.unregister(null, this);
            verifyService.release();
        }
        if (otfService != null) {
            otfService.unregisterDeviceInfoObserver();
            otfService.unregisterLifecycleAsync();
            // Null unregisters every operation listener, including any for an operation still
            // running.
            otfService.unregisterVerifyListener(null);
            otfService.unregisterDiagnosticsListener(null);
            otfService.stop();
            otfService = null;
        }
        if (reporter != null) {
            reporter.release();
            reporter.removeListener(this);
        }
    }

    /**
     * Requeues the operation of the selected tab, or refreshes the device details.
     */
    private void retry() {
        Logger.info(TAG, "retry()", "Retrying operations");
        // Queue size is read without queueLock; it only guards against starting a retry while
        // operations are still waiting.
        if (operationQueue.size() > 0 || permissionPending) {
            Logger.info(TAG, "retry()", "Operation or permission request ongoing, can't retry operations yet.");
            return;
        } else if (retryEnabled) {
            retryEnabled = false;
        } else {
            return;
        }
        Fragment currentFragment = pagerAdapter.getItem(tabLayout.getSelectedTabPosition());
        if (currentFragment == deviceDetailsFragment) {
            // retry device details
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                if (manualDeviceIdentifiers.size() > 0) {
                    showManualDeviceInfo(manualDeviceIdentifiers);
                } else if (deviceInfo != null) {
                    Logger.info(TAG, "retry()", "Updating device information");
                    deviceInfo.refreshDeviceInfo();
                }
            } else if (deviceInfo != null) {
                Logger.info(TAG, "retry()", "Updating device information");
                deviceInfo.refreshDeviceInfo();
            }
            // Device details retry does not use the queue, so retry is re-enabled right away.
            retryEnabled = true;
        } else if (currentFragment == verifyFragment && operationJson != null) {
            // retry verify
            if (verifyInstructionsView != null && verifyInstructionsView.getVisibility() == View.VISIBLE) {
                verifyInstructionsView.reload();
                // Reloading the instructions does not use the queue, so retry is re-enabled right
                // away.
                retryEnabled = true;
            } else {
                if (verifyService != null) {
                    verifyOperation = new VerifyOperationConfig(operationJson);
                    verifyOperation.setChecks(new ArrayList<>(verifyResults.values()));
                    enqueueVerify(verifyOperation);
                }
                runNextOperation();
            }
        } else if (currentFragment == diagnosticsFragment && operationJson != null) {
            // retry diagnostics
            if (dgsService != null) {
                diagnosticsOperation = new DiagnosticsOperationConfig(operationJson);
                DiagnosticsModel.TestSet groupSet = diagnosticsFragment.getSelectedTestSet();
                // No test set selected or the issue resolution view is open
                if (groupSet == null || issueHelpPending || issueHelpActive) {
                    if (issueHelpPending) {
                        try {
                            // Request the selected test case again
                            JSONObject jsonObject = new JSONObject();
                            // When the selected case has no config in its set, it is run with
                            // empty options.
                            jsonObject.put("id", DiagnosticsModel.TestCase.toId(selectedTestCase));
                            jsonObject.put("options", new JSONObject());

                            // Find the corresponding case config and use it instead
                            JSONObject set = diagnosticsOperation.getTestSetConfigs().get(groupSet);
                            if (set != null) {
                                JSONArray cases = set.optJSONArray("cases");
                                if (cases != null) {
                                    for (int k = 0; k < cases.length(); k++) {
                                        JSONObject caseJson = cases.optJSONObject(k);
                                        if (caseJson != null) {
                                            DiagnosticsModel.TestCase testCase = DiagnosticsModel.TestCase.fromId(caseJson.optInt("id"));
                                            if (selectedTestCase == testCase) {
                                                jsonObject = caseJson;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // Build a test set config with only this test case
                            JSONArray cases = new JSONArray();
                            cases.put(jsonObject);

                            JSONObject test = new JSONObject();
                            test.put("cases", cases);

                            HashMap<DiagnosticsModel.TestSet, JSONObject> modifiedTestSets = new HashMap<>();
                            modifiedTestSets.put(groupSet, test);

                            diagnosticsOperation.setTestSets(new ArrayList<>(modifiedTestSets.keySet()));
                            diagnosticsOperation.setTestSetConfigs(modifiedTestSets);

                            enqueueDiagnostics(diagnosticsOperation);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // diagnosticsResults is the map passed in, not a copy, so later changes to
                        // it also reach this operation.
                        diagnosticsOperation.setTestSets(new ArrayList<>(diagnosticsResults.keySet()));
                        diagnosticsOperation.setTestSetConfigs(diagnosticsResults);
                        enqueueDiagnostics(diagnosticsOperation);
                    }
                } else {
                    // A test set is selected, so only that test set is run again
                    HashMap<DiagnosticsModel.TestSet, JSONObject> modifiedTestSets = new HashMap<>();
                    // The config may be null if the selected set is not in the original JSON.
                    modifiedTestSets.put(groupSet, diagnosticsOperation.getTestSetConfigs().get(groupSet));

                    diagnosticsOperation.setTestSets(new ArrayList<>(modifiedTestSets.keySet()));
                    diagnosticsOperation.setTestSetConfigs(modifiedTestSets);

                    enqueueDiagnostics(diagnosticsOperation);
                }
            }
            runNextOperation();
        }
    }
}
