/*
 * Runs an interactive hardware-button check in which the user presses each button and the activity
 * marks the matching test case passed once it sees the press. A press can arrive as a key event, a
 * screen-on broadcast, a close-system-dialogs broadcast, an options-menu preparation, or a delayed
 * top-activity check in onStop. Each case's result lives in mButtonTestResults, which starts at
 * unexecuted, and setButtonTestCaseResult records only the first result per case, reports it,
 * updates the list row, and finishes the activity when none is left unexecuted. Home and Menu
 * presses seen while the activity is in the background are kept as flags and become results in
 * onResume. Receivers are registered in setupUI and unregistered in onDestroy, and saved state is
 * rebuilt in setupUI.
 */
package com.syneto.diagnosticsservice.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.tests.common.TestCaseUtils;
import com.syneto.diagnosticsservice.testsets.common.TestSetUtils;
import com.syneto.diagnosticsservice.ui.views.TestCaseListAdapter;
import com.syneto.diagnosticsservice.ui.views.TestCaseRow;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants.ErrorCode;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssueSeverity;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource;
import com.syneto.helpermodule.model.status.TestCaseIssueData;
import com.syneto.helpermodule.model.status.TestCaseStatus;
import com.syneto.mmrservice.DeviceInformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This activity tests the device's hardware buttons.
 */
public class HWBtnTestActivity extends TestBaseActivity {
    /**
     * Serves as the log tag and is copied into SUB_CLASS_NAME in onCreate.
     */
    private final String CLASS_NAME = "HWBtnTestActivity";
    private final BroadcastReceiver mScreenStateReceiver;
    private final BroadcastReceiver mDialogDismissReceiver;
    /**
     * Holds one entry per reported test case. A case missing from the map makes get return null,
     * which is not TCR_UNEXECUTED, so setButtonTestCaseResult and updateTestCaseStatus ignore it.
     */
    private final ConcurrentHashMap<TestCase, TestCaseResult> mButtonTestResults = new ConcurrentHashMap<TestCase, TestCaseResult>();
    /**
     * Runs the delayed onStop top-activity check on the main thread. The dialog-dismiss receiver
     * clears it, so a real broadcast cancels any pending fallback.
     */
    private final Handler mOnStopButtonPressHandler;
    private TestCaseListAdapter mListAdapter;
    /**
     * Set on the first onPrepareOptionsMenu call, so that first preparation is not counted as a
     * Menu press.
     */
    private boolean mOptionsMenuPrepared;
    /**
     * Stays true for 500 ms after a touch inside the base layout, so a menu opened by touch is not
     * taken as a Menu key press.
     */
    private boolean mMenuIconPressed;
    private Handler mMenuPressHandler;
    /**
     * Set by a recent-apps close reason to suppress Home detection. It is cleared when focus
     * returns or 200 ms after onResume.
     */
    private boolean mMenuPressed;
    private boolean isScreenStateReceiverRegistered;
    private boolean isDialogDismissReceiverRegistered;
    /**
     * Once any close-system-dialogs broadcast has arrived, onStop skips its top-activity fallback.
     */
    private boolean mDialogDismissReceiverWorks;
    /**
     * Computed in onStop and read in the next onResume to pass the Power case.
     */
    private boolean mScreenTurnedOff;
    /**
     * True from onUserLeaveHint until the next onResume, and required by the onStop fallback.
     */
    private boolean mOnUserLeaveHint;
    /**
     * Set while the activity is away, turned into a result in onResume, and kept across recreation
     * through the saved state.
     */
    private boolean mHomeButtonTestPassed;
    private boolean mMenuButtonTestPassed;

    /**
     * Set for an instance launched with the RELAUNCH extra. Such an instance finishes at once, and
     * onDestroy then skips unregistering receivers.
     */
    private boolean mActivityRelaunched;

    // test case rows
    private ArrayList<TestCaseRow> mTestCaseRows = new ArrayList<>();

