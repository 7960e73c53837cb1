/*
 * Runs a single hardware-button test, chosen by the inherited TEST_CASE_ID, and reports the result
 * through finishTestCase. The back, volume, mute and camera tests pass directly from onKeyDown.
 * The power test passes when the screen comes back on, or in onResume after onStop saw every
 * display off. The home and menu tests use the close-system-dialogs broadcast, or a delayed
 * top-task check posted from onStop, to set mButtonPressDetected, which onResume then turns into a
 * pass. Each call to finishTestCase is guarded by checking and setting mTestFinishing, so later
 * detections are ignored.
 */
package com.syneto.diagnosticsservice.ui;

import static com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase.TC_HWBTN_BACK;
import static com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase.TC_HWBTN_CAMERA;
import static com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase.TC_HWBTN_HOME;
import static com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase.TC_HWBTN_MENU;
import static com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase.TC_HWBTN_MUTE;
import static com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase.TC_HWBTN_POWER;
import static com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase.TC_HWBTN_VOLUME_DOWN;
import static com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase.TC_HWBTN_VOLUME_UP;
import static com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult.TCR_FAILURE;
import static com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult.TCR_PASSED;
import static com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue.TI_HARDWARE_BUTTON_PRESS_NOT_DETECTED;
import static com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssueSeverity.MEDIUM;
import static com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource.SERVICE;
import static com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource.USER;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource;
import com.syneto.mmrservice.DeviceInformation;

import java.util.List;

/**
 * This activity is used to evoke event when a hardware button has been pressed.
 */
public class HWBtnTestCaseActivity extends TestBaseActivity {

    /**
     * Tag used in every log call; onCreate also copies it into the inherited SUB_CLASS_NAME.
     */
    private final String CLASS_NAME = "HWBtnTestCaseActivity";

    /**
     * Set when onCreate finds the RELAUNCH extra; such an instance finishes before setupUI
     * registers anything, so onDestroy must not unregister receivers for it.
     */
    private boolean mActivityRelaunched;
    /**
     * Menu test on M and below only: the first onPrepareOptionsMenu call just sets this, so the
     * initial menu preparation is not counted as a press.
     */
    private boolean mOptionsMenuPrepared;
    /**
     * Set by the dialog receiver or by the delayed top-task check while the activity is away;
     * onResume reports a pass for the home, menu or power test when it is true.
     */
    private boolean mButtonPressDetected;
    /**
     * True for 500 ms after a touch whose raw Y lies below the top of mBaseFrameLayout; while it
     * is true, onPrepareOptionsMenu does not treat menu preparation as a hardware press.
     */
    private boolean mMenuIconPressed;
    /**
     * Power test: onStop sets this only when every display reports STATE_OFF, and onResume then
     * passes the test.
     */
    private boolean mScreenTurnedOff;
    /**
     * Set when a dialog broadcast gives the recent-apps reason and cleared on each onResume; while
     * set, a home-key reason is not counted as a home press.
     */
    private boolean mMenuPressed;
    /**
     * After any close-system-dialogs broadcast arrives, onStop stops scheduling the top-task
     * fallback, because the broadcast path is known to work.
     */
    private boolean mDialogDismissReceiverWorks;
    /**
     * Set by onUserLeaveHint and cleared in onResume, so onStop only schedules the fallback when
     * the activity is leaving because of user action.
     */
    private boolean mOnUserLeaveHint;
    /**
     * Created in setupUI only for the menu test on M and below; dispatchTouchEvent uses it only
     * under the same condition, so it is never null there.
     */
    private Handler mMenuPressHandler;

    /**
     * Main-thread handler for the 200 ms top-task check; it is cleared before each new post and by
     * the dialog receiver, so at most one check is pending.
     */
    private final Handler mOnStopButtonPressHandler = new Handler(Looper.getMainLooper());

