/*
 * Identification comes first: onCreate builds the toolbar, the navigation host and the view model,
 * then requests model information. A positive model information event starts the operator
 * connection, and only the first one does. Socket callbacks are moved to the UI thread and become
 * setUiState calls, which move the navigation between the connecting, retail and error screens.
 * Permission requests from DeviceInformation, Verify and Diagnostics are each shown on a
 * permission fragment. The result is sent back by request code to the callback that asked. The
 * retail fragments call the public members at the end to open and close the views placed over the
 * tabs and to ask before quitting.
 */
package com.syneto.piceaconnector.workflow.retailWorkFlow;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants;
import com.syneto.helpermodule.constants.VerifyConstants;
import com.syneto.helpermodule.model.status.TestCaseStatus;
import com.syneto.mmrservice.DeviceInformation;
import com.syneto.piceaconnector.OnlineService;
import com.syneto.piceaconnector.R;
import com.syneto.piceaconnector.databinding.ActivityOnlineBinding;
import com.syneto.piceaconnector.ui.main.MainActivity;
import com.syneto.piceaconnector.workflow.base.fragments.ConnectionStatus;
import com.syneto.piceaconnector.workflow.base.views.QuitDialog;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * The retail workflow: a remote operator drives the device over OnlineService. The device is
 * identified first, then the service connects to the operator's room; the operator's commands run
 * the Device, Verify and Diagnostics tabs of RetailFragment.
 */
