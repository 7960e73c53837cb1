/*
 * Drives the screen for the battery stress test. It shows progress for three stages: an analyze
 * stage, a stress stage and a performance-graph fetch, each with a text, a spinner and a result
 * icon. Its public methods are called from outside, possibly off the main thread. They set flags
 * at once and move all view work onto the UI thread with runOnUiThread. To add load on the
 * battery, it offers a bouncing-ball view that redraws itself without pause, flash control and
 * screen brightness control. Warning dialogs hold back a Function0 continuation until the user
 * chooses, and a shared-preferences timestamp enforces a five-minute wait between runs.
 */
package com.syneto.diagnosticsservice.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syneto.diagnosticsservice.CrashlyticsUtils;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.tests.BatteryStressTest;
import com.syneto.diagnosticsservice.ui.views.ActionDialog;
import com.syneto.diagnosticsservice.util.PermissionDialogUtils;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The two list adapters wrap the mListData lists directly, so every list change must be followed
 * by notifyDataSetChanged on the UI thread.
 */
public class BatteryStressTestActivity extends TestBaseActivity {

    /**
     * Also used as the shared-preferences file name, so checkTestInterval, updateIntervalTime and
     * clearSharedPrefs all work on the same store.
     */
    private static final String CLASS_NAME = "BatteryStressActivity";
    private boolean mAnalyzeOngoing;
    private boolean mStressTestOngoing;
    private boolean mStressTestExecuted;
    /**
     * Milliseconds still to wait before the five-minute interval ends; computed by
     * checkTestInterval and passed to the temperature dialog timer.
     */
    private long mTimeWaitInterval;
    private RenderCanvas mRenderCanvas;
    private boolean mGPURenderingOn;
    private final String timeKey = "time_interval";
    /**
     * Created only inside checkTestInterval; updateIntervalTime writes through it, so it must run
     * after checkTestInterval.
     */
    private SharedPreferences.Editor editor;

    private boolean isFlashAvailable;
    private CameraManager mCameraManager;

    private String mAnalyzeProgressDescription;
    private String mStressTestProgressDescription;
    private String mMissingPermissionString;

    private TextView mAnalyzeProgressTextView;
    private TextView mStressTestProgressTextView;
    private TextView mGraphFetchProgressTextView;
    private ProgressBar mAnalyzeProgressBar;
    private ProgressBar mStressTestProgressBar;
    private ProgressBar mGraphFetchProgressBar;
    private ImageView mAnalyzeResultImageView;
    private ImageView mStressTestResultImageView;
    private ImageView mGraphFetchResultImageView;
    private LinearLayout mGraphFetchContainer;

    private SurfaceHolder mSurfaceHolder;

    private final List<CharSequence> mListDataAnalyze = new ArrayList<CharSequence>();
    private final List<CharSequence> mListDataStressTest = new ArrayList<CharSequence>();
    private ArrayAdapter<CharSequence> mArrayAdapterAnalyze;
    private ArrayAdapter<CharSequence> mArrayAdapterStressTest;

    /**
     * One warning string shared by both lists: the show and hide helpers move it between the
     * analyze list and the stress list, and null means it is in neither.
     */
    private CharSequence mOngoingTestWarning;
    private DiagnosticsConstants.TestCaseResult mTestCaseResult = DiagnosticsConstants.TestCaseResult.TCR_UNDEFINED;

    private boolean isFlashTurnedOn = false;
    private boolean mCameraAvailable = false;
    private boolean mPowerSavingSetting;
    /**
     * Holds a CameraManager.AvailabilityCallback, stored as Object and cast back at registration
     * and unregistration in onDestroy.
     */
    private Object mCameraCallback;

    /**
     * Continuation saved when the user leaves to open battery saver settings, so onResume can run
     * or re-gate it after returning.
     */
    private Function0<Unit> looper;
    private boolean mLayoutsInitialized = false;

    private static final boolean DEBUG_VIEW = false;

    /**
     * Reflects only the first camera reported by CameraManager, as read in setupUI; stays false if
     * that lookup fails.
     */
    public boolean isFlashAvailable() {
        Log.d(CLASS_NAME, "isFlashAvailable()", "isFlashAvailable: " + isFlashAvailable);

        return isFlashAvailable;
    }


    /**
     * Starts empty so the field is never null before onCreate asks for the missing permissions.
     */
    public BatteryStressTestActivity() {
        super();
        mMissingPermissionString = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Building the layout waits until every permission is granted; otherwise onResume shows
        // the permission dialog and builds the layout on a later resume.
        mMissingPermissionString = PermissionDialogUtils.getMissingPermission(this, TEST_CASE_ID);
        if (mMissingPermissionString.isEmpty() && !isAppFinishing) {
            Log.d(CLASS_NAME, "onCreate()");
            if (!mLayoutsInitialized) {
                // onCreate runs on the main thread, so runOnUiThread runs setupUI at once and sets
                // mLayoutsInitialized before onResume checks it.
                runOnUiThread(this::setupUI);
            }
        }
    }