    /**
     * Registered in setupUI only for the power test.
     */
    private final BroadcastReceiver mScreenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_SCREEN_ON)) {
                // The screen is on again, so assume that power button works fine
                Log.d(CLASS_NAME, "onReceive()", "Screen turned on");
                // Any screen-on broadcast counts as a power press, because the user can only turn
                // the screen back on with that key during this test; screen-off events are only
                // logged.
                if (TEST_CASE_ID == TC_HWBTN_POWER && !mTestFinishing) {
                    mTestFinishing = true;
                    Log.d(CLASS_NAME, "onReceive()", "Power button is OK.");
                    finishTestCase(TCR_PASSED, SERVICE);
                }
            } else if (action != null && action.equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d(CLASS_NAME, "onReceive()", "Screen turned off");
            }
        }
    };

    /**
     * Registered in setupUI only for the home and menu tests; the "reason" extra of each broadcast
     * is compared with the two constant strings below.
     */
    private final BroadcastReceiver mDialogDismissReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                mDialogDismissReceiverWorks = true;
                // A broadcast has arrived, so any pending top-task fallback is redundant and is
                // cancelled.
                mOnStopButtonPressHandler.removeCallbacksAndMessages(null);
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    Log.d(CLASS_NAME, "onReceive()", "action: " + action + ", reason: " + reason);
                    // Requiring !mMenuPressed keeps a home-key reason that follows a recent-apps
                    // reason, in the same absence from the activity, from passing the home test.
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY) && !mMenuPressed && TEST_CASE_ID == TC_HWBTN_HOME && !mTestFinishing) {
                        Log.d(CLASS_NAME, "onReceive()", "Home button is OK.");
                        mButtonPressDetected = true;
                        // From Q on, only a toast is shown and the user must return by hand, where
                        // onResume reports the pass; earlier releases first call the inherited
                        // resumeActivity to bring this activity back.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Toast.makeText(HWBtnTestCaseActivity.this, getString(R.string.tc_hw_button_home_notification_android_q), Toast.LENGTH_LONG).show();
                        } else {
                            resumeActivity(HWBtnTestCaseActivity.this);
                            Toast.makeText(HWBtnTestCaseActivity.this, getString(R.string.tc_hw_button_home_notification), Toast.LENGTH_LONG).show();
                        }
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        // Recorded for both the home and menu tests, so that a later home-key
                        // reason is ignored until onResume clears it.
                        mMenuPressed = true;
                        if (TEST_CASE_ID == TC_HWBTN_MENU && !mTestFinishing) {
                            Log.d(CLASS_NAME, "onReceive()", "Menu button is OK.");
                            mButtonPressDetected = true;
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops here when the inherited flag is set, so neither the layout nor the receivers are
        // set up.
        if (isAppFinishing) return;
        SUB_CLASS_NAME = CLASS_NAME;
        Log.d(CLASS_NAME, "onCreate()");

        // A relaunch intent finishes this instance at once; the flag makes onDestroy skip
        // unregistering, since setupUI never ran.
        if (getIntent().hasExtra("RELAUNCH")) {
            mActivityRelaunched = true;
            finish();
            return;
        }

        runOnUiThread(this::setupUI);
    }

    /**
     * Creates the layout for this test case activity with a fail button so that the user can fail this test case,
     * registers the receivers needed by the test case and sets the help texts.
     */
    private void setupUI() {
        initializeBaseLayout(R.layout.common_test_case_layout);

        ((ImageView) findViewById(R.id.test_case_icon_image_view)).setImageResource(Utils.getIconID(TEST_CASE_ID));
        setTestCaseInstructions(getString(R.string.tc_hw_button_instructions, TEST_CASE_NAME));
        setTestCaseAction(getString(R.string.action_fail_if_component_malfunction));

        ((FloatingActionButton) findViewById(R.id.btn_image_failure)).setOnClickListener((v) -> {
            Log.d(CLASS_NAME, "onCreate()", "User pressed on the fail button");
            if (!mTestFinishing) {
                mTestFinishing = true;
                addIssue(TI_HARDWARE_BUTTON_PRESS_NOT_DETECTED, MEDIUM);
                finishTestCase(TCR_FAILURE, USER);
            }
        });

        setButtonsEnabled(false, true, false);

        // The same test-case conditions in onDestroy decide which receiver is unregistered, so
        // both places must stay in step.
        if (TEST_CASE_ID == TC_HWBTN_POWER) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // From O on, receivers are registered with RECEIVER_NOT_EXPORTED; earlier releases use
            // the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(mScreenStateReceiver, filter, RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mScreenStateReceiver, filter);
            }
        } else if (TEST_CASE_ID == TC_HWBTN_HOME || TEST_CASE_ID == TC_HWBTN_MENU) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(mDialogDismissReceiver,
                        new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mDialogDismissReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }
        }

        // Touch tracking and the options-menu item are used only for the menu test on M and below,
        // which is why the handler is created only here.
        if (TEST_CASE_ID == TC_HWBTN_MENU && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            mMenuPressHandler = new Handler(Looper.getMainLooper());
        }

        setHelpViewInstructions(getString(R.string.tc_hw_button_help_instructions, TEST_CASE_NAME));
        setHelpViewAdditionalInfo(getString(R.string.tc_hw_button_help_additional_information));
        setHelpViewTips(getString(R.string.tc_hw_button_help_tips));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(CLASS_NAME, "onResume()");
        // Resetting both flags on every return means that leave hints and recent-apps reasons only
        // count within one absence from the activity.
        mOnUserLeaveHint = false;
        mMenuPressed = false;
        // Example: in the home test the receiver or the fallback set mButtonPressDetected while
        // another screen was shown; coming back here reports the pass.
        if ((TEST_CASE_ID == TC_HWBTN_HOME || TEST_CASE_ID == TC_HWBTN_MENU || TEST_CASE_ID == TC_HWBTN_POWER) && mButtonPressDetected && !mTestFinishing) {
            mTestFinishing = true;
            finishTestCase(TCR_PASSED, SERVICE);
        } else if (TEST_CASE_ID == TC_HWBTN_POWER && mScreenTurnedOff && !mTestFinishing) {
            mTestFinishing = true;
            finishTestCase(TCR_PASSED, SERVICE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(CLASS_NAME, "onStop()");
        if (TEST_CASE_ID == TC_HWBTN_POWER) {
            mScreenTurnedOff = true;
            // Any display not in STATE_OFF clears the flag. For example, with two displays of
            // which one is still on, onResume will not pass the test.
            for (Display display : ((DisplayManager) getSystemService(DISPLAY_SERVICE)).getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    Log.d(CLASS_NAME, "onStop()", "mScreenTurnedOff = false");
                    mScreenTurnedOff = false;
                }
            }
        } else if (!mDialogDismissReceiverWorks && mOnUserLeaveHint && (TEST_CASE_ID == TC_HWBTN_HOME || TEST_CASE_ID == TC_HWBTN_MENU)) {
            mOnStopButtonPressHandler.removeCallbacksAndMessages(null);
            // After 200 ms, it looks at the top activity of the front task. The menu test counts
            // as pressed when that class name contains the checked substring, and the home test
            // when it does not. Any exception is swallowed, leaving the flag unchanged.
            mOnStopButtonPressHandler.postDelayed(() -> {
                try {
                    List<ActivityManager.RunningTaskInfo> runningTaskInfo = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1);
                    if (runningTaskInfo.size() > 0) {
                        ComponentName currentActivity = runningTaskInfo.get(0).topActivity;
                        if (currentActivity != null && (TEST_CASE_ID == TC_HWBTN_MENU && currentActivity.getClassName().contains("syneto") || TEST_CASE_ID == TC_HWBTN_HOME && !currentActivity.getClassName().contains("syneto"))) {
                            Log.d(CLASS_NAME, "onStop()", "mButtonPressDetected = true");
                            mButtonPressDetected = true;
                        }
                    }
                } catch (Exception ignored) {
                }
            }, 200);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(CLASS_NAME, "onDestroy()");
        // Mirrors the registration conditions in setupUI.
        if (!mActivityRelaunched) {
            if (TEST_CASE_ID == TC_HWBTN_POWER) {
                Log.d(CLASS_NAME, "onDestroy()", "TEST_CASE_ID = TC_HWBTN_POWER, unregister mScreenStateReceiver");
                unregisterReceiver(mScreenStateReceiver);
            } else if (TEST_CASE_ID == TC_HWBTN_HOME || TEST_CASE_ID == TC_HWBTN_MENU) {
                Log.d(CLASS_NAME, "onDestroy()", "unregister mDialogDismissReceiver");
                unregisterReceiver(mDialogDismissReceiver);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Log.d(CLASS_NAME, "onUserLeaveHint()", "mOnUserLeaveHint = true");
        mOnUserLeaveHint = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d(CLASS_NAME, "dispatchTouchEvent()");
        // For the menu test on M and below, every qualifying touch marks the menu as opened by
        // touch, not by the hardware key.
        if (TEST_CASE_ID == TC_HWBTN_MENU && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && ev.getRawY() > mBaseFrameLayout.getTop()) {
            mMenuIconPressed = true;
            Log.d(CLASS_NAME, "dispatchTouchEvent()", "mMenuIconPressed = true");
            // Each new touch restarts the 500 ms window instead of stacking resets.
            mMenuPressHandler.removeCallbacksAndMessages(null);
            mMenuPressHandler.postDelayed(() -> {
                mMenuIconPressed = false;
                Log.d(CLASS_NAME, "dispatchTouchEvent()", "mMenuIconPressed = true");
            }, 500);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (TEST_CASE_ID == TC_HWBTN_MENU && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // The first preparation happens when the menu is built, not on a key press, so it only
            // sets the flag and returns true.
            if (!mOptionsMenuPrepared) {
                mOptionsMenuPrepared = true;
                return true;
            } else if (!mMenuIconPressed && !mTestFinishing) {
                mTestFinishing = true;
                menu.getItem(0).setVisible(false);
                Log.d(CLASS_NAME, "onPrepareOptionsMenu()", "Menu button is OK.");
                finishTestCase(TCR_PASSED, SERVICE);
            }
            return false;
        }
        return true;
    }

    /**
     * Creates option menu for Menu key test case activity.
     *
     * @param menu Reference to menu.
     * @return Result of the super class implementation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(CLASS_NAME, "onCreateOptionsMenu()");
        if (TEST_CASE_ID == TC_HWBTN_MENU  && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // Adds one item so that the options menu is not empty; onPrepareOptionsMenu refers to
            // it as index 0.
            menu.add(0, 0, 0, getString(R.string.tc_menu_button_menu_description));
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Whenever any key is pressed, if it is the button tested by this test case, finishes the test case as passed.
     * All other key events are consumed without further handling.
     *
     * @param keyCode Key code id
     * @param event   Key event object
     * @return Always true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(CLASS_NAME, "onKeyDown()", "Key code: " + keyCode + " pressed");

        // Back hides the help view in every test; in the back test it also passes below.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setHelpViewVisible(false);
        }

        // Only the key that matches the current test reaches the pass. Menu requires a permanent
        // menu key, and mute and camera require that deviceHasKey reports the key.
        if (keyCode == KeyEvent.KEYCODE_MENU && TEST_CASE_ID == TC_HWBTN_MENU
                && ViewConfiguration.get(this).hasPermanentMenuKey()) {
            Log.d(CLASS_NAME, "onKeyDown()", "Menu button is OK.");
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE && TEST_CASE_ID == TC_HWBTN_MUTE && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_VOLUME_MUTE)) {
            Log.d(CLASS_NAME, "onKeyDown()", "Mute button is OK.");
        } else if (keyCode == KeyEvent.KEYCODE_CAMERA && TEST_CASE_ID == TC_HWBTN_CAMERA && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_CAMERA)) {
            Log.d(CLASS_NAME, "onKeyDown()", "Camera button is OK.");
        } else if (keyCode == KeyEvent.KEYCODE_BACK && TEST_CASE_ID == TC_HWBTN_BACK) {
            Log.d(CLASS_NAME, "onKeyDown()", "Return button is OK.");
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && TEST_CASE_ID == TC_HWBTN_VOLUME_UP) {
            Log.d(CLASS_NAME, "onKeyDown()", "Volume up button is OK.");
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && TEST_CASE_ID == TC_HWBTN_VOLUME_DOWN) {
            Log.d(CLASS_NAME, "onKeyDown()", "Volume down button is OK.");
        } else if (keyCode == KeyEvent.KEYCODE_F3 && TEST_CASE_ID == TC_HWBTN_MUTE && DeviceInformation.getManufacturer().equals("OnePlus")) {
            Log.d(CLASS_NAME, "onKeyDown()", "Mute button is OK.");
        } else {
            // Unmatched keys are reported to the framework as handled.
            return true;
        }

        // A matched key passes the test only once; repeated presses after that just return true.
        if (!mTestFinishing) {
            mTestFinishing = true;
            finishTestCase(TCR_PASSED, SERVICE);
        }
        return true;
    }

    /**
     * Called on finished test case. First hides progress bar and shows result image (ok or failure) and then informs test suite
     * activity about test case result.
     *
     * @param result TEST_CASE_RESULT enumeration object, result of this test case.
     * @param source TEST_RESULT_SOURCE enumeration object, source of result for this test case.
     */
    private void finishTestCase(TestCaseResult result, TestResultSource source) {
        // Replaces the progress bar with the result icon, tinted with the result color.
        findViewById(R.id.test_case_progress_bar).setVisibility(View.INVISIBLE);
        ImageView testFinishedImage = findViewById(R.id.test_case_result_image_view);
        testFinishedImage.setImageResource(Utils.getResultIcon(result));
        testFinishedImage.setColorFilter(ContextCompat.getColor(this, Utils.getResultColor(result)));

        // The message string is chosen by result, and the inherited testCaseFinished receives
        // result, message and source.
        testCaseFinished(result,
                result == TCR_FAILURE ? getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME) :
                        getString(R.string.test_case_result_general_TCR_PASSED, TEST_CASE_NAME), source);
    }
}