@AndroidEntryPoint
public class RetailWorkFlowActivity extends Hilt_RetailWorkFlowActivity
        implements OnlineService.OnlineServiceListener, OnlineService.OnlineGenericListener {

    private static final String TAG = "RetailWorkFlowActivity";
    /**
     * These three codes go to the permission fragment as "request_code", and
     * onRequestPermissionsResult uses them to pick the callback to answer.
     */
    private static final int PERMISSIONS_DEVICE_INFO_REQUEST_CODE = 1;
    private static final int PERMISSIONS_VERIFY_REQUEST_CODE = 2;
    private static final int PERMISSIONS_DGS_REQUEST_CODE = 3;

    private RetailFlowViewModel viewModel;
    private ActivityOnlineBinding binding;
    private DeviceInformation deviceInformation;
    private QuitDialog quitDialog;
    private MenuItem issueResolutionHelpMenuItem;
    /**
     * Kept from onPermissionsNeeded until a device-info permission result arrives.
     */
    private DeviceInformation.PermissionsCallback deviceInfoPermissionCallback;

    /**
     * The activity only stores this flag; the fragments set it and read it.
     */
    private boolean operationOngoing = false;
    private boolean issueResolutionViewVisible = false;
    private boolean issueResolutionHelpViewVisible = false;
    /**
     * True while the quit dialog is open; it guards against opening a second dialog.
     */
    private boolean quitConfirmShown = false;
    // The device is identified again after an alternative model is chosen; the service connects
    // only after the first identification.
    private boolean onlineServiceStarted = false;

    /**
     * Both callbacks change views or navigation, so they post their work to the UI thread.
     */
    private final DeviceInformation.DeviceInformationListener deviceInformationListener =
            new DeviceInformation.DeviceInformationListener() {
        @Override
        public void onDeviceInformationUpdated(DeviceInformation deviceInformation) {
            Log.d(TAG, "onDeviceInformationUpdated()", "Device information updated.");
            runOnUiThread(() -> updateDeviceInformationViews());
        }

        @Override
        public void onPermissionsNeeded(String[] permissions, DeviceInformation.PermissionsCallback callback) {
            Log.d(TAG, "onPermissionsNeeded()", "Permissions requested by DeviceInformation.");
            deviceInfoPermissionCallback = callback;
            runOnUiThread(() -> displayPermissionRequest(permissions, PERMISSIONS_DEVICE_INFO_REQUEST_CODE));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance restarts the app (BaseNewActivity), so nothing is built for it.
        if (savedInstanceState != null) return;

        // Scoped to this activity, so its fragments can obtain the same instance.
        viewModel = new ViewModelProvider(this).get(RetailFlowViewModel.class);
        // The online configuration saved behind the licence check is the workflow; without it there
        // is nothing to run.
        if (!viewModel.getHasWorkflow()) {
            finish();
            return;
        }

        // Attached inside the parent layout's frame instead of being set as the content view.
        binding = ActivityOnlineBinding.inflate(getLayoutInflater(), getBaseBinding().baseFrameLayout, true);
        setSupportActionBar(binding.toolbar);
        applyEdgeToEdgeInset(binding.toolbar);
        setQuitActionEnabledInActionBar(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The retail navigation graph is hosted in content_frame_layout, the frame
        // isCurrentDestination looks up.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame_layout, NavHostFragment.create(R.navigation.nav_retail_workflow))
                .setReorderingAllowed(true)
                .commit();

        deviceInformation = DeviceInformation.getInstance(this);
        quitDialog = new QuitDialog(this);

        // The view model is initialised before the online service, and the connecting status is
        // set before the observers are attached.
        viewModel.initialize(this);
        viewModel.initializeOnlineService();
        viewModel.setConnectionStatus(ConnectionStatus.CONNECTING);
        setObservers();

        // Runs last, so the model information observer is already in place when the result
        // arrives.
        identifyDevice();
    }

    @Override
    protected void onDestroy() {
        // Both are null, or binding alone is null, when onCreate returned early; nothing was
        // registered then, so there is nothing to release.
        if (viewModel != null && binding != null) {
            viewModel.releaseResources();
            deviceInformation.unregisterDeviceInformationListener(deviceInformationListener);
        }
        // Runs on every destroy, including the early-finish cases.
        MainActivity.forceRestoreApplicationState(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The help item of the issue resolution view; shown while a test case resolution is open.
        issueResolutionHelpMenuItem = menu.add("");
        issueResolutionHelpMenuItem.setIcon(R.drawable.ic_info_outline_white);
        issueResolutionHelpMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        issueResolutionHelpMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item == issueResolutionHelpMenuItem) {
            setIssueResolutionHelpViewVisibility(!issueResolutionHelpViewVisible);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            viewModel.addBackEvent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back goes to the view model; the displayed fragment decides what it means.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // viewModel is null after an early return in onCreate, and in that case back keeps its
        // default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && viewModel != null) {
            viewModel.addBackEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted: it stays pending, and operations
        // keep being refused as not ready.
        if (grantResults.length == 0) return;
        // An unknown request code is ignored.
        switch (requestCode) {
            case PERMISSIONS_DEVICE_INFO_REQUEST_CODE:
                if (deviceInfoPermissionCallback != null) deviceInfoPermissionCallback.permissionsRequestHandled();
                break;
            case PERMISSIONS_VERIFY_REQUEST_CODE:
                // The ongoing flag is cleared before the waiting check is resumed.
                viewModel.setPermissionRequestOngoing(false);
                viewModel.getVerifyPermissionCallback().permissionsRequestHandled();
                break;
            case PERMISSIONS_DGS_REQUEST_CODE:
                viewModel.setPermissionRequestOngoing(false);
                viewModel.getDgsPermissionCallback().permissionsRequestHandled();
                break;
        }
    }

    private void setObservers() {
        viewModel.getModelInformationEvent().observe(this, event -> {
            // Null when the event was already consumed, so a re-attached observer does not connect
            // or show an error a second time.
            Boolean identified = event.getContentIfNotHandled();
            if (identified == null) return;
            if (identified) {
                updateDeviceInformationViews();
                connectOnlineService();
            } else {
                setUiState(UiState.IDENTIFY_ERROR);
            }
        });

        viewModel.getShowOnlineTradeinOngoingIndicator().observe(this, show -> {
            // The indicator and the workflow screens are shown in turn, never both at once.
            binding.tradeinOngoingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
            binding.contentFrameLayout.setVisibility(show ? View.GONE : View.VISIBLE);
            // The spinner is started only when the indicator is shown; hiding it does not stop the
            // spinner here.
            if (show) binding.tradeinOngoingIndicator.initSpinner();
        });

        viewModel.getRequestDeviceInfoEvent().observe(this, identifiers -> {
            // Skips navigation when the input screen is already displayed, so repeated requests do
            // not stack copies of it.
            if (!isCurrentDestination(R.id.retailDeviceInfoInputFragment)) {
                navigateToFragment(R.id.action_to_retailDeviceInfoInputFragment, null, false);
            }
        });

        viewModel.getVerifyPermissionNeededEvent().observe(this, unit ->
                displayPermissionRequest(viewModel.getVerifyPermissions(), PERMISSIONS_VERIFY_REQUEST_CODE));

        viewModel.getDgsPermissionNeededEvent().observe(this, unit ->
                displayPermissionRequest(viewModel.getDgsPermissions(), PERMISSIONS_DGS_REQUEST_CODE));
    }

    /**
     * Identifies the device model through the model information service; the result arrives as the
     * view model's model information event.
     */
    public void identifyDevice() {
        Log.d(TAG, "identifyDevice()", "Identifying the device.");
        deviceInformation.registerDeviceInformationListener(deviceInformationListener);
        viewModel.fetchModelInformation();
    }

    private void connectOnlineService() {
        // A second identification, after an alternative model is chosen, does not reconnect.
        if (onlineServiceStarted) return;
        onlineServiceStarted = true;
        // Listeners are attached before connecting, so the first connection callbacks reach this
        // activity.
        viewModel.setOnlineServiceListeners(this);
        viewModel.connectOnlineService();
    }

    public void updateDeviceInformationViews() {
        // The header is refreshed from DeviceInformation before the view model updates its own
        // copy.
        binding.deviceInfoHeaderView.updateDeviceInfo(deviceInformation);
        viewModel.updateDeviceInfo();
    }

    @Override
    protected void setUiState(@NonNull UiState state) {
        super.setUiState(state);
        switch (state) {
            case CONNECTING:
                viewModel.setConnectionStatus(ConnectionStatus.CONNECTING);
                // Reconnect attempts repeat CONNECTING; the check avoids navigating to a screen
                // already shown.
                if (!isCurrentDestination(R.id.connectingFragment)) {
                    navigateToFragment(R.id.action_to_connectingFragment, null, true);
                }
                break;
            case CONNECTED:
                viewModel.setConnectionStatus(ConnectionStatus.CONNECTED);
                // Unlike CONNECTING, CONNECTED always navigates to the retail tabs.
                navigateToFragment(R.id.action_to_retailFragment, null, true);
                break;
            case IDENTIFY_ERROR:
                Bundle bundle = new Bundle();
                // The error screen reads its message from the "error_text" argument.
                bundle.putString("error_text", getString(R.string.error_failed_to_identify_device));
                navigateToFragment(R.id.action_to_errorFragment, bundle, true);
                break;
            default:
                break;
        }
    }

    private boolean isCurrentDestination(int destinationId) {
        // Returns false when there is no navigation host or no current destination yet.
        NavHostFragment navHostFragment =
                (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame_layout);
        NavDestination destination = navHostFragment == null ? null : navHostFragment.getNavController().getCurrentDestination();
        return destination != null && destination.getId() == destinationId;
    }

    private void displayPermissionRequest(String[] permissions, int requestCode) {
        Bundle arguments = new Bundle();
        // The permission fragment receives the permissions and the request code it must report
        // back with.
        arguments.putStringArray("permissions", permissions);
        arguments.putInt("request_code", requestCode);
        navigateToFragment(R.id.action_to_retailPermissionRequestFragment, arguments, false);
    }

    // region OnlineService listeners: called on the socket's threads
    @Override
    public void onConnected() {
        Log.d(TAG, "onConnected()", "Connected to the operator.");
        runOnUiThread(() -> {
            // The view model is told before the UI moves to the connected state.
            viewModel.onlineServiceConnected();
            setUiState(UiState.CONNECTED);
        });
    }

    @Override
    public void onConnecting() {
        runOnUiThread(() -> setUiState(UiState.CONNECTING));
    }

    @Override
    public void onDisconnected() {
        Log.d(TAG, "onDisconnected()", "Disconnected from the operator.");
        // A disconnect changes no UI state; it only shows the notification.
        showNotification(Notification.NO_CONNECTION_TO_SERVICE);
    }

    @Override
    public void onConnectFailed() {
        Log.e(TAG, "onConnectFailed()", "Failed to connect to the operator.");
        showNotification(Notification.NO_CONNECTION_TO_SERVICE);
    }

    /**
     * The operator closed the device's session: the workflow ends.
     */
    @Override
    public void onCloseDeviceSessionRequested() {
        runOnUiThread(() -> {
            // Drops the cached workflow before finishing, in the same way the quit button does.
            viewModel.removeCachedWorkflow();
            finish();
        });
    }
    // endregion

    // region Members the retail fragments call
    public boolean getOperationOngoing() {
        return operationOngoing;
    }

    public void setOperationOngoing(boolean operationOngoing) {
        this.operationOngoing = operationOngoing;
    }

    public void testSetSelected(DiagnosticsConstants.TestSet testSet) {
        Log.d(TAG, "testSetSelected()", "Selected test set: " + testSet);
        // While a test set is open, the up arrow is hidden so it cannot quit from inside the set.
        setQuitActionEnabledInActionBar(false);
    }

    public void testCaseSelected(TestCaseStatus testCaseStatus) {
        Log.d(TAG, "testCaseSelected()", "Selected test case: " + testCaseStatus.getTestCase());
        issueResolutionViewVisible = true;
        // The help item becomes visible together with the issue resolution view.
        issueResolutionHelpMenuItem.setVisible(true);
        binding.issueResolutionLayout.setVisibility(View.VISIBLE);
        binding.issueResolutionLayout.displayIssueResolutions(testCaseStatus);
    }

    public void verifyCheckSelected(VerifyConstants.CheckType check) {
        Log.d(TAG, "verifyCheckSelected()", "Selected check: " + check);
        setQuitActionEnabledInActionBar(false);
        setTitle(R.string.help);
        binding.verifyInstructionsLayout.setVisibility(View.VISIBLE);
        binding.verifyInstructionsLayout.getVerifyInstructions(check);
    }

    /**
     * Closes the views the activity shows over the tabs, innermost first: the issue resolution
     * help, then the verify instructions. Returns false when nothing was closed.
     */
    public boolean handleBackAction() {
        // The help is checked first because it lies over the issue resolution view. When the help
        // closes, that view stays open.
        if (issueResolutionHelpViewVisible) {
            setIssueResolutionHelpViewVisibility(false);
        } else if (binding.verifyInstructionsLayout.getVisibility() == View.VISIBLE) {
            binding.verifyInstructionsLayout.setVisibility(View.GONE);
            setQuitActionEnabledInActionBar(true);
            setTitle(R.string.device_details_title_checks);
        } else {
            return false;
        }
        // The view model hears of the back event only when something was closed.
        viewModel.handleBackEvent();
        return true;
    }

    public boolean getIssueResolutionViewVisible() {
        return issueResolutionViewVisible;
    }

    public void setIssueResolutionViewVisible(boolean visible) {
        issueResolutionViewVisible = visible;
    }

    public void hideIssueResolutionLayout() {
        binding.issueResolutionLayout.setVisibility(View.GONE);
    }

    public MenuItem getIssueResolutionHelpMenuItem() {
        return issueResolutionHelpMenuItem;
    }

    public boolean isIssueResolutionHelpViewVisible() {
        return issueResolutionHelpViewVisible;
    }

    public void setIssueResolutionHelpViewVisibility(boolean visible) {
        // The flag is updated first, so handleBackAction and the menu toggle read the new state.
        issueResolutionHelpViewVisible = visible;
        // The help is part of the issue resolution view, which stays open when the help closes.
        if (visible) binding.issueResolutionLayout.setVisibility(View.VISIBLE);
        binding.issueResolutionLayout.setIssueResolutionHelpViewVisible(visible);
    }

    public void displayQuitConfirmDialog() {
        // Repeated back presses do not stack dialogs; only cancel resets the guard, since quit
        // finishes the activity.
        if (quitConfirmShown) return;
        // Set before the dialog opens, so repeated back presses return at once.
        quitConfirmShown = true;
        Log.d(TAG, "displayQuitConfirmDialog()", "Displaying quit confirm dialog.");
        quitDialog.setMessage(getString(R.string.quit_confirm));
        // Cancel resets the guard; quit does not need to, because it finishes the activity.
        quitDialog.setCancelButtonListener(view -> {
            quitConfirmShown = false;
            quitDialog.dismiss();
        });
        quitDialog.setQuitButtonListener(view -> {
            quitDialog.dismiss();
            viewModel.removeCachedWorkflow();
            finish();
        });
        quitDialog.show();
    }

    /**
     * The up arrow of the action bar is the quit action; it is hidden while a nested view (a test
     * set, verify instructions) is open.
     */
    public void setQuitActionEnabledInActionBar(boolean enabled) {
        // No action bar, as before setSupportActionBar, makes this a no-op.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
    }
    // endregion
}