    private void setupUI() {
        // Set first so that calls from onCreate and onResume cannot build the layout twice.
        mLayoutsInitialized = true;
        initializeBaseLayout(R.layout.battery_stress_test_layout);
        SUB_CLASS_NAME = CLASS_NAME;

        // Hardware acceleration makes the RenderCanvas circles draw through the GPU, which is the
        // load startGPURendering is meant to add.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        findViewById(R.id.selections_layout).setVisibility(View.GONE);
        setInstructionsText(getString(R.string.tc_battery_stress_test_description, BatteryStressTest.getTestLevelDrop()));
        setActionLayoutVisibility(View.GONE);

        setHelpViewInstructions(getString(R.string.tc_battery_stress_help_instructions,
                BatteryStressTest.getTestLevelDrop()));
        setHelpViewAdditionalInfo(getString(R.string.tc_battery_stress_help_additional_information));
        setHelpViewTips(getString(R.string.tc_battery_stress_help_tips));

        mCameraManager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);

        try {
            // Only the first camera id is checked. With no cameras, the array access throws, the
            // catch logs and reports it, and isFlashAvailable keeps its false default.
            String mCameraId = mCameraManager.getCameraIdList()[0];
            CameraCharacteristics c = mCameraManager.getCameraCharacteristics(mCameraId);

            isFlashAvailable = false;
            if (Boolean.TRUE.equals(c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                isFlashAvailable = true;
            }
        } catch (Exception ex) {
            Log.e(CLASS_NAME, "onCreate()", "Exception: " + ex);
            recordException(ex);
        }

        // Tracks whether the camera can be used right now; switchFlash skips the flash while
        // mCameraAvailable is false, for example while another app holds the camera.
        mCameraCallback = new CameraManager.AvailabilityCallback() {
            @Override
            public void onCameraAvailable(String cameraId) {
                super.onCameraAvailable(cameraId);
                Log.d(CLASS_NAME, "onCameraAvailable()");
                mCameraAvailable = true;
            }
            @Override
            public void onCameraUnavailable(String cameraId) {
                super.onCameraUnavailable(cameraId);
                Log.d(CLASS_NAME, "onCameraUnavailable()");
                mCameraAvailable = false;
            }
        };
        mCameraManager.registerAvailabilityCallback((CameraManager.AvailabilityCallback)mCameraCallback, null);

        // Add surface
        final SurfaceView surfaceView = findViewById(R.id.camera_preview);
        mSurfaceHolder = surfaceView.getHolder();
        // Keeps mSurfaceHolder pointing at the live surface and clears it to null once the surface
        // is destroyed.
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d(CLASS_NAME, "surfaceCreated()", "");
                mSurfaceHolder = holder;
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.d(CLASS_NAME, "surfaceChanged()", "");
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.d(CLASS_NAME, "surfaceDestroyed()", "");
                mSurfaceHolder = null;
            }
        });

        mGraphFetchContainer = (LinearLayout) findViewById(R.id.graph_fetch_container);

        mAnalyzeProgressTextView = (TextView) findViewById(R.id.analyze_progress_text);
        mStressTestProgressTextView = (TextView) findViewById(R.id.stress_test_progress_text);
        mGraphFetchProgressTextView = (TextView) findViewById(R.id.graph_fetch_progress_text);

        mAnalyzeProgressBar = (ProgressBar) findViewById(R.id.analyze_progress_bar);
        mStressTestProgressBar = (ProgressBar) findViewById(R.id.stress_test_progress_bar);
        mGraphFetchProgressBar = (ProgressBar) findViewById(R.id.graph_fetch_progress_icon);

        mAnalyzeResultImageView = (ImageView) findViewById(R.id.analyze_result_icon);
        mStressTestResultImageView = (ImageView) findViewById(R.id.stress_test_result_icon);
        mGraphFetchResultImageView = (ImageView) findViewById(R.id.graph_fetch_result_icon);

        final ListView analyzeListView = findViewById(R.id.analyze_list_view);
        mArrayAdapterAnalyze = new ArrayAdapter<CharSequence>(this, R.layout.simple_list_item,
                mListDataAnalyze);
        analyzeListView.setAdapter(mArrayAdapterAnalyze);

        final ListView stressTestListView = findViewById(R.id.stress_test_list_view);
        mArrayAdapterStressTest = new ArrayAdapter<CharSequence>(this, R.layout.simple_list_item,
                mListDataStressTest);
        stressTestListView.setAdapter(mArrayAdapterStressTest);

        // The canvas is created idle; it only animates after startGPURendering sets
        // mGPURenderingOn and invalidates it.
        mRenderCanvas = new RenderCanvas(this);

        LinearLayout layout = (LinearLayout) findViewById(R.id.render_layout);
        layout.addView(mRenderCanvas);
    }

    /**
     * Reads the system battery saver state at call time; the test uses it to decide whether to
     * warn before running.
     */
    public boolean isPowerSavingModeOn() {
        boolean powerManagerState = false;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        powerManagerState = powerManager.isPowerSaveMode();
        Log.d(CLASS_NAME, "isPowerSavingModeOn()", "isPowerSavingModeOn = " + powerManagerState);
        return powerManagerState;
    }

    /**
     * Returns true when the last recorded run is less than five minutes (300000 ms) ago. For
     * example, last run at T and now T+120000 gives elapsed 120000, so the wait is 300000-120000 =
     * 180000 ms. A stored 0 means no run was recorded, so it returns false. It also creates the
     * editor that updateIntervalTime needs.
     */
    public boolean checkTestInterval() {
        SharedPreferences sharedPreferences = getSharedPreferences(CLASS_NAME, MODE_PRIVATE);
        long lastRecordIntervalTime = sharedPreferences.getLong(timeKey, 0);
        long currentTime = System.currentTimeMillis();
        editor = sharedPreferences.edit();

        if (lastRecordIntervalTime != 0 && (currentTime - lastRecordIntervalTime) <= 5 * 60 * 1000) {
            mTimeWaitInterval = (5 * 60 * 1000) - (currentTime - lastRecordIntervalTime);
            Log.d(CLASS_NAME, "checkTestInterval()", "return true");
            Log.d(CLASS_NAME, "checkTestInterval()", "mTimeWaitInterval = " + mTimeWaitInterval);
            return true;
        } else {
            Log.d(CLASS_NAME, "checkTestInterval()", "return false");
            return false;
        }
    }

    /**
     * Clears the shared preferences used by this test.
     *
     */
    public static void clearSharedPrefs(Context ctx) {
        // After this, checkTestInterval reads 0 for the timestamp and returns false, so no wait is
        // enforced.
        Log.d(CLASS_NAME, "clearSharedPrefs()");
        SharedPreferences.Editor editor = ctx.getSharedPreferences(CLASS_NAME, MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Records now as the start of the five-minute interval. It uses the editor from
     * checkTestInterval, and commit writes synchronously, so a read straight after sees the new
     * time.
     */
    public void updateIntervalTime() {
        Log.d(CLASS_NAME, "updateIntervalTime()");
        editor.putLong(timeKey, System.currentTimeMillis());
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMissingPermissionString = PermissionDialogUtils.getMissingPermission(this, TEST_CASE_ID);
        // Returns early, so no layout setup, power-saving recheck or flash restore happens until
        // the permissions are granted.
        if (!mMissingPermissionString.isEmpty()) {
            PermissionDialogUtils.displayPermissionDialog(
                    mMissingPermissionString, getPackageName(), this);
            return;
        }
        if (!mLayoutsInitialized) {
            runOnUiThread(this::setupUI);
        }

        // mPowerSavingSetting is true only after the user chose to open battery saver settings in
        // the warning dialog. It is cleared first so the check runs once per return. Still in
        // saver mode shows the warning again with the saved continuation; otherwise the
        // continuation runs.
        if(mPowerSavingSetting) {
            mPowerSavingSetting = false;
            if(isPowerSavingModeOn()) {
                Log.d(CLASS_NAME, "onResume()", "isPowerSavingModeOn = true, showBatterySavingWarningMessage");
                if (looper != null) {
                    showBatterySavingWarningMessage(looper);
                }
            } else {
                if (looper != null) {
                    looper.invoke();
                }
            }
        }

        // onStop always turns the flash off, so it is turned back on here while a stage is still
        // running.
        if(mAnalyzeOngoing || mStressTestOngoing) {
            switchFlash(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(CLASS_NAME, "onStop()");
        // Leaving the screen during a stress run cancels the test set. After finishActivity sets
        // mStressTestExecuted, the stop caused by finishing does not cancel.
        if (mStressTestOngoing && !mStressTestExecuted) {
            Log.d(CLASS_NAME, "onStop()", "Cancel ongoing TestSet");
            testActivityListener.cancelOngoingTestSet();
        }
        switchFlash(false);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Bundle.getString with a default returns "" for a missing or null entry, so the isEmpty
        // checks here are enough.
        mAnalyzeProgressDescription = savedInstanceState.getString("mAnalyzeProgressDescription", "");
        if (!mAnalyzeProgressDescription.isEmpty()) {
            mAnalyzeProgressTextView.setText(mAnalyzeProgressDescription);
        }
        mStressTestProgressDescription = savedInstanceState.getString("mStressTestProgressDescription", "");
        if (!mStressTestProgressDescription.isEmpty()) {
            mStressTestProgressTextView.setText(mStressTestProgressDescription);
        }
        if (savedInstanceState.getBoolean("mAnalyzeProgressBar", false)) {
            showAnalyzeProgress();
        }
        if (savedInstanceState.getBoolean("mStressTestProgressBar", false)) {
            showStressTestProgress();
        }
        if (savedInstanceState.getBoolean("mAnalyzeResultImageView", false)) {
            showAnalyzeResultIcon();
        }
        if (savedInstanceState.getBoolean("mStressTestResultImageView", false)) {
            // The result comes back as the integer written by onSaveInstanceState and goes through
            // showStressTestResultIcon, which also restores mTestCaseResult.
            showStressTestResultIcon(DiagnosticsConstants.TestCaseResult.fromInteger(savedInstanceState.getInt("mTestCaseResult"))
            );
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mAnalyzeProgressDescription", mAnalyzeProgressDescription);
        outState.putString("mStressTestProgressDescription", mStressTestProgressDescription);
        // Each view is null-checked because the layout is only built once permissions are granted;
        // with no layout, the flags are left out and restore treats them as false.
        if (mAnalyzeProgressBar != null) {
            outState.putBoolean("mAnalyzeProgressBar", (mAnalyzeProgressBar.getVisibility() == View.VISIBLE));
        }
        if (mStressTestProgressBar != null) {
            outState.putBoolean("mStressTestProgressBar", (mStressTestProgressBar.getVisibility() == View.VISIBLE));
        }
        if (mAnalyzeResultImageView != null) {
            outState.putBoolean("mAnalyzeResultImageView", (mAnalyzeResultImageView.getVisibility() == View.VISIBLE));
        }
        if (mStressTestResultImageView != null) {
            outState.putBoolean("mStressTestResultImageView", (mStressTestResultImageView.getVisibility() == View.VISIBLE));
            outState.putInt("mTestCaseResult", DiagnosticsConstants.TestCaseResult.toInteger(mTestCaseResult));
        }
    }

    /**
     * The flag is set at once on the calling thread so onResume can see it; only view changes are
     * queued on the UI thread.
     */
    public void analyzeStarted() {
        Log.d(CLASS_NAME, "analyzeStarted()");
        setActionLayoutVisibility(View.GONE);
        mAnalyzeOngoing = true;

        // Clears results and stress-stage views from any earlier run before showing the analyze
        // spinner.
        runOnUiThread(() -> {
            hideAnalyzeResultIcon();
            hideStressTestProgress();
            hideStressTestResultIcon();

            setStressTestProgressText("");
            showAnalyzeProgress();
            setAnalyzeProgressText(getString(R.string.tc_battery_stress_analyze_ongoing));
        });
    }

    public void analyzeEnded() {
        Log.d(CLASS_NAME, "analyzeEnded()");
        mAnalyzeOngoing = false;
        runOnUiThread(() -> {
            hideAnalyzeProgress();
            showAnalyzeResultIcon();
            setAnalyzeProgressText(getString(R.string.tc_battery_stress_analyze_completed));
        });
    }

    /**
     * Sets mStressTestOngoing, which makes onStop cancel the test set and onResume restore the
     * flash.
     */
    public void stressTestStarted() {
        Log.d(CLASS_NAME, "stressTestStarted()");
        mStressTestOngoing = true;
        setActionLayoutVisibility(View.GONE);
        runOnUiThread(() -> {
            showStressTestProgress();
            setStressTestProgressText(getString(R.string.tc_battery_stress_test_ongoing));
        });
    }

    /**
     * Hides the spinner and removes the shared warning row from the stress list, but leaves
     * mStressTestOngoing unchanged; reset clears it.
     */
    public void stressTestEnded() {
        Log.d(CLASS_NAME, "stressTestEnded()");
        runOnUiThread(() -> {
            hideStressTestProgress();
            hideStressTestOngoingWarning();
        });
    }

    public void graphDataFetchingStarted() {
        Log.d(CLASS_NAME, "graphDataFetchingStarted()");
        runOnUiThread(this::initPerformanceGraphFetching);
    }

    public void graphDataFetchingEnded(DiagnosticsConstants.TestCaseResult result) {
        Log.d(CLASS_NAME, "graphDataFetchingEnded()");
        // The result is captured by the lambda and only shown if graphDataFetchingStarted made the
        // container visible first.
        runOnUiThread(() -> finalizePerformanceGraphFetching(result));
    }

    @Override
    public void finishActivity(int customDelay) {
        Log.d(CLASS_NAME, "finishActivity()");
        mStressTestExecuted = true;
        new Handler(Looper.getMainLooper()).postDelayed(this::finish, customDelay);
    }

    /**
     * The requested state is stored even when the camera is unavailable, so isFlashTurnedOn
     * reports the request, not the hardware state.
     */
    public void switchFlash(boolean input) {
        Log.d(CLASS_NAME, "switchFlash()", "input = " + input);
        isFlashTurnedOn = input;
        if(!mCameraAvailable) {
            Log.d(CLASS_NAME, "switchFlash()", "mCameraAvailable = false");
            return;
        }
        FlashLight.toggleFlash(this, input);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        Log.d(CLASS_NAME, "onDestroy()");
        // The layout (and the camera callback) is only set up once all permissions are granted
        if (mCameraManager != null && mCameraCallback != null) {
            mCameraManager.unregisterAvailabilityCallback((CameraManager.AvailabilityCallback) mCameraCallback);
        }
    }

    /**
     * Draws 50 translucent circles that bounce off the view edges. While rendering is on, each
     * onDraw posts another invalidate, which makes a drawing loop that runs until mGPURenderingOn
     * turns false.
     */
    private class RenderCanvas extends View {
        private final Ball[] mBalls = new Ball[50];
        private final Runnable mRunnable = () -> invalidate();
        private final Handler mHandler;
        private final Paint mPaint;

        public RenderCanvas(Context context) {
            super(context);
            // Sizes balls from 20% of the display width. For width 1080 that gives 216, so radius
            // is 108..215 and Ball gets half of it, 54..107 px. X speed is 10..19 and Y speed is
            // 10..29 px per frame.
            final int height = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.2);
            Random random = new Random();

            for (int i = 0; i < mBalls.length; i++) {
                int radius = random.nextInt(height / 2) + height / 2;
                mBalls[i] = new Ball(radius/2, random.nextInt(10)+10, random.nextInt(20) + 10, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            }

            // Bound to the looper of the constructing thread, which is the UI thread because
            // setupUI runs there, so mRunnable invalidates on the UI thread.
            mHandler = new Handler();
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mGPURenderingOn) {
                final int width = getWidth();
                final int height = getHeight();
                for (Ball ball : mBalls) {
                    // setColor resets alpha to 255 from the rgb colour, so setAlpha must follow it
                    // to keep the circles translucent.
                    mPaint.setColor(ball.mColor);
                    mPaint.setAlpha(120);
                    // A ball parked at (0,0) by the stopped branch is placed at (radius, radius)
                    // on the first frame after a restart, so it starts inside the view.
                    if (ball.mX < ball.mRadius && ball.mY < ball.mRadius) {
                        ball.mX = ball.mRadius;
                        ball.mY = ball.mRadius;
                    } else {
                        ball.mX += ball.mXVelocity;
                        ball.mY += ball.mYVelocity;
                        // A ball past an edge gets its velocity flipped. The position is not
                        // clamped, so it can sit up to one step outside before moving back.
                        if ((ball.mX > width - ball.mRadius) || (ball.mX < ball.mRadius)) {
                            ball.mXVelocity = ball.mXVelocity * -1;
                        }
                        if ((ball.mY > height - ball.mRadius) || (ball.mY < ball.mRadius)) {
                            ball.mYVelocity = ball.mYVelocity * -1;
                        }
                    }
                    canvas.drawCircle(ball.mX, ball.mY, ball.mRadius, mPaint);
                }
                // Schedules the next frame; this post is what keeps the animation and its GPU load
                // running.
                mHandler.post(mRunnable);
            } else {
                // Runs once after stopGPURendering: it parks every ball at the origin and posts
                // nothing more, which ends the loop.
                for (Ball ball : mBalls) {
                    ball.mX = 0;
                    ball.mY = 0;
                }
            }
        }

        private static class Ball {
            int mX;
            int mY;
            int mXVelocity;
            int mYVelocity;
            int mRadius; int mColor;

            /**
             * The ball starts at (radius, radius), the top-left point where it fits fully inside
             * the view.
             */
            Ball(int radius, int xv, int yv, int color) {
                mRadius = radius;
                mX = radius;
                mY = radius;
                mXVelocity = xv;
                mYVelocity = yv;
                mColor = color;
            }
        }
    }

    public void startGPURendering() {
        Log.d(CLASS_NAME, "startGPURendering()");
        mGPURenderingOn = true;
        // The invalidate is needed to draw the first frame; after that, onDraw keeps the loop
        // going by itself.
        runOnUiThread(() -> mRenderCanvas.invalidate());
    }

    public void stopGPURendering() {
        Log.d(CLASS_NAME, "stopGPURendering()");
        // Only clears the flag; the frame already posted sees it, resets the balls and stops
        // posting.
        mGPURenderingOn = false;
    }

    public void setBrightness(float value) {
        Log.d(CLASS_NAME, "setBrightness()");
        runOnUiThread(() -> {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // screenBrightness takes 0..1 for a fixed level, or a negative value to go back to the
            // user's setting.
            lp.screenBrightness = value;
            getWindow().setAttributes(lp);
        });}

    public void setInstructionsText(String instructions) {
        Log.d(CLASS_NAME, "setInstructionsText()");
        setTestCaseInstructions(instructions);
    }

    /**
     * A null action hides the action layout; the value, null included, is still passed to
     * setTestCaseAction.
     */
    public void setActionText(String action) {
        if (action == null) {
            Log.d(CLASS_NAME, "setActionText()", "action = null, View.Gone");
            setActionLayoutVisibility(View.GONE);
        } else {
            Log.d(CLASS_NAME, "setActionText()", "action != null, View.VISIBLE");
            setActionLayoutVisibility(View.VISIBLE);
        }
        setTestCaseAction(action);
    }

    public void setAnalyzeListData(final String action, final int level)
    {
        Log.d(CLASS_NAME, "setAnalyzeListData()");
        runOnUiThread(() -> {
            // Clearing and rebuilding means each call shows only the latest start level. The
            // warning row is only added when mOngoingTestWarning is null, so after a clear it may
            // not come back.
            mListDataAnalyze.clear();
            showAnalyzeOngoingWarning();
            Spanned res2 = Html.fromHtml(getString(R.string.tc_battery_stress_list_start_level, level));
            mListDataAnalyze.add(res2);
            mArrayAdapterAnalyze.notifyDataSetChanged();
        });
    }

    public void setListData(final int level,
                            final int charge,
                            final int health,
                            final int temperature,
                            final String timeElapsed,
                            final String timeRemaining)
    {
        Log.d(CLASS_NAME, "setListData()");
        // Each call rebuilds the stress list. hideAnalyzeOngoingWarning sets the shared warning to
        // null, so showStressTestOngoingWarning always re-adds it as the first row, followed by
        // remaining time, level, temperature and elapsed time. The charge and health arguments are
        // not shown.
        runOnUiThread(() -> {
            mListDataStressTest.clear();
            hideAnalyzeOngoingWarning();
            showStressTestOngoingWarning();
            Spanned res1 = Html.fromHtml(getString(R.string.tc_battery_stress_list_remaining, timeRemaining));
            mListDataStressTest.add(res1);
            Spanned res2 = Html.fromHtml(getString(R.string.tc_battery_stress_list_current_level, level));
            mListDataStressTest.add(res2);
            Spanned res3 = Html.fromHtml(getString(R.string.tc_battery_stress_list_current_temp, temperature));
            mListDataStressTest.add(res3);
            Spanned res4 = Html.fromHtml(getString(R.string.tc_battery_stress_list_elapsed, timeElapsed));
            mListDataStressTest.add(res4);
            mArrayAdapterStressTest.notifyDataSetChanged();
        });
    }

    public void setListData(final int level,
                            final int charge,
                            final int health,
                            final int temperature,
                            final String timeElapsed,
                            final String timeRemaining,
                            final int current,
                            final int currentAverage)
    {
        Log.d(CLASS_NAME, "setListData()");
        // On the UI thread, the inner setListData runs its runOnUiThread body at once. It rebuilds
        // the five base rows, and then the current and average current rows are appended after
        // them.
        runOnUiThread(() -> {
            mListDataStressTest.clear();
            setListData(level, charge, health, temperature, timeElapsed, timeRemaining);
            Spanned res4 = Html.fromHtml(getString(R.string.tc_battery_stress_list_battery_current, current));
            mListDataStressTest.add(res4);
            Spanned res5 = Html.fromHtml(getString(R.string.tc_battery_stress_list_battery_current_avg, currentAverage));
            mListDataStressTest.add(res5);
            mArrayAdapterStressTest.notifyDataSetChanged();
        });
    }

    public void reset() {
        Log.d(CLASS_NAME, "reset()");
        // Flags are cleared on the calling thread so that onStop and onResume stop acting on a run
        // that is no longer going.
        mAnalyzeOngoing = false;
        mStressTestOngoing = false;
        runOnUiThread(() -> {
            mListDataStressTest.clear();
            mListDataAnalyze.clear();
            mArrayAdapterAnalyze.notifyDataSetChanged();
            mArrayAdapterStressTest.notifyDataSetChanged();
            hideAnalyzeProgress();
            hideAnalyzeResultIcon();
            hideStressTestProgress();
            hideStressTestResultIcon();

            setAnalyzeProgressText("");
            setStressTestProgressText("");
        });
    }

    private void hideAnalyzeOngoingWarning() {
        Log.d(CLASS_NAME, "hideAnalyzeOngoingWarning()");
        if (mOngoingTestWarning != null) {
            Log.d(CLASS_NAME, "hideAnalyzeOngoingWarning()", "mOngoingTestWarning != null");
            // The warning is removed by equality from the analyze list, then the field is nulled
            // so the next show call builds a new one.
            mListDataAnalyze.remove(mOngoingTestWarning);
            mArrayAdapterAnalyze.notifyDataSetChanged();
            mOngoingTestWarning = null;
        }
    }

    private void showAnalyzeOngoingWarning() {
        Log.d(CLASS_NAME, "showAnalyzeOngoingWarning()");
        if (mOngoingTestWarning == null) {
            Log.d(CLASS_NAME, "showAnalyzeOngoingWarning()", "mOngoingTestWarning == null");
            // A newline is appended so the warning row stands apart from the data rows below it.
            mOngoingTestWarning = getString(R.string.tc_battery_stress_list_warning) + "\n";
            mListDataAnalyze.add(mOngoingTestWarning);
        }
    }

    private void showAnalyzeProgress() {
        Log.d(CLASS_NAME, "showAnalyzeProgress()");
        if (mAnalyzeProgressBar != null) {
            Log.d(CLASS_NAME, "showAnalyzeProgress()", "mAnalyzeProgressBar != null");
            mAnalyzeProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideAnalyzeProgress() {
        Log.d(CLASS_NAME, "hideAnalyzeProgress()");
        if (mAnalyzeProgressBar != null) {
            Log.d(CLASS_NAME, "hideAnalyzeProgress()", "mAnalyzeProgressBar != null");
            mAnalyzeProgressBar.setVisibility(View.GONE);
        }
    }

    private void hideStressTestOngoingWarning() {
        Log.d(CLASS_NAME, "hideStressTestOngoingWarning()");
        if (mOngoingTestWarning != null) {
            Log.d(CLASS_NAME, "hideStressTestOngoingWarning()", "mOngoingTestWarning != null");
            mListDataStressTest.remove(mOngoingTestWarning);
            mArrayAdapterStressTest.notifyDataSetChanged();
            mOngoingTestWarning = null;
        }
    }

    private void showStressTestOngoingWarning() {
        Log.d(CLASS_NAME, "showStressTestOngoingWarning()");
        if (mOngoingTestWarning == null) {
            Log.d(CLASS_NAME, "showStressTestOngoingWarning()", "mOngoingTestWarning == null");
            mOngoingTestWarning = getString(R.string.tc_battery_stress_list_warning) + "\n";
            mListDataStressTest.add(mOngoingTestWarning);
        }
    }

    private void showStressTestProgress() {
        Log.d(CLASS_NAME, "showStressTestProgress()");
        if (mStressTestProgressBar != null) {
            Log.d(CLASS_NAME, "showStressTestProgress()", "mStressTestProgressBar != null");
            mStressTestProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideStressTestProgress() {
        Log.d(CLASS_NAME, "hideStressTestProgress()");
        if (mStressTestProgressBar != null) {
            Log.d(CLASS_NAME, "hideStressTestProgress()", "mStressTestProgressBar != null");
            mStressTestProgressBar.setVisibility(View.GONE);
        }
    }

    private void showAnalyzeResultIcon() {
        Log.d(CLASS_NAME, "showAnalyzeResultIcon()");
        if (mAnalyzeResultImageView != null) {
            Log.d(CLASS_NAME, "showAnalyzeResultIcon()", "mAnalyzeResultImageView != null");
            mAnalyzeResultImageView.setVisibility(View.VISIBLE);
        }
    }

    private void hideAnalyzeResultIcon() {
        Log.d(CLASS_NAME, "hideAnalyzeResultIcon()");
        if (mAnalyzeResultImageView != null) {
            Log.d(CLASS_NAME, "hideAnalyzeResultIcon()", "mAnalyzeResultImageView != null");
            mAnalyzeResultImageView.setVisibility(View.GONE);
        }
    }

    private void showStressTestResultIcon(DiagnosticsConstants.TestCaseResult testCaseResult) {
        Log.d(CLASS_NAME, "showStressTestResultIcon()");
        // The result is stored even when the view is missing, so onSaveInstanceState can save it
        // and a restore can show it again.
        mTestCaseResult = testCaseResult;
        if (mStressTestResultImageView != null) {
            Log.d(CLASS_NAME, "showStressTestResultIcon()", "mStressTestResultImageView != null");
            mStressTestResultImageView.setImageResource(Utils.getResultIcon(testCaseResult));
            mStressTestResultImageView.setColorFilter(ContextCompat.getColor(this, Utils.getResultColor(testCaseResult)));
            mStressTestResultImageView.setVisibility(View.VISIBLE);
        }
    }

    private void hideStressTestResultIcon() {
        Log.d(CLASS_NAME, "hideStressTestResultIcon()");
        if (mStressTestResultImageView != null) {
            Log.d(CLASS_NAME, "hideStressTestResultIcon()", "mStressTestResultImageView != null");
            mStressTestResultImageView.setVisibility(View.GONE);
        }
    }

    private void setAnalyzeProgressText(String text) {
        Log.d(CLASS_NAME, "setAnalyzeProgressText()");
        if (mAnalyzeProgressTextView != null) {
            Log.d(CLASS_NAME, "setAnalyzeProgressText()", "mAnalyzeProgressTextView != null");
            mAnalyzeProgressTextView.setText(text);
        }
    }

    private void setStressTestProgressText(String text) {
        Log.d(CLASS_NAME, "setStressTestProgressText()");
        if (mStressTestProgressTextView != null) {
            Log.d(CLASS_NAME, "setStressTestProgressText()", "mStressTestProgressTextView != null");
            mStressTestProgressTextView.setText(text);
        }
    }

    private void initPerformanceGraphFetching() {
        Log.d(CLASS_NAME, "initPerformanceGraphFetching()");
        if (mGraphFetchContainer != null) {
            Log.d(CLASS_NAME, "initPerformanceGraphFetching()", "mGraphFetchContainer != null");
            mGraphFetchContainer.setVisibility(View.VISIBLE);
            mGraphFetchProgressBar.setVisibility(View.VISIBLE);
            mGraphFetchProgressTextView.setText(R.string.tc_battery_stress_generate_performance_graph);
            mGraphFetchResultImageView.setVisibility(View.GONE);
        }
    }

    private void finalizePerformanceGraphFetching(DiagnosticsConstants.TestCaseResult testCaseResult) {
        Log.d(CLASS_NAME, "finalizePerformanceGraphFetching()");
        // The visibility check makes a finalize with no earlier init do nothing, so a result icon
        // never appears without the fetch container.
        if (mGraphFetchContainer != null && mGraphFetchContainer.getVisibility() == View.VISIBLE) {
            Log.d(CLASS_NAME, "finalizePerformanceGraphFetching()", "mGraphFetchContainer != null && mGraphFetchContainer.getVisibility() == View.VISIBLE)");
            mGraphFetchProgressBar.setVisibility(View.GONE);
            mGraphFetchResultImageView.setImageResource(Utils.getResultIcon(testCaseResult));
            mGraphFetchResultImageView.setColorFilter(ContextCompat.getColor(this, Utils.getResultColor(testCaseResult)));
            mGraphFetchResultImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The cancel button, labelled to open settings, starts battery saver settings and saves the
     * continuation plus a flag that onResume uses to recheck. The OK button runs the test anyway.
     * The dialog cannot be dismissed, so one of the two must be chosen.
     */
    public void showBatterySavingWarningMessage(Function0<Unit> looper) {
        Log.d(CLASS_NAME, "showBatterySavingWarningMessage()");
        new ActionDialog(this)
                .setTitle(getResources().getString(R.string.improve_accuracy_result))
                .setInfoText(getResources().getString(R.string.battery_saving_warning))
                .onCancelButtonListener(view -> {
                    Log.d(CLASS_NAME, "showBatterySavingWarningMessage()", "Cancel clicked, Build version SDK > 22");
                    startActivity(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
                    this.looper = looper;
                    mPowerSavingSetting = true;
                })
                .onOkButtonListener(view -> {
                        Log.d(CLASS_NAME, "showBatterySavingWarningMessage()", "OK clicked");
                        mPowerSavingSetting = false;
                        looper.invoke();
                })
                .setCancelText(getResources().getString(R.string.open_setting))
                .setOkText(getResources().getString(R.string.run_anyway))
                .notCancelable()
                .show();
    }

    public void showBatteryTemperatureWarningMessage(Function0<Unit> looper) {
        Log.d(CLASS_NAME, "showBatteryTemperatureWarningMessage()");
        new ActionDialog(this)
                .setTitle(getResources().getString(R.string.improve_accuracy_result))
                .setInfoText(getResources().getString(R.string.battery_too_hot_warning))
                .onOkButtonListener(view -> {
                        Log.d(CLASS_NAME, "showBatteryTemperatureWarningMessage()", "OK clicked");
                        looper.invoke();
                })
                .setTimerTextVisibility(true)
                .setTimerText(mTimeWaitInterval, looper)
                .setOkText(getResources().getString(R.string.run_anyway))
                .setCancelText(getResources().getString(R.string.action_skip))
                .onCancelButtonListener(view -> {
                        Log.d(CLASS_NAME, "showBatteryTemperatureWarningMessage()", "Cancel clicked, Test skipped");
                        // Skipping ends the test case as skipped, with the user recorded as the
                        // source, and the continuation is never invoked.
                        testCaseFinished(DiagnosticsConstants.TestCaseResult.TCR_SKIPPED,
                                getResources().getString(R.string.test_case_result_general_TCR_SKIPPED,
                                getResources().getString(R.string.tc_battery_stress_name))
                                , DiagnosticsConstants.TestResultSource.USER);
                })
                .notCancelable()
                .show();
    }

    /**
     * Same choice as the temperature warning but with no timer: OK runs the continuation, and
     * cancel marks the test skipped by the user.
     */
    public void showLowChargeWarning(Function0<Unit> looper) {
        Log.d(CLASS_NAME, "showLowChargeWarning()");
        new ActionDialog(this)
            .setTitle(getResources().getString(R.string.improve_accuracy_result))
            .setInfoText(getResources().getString(R.string.low_battery_for_test))
            .setOkText(getResources().getString(R.string.run_anyway))
            .onOkButtonListener(view -> {
                    Log.d(CLASS_NAME, "showLowChargeWarning()", "OK clicked");
                    looper.invoke();
            })
            .setCancelText(getResources().getString(R.string.action_skip))
            .onCancelButtonListener(view -> {
                    Log.d(CLASS_NAME, "showLowChargeWarning()", "Cancel clicked, Test skipped");
                    testCaseFinished(DiagnosticsConstants.TestCaseResult.TCR_SKIPPED,
                            getResources().getString(R.string.test_case_result_general_TCR_SKIPPED,
                            getResources().getString(R.string.tc_battery_stress_name))
                            , DiagnosticsConstants.TestResultSource.USER);
            }).notCancelable().show();
    }

    public boolean isFlashTurnedOn() {
        return isFlashTurnedOn;
    }

    /**
     * Adds a snapshot of the activity's flags and the wait interval to the exception report, so a
     * failure can be read against the test state at that moment.
     */
    private void recordException (Exception ex) {
        HashMap<String, String> debugInfo = new HashMap<>();
        debugInfo.put("mGPURenderingOn", String.valueOf(mGPURenderingOn));
        debugInfo.put("mAnalyzeOngoing", String.valueOf(mAnalyzeOngoing));
        debugInfo.put("mStressTestOngoing", String.valueOf(mStressTestOngoing));
        debugInfo.put("mStressTestExecuted", String.valueOf(mStressTestExecuted));
        debugInfo.put("mTimeWaitInterval", String.valueOf(mTimeWaitInterval));
        debugInfo.put("isFlashTurnedOn", String.valueOf(isFlashTurnedOn));
        debugInfo.put("isFlashAvailable", String.valueOf(isFlashAvailable));

        CrashlyticsUtils.recordException(debugInfo, ex);
    }
}