    public HWBtnTestActivity() {
        mOnStopButtonPressHandler = new Handler(Looper.getMainLooper());
        isScreenStateReceiverRegistered = false;
        isDialogDismissReceiverRegistered = false;
        // Screen-off only logs. Whether the screen really went off is decided from display states
        // in onStop.
        mScreenStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals(Intent.ACTION_SCREEN_ON)) {
                        Log.d(CLASS_NAME, "onReceive()", "Screen turned on");
                        Log.d(CLASS_NAME, "onReceive()", "Power button is OK.");
                        // Seeing the screen come back on counts as a working Power button. Later
                        // calls are ignored once the case has a result.
                        setButtonTestCaseResult(TestCase.TC_HWBTN_POWER, TestCaseResult.TCR_PASSED, TestResultSource.SERVICE);
                    } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                        Log.d(CLASS_NAME, "onReceive()", "Screen turned off");
                    }
                }
            }
        };
        // Reads the "reason" extra of close-system-dialogs broadcasts to detect Home and
        // recent-apps presses.
        mDialogDismissReceiver = new BroadcastReceiver() {
            final String SYSTEM_DIALOG_REASON_KEY = "reason";
            final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
            final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                        mDialogDismissReceiverWorks = true;
                        // The broadcast shows the receiver works, so the pending onStop fallback
                        // is dropped to avoid deciding the same press twice.
                        mOnStopButtonPressHandler.removeCallbacksAndMessages(null);
                        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                        if (reason != null) {
                            Log.d(CLASS_NAME, "onReceive()", "action: " + action + ", reason: " + reason);
                            if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                                // A Home reason is ignored while mMenuPressed is still set from an
                                // earlier recent-apps reason. The flag is turned into the
                                // TC_HWBTN_HOME result only in onResume.
                                if (!mMenuPressed) {
                                    Log.d(CLASS_NAME, "onReceive()", "Home button is OK.");
                                    mHomeButtonTestPassed = true;
                                    // On Android Q and newer only a toast is shown. On older
                                    // versions resumeActivity is called before the toast.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        Toast.makeText(HWBtnTestActivity.this, getString(R.string.tc_hw_button_home_notification_android_q), Toast.LENGTH_LONG).show();
                                    } else {
                                        resumeActivity(HWBtnTestActivity.this);
                                        Toast.makeText(HWBtnTestActivity.this, getString(R.string.tc_hw_button_home_notification), Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                                Log.d(CLASS_NAME, "onReceive()", "Menu button is OK.");
                                // Both flags are set. mMenuPressed then blocks a following Home
                                // reason until focus returns or the 200 ms reset in onResume.
                                mMenuPressed = true;
                                mMenuButtonTestPassed = true;
                            }
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isAppFinishing comes from the base class, and nothing is set up when it is true.
        if (isAppFinishing) {
            return;
        }
        SUB_CLASS_NAME = CLASS_NAME;
        Log.d(CLASS_NAME, "onCreate()");
        // A relaunch intent ends this instance before any receiver is registered.
        if (getIntent().hasExtra("RELAUNCH")) {
            mActivityRelaunched = true;
            finish();
            return;
        }
        // onCreate runs on the UI thread, so runOnUiThread runs setupUI immediately rather than
        // later.
        runOnUiThread(() -> setupUI(savedInstanceState));
    }

    private void setupUI(Bundle savedInstanceState) {
        initializeBaseLayout(R.layout.test_set_layout);
        setTestCaseInstructions(getString(R.string.ts_hw_buttons_instructions));
        setTestCaseAction(getString(R.string.action_fail_if_component_malfunction));

        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // The flags are set just before registration, so onDestroy knows to unregister both
        // receivers.
        isScreenStateReceiverRegistered = true;
        isDialogDismissReceiverRegistered = true;

        IntentFilter dialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        ContextCompat.registerReceiver(this, mScreenStateReceiver, screenStateFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, mDialogDismissReceiver, dialogFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The QWERTY keyboard test case is not run here.
        TEST_CASES.remove(TestCase.TC_HWBTN_QWERTY);
        // Remove test cases which are not supported by the test set
        TEST_CASES.retainAll(TestSetUtils.INSTANCE.testSetSupportedTestCases(this, TEST_SET_ID, testActivityListener.getSessionConfig()));

        // On a fresh start every remaining case begins unexecuted, with its row showing progress.
        if (savedInstanceState == null) {
            mListAdapter = new TestCaseListAdapter(this, constructTestCaseRows());
            for (TestCase tc : TEST_CASES) {
                mButtonTestResults.put(tc, TestCaseResult.TCR_UNEXECUTED);
                mListAdapter.displayProgress(tc, true);
            }
        } else {
            // On restore, the rows, the per-case results and the home/menu flags are read back
            // under the keys written in onSaveInstanceState.
            mTestCaseRows = savedInstanceState.getParcelableArrayList("mTestCaseRows");
            mListAdapter = new TestCaseListAdapter(this, mTestCaseRows);

            Serializable values = savedInstanceState.getSerializable("mButtonTestCases");
            if (values != null) {
                for (Object o : (ArrayList) values) {
                    if (o instanceof TestCase) {
                        // Each result was saved as an int under the test case's toString(), and is
                        // converted back here with TestCaseResult.fromInteger.
                        mButtonTestResults.put((TestCase) o, TestCaseResult.fromInteger(savedInstanceState.getInt(o.toString())));
                    }
                }
            }

            values = savedInstanceState.getSerializable("TEST_CASES");
            if (values != null) {
                for (Object o : (ArrayList) values) {
                    if (o instanceof TestCase) {
                        // The saved cases are appended to TEST_CASES as it stands after the remove
                        // and retainAll calls above.
                        TEST_CASES.add((TestCase) o);
                    }
                }
            }

            mHomeButtonTestPassed = savedInstanceState.getBoolean("mHomeButtonTestPassed");
            mMenuButtonTestPassed = savedInstanceState.getBoolean("mMenuButtonTestPassed");

            // If the recreated activity has nothing left unexecuted, it finishes after 1500 ms.
            if (!mButtonTestResults.containsValue(TestCaseResult.TCR_UNEXECUTED)) {
                new Handler(Looper.getMainLooper()).postDelayed(this::finish, 1500);
            }
        }

        ListView testCaseListView = findViewById(R.id.test_case_list);
        testCaseListView.setAdapter(mListAdapter);

        setHelpViewInstructions(getString(R.string.ts_hw_buttons_help_instructions));
        setHelpViewAdditionalInfo(getString(R.string.ts_hw_buttons_help_additional_information));
        setHelpViewTips(getString(R.string.ts_hw_buttons_test_help_tips));
        setupResultButtonLayout();

        // Options menu based Menu button detection is used on versions <= Marshmallow.
        if (TEST_CASES.contains(TestCase.TC_HWBTN_MENU) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            mMenuPressHandler = new Handler(Looper.getMainLooper());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(CLASS_NAME, "onResume()");

        // Ends the away period, so a later onStop fallback needs a fresh onUserLeaveHint.
        mOnUserLeaveHint = false;
        // Presses seen while the activity was away become results here. setButtonTestCaseResult
        // ignores cases that already have a result, so repeated resumes do no harm.
        runOnUiThread(() -> {
            if (mScreenTurnedOff) {
                Log.d(CLASS_NAME, "onResume()", "screen is turned off, Power button test passed");
                setButtonTestCaseResult(TestCase.TC_HWBTN_POWER, TestCaseResult.TCR_PASSED, TestResultSource.SERVICE);
            }

            if (mHomeButtonTestPassed) {
                Log.d(CLASS_NAME, "onResume()", "mHomeButtonTestPassed, Home button test passed");
                setButtonTestCaseResult(TestCase.TC_HWBTN_HOME, TestCaseResult.TCR_PASSED, TestResultSource.SERVICE);
            }

            if (mMenuButtonTestPassed) {
                Log.d(CLASS_NAME, "onResume()", "mMenuButtonTestPassed, Menu button test passed");
                setButtonTestCaseResult(TestCase.TC_HWBTN_MENU, TestCaseResult.TCR_PASSED, TestResultSource.SERVICE);
            }
        });

        // Clears the recent-apps suppression shortly after returning, so a later Home press can
        // count.
        new Handler(Looper.getMainLooper()).postDelayed(() -> mMenuPressed = false, 200);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d(CLASS_NAME, "onWindowFocusChanged()", "hasFocus = " + hasFocus);
        // Regaining window focus ends the suppression of Home detection started by a recent-apps
        // reason.
        if (mMenuPressed && hasFocus) {
            mMenuPressed = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Log.d(CLASS_NAME, "onOptionsItemSelected()", "User clicked on 'home', cancelling test cases");
            // The up/home action cancels every case that is still unexecuted, unless the help view
            // is open or the test is already finishing.
            if (!isHelpViewVisible() && !mTestFinishing) {
                for (TestCase tc : TEST_CASES) {
                    setButtonTestCaseResult(tc, TestCaseResult.TCR_CANCELED, TestResultSource.USER);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Setup the fail button and the initial button states.
     */
    private void setupResultButtonLayout() {
        ((FloatingActionButton) findViewById(R.id.btn_image_failure)).setOnClickListener(v -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the fail button.");
            // mTestFinishing makes repeated taps fail the cases only once.
            if (!mTestFinishing) {
                mTestFinishing = true;
                failureButtonClicked();
            }
        });

        setButtonsEnabled(false, true, false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (TEST_CASES.contains(TestCase.TC_HWBTN_MENU) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Log.d(CLASS_NAME, "dispatchTouchEvent()", "TEST_CASES contains(TestCase.TC_HWBTN_MENU)");
            // A touch whose raw Y is below the top of mBaseFrameLayout restarts the 500 ms window.
            // For example, touches at 0 and 300 ms keep mMenuIconPressed true until 800 ms.
            if (ev.getRawY() > mBaseFrameLayout.getTop()) {
                mMenuIconPressed = true;
                mMenuPressHandler.removeCallbacksAndMessages(null);
                mMenuPressHandler.postDelayed(() -> mMenuIconPressed = false, 500);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // Options menu based Menu button detection is used on versions <= Marshmallow.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (TEST_CASES.contains(TestCase.TC_HWBTN_MENU) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // After the first preparation, a menu preparation with no recent touch is taken as the
            // Menu key. The item is hidden and the case passes.
            if (mOptionsMenuPrepared && !mMenuIconPressed) {
                menu.getItem(0).setVisible(false);
                Log.d(CLASS_NAME, "onPrepareOptionsMenu()", "Menu button is OK.");
                setButtonTestCaseResult(TestCase.TC_HWBTN_MENU, TestCaseResult.TCR_PASSED, TestResultSource.SERVICE);
            } else if (!mOptionsMenuPrepared) {
                // The first preparation only records that the menu was built, and returns true.
                mOptionsMenuPrepared = true;
                return true;
            }
            // Returning false keeps the menu from being shown on every later preparation for this
            // case.
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (TEST_CASES.contains(TestCase.TC_HWBTN_MENU) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // Adds the single item with id 0 at position 0, which onPrepareOptionsMenu hides with
            // getItem(0).
            menu.add(0, 0, 0, getString(R.string.tc_menu_button_menu_description));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(CLASS_NAME, "onDestroy()");

        // A relaunched instance never ran setupUI, so it has nothing to unregister.
        if (!mActivityRelaunched) {
            if (isScreenStateReceiverRegistered) {
                try {
                    unregisterReceiver(mScreenStateReceiver);
                } catch (IllegalArgumentException ex) {
                    Log.e(CLASS_NAME, "onDestroy()", "failed to unregister mScreenStateReceiver: " + ex.getMessage(), ex);
                } finally {
                    // The flag is cleared even when unregistering throws, so a receiver is never
                    // unregistered twice.
                    isScreenStateReceiverRegistered = false;
                }
            }

            if (isDialogDismissReceiverRegistered) {
                try {
                    unregisterReceiver(mDialogDismissReceiver);
                } catch (IllegalArgumentException ex) {
                    Log.e(CLASS_NAME, "onDestroy()", "failed to unregister mDialogDismissReceiver: " + ex.getMessage(), ex);
                } finally {
                    isDialogDismissReceiverRegistered = false;
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(CLASS_NAME, "onStop()");

        // The Power case passes on the next onResume only if every display reports STATE_OFF. For
        // example, with two displays and one still on, the flag stays false.
        if (TEST_CASES.contains(TestCase.TC_HWBTN_POWER)) {
            mScreenTurnedOff = true;
            DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : displayManager.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    mScreenTurnedOff = false;
                    break;
                }
            }
        }

        // Fallback when no system dialog dismiss broadcast has been received: shortly after leaving,
        // check the top activity to decide whether Home or Menu (recent apps) was pressed.
        if (!mDialogDismissReceiverWorks && mOnUserLeaveHint &&
                (TEST_CASES.contains(TestCase.TC_HWBTN_HOME) || TEST_CASES.contains(TestCase.TC_HWBTN_MENU))) {
            mOnStopButtonPressHandler.removeCallbacksAndMessages(null);
            mOnStopButtonPressHandler.postDelayed(() -> {
                try {
                    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    // Looks at the top activity of the most recent running task 200 ms after
                    // leaving. A class name without "syneto" counts as Home, and one with it
                    // counts as Menu (recent apps). Any exception leaves both flags unchanged.
                    List<ActivityManager.RunningTaskInfo> recentTasks = activityManager.getRunningTasks(1);
                    if (recentTasks.size() > 0) {
                        ActivityManager.RunningTaskInfo info = recentTasks.get(0);
                        if (info.topActivity != null) {
                            if (TEST_CASES.contains(TestCase.TC_HWBTN_HOME) && !info.topActivity.getClassName().contains("syneto")) {
                                mHomeButtonTestPassed = true;
                            }
                            if (TEST_CASES.contains(TestCase.TC_HWBTN_MENU) && info.topActivity.getClassName().contains("syneto")) {
                                mMenuButtonTestPassed = true;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }, 200);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Log.d(CLASS_NAME, "onUserLeaveHint()");
        // Marks that the user left on purpose, which is the precondition for the onStop fallback.
        mOnUserLeaveHint = true;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // mTestCaseRows is the same list the adapter was built with, so the saved rows reflect the
        // current display.
        outState.putParcelableArrayList("mTestCaseRows", mTestCaseRows);
        outState.putSerializable("mButtonTestCases", new ArrayList<>(mButtonTestResults.keySet()));
        outState.putSerializable("TEST_CASES", TEST_CASES);
        outState.putBoolean("mHomeButtonTestPassed", mHomeButtonTestPassed);
        outState.putBoolean("mMenuButtonTestPassed", mMenuButtonTestPassed);
        for (TestCase tc : mButtonTestResults.keySet()) {
            // Each result is stored as an int under its case's toString(), which is the key
            // setupUI reads back.
            outState.putInt(tc.toString(), TestCaseResult.toInteger(mButtonTestResults.get(tc)));
        }
    }

    // Handles hardware key events.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(CLASS_NAME, "onKeyDown()", "Key code: " + keyCode + " pressed");
        switch (keyCode) {
            // Back hides the help view and passes the Back case. Returning true consumes the
            // event, so the base handling of Back does not run.
            case KeyEvent.KEYCODE_BACK:
                setHelpViewVisible(false);
                Log.d(CLASS_NAME, "onKeyDown()", "Return button is OK.");
                setButtonTestCaseResult(TestCase.TC_HWBTN_BACK, TestCaseResult.TCR_PASSED, TestResultSource.SERVICE);
                return true;
            case KeyEvent.KEYCODE_MENU:
                Log.d(CLASS_NAME, "onKeyDown()", "Menu button is OK.");
                setButtonTestCaseResult(TestCase.TC_HWBTN_MENU, TestCaseResult.TCR_PASSED, TestResultSource.SERVICE);
                return true;
            case KeyEvent.KEYCODE_CAMERA:
                Log.d(CLASS_NAME, "onKeyDown()", "Camera button is OK.");
                setButtonTestCaseResult(TestCase.TC_HWBTN_CAMERA, TestCaseResult.TCR_PASSED, TestResultSource.SERVICE);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                Log.d(CLASS_NAME, "onKeyDown()", "Volume up button is OK.");
                setButtonTestCaseResult(TestCase.TC_HWBTN_VOLUME_UP, TestCaseResult.TCR_PASSED, TestResultSource.SERVICE);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Log.d(CLASS_NAME, "onKeyDown()", "Volume down button is OK.");
                setButtonTestCaseResult(TestCase.TC_HWBTN_VOLUME_DOWN, TestCaseResult.TCR_PASSED, TestResultSource.SERVICE);
                return true;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                Log.d(CLASS_NAME, "onKeyDown()", "Mute button is OK.");
                setButtonTestCaseResult(TestCase.TC_HWBTN_MUTE, TestCaseResult.TCR_PASSED, TestResultSource.SERVICE);
                return true;
            // The manufacturer check decides whether F3 counts as Mute. On any other device, F3
            // falls through to the default branch.
            case KeyEvent.KEYCODE_F3:
                // On OnePlus devices this key code is treated as the mute button.
                if (DeviceInformation.getManufacturer().equals("OnePlus")) {
                    Log.d(CLASS_NAME, "onKeyDown()", "Mute button is OK.");
                    setButtonTestCaseResult(TestCase.TC_HWBTN_MUTE, TestCaseResult.TCR_PASSED, TestResultSource.SERVICE);
                    return true;
                }
                // fall into default
            default:
                // Unhandled keys go to the base implementation.
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Invoked when the fail button is clicked.
     * Fail all TCs.
     */
    public void failureButtonClicked() {
        // Fails only the cases still unexecuted. Cases that already have a result keep it.
        for (TestCase tc : TEST_CASES) {
            setButtonTestCaseResult(tc, TestCaseResult.TCR_FAILURE, TestResultSource.USER);
        }
    }

    /**
     * Appends one row per case to mTestCaseRows and returns that same list, so the adapter and the
     * saved state share it.
     */
    private ArrayList<TestCaseRow> constructTestCaseRows() {
        for (TestCase tc : TEST_CASES) {
            mTestCaseRows.add(new TestCaseRow(tc, TestCaseUtils.INSTANCE.getTestCaseName(tc, this)));
        }

        Log.d(CLASS_NAME, "constructTestCaseRows()", "mTestCaseRows = " + mTestCaseRows);
        return mTestCaseRows;
    }

    private void setButtonTestCaseResult(TestCase testCase, TestCaseResult testCaseResult, TestResultSource testResultSource) {
        Log.d(CLASS_NAME, "setButtonTestCaseResult()",
                "testCase: " + testCase + " testCaseResult: " + testCaseResult + " testResultSource: " + testResultSource);
        // Only the first result for a case counts. Duplicates, and cases absent from the map,
        // return here without reporting anything.
        if (mButtonTestResults.get(testCase) != TestCaseResult.TCR_UNEXECUTED) {
            return;
        }
        mButtonTestResults.put(testCase, testCaseResult);

        String msg;
        if (testCaseResult == TestCaseResult.TCR_FAILURE) {
            msg = getString(R.string.test_case_result_general_TCR_FAILURE, TestCaseUtils.INSTANCE.getTestCaseName(testCase, this));
        } else if (testCaseResult == TestCaseResult.TCR_CANCELED) {
            msg = getString(R.string.test_case_result_general_TCR_CANCELED, TestCaseUtils.INSTANCE.getTestCaseName(testCase, this));
        } else {
            msg = getString(R.string.test_case_result_general_TCR_PASSED, TestCaseUtils.INSTANCE.getTestCaseName(testCase, this));
        }
        // The message string matches the result. Any result other than failure or cancel uses the
        // passed text.
        TestCaseStatus testCaseStatus = new TestCaseStatus(testCase, testCaseResult, testResultSource, msg, ErrorCode.EDGS_OK, "");
        // Only a failure carries an issue, a medium-severity "button press not detected".
        if (testCaseResult == TestCaseResult.TCR_FAILURE) {
            TestIssue testIssue = TestIssue.TI_HARDWARE_BUTTON_PRESS_NOT_DETECTED;
            String description = Utils.getTestIssueDescription(this, testIssue);
            TestCaseIssueData testIssueData = new TestCaseIssueData(testIssue, TestIssueSeverity.MEDIUM, description);
            testCaseStatus.addTestCaseIssue(testIssueData);
        }
        // Reports the status through the base class before the list row is updated.
        testCaseFinished(testCaseStatus);

        mListAdapter.displayProgress(testCase, false);
        mListAdapter.setResult(testCase, testCaseResult);

        // If all tests are done
        if (!mButtonTestResults.containsValue(TestCaseResult.TCR_UNEXECUTED)) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!isFinishing()) {
                    Log.d(CLASS_NAME, "finish activity");
                    finish();
                }
            }, 400);
        }
    }

    /**
     * Applies a status from outside only if the case is still unexecuted. It updates the map and
     * the row, but does not call testCaseFinished or finish the activity.
     */
    public void updateTestCaseStatus(TestCaseStatus testCaseStatus) {
        TestCase testCase = testCaseStatus.getTestCase();
        if (mButtonTestResults.get(testCase) != TestCaseResult.TCR_UNEXECUTED) {
            return;
        }
        mButtonTestResults.put(testCase, testCaseStatus.getTestCaseResult());
        mListAdapter.displayProgress(testCase, false);
        mListAdapter.setResult(testCase, testCaseStatus.getTestCaseResult());
    }
}
