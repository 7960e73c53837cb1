/*
 * Runs a two-phase dead-pixel check: the screen is filled black, then white, with three small dots
 * of the opposite colour at random spots, and the user must tap each dot. setupUI arms a touch
 * listener on the instructions screen. The first press calls startPixelTest, which swaps in a
 * full-screen PixelTestView and starts a five-second inactivity timeout that is restarted after
 * each tap. PixelTestView draws into the shared mBitmap and checks each tap against the dots; once
 * every dot is found it calls testReady, which moves to the white phase or ends the run. A run
 * where both phases pass finishes as passed. Otherwise, or on timeout, the base layout returns
 * with retry and fail buttons: retry resets the shared flags and files, and fail records issues
 * with any saved screenshots.
 */
package com.syneto.diagnosticsservice.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.FileUtils;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestDataType;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssueSeverity;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource;
import com.syneto.helpermodule.model.status.TestCaseData;
import com.syneto.mmrservice.DeviceInformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class PixelTestActivity extends TestBaseActivity {
    private final static String CLASS_NAME = "PixelTestActivity";
    // Member variables
    private static int SCREEN_HEIGHT; // Screen height in pixels
    private static int SCREEN_WIDTH; // Screen width in pixels
    /**
     * Set to one eighth of the screen width, so 1080 px wide gives 135. Dots are placed more than
     * this far apart, and TOUCH_AREA_RADIUS is half of it, so one tap can fall within the radius
     * of at most one dot.
     */
    private static int TOUCH_AREA_WIDTH; // Minimum distance between two bad pixels
    private static int TOUCH_AREA_RADIUS; // Radius within which a touch hits a bad pixel
    private static int TOUCH_CIRCLE_RADIUS; // Radius of the circle drawn on a touch
    /**
     * Screen height divided by 400 and rounded, so a 2400 px tall screen gives 6 px squares; it is
     * also the stroke width of the tap circles.
     */
    private static int DOT_SIZE; // Size of a simulated bad pixel
    /**
     * Gives the user time to see the circles of the last tap before testReady swaps the bitmap.
     */
    private static final int FINISH_DELAY = 1500; // Delay before the next test phase in milliseconds
    private static int SCREEN_CUTOUT; // Variable for saving screen cutout safe zone height
    private final static int SCREEN_CUTOUT_SAFE_ZONE = 5; // Extra margin for saving screen cutout safe zone height
    /**
     * Both files are created only when a phase fails, deleted and nulled on retry, and attached to
     * issues by the fail button.
     */
    private static File mFile1; // File for saving screenshot of black test results
    private static File mFile2; // File for saving screenshot of white test results
    /**
     * Stops testReady from being scheduled twice within one phase and keeps the timeout from being
     * reposted after the last dot. It is reset when the white phase starts and on retry.
     */
    private boolean allPixelsTapped = false; // True when all bad pixels have been tapped and correct amount
    // of correct touch points have been found, false otherwise
    private boolean mTestRunning; // Is set to true when start test event occurs and to false if the
    // test are completed or interrupted otherwise
    private boolean mBlackTestDone = false; // Set to true when black test has ended
    private boolean mWhiteTestDone = false; // Set to true when white test has ended
    private boolean mBlackTestPassed = false; // Is set to true if black test is passed
    private boolean mWhiteTestPassed = false; // Is set to true if white test is passed
    /**
     * Set by testTimedOut; the fail button reports a timeout issue only when this is set and no
     * wrong tap was made.
     */
    private boolean mTestTimedOut = false;
    /**
     * Constructed with no Looper argument while the activity is created, so the timeout runnable
     * runs on the main thread.
     */
    private final Handler mTestTimer = new Handler(); // Handler for test time out check
    private Runnable mEndTestRunnable = null; // Runnable for ending test
    private LinearLayout mInstructionsLayout; // Layout for instructions
    /**
     * Replaced on every drawBitmap call. onDraw paints it and writeImageToFile saves it, so saved
     * screenshots include the tap circles drawn onto it.
     */
    private Bitmap mBitmap; // Container for test data
    private PixelTestView mPixelTestView; // View that visualizes the data
    private static final int SCREEN_SAFE_ZONE = 30; // Safe border area margins on screen edges
    private static final int DOT_COUNT = 3; // Static variable for number of bad pixels
    private LinearLayout mResultSelectionLayout; // Linear layout for result buttons
    /**
     * Multiplied by 1000 when posted, which gives 5000 ms without a tap before testTimedOut runs.
     */
    private final int mTimeOutSeconds = 5; // Count down time for test case in seconds
    /**
     * Set when a tap lands outside every dot. It selects the timeout message and decides whether
     * the fail button adds per-colour issues.
     */
    private boolean mFailed = false; // Flag for checking if touch screen test failed
    /**
     * These two record which phase had a wrong tap and are read only when mFailed is set.
     */
    private boolean mHasBadBlackPixels = false;
    private boolean mHasBadWhitePixels = false;

    // Lifecycle methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already be finishing, in which case no UI or timer is set up.
        if (isAppFinishing) return;
        // Set the test log TAG and the class name that is visible in all log messages
        SUB_CLASS_NAME = CLASS_NAME;
        // Start to setup the UI
        Log.d(CLASS_NAME, "onCreate()", "Setting up UI.");
        // Initialize screen information properties
        initializeScreenSizeProperties();
        // Initialize the base UI layout for the test
        initializeBaseLayout(R.layout.common_test_case_layout);
        // From Android P, short-edges cutout mode lets the window draw into the cutout area, so
        // the bitmap can cover the whole screen; getCutoutExclusions keeps dots out of the cutout
        // itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.d(CLASS_NAME, "onCreate()",
                "Build.VERSION.SDK_INT >= Build.VERSION_CODES.P");
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Setup the UI for the test
        runOnUiThread(this::setupUI);
        // Set the timeout handler
        mEndTestRunnable = this::testTimedOut;
        // Support for vector drawables in older versions
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(CLASS_NAME, "onResume()");
        // Bottom navigation stays hidden while a run is in progress, including when the activity
        // resumes mid-run.
        setBottomNavigationVisible(!mTestRunning);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d(CLASS_NAME, "onResume()", "hasFocus = " + hasFocus);
        if (hasFocus) {
            // The cutout height is read once the window has focus; getRandomDotCoordinates
            // subtracts it from the usable height.
            SCREEN_CUTOUT = getDisplayCutoutHeight();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(CLASS_NAME, "onDestroy()");
        // Removes a pending timeout so testTimedOut does not run after the activity is destroyed.
        mTestTimer.removeCallbacks(mEndTestRunnable);
    }

    // Class methods
    // User Interface methods
    private void setupUI() {
        // Runs again every time the base layout is restored, to reapply the listener, texts and
        // help view; through setupResultButtonLayout it also hides the result buttons.
        Log.d(CLASS_NAME, "setupUI()");
        // Set touch listener for test layout. In this test case it activates the test if touched is
        // that is circles are not visible.
        ScrollView mTestView = findViewById(R.id.test_case_scroll_view);
        mTestView.setOnTouchListener((view, motionEvent) -> {
            // A run starts only when the retry/fail buttons are hidden, no run is active, and the
            // event is the initial press. Returning true consumes every touch, so the scroll view
            // itself never handles them.
            if (mResultSelectionLayout.getVisibility() != View.VISIBLE) {
                if (!mTestRunning) {
                    if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        setBottomNavigationVisible(false);
                        // Start the test
                        startPixelTest();
                    }
                }
            }
            return true;
        });
        // Set the icon for the test case
        ImageView testCaseIcon = findViewById(R.id.test_case_icon_image_view);
        testCaseIcon.setImageResource(Utils.getIconID(TEST_CASE_ID));
        // Setup default progress bar
        setTestCaseInstructions(getString(R.string.tc_pixels_instructions));
        setTestCaseAction(getString(R.string.tap_the_screen_to_start_the_test));
        ProgressBar mProgressBar = findViewById(R.id.test_case_progress_bar);
        mProgressBar.setVisibility(View.GONE);
        // set test case help view
        setHelpViewInstructions(getString(R.string.tc_pixels_help_instructions));
        setHelpViewAdditionalInfo(getString(R.string.tc_pixels_help_additional_information));
        setHelpViewTips(getString(R.string.tc_pixels_help_tips));
        // Set up the result button layout
        setupResultButtonLayout();
    }

    private void setupResultButtonLayout() {
        Log.d(CLASS_NAME, "setupResultButtonLayout()");
        //Set up result buttons layout
        this.mResultSelectionLayout = findViewById(R.id.selections_layout);
        // Starts hidden. returnToTest and testTimedOut make it visible, which also blocks the
        // start-on-touch listener.
        mResultSelectionLayout.setVisibility(View.INVISIBLE);
        //Set up retry button
        FloatingActionButton mBtnRetry = findViewById(R.id.btn_image_retry);
        mBtnRetry.setOnClickListener(view -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()",
                "User clicked on the retry button.");
            // mTestFinishing blocks both buttons once a result has been submitted.
            if (!mTestFinishing) {
                retryPixelTest();
            }
        });
        //Setup failure button
        FloatingActionButton mBtnFailure = findViewById(R.id.btn_image_failure);
        mBtnFailure.setOnClickListener(view -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()",
                "User clicked on the fail button.");
            if (!mTestFinishing) {
                mTestFinishing = true;
                // Set appropriate error message(s)
                if (!mBlackTestPassed && mBlackTestDone) {
                    // A phase that ended without passing has a saved screenshot, so its issue
                    // carries that file.
                    addIssue(TestIssue.TI_TOO_MANY_BAD_PIXELS_BLACK, TestIssueSeverity.MAJOR,
                        TestCaseData.Companion.constructFileData(PixelTestActivity.this,
                            TestDataType.EXTERNAL_FILE, mFile1)
                    );
                }
                if (!mWhiteTestPassed && mWhiteTestDone) {
                    addIssue(TestIssue.TI_TOO_MANY_BAD_PIXELS_WHITE, TestIssueSeverity.MAJOR,
                        TestCaseData.Companion.constructFileData(PixelTestActivity.this,
                            TestDataType.EXTERNAL_FILE, mFile2)
                    );
                }
                // Wrong taps add one issue per affected colour without a file; a timeout issue is
                // added only when there was no wrong tap.
                if (mFailed) {
                    if (mHasBadBlackPixels) {
                        addIssue(TestIssue.TI_TOO_MANY_BAD_PIXELS_BLACK,
                            TestIssueSeverity.MAJOR);
                    }
                    if (mHasBadWhitePixels) {
                        addIssue(TestIssue.TI_TOO_MANY_BAD_PIXELS_WHITE,
                            TestIssueSeverity.MAJOR);
                    }
                } else if (mTestTimedOut) {
                    addIssue(TestIssue.TI_TEST_CASE_TIMEOUT, TestIssueSeverity.INFORMATIVE);
                }
                // Source USER marks the failure as chosen by the user, whereas the automatic pass
                // in testReady uses SERVICE.
                finishTestCase(TestCaseResult.TCR_FAILURE, TestResultSource.USER);
            }
        });
        //Set buttons disabled
        setButtonsEnabled(false, false, false);
    }

    // Bitmap / Image Writer methods for storing relevant data into a file
    private boolean writeImageToFile(File mFileName) {
        // Compresses mBitmap as PNG; PNG is lossless, so the quality value has no effect. Returns
        // true on success, or false after logging an IOException.
        Log.d(CLASS_NAME, "writeImageToFile()", "");
        try {
            FileOutputStream out = new FileOutputStream(mFileName);
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return true;
        } catch (IOException e) {
            Log.e(CLASS_NAME, "writeImageToFile()", "IOException = " + e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Leaves full-screen mode and restores the base layout with retry and fail buttons. Called on
     * the UI thread, runOnUiThread runs setupUI at once, so setupUI hides the buttons first and
     * the lines below show them again.
     */
    private void returnToTest() {
        Log.d(CLASS_NAME, "returnToTest()", "");
        setBottomNavigationVisible(true);
        setContentView(mBaseCoordinatorLayout);
        runOnUiThread(this::setupUI);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //Set visible view
        mResultSelectionLayout.setVisibility(View.VISIBLE);
        setTestCaseInstructions(getString(R.string.tc_pixels_retry_instructions));
        setTestCaseAction(getString(R.string.action_retry_or_fail));
        setButtonsEnabled(true, true, false);
    }

    //Method for setting the test case up
    public void retryPixelTest() {
        // Prepares a fresh run, which the next press on the base layout starts. startPixelTest
        // rebuilds the PixelTestView and its tap lists, while the activity-level flags, screenshot
        // files and recorded issues are cleared here.
        Log.d(CLASS_NAME, "retryPixelTest()", "");
        //Update the UI
        runOnUiThread(this::setupUI);
        //Delete existing image file
        if (mFile1 != null) {
            FileUtils.deleteFile(mFile1);
            mFile1 = null;
        }
        if (mFile2 != null) {
            FileUtils.deleteFile(mFile2);
            mFile2 = null;
        }
        //Set progress to 0
        testCaseProgress(0);
        //Reset variables
        allPixelsTapped = false;
        mBlackTestDone = false;
        mWhiteTestDone = false;
        mBlackTestPassed = false;
        mWhiteTestPassed = false;
        mTestTimedOut = false;
        mFailed = false;
        mHasBadBlackPixels = false;
        mHasBadWhitePixels = false;
        clearIssues();
    }

    /**
     * Runs after five seconds without a tap. It restores the base layout as returnToTest does,
     * chooses the message by mFailed, and marks the run as stopped and timed out.
     */
    private void testTimedOut() {
        Log.d(CLASS_NAME, "testTimedOut()", "Test has timed out!");
        mTestTimer.removeCallbacks(mEndTestRunnable);
        setBottomNavigationVisible(true);
        setContentView(mBaseCoordinatorLayout);
        runOnUiThread(this::setupUI);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //Set visible view
        mResultSelectionLayout.setVisibility(View.VISIBLE);
        // A spot without a bad pixel was tapped - notify user
        if (mFailed)
            setTestCaseInstructions(getString(R.string.tc_pixels_retry_instructions));
        else
            setTestCaseInstructions(getString(R.string.test_has_timed_out));
        setTestCaseAction(getString(R.string.action_retry_or_fail));
        setButtonsEnabled(true, true, false);
        mTestRunning = false;
        mTestTimedOut = true;
    }

    //Test setup methods
    private void startPixelTest() {
        Log.d(CLASS_NAME, "startPixelTest()", "");
        //Mark status as running
        mTestRunning = true;
        //Setup test layout
        setupTestLayout();
        //Start the test sequence
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Posted after the test layout is in place, so the user has five seconds for the first tap
        // on the new screen.
        mTestTimer.postDelayed(mEndTestRunnable, mTimeOutSeconds * 1000);
    }

    /**
     * Builds a full-screen FrameLayout that holds a new PixelTestView and an instructions overlay
     * created hidden. Setting it as the content view removes the base layout until it is restored.
     */
    private void setupTestLayout() {
        Log.d(CLASS_NAME, "setupTestLayout()",
            "Create new FrameLayout for the canvas and bitmap");

        FrameLayout mCanvasLayout = new FrameLayout(this);
        FrameLayout.LayoutParams mCanvasLayoutLayout =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mCanvasLayout.setLayoutParams(mCanvasLayoutLayout);
        mPixelTestView =
            new PixelTestView(this);
        // Because the view is new and drawn here, every run begins with the black phase and empty
        // tap lists.
        mPixelTestView.drawBitmap(Color.BLACK, DOT_COUNT);
        Log.d(CLASS_NAME, "setupTestLayout()",
            "Add mPixelTestView to mCanvasLayout. Set mPixelTestView - View size to " +
                "match parent");
        ViewGroup.LayoutParams mPixelTestViewLayout = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mCanvasLayout.addView(mPixelTestView, mPixelTestViewLayout);
        Log.d(CLASS_NAME, "setupTestLayout()",
            "Add LinearLayout for test instructions");

        mInstructionsLayout = new LinearLayout(this);
        Log.d(CLASS_NAME, "setupTestLayout()",
            "Set layout parameter for instructionsLayout");
        LinearLayout.LayoutParams mInstructionsLayoutLayout =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        mInstructionsLayoutLayout.weight = 1;
        mInstructionsLayoutLayout.gravity = Gravity.CENTER;
        mInstructionsLayout.setOrientation(LinearLayout.HORIZONTAL);
        mInstructionsLayout.setBackground(ContextCompat.getDrawable(this,
            R.drawable.text_view_style));
        // While this stays GONE, PixelTestView.onTouchEvent handles every tap itself; when it is
        // visible, taps go to the default View handling.
        mInstructionsLayout.setVisibility(View.GONE);

        Log.d(CLASS_NAME, "setupTestLayout()",
            "Add LinearLayout for instruction textView");
        //Add textView for instructions
        LinearLayout tvLayout = new LinearLayout(this);
        Log.d(CLASS_NAME, "setupTestLayout()",
            "Set Layout parameters for tvLayout");
        LinearLayout.LayoutParams tvLayoutLayout =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        tvLayoutLayout.setMargins((int) DpToPx(10), (int) DpToPx(15),
            (int) DpToPx(10), (int) DpToPx(15));//Left, top, right, bottom
        tvLayoutLayout.weight = 1;
        tvLayout.setLayoutParams(tvLayoutLayout);
        Log.d(CLASS_NAME, "setupTestLayout()",
            "Add instruction textView");
        TextView mInstructionView = new TextView(this);

        ViewGroup.LayoutParams mInstructionViewLayout = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mInstructionView.setLayoutParams(mInstructionViewLayout);
        mInstructionView.setText(this.getString(R.string.tc_pixels_instruction_view));
        mInstructionView.setGravity(Gravity.CENTER);
        mInstructionView.setTextColor(Color.parseColor("#000000"));
        Log.d(CLASS_NAME, "setupTestLayout()",
            "Add TextView to LinearLayout");
        tvLayout.addView(mInstructionView);
        Log.d(CLASS_NAME, "setupTestLayout()",
            "Add linear layout for button");
        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonLayoutLayout =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutLayout.weight = 1;
        buttonLayoutLayout.gravity = Gravity.END;
        buttonLayout.setLayoutParams(buttonLayoutLayout);

        LinearLayout.LayoutParams tempButtonLayoutLayout =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tempButtonLayoutLayout.gravity = Gravity.CENTER;

        Log.d(CLASS_NAME, "setupTestLayout()",
            "Add tvLayout to instructionsLayout");
        mInstructionsLayout.addView(tvLayout);
        Log.d(CLASS_NAME, "setupTestLayout()",
            "Add button layout to InstructionsLayout");
        mInstructionsLayout.addView(buttonLayout);

        buttonLayoutLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutLayout.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        buttonLayoutLayout.setMargins((int) DpToPx(10), (int) DpToPx(15), (int) DpToPx(10),
            (int) DpToPx(15));//Left, top, right, bottom
        buttonLayout.setLayoutParams(buttonLayoutLayout);

        Log.d(CLASS_NAME, "setupTestLayout()",
            "Add instructionsLayout to mCanvasLayout");
        mCanvasLayout.addView(mInstructionsLayout, mInstructionsLayoutLayout);
        Log.d(CLASS_NAME, "setupTestLayout()",
            "Set margins for mInstructionsLayout");
        mCanvasLayoutLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
        mCanvasLayoutLayout.setMargins((int) DpToPx(10), (int) DpToPx(10),
            (int) DpToPx(10), (int) DpToPx(10));//Left, top, right, bottom
        mInstructionsLayout.setLayoutParams(mCanvasLayoutLayout);

        //Set test view
        setContentView(mCanvasLayout);
    }

    /**
     * Adds 0.5 so the callers' int cast rounds to nearest. At density 2.75, 10 dp gives 28.0,
     * which casts to 28, and 15 dp gives 41.75, which casts to 41.
     */
    private float DpToPx(int dp) {
        float mDensity = getResources().getDisplayMetrics().density;
        float value = dp * mDensity + 0.5f;
        Log.d(CLASS_NAME, "DpToPx()", "result = " + value);
        return value;
    }

    /**
     * Shows the result icon tinted with the result colour, builds the message around the test
     * name, and passes the result, message and source to testCaseFinished.
     */
    private void finishTestCase(TestCaseResult mResult, TestResultSource mResultSource) {
        Log.d(CLASS_NAME, "finishTestCase()", "");
        //Set visual result feedback
        ImageView mTestCaseResultImageView = findViewById(R.id.test_case_result_image_view);
        mTestCaseResultImageView.setImageResource(Utils.getResultIcon(mResult));
        mTestCaseResultImageView.setColorFilter(ContextCompat.getColor(this,
            Utils.getResultColor(mResult)));
        mTestCaseResultImageView.setVisibility(View.VISIBLE);

        String mUserMessage;

        if (mResult == TestCaseResult.TCR_FAILURE) {
            Log.d(CLASS_NAME, "finishTestCase()", "Test failed");
            mUserMessage = getString(R.string.test_case_result_general_TCR_FAILURE,
                TEST_CASE_NAME);
        } else {
            Log.d(CLASS_NAME, "finishTestCase()", "Test passed");
            mUserMessage = getString(R.string.test_case_result_general_TCR_PASSED,
                TEST_CASE_NAME);
        }
        //Finish the test and return the test results to the test caller
        testCaseFinished(mResult, mUserMessage, mResultSource);
    }

    // Read the screen size and derive the touch area and dot sizes from it
    private void initializeScreenSizeProperties() {
        Log.d(CLASS_NAME, "initializeScreenSizeProperties()", "");
        // The derived sizes are static, so the inner view shares them; this runs in onCreate and
        // again in each PixelTestView constructor.
        SCREEN_HEIGHT = DeviceInformation.getScreenSize(this).getHeight();
        SCREEN_WIDTH = DeviceInformation.getScreenSize(this).getWidth();
        TOUCH_AREA_WIDTH = SCREEN_WIDTH / 8;
        // Hit tests and circles use half the area width, for example 135 / 2 = 67 px with integer
        // division.
        TOUCH_AREA_RADIUS = TOUCH_AREA_WIDTH / 2;
        TOUCH_CIRCLE_RADIUS = TOUCH_AREA_WIDTH / 2;
        DOT_SIZE = Math.round(SCREEN_HEIGHT / 400.0f);
    }

    // Test Screen view class
    public class PixelTestView extends View {
        private static final String CLASS_NAME = "PixelTestView";
        private final Paint mBitmapPaint;
        private final Paint mDotPainter;
        private final Paint mTouchPainter;
        private Canvas mCanvas;
        /**
         * Dots of the current phase. drawBitmap appends to it and testReady clears it before the
         * white phase.
         */
        private final List<Coordinate> mSimulatedBadPixels;
        private final HashSet<Coordinate> mUserFoundBadPixels;
        /**
         * Counts every tap except repeats on an already found dot, so any extra tap makes the
         * phase fail in testReady.
         */
        private final HashSet<Coordinate> mTouchPoints;
        /**
         * Holds one tap per found dot; the phase is complete when its size equals the dot count.
         */
        private final HashSet<Coordinate> mCorrectTouchPoints;
        /**
         * Either Color.BLACK or Color.WHITE, as passed to drawBitmap; tells testReady which phase
         * has ended.
         */
        private int mCurrentTestColor;

        public PixelTestView(Context c) {
            super(c);
            Log.d(CLASS_NAME, "TouchscreenTestView()", "");
            mBitmapPaint = new Paint();
            mBitmapPaint.setStyle(Paint.Style.STROKE);
            mDotPainter = new Paint();
            mDotPainter.setStyle(Paint.Style.FILL_AND_STROKE);
            mTouchPainter = new Paint();
            mTouchPainter.setStyle(Paint.Style.STROKE);
            mTouchPainter.setStrokeWidth(DOT_SIZE);
            mTouchPainter.setColor(Color.GRAY);

            mSimulatedBadPixels = new ArrayList<>();
            mUserFoundBadPixels = new HashSet<>();
            mTouchPoints = new HashSet<>();
            mCorrectTouchPoints = new HashSet<>();

            initializeScreenSizeProperties();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Log.d(CLASS_NAME, "onDraw()");
            // Taps are drawn into mBitmap through mCanvas, so invalidate alone is enough to show
            // them here.
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Float touch positions are truncated to the integer x and y that the hit tests and
            // Coordinate.equals use.
            Coordinate coord = new Coordinate(event.getX(), event.getY());
            if (mInstructionsLayout.getVisibility() == View.VISIBLE) {
                return super.onTouchEvent(event);
            }
            switch (event.getAction()) {
                // Each press cancels the pending timeout and, unless the phase is complete,
                // reposts it at the end, so the user gets five seconds between taps.
                case MotionEvent.ACTION_DOWN:
                    //Stop timer
                    mTestTimer.removeCallbacks(mEndTestRunnable);
                    //Create drawPoints list
                    List<Coordinate> drawPoints = new ArrayList<>();
                    //Check if new touch point
                    mTouchPoints.add(coord);
                    Log.d(CLASS_NAME, "onTouchEvent()", "New touch point added");
                    //Check if correct touch point
                    boolean contains = false;
                    // A tap hits a dot when it is closer than TOUCH_AREA_RADIUS. With radius 67, a
                    // tap at (500,500) is 50 px from a dot at (540,530) and hits, while a tap at
                    // (600,600) is about 92 px away and misses.
                    for (Coordinate point : mSimulatedBadPixels) {
                        double distance = Math.sqrt(
                            Math.pow(coord.x - point.x, 2) + Math.pow(coord.y - point.y, 2));
                        if (distance < TOUCH_AREA_RADIUS) {
                            mUserFoundBadPixels.add(point);
                            drawPoints.add(point);
                            // If an earlier correct tap lies within the radius of this dot, the
                            // tap is a repeat: it is removed from mTouchPoints so it is not an
                            // extra tap, and it is not added as a new correct point.
                            for (Coordinate coor : mCorrectTouchPoints) {
                                double distan = Math.sqrt(
                                    Math.pow(coor.x - point.x, 2) + Math.pow(coor.y - point.y, 2));
                                if (distan < TOUCH_AREA_RADIUS) {
                                    mTouchPoints.remove(coord);
                                    contains = true;
                                }
                            }

                            if (!contains) {
                                Log.d(CLASS_NAME, "onTouchEvent()",
                                    "mCorrectTouchPoints list doesn't contain coordinate yet -> " +
                                        "add coordinate to list");
                                mCorrectTouchPoints.add(coord);
                            } else {
                                Log.d(CLASS_NAME, "onTouchEvent()",
                                    "mCorrectTouchPoints list already contains coordinate " +
                                        "-> do nothing");
                            }
                            //Check if next test can be started
                            if (mCorrectTouchPoints.size() == mSimulatedBadPixels.size() &&
                            !allPixelsTapped) {
                                // Set before scheduling, so taps during the 1.5 s delay cannot
                                // schedule testReady again; the delayed call reads
                                // mCurrentTestColor when it runs.
                                allPixelsTapped = true;
                                Handler mHandler = new Handler();
                                mHandler.postDelayed(() -> testReady(mCurrentTestColor), FINISH_DELAY);
                            }
                        }
                    }

                    // A tap that hit no dot gets its circle drawn at its own position.
                    if (drawPoints.size() == 0) {
                        Log.d(CLASS_NAME, "onTouchEvent()", "drawPoints.size() == 0");
                        drawPoints.add(coord);
                    }
                    Log.d(CLASS_NAME, "onTouchEvent()", "Total tap count: " + mTouchPoints.size());
                    //Draw and colour the circle(s)
                    if (!mCorrectTouchPoints.contains(coord) && !contains) {
                        Log.d(CLASS_NAME, "onTouchEvent()",
                            "mCorrectTouchPoints.contains(coord) -> False");
                        // A tap that is neither a correct point nor a repeat is drawn in the
                        // failed colour and recorded as a failure of the current phase colour.
                        mTouchPainter.setColor(ContextCompat.getColor(getContext(),
                            R.color.dgslibrary_test_result_failed));
                        mFailed = true;
                        if (mCurrentTestColor == Color.BLACK) {
                            mHasBadBlackPixels = true;
                        } else {
                            mHasBadWhitePixels = true;
                        }
                    } else {
                        Log.d(CLASS_NAME, "onTouchEvent()",
                            "mCorrectTouchPoints.contains(coord) -> True");
                        mTouchPainter.setColor(ContextCompat.getColor(getContext(),
                            R.color.dgslibrary_test_result_passed));
                    }
                    for (Coordinate p : drawPoints) {
                        // The stored coordinate is the dot square's top-left corner, so offsetting
                        // by half a dot centres the circle on the dot.
                        mCanvas.drawCircle(p.x + DOT_SIZE / 2, p.y + DOT_SIZE / 2,
                            TOUCH_CIRCLE_RADIUS, mTouchPainter);
                    }
                    invalidate();
                    if (!allPixelsTapped) {
                        //Start timer
                        mTestTimer.postDelayed(mEndTestRunnable, mTimeOutSeconds * 1000);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                default:
                    Log.d(CLASS_NAME, "onTouchEvent()", "Switch statement -> default");
                    break;
            }
            return true;
        }

        /**
         * Allocates a new screen-sized bitmap on each call, fills it with the phase colour and
         * draws each dot as a DOT_SIZE square in the opposite colour. Dots are appended to
         * mSimulatedBadPixels, so the caller clears that list when switching phases.
         */
        public void drawBitmap(int color, int amount) {
            Log.d(CLASS_NAME, "drawBitmap()", "drawing bitmap");
            mBitmap = Bitmap.createBitmap(SCREEN_WIDTH, SCREEN_HEIGHT,
                Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mCurrentTestColor = color;
            if (color == Color.BLACK) {
                mCanvas.drawColor(Color.BLACK);
                mDotPainter.setColor(Color.WHITE);
            } else {
                mCanvas.drawColor(Color.WHITE);
                mDotPainter.setColor(Color.BLACK);
            }
            //Add dots
            Coordinate[] mCoord = getRandomDotCoordinates(amount);
            // getRandomDotCoordinates returns null for a non-positive amount, and then only the
            // plain background is drawn.
            if (mCoord != null) {
                for (Coordinate mCoordinate : mCoord) {
                    mSimulatedBadPixels.add(mCoordinate);
                    mCanvas.drawRect(mCoordinate.x, mCoordinate.y, mCoordinate.x + DOT_SIZE,
                        mCoordinate.y + DOT_SIZE, mDotPainter);
                }
            }
            invalidate();
        }

        /**
         * Runs 1.5 s after the last dot is found. A phase passes only when the tap count, the
         * correct count and the dot count are all equal. A black pass sets progress to 50 and a
         * white pass to 100; a failed phase saves the bitmap, circles included, as a PNG.
         */
        private void testReady(int mColor) {
            Log.d(CLASS_NAME, "testReady()", "testReady()");
            //Do nothing if both tests have been finished
            if (mBlackTestDone && mWhiteTestDone) return;
            if (mColor == Color.BLACK) {
                //Set Black test as done
                mBlackTestDone = true;
                Log.d(CLASS_NAME, "testReady()", "Black test done");
                //Check if black test is passed
                if (mSimulatedBadPixels.size() == mTouchPoints.size() &&
                    mSimulatedBadPixels.size() == mCorrectTouchPoints.size()) {
                    mBlackTestPassed = true;
                    testCaseProgress(50);
                    Log.d(CLASS_NAME, "testReady()", "Black test passed");
                } else {
                    if (mFile1 == null) {
                        // Named with a random UUID under the app's files directory, and kept until
                        // retry deletes it or the fail button attaches it.
                        mFile1 = FileUtils.createFile(PixelTestActivity.this,
                            getFilesDir() + "/Syneto/DiagnosticsService/TestData",
                            UUID.randomUUID() + ".png");
                    }
                    writeImageToFile(mFile1);
                }
            } else if (mColor == Color.WHITE) {
                //Set White test as done
                mWhiteTestDone = true;
                Log.d(CLASS_NAME, "testReady()", "White test done");
                //Check if white test is passed
                if (mSimulatedBadPixels.size() == mTouchPoints.size() &&
                    mSimulatedBadPixels.size() == mCorrectTouchPoints.size()) {
                    mWhiteTestPassed = true;
                    testCaseProgress(100);
                    Log.d(CLASS_NAME, "testReady()", "White test passed");
                } else {
                    if (mFile2 == null) {
                        mFile2 = FileUtils.createFile(PixelTestActivity.this,
                            getFilesDir() + "/Syneto/DiagnosticsService/TestData",
                            UUID.randomUUID() + ".png");
                    }
                    writeImageToFile(mFile2);
                }
            }
            //Check if all tests are completed
            if (mBlackTestDone && mWhiteTestDone) {
                // With both phases done, a full pass restores the base layout and reports
                // TCR_PASSED; any other outcome offers retry or fail.
                mTestRunning = false;
                if (mBlackTestPassed && mWhiteTestPassed) {
                    Log.d(CLASS_NAME, "testReady()", "Test is finished! PASSED");
                    // Close test
                    setBottomNavigationVisible(true);
                    setContentView(mBaseCoordinatorLayout);
                    runOnUiThread(PixelTestActivity.this::setupUI);
                    PixelTestActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    finishTestCase(TestCaseResult.TCR_PASSED, TestResultSource.SERVICE);
                } else {
                    Log.d(CLASS_NAME, "testReady()",
                        "Test is finished! User found too many bad pixels.");
                    returnToTest();
                }
            } else {
                //Set background for next test and reset test status for circle drawing
                if (mBlackTestDone) {
                    Log.d(CLASS_NAME, "testReady()",
                        "mBlackTestDone == true -> change bg color");
                    // Clearing before drawBitmap gives the white phase fresh dots and tap records,
                    // and resetting allPixelsTapped lets that phase schedule its own testReady.
                    mCorrectTouchPoints.clear();
                    mTouchPoints.clear();
                    mSimulatedBadPixels.clear();
                    drawBitmap(Color.WHITE, DOT_COUNT);
                    allPixelsTapped = false;
                } else {
                    Log.d(CLASS_NAME, "testReady()",
                        "mBlackTestDone == false -> keep bg color");
                    drawBitmap(Color.BLACK, DOT_COUNT);
                }
                //Start time out check with new test
                mTestTimer.postDelayed(mEndTestRunnable, mTimeOutSeconds * 1000);
            }
        }

        /**
         * On Android Q and later, reads the bounding rectangles of the display cutout and grows
         * each non-empty one by SCREEN_CUTOUT_SAFE_ZONE px on every side. On older versions, or
         * when there is no cutout, the list stays empty and no spot is excluded.
         */
        private List<Rect> getCutoutExclusions() {
            Log.d(CLASS_NAME, "getCutoutExclusions()");
            List<Rect> rects = new ArrayList<>(4);
            WindowManager wm = getWindowManager();
            if (wm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Display display = wm.getDefaultDisplay();
                if (display != null) {
                    DisplayCutout cutout = display.getCutout();
                    if (cutout != null) {
                        List<Rect> cutoutRects = cutout.getBoundingRects();
                        for (Rect r : cutoutRects) {
                            if (!r.isEmpty()) {
                                r.bottom += SCREEN_CUTOUT_SAFE_ZONE;
                                r.top -= SCREEN_CUTOUT_SAFE_ZONE;
                                r.left -= SCREEN_CUTOUT_SAFE_ZONE;
                                r.right += SCREEN_CUTOUT_SAFE_ZONE;
                                rects.add(r);
                            }
                        }
                    }
                }
            }
            return rects;
        }

        /**
         * Returns true when the point lies in none of the rectangles; Rect.contains counts the
         * right and bottom edges as outside.
         */
        private boolean isNotInCutoutExclusions(List<Rect> rects, int x, int y) {
            Log.d(CLASS_NAME, "isNotInCutoutExclusions()");
            for (Rect r : rects) {
                if (r.contains(x, y)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Splits the usable height into mAmount bands and places one dot per band, filling the
         * bottom band first as mAmount counts down. With height 2400, cutout 80 and three dots,
         * the step is (2400-80-60)/3 = 753, so y ranges over 1536..2223, then 783..1470, then
         * 30..717. On a 1080 px wide screen with 6 px dots, x ranges over 36..1044.
         */
        private Coordinate[] getRandomDotCoordinates(int mAmount) {
            Log.d(CLASS_NAME, "getRandomDotCoordinates()");
            List<Coordinate> mReturnValue = new ArrayList<>();
            //No dots requested
            if (mAmount <= 0) return null;
            //Get cutout coordinates
            List<Rect> mExclusionZone = getCutoutExclusions();
            //Define divided area of screen
            int yStepSize = (SCREEN_HEIGHT - SCREEN_CUTOUT - SCREEN_SAFE_ZONE * 2) / mAmount;
            //Generate Dots
            while (mAmount > 0) {
                int x = randInt(DOT_SIZE + SCREEN_SAFE_ZONE,
                    (SCREEN_WIDTH - DOT_SIZE) - SCREEN_SAFE_ZONE);
                int y = randInt((mAmount - 1) * yStepSize + SCREEN_SAFE_ZONE,
                    mAmount * yStepSize - DOT_SIZE - SCREEN_SAFE_ZONE);
                //Check that new points don't spawn on each other
                boolean mValid = true;
                // A candidate is rejected and redrawn when it falls inside a cutout rectangle or
                // lies within TOUCH_AREA_WIDTH of an accepted dot. mAmount drops only when a dot
                // is accepted, so the loop repeats until every band has a dot.
                if (isNotInCutoutExclusions(mExclusionZone, x, y)) {
                    for (Coordinate mCo : mReturnValue) {
                        double mDistance = Math.sqrt(Math.pow(x - mCo.x, 2) +
                            Math.pow(y - mCo.y, 2));
                        if (mDistance <= TOUCH_AREA_WIDTH) {
                            mValid = false;
                            break;
                        }
                    }
                } else {
                    mValid = false;
                }
                //Add coordinate to holder if it's correct
                if (mValid) {
                    Coordinate mCoord = new Coordinate();
                    mCoord.x = x;
                    mCoord.y = y;
                    mReturnValue.add(mCoord);
                    mAmount--;
                }
            }
            return mReturnValue.toArray(new PixelTestView.Coordinate[0]);
        }

        /**
         * Both ends are included: randInt(36, 1044) calls nextInt(1009) and adds 36, which gives
         * 36 to 1044. max must not be below min, because nextInt needs a positive bound.
         */
        public int randInt(int min, int max) {
            Random rand = new Random();
            // nextInt is normally exclusive of the top value, so add 1 to make it inclusive
            int randomNum = rand.nextInt((max - min) + 1) + min;
            Log.d(CLASS_NAME, "randInt()", "result = " + randomNum);
            return randomNum;
        }

        /**
         * Holds either a dot position or a tap position. Both integer and float forms are kept,
         * but the hit tests read only the integer fields.
         */
        class Coordinate {
            //Integer coordinates of the bad pixel location in the screen
            public int x, y;
            //Float coordinates of the touch point location in the screen
            public float xf, yf;

            public Coordinate() {
                Log.d(CLASS_NAME, "Coordinate()");
                x = 0;
                y = 0;
                xf = 0.0f;
                yf = 0.0f;
            }

            public Coordinate(int x, int y) {
                Log.d(CLASS_NAME, "Coordinate()");
                this.x = x;
                this.y = y;
                xf = x;
                yf = y;
            }

            /**
             * The cast truncates toward zero, so a tap at (10.7, 20.2) is stored as x 10, y 20 and
             * keeps the exact floats.
             */
            public Coordinate(float x, float y) {
                Log.d(CLASS_NAME, "Coordinate()");
                this.x = (int) x;
                this.y = (int) y;
                xf = x;
                yf = y;
            }

            // Override equals method needed for correct object comparison of saved touch event points
            @Override
            public boolean equals(Object o) {
                // Equality compares only the integer x and y, so two taps inside the same pixel
                // are equal and the float fields play no part.
                Log.d(CLASS_NAME, "equals()", "equals called");
                boolean isFound = false;
                if ((o instanceof Coordinate) && this.x == ((Coordinate) o).x &&
                    this.y == ((Coordinate) o).y) {
                    // Both x and y values match so return true
                    isFound = true;
                }
                Log.d(CLASS_NAME, "equals()", "Return " + isFound);
                return isFound;
            }
        }
    }
}
