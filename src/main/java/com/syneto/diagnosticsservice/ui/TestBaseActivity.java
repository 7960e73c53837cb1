/*
 * Hosts one diagnostic test case, or a test set screen, on top of a shared base layout. The
 * launching intent supplies the test identifiers, options and test list. The layout provides a
 * toolbar, action view, help panel, result buttons and progress bars. A TestActivityListener
 * obtained in onCreate drives the test and supplies the initial labels, which are applied once no
 * permission is missing. Subclasses inflate their content into the base frame and report progress,
 * issues, data and the result; these are collected in one TestCaseStatus and handed to the
 * listener before the activity finishes. Most UI setters post to the main thread so workers can
 * call them.
 */
package com.syneto.diagnosticsservice.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.ExitActivity;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.tests.common.TestActivityListener;
import com.syneto.diagnosticsservice.tests.common.TestCaseUtils;
import com.syneto.diagnosticsservice.testsets.common.TestSetUtils;
import com.syneto.diagnosticsservice.ui.views.ActionView;
import com.syneto.diagnosticsservice.util.FoldState;
import com.syneto.diagnosticsservice.util.FoldableController;
import com.syneto.diagnosticsservice.util.PermissionDialogUtils;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants;
import com.syneto.helpermodule.model.status.LayoutInfo;
import com.syneto.helpermodule.model.status.TestCaseData;
import com.syneto.helpermodule.model.status.TestCaseIssueData;
import com.syneto.helpermodule.model.status.TestCaseStatus;
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig;
import com.syneto.pbkuikit.components.PBKActivity;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TestBaseActivity extends PBKActivity {

    /**
     * Icon height in dp; setTestIconVisibility converts it to pixels with dpToPx and compares it
     * against the screen height.
     */
    private static final int TEST_ICON_SIZE = 140;
    private final String CLASS_NAME = "TestBaseActivity";

    /**
     * Appended to CLASS_NAME in log tags so messages from different subclasses can be told apart;
     * it stays empty unless a subclass assigns it.
     */
    protected String SUB_CLASS_NAME = "";
    protected String TEST_CASE_NAME;
    protected String TEST_CASE_DESCRIPTION;
    protected String TEST_SET_NAME;
    protected String TEST_SET_DESCRIPTION;
    /**
     * Filled in onCreate by converting each integer in the TEST_CASES extra with fromInteger; it
     * stays empty when the extra is absent.
     */
    protected final ArrayList<DiagnosticsConstants.TestCase> TEST_CASES = new ArrayList<>();

    protected CoordinatorLayout mBaseCoordinatorLayout;
    protected FrameLayout mBaseFrameLayout;
    /**
     * Parsed from the OPTIONS extra; it remains null when the extra is missing or is not valid
     * JSON.
     */
    protected JSONObject mOptions;

    protected DiagnosticsConstants.TestCase TEST_CASE_ID;
    protected DiagnosticsConstants.TestSet TEST_SET_ID;

    /**
     * Latch shared by navigateBack and setTestCaseResult: whichever runs first sets it, and the
     * other path then does nothing. A result arriving after the user pressed back is therefore not
     * shown, and back pressed after a result does not cancel the test set again.
     */
    protected boolean mTestFinishing;
    /**
     * Cleared in onCreate for one client value in the options; nothing else in this class reads
     * it.
     */
    protected boolean mRetryEnabled = true;
    /**
     * Set when no listener can be restored for a test set; onPostCreate and onResume then return
     * at once so they never touch the missing listener.
     */
    protected boolean isAppFinishing = false;

    /**
     * Keyed by issue, so adding the same issue twice keeps only the latest severity, description
     * and data; copied into the status by testCaseFinished.
     */
    private final HashMap<DiagnosticsConstants.TestIssue, TestCaseIssueData> mTestCaseIssues = new HashMap<>();
    private View mHelpView;
    private View.OnClickListener mHelpViewOnClickListener;
    /**
     * The help texts are cached here so that a help view attached later (inflated from the menu or
     * passed to setHelpView) can be filled with the latest values. The "-" default also makes
     * setHelpViewTips hide the tips section.
     */
    private String mHelpViewInstructions = "-";
    private String mHelpViewAdditionalInfo = "-";
    private String mHelpViewTips = "-";

    protected ResultButtonListener mResultButtonListener;

    /**
     * Insertion-ordered maps of queued texts keyed by the UUID returned to the caller. Only the
     * first entry is displayed; removeAction shows whichever entry is oldest after a removal.
     */
    protected LinkedHashMap<UUID,String> mActionQueue = new LinkedHashMap<>();
    protected LinkedHashMap<UUID,String> mInstructionsQueue = new LinkedHashMap<>();

    /**
     * Bound to the main looper so the delayed re-hide of the system bars always runs on the UI
     * thread; it is cleared whenever the bars are made visible.
     */
    private final Handler mHideNavigationBarHandler = new Handler(Looper.getMainLooper());
    /**
     * Created only when a test case id is present; in test set mode it stays null, and
     * testCaseFinished returns early in that case.
     */
    private TestCaseStatus mTestCaseStatus;
    protected ActionView mActionView;
    protected String mInstructionsText;
    protected String mActionText;
    protected TestActivityListener testActivityListener = null;
    /**
     * Result of the last permission check in onPostCreate; labels are applied and the listener
     * started only when it is empty.
     */
    private String mMissingPermissionString = "";
    protected boolean mUserReady;
    /**
     * Ensures onActivityStarted is called once even though both onPostCreate overloads can run.
     */
    private boolean mActivityStarted = false;

    // Current test case instructions that initially displayed
    private String mCurrentInstructions = "";

    // callback function that will be called when user click on any button
    public interface ResultButtonListener {
        /**
         * Invoked from the click listeners installed by setResultButtonListener; the fail click
         * additionally triggers setTestCaseResult with the listener's result.
         */
        void onFailButtonClicked();
        void onPassButtonClicked();
        void onRetryButtonClicked();
    }

    /**
     * Reads all test parameters from the intent before the layout is built, because setupToolbar
     * uses the names as the title. It then picks the listener: a new test case instance when a
     * case id exists, otherwise the last test set of the given type. When no test set can be
     * restored, the exit activity is started and isAppFinishing stops the later lifecycle steps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("onCreate()");

        final Intent intent = getIntent();
        final String testName = intent.getStringExtra("TEST_CASE_NAME");
        TEST_CASE_NAME = testName;
        TEST_CASE_DESCRIPTION = intent.getStringExtra("TEST_CASE_DESCRIPTION");
        TEST_CASE_ID = (DiagnosticsConstants.TestCase) intent.getSerializableExtra("TEST_CASE_ID");
        TEST_SET_NAME = intent.getStringExtra("TEST_SET_NAME");
        TEST_SET_DESCRIPTION = intent.getStringExtra("TEST_SET_DESCRIPTION");
        TEST_SET_ID = (DiagnosticsConstants.TestSet) intent.getSerializableExtra("TEST_SET_ID");

        // The status object and the foldable layout capture only make sense for a single test
        // case, so both depend on the case id.
        if(TEST_CASE_ID !=null) {
            mTestCaseStatus = new TestCaseStatus(TEST_CASE_ID);
            addFoldableData();
        }

        final String optionsString = intent.getStringExtra("OPTIONS");
        if (optionsString != null) {
            try {
                mOptions = new JSONObject(optionsString);

                // The Picea Services POS client disables the retry button.
                final String client = mOptions.optString("client");

                // optString returns an empty string for a missing key, so the equals call cannot
                // fail on absent input.
                if (client.equals("picea_services_pos")) {
                    mRetryEnabled = false;
                }
            } catch (JSONException e) {
                // Ignore malformed option JSON
            }
        }

        final ArrayList<Integer> testCases = intent.getIntegerArrayListExtra("TEST_CASES");

        if (testCases != null) {
            for (Integer id : testCases) {
                TEST_CASES.add(DiagnosticsConstants.TestCase.fromInteger(id));
            }
        }

        setContentView(R.layout.diagnostics_base_layout);
        mBaseCoordinatorLayout =  findViewById(R.id.base_coordinator_layout);
        mBaseCoordinatorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.dgslibrary_background));
        mBaseFrameLayout =  findViewById(R.id.base_frame_layout);
        setupToolbar();

        Window window = getWindow();
        // Keeps the display awake for the whole test, so screen timeouts do not interrupt tests
        // that wait for the user.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setupLocale();

        if (TEST_CASE_ID!=null) {
            testActivityListener = TestCaseUtils.INSTANCE.getNewTestCaseByType(TEST_CASE_ID,this,null);
        } else {
            testActivityListener = TestSetUtils.INSTANCE.getLastTestSetByType(TEST_SET_ID);
            if(testActivityListener==null) {
                Log.d(getLocalClassName(), "onCreate", "close restoring app");
                isAppFinishing = true;
                startActivity(new Intent(this, ExitActivity.class));
            }
        }
    }

    /**
     * Runs after onCreate, when the content and toolbar exist, so labels can be written into the
     * action view. If a permission is missing, nothing is started here; onResume shows the
     * permission dialog and applies the labels once all permissions are present.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if(isAppFinishing) {
            return;
        }

        mMissingPermissionString = PermissionDialogUtils.getMissingPermission(this,TEST_CASE_ID);
        if(mMissingPermissionString.isEmpty()) {
            updateLabels();
            if(testActivityListener!=null && !mActivityStarted) {
                mActivityStarted = true;
                testActivityListener.onActivityStarted(this);
            }
        }
    }

    /**
     * Same steps as the single-argument overload; the mActivityStarted flag keeps the listener
     * start to one call when both overloads run.
     */
    @RequiresApi(21)
    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);

        if(isAppFinishing) {
            return;
        }

        mMissingPermissionString = PermissionDialogUtils.getMissingPermission(this,TEST_CASE_ID);
        if(mMissingPermissionString.isEmpty()) {
            updateLabels();
            if(testActivityListener!=null && !mActivityStarted) {
                mActivityStarted = true;
                testActivityListener.onActivityStarted(this);
            }
        }
    }

    /**
     * Runs on every return to the foreground, for example after the user leaves the settings
     * screen. A missing permission brings up the dialog again. Otherwise any open dialog is
     * dismissed, the listener is told permissions are granted, the labels are reapplied and the
     * icon visibility is recomputed.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if(isAppFinishing) {
            return;
        }

        String mMissingPermissions =PermissionDialogUtils.getMissingPermission(this,TEST_CASE_ID);
        if (!mMissingPermissions.isEmpty()) {
            PermissionDialogUtils.displayPermissionDialog(mMissingPermissions, getPackageName(), this);
        } else {
            PermissionDialogUtils.dismissIfNoMissingPermissions(this,TEST_CASE_ID);
            testActivityListener.onPermissionGranted();
            updateLabels();
            setTestIconVisibility();
        }
    }

    /**
     * The listener is told after the base teardown in both finish paths and on any other
     * destruction, so it can release the test resources.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Notify the listener that the activity has finished
        if (testActivityListener != null) {
            testActivityListener.onActivityFinished();
        }
    }

    /**
     * Reapplies the session language because a configuration change can reset the locale and
     * layout direction.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setupLocale();
    }

    /**
     * Routes the hardware back key through the same logic as the toolbar up arrow, and consumes
     * the key so the default finish does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(CLASS_NAME, "onOptionsItemSelected()","item = " + item);

        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            Log.d(CLASS_NAME, "onOptionsItemSelected()","Navigating back.");
            navigateBack();
            // Consume the event
            return true;
        }
        // The help button inflates a new help view whenever none is visible and adds it over the
        // coordinator layout. The new view is filled from the cached texts, and its close button
        // is wired to hide it. A second tap hides the visible view. The event then falls through
        // to the superclass.
        if (itemId == R.id.buttonHelp) {
            if (!isHelpViewVisible()) {
                Log.d(CLASS_NAME, "onOptionsItemSelected()","Setting up help instructions.");
                mHelpView = getLayoutInflater().inflate(R.layout.help_layout, mBaseCoordinatorLayout, false);
                mBaseCoordinatorLayout.addView(mHelpView);
                setHelpViewCloseButtonListener(v -> setHelpViewVisible(false));
                setHelpViewInstructions(mHelpViewInstructions);
                setHelpViewAdditionalInfo(mHelpViewAdditionalInfo);
                setHelpViewTips(mHelpViewTips);
            } else {
                setHelpViewVisible(false);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Captures the fold posture only for display tests on API 30 and later on foldable devices.
     * collectSingleWindowLayout delivers a WindowLayoutInfo to the callback; each folding feature
     * is mapped to string fields of a LayoutInfo and stored on the status, so with several
     * features the last one wins. The resolution is filled in later by testCaseFinished.
     */
    private void addFoldableData() {
        if(isDisplayTestSet() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && FoldableController.Companion.isDeviceFoldable(getBaseContext())) {

            FoldableController.Companion.collectSingleWindowLayout(this, windowLayoutInfo -> {
                Log.d(CLASS_NAME, "addFoldableData", "layoutInfo : " + windowLayoutInfo);

                for (DisplayFeature feature : windowLayoutInfo.getDisplayFeatures()) {

                    Log.d(CLASS_NAME, "addFoldableData", "feature : " + feature);

                    // Features are matched by class simple name rather than instanceof, and then
                    // cast to FoldingFeature.
                    if (feature.getClass().getSimpleName().contains("FoldingFeature")) {

                        LayoutInfo layoutInfo = new LayoutInfo();
                        FoldingFeature foldingFeature = (FoldingFeature) feature;
                        FoldingFeature.OcclusionType occlusionType = foldingFeature.getOcclusionType();
                        FoldingFeature.State state = foldingFeature.getState();
                        FoldingFeature.Orientation orientation = foldingFeature.getOrientation();

                        layoutInfo.isSeparating = foldingFeature.isSeparating();
                        // Each mapping is binary: any state other than FLAT is recorded as
                        // HALF_OPENED, any orientation other than VERTICAL as HORIZONTAL, and any
                        // occlusion other than FULL as NONE.
                        layoutInfo.state = (state == FoldingFeature.State.FLAT) ? "FLAT" : "HALF_OPENED";
                        layoutInfo.orientation = orientation == FoldingFeature.Orientation.VERTICAL ? "VERTICAL" : "HORIZONTAL";
                        layoutInfo.occlusionType = occlusionType ==  FoldingFeature.OcclusionType.FULL ? "FULL" : "NONE";

                        Log.d(CLASS_NAME, "addFoldableData", "resolution: " + layoutInfo.screenResolution);
                        Log.d(CLASS_NAME, "addFoldableData", "Occlusion: " + occlusionType);
                        Log.d(CLASS_NAME, "addFoldableData", "State: " + state);
                        Log.d(CLASS_NAME, "addFoldableData", "Orientation: " + orientation);
                        Log.d(CLASS_NAME, "addFoldableData", "IsSeparating: " + layoutInfo.isSeparating);

                        mTestCaseStatus.setLayoutInfo(layoutInfo);

                    }
                }
                // The callback has to return a value, so null is returned after the features are
                // processed.
                return null;
            });
        }
    }

    /**
     * True for exactly seven display test cases; the foldable capture, the resolution and the
     * issue postfix all apply only to these.
     */
    private boolean isDisplayTestSet() {
        return  (TEST_CASE_ID == DiagnosticsConstants.TestCase.TC_DISPLAY_MULTITOUCH) ||
                (TEST_CASE_ID == DiagnosticsConstants.TestCase.TC_DISPLAY_TOUCH) ||
                (TEST_CASE_ID == DiagnosticsConstants.TestCase.TC_DISPLAY_COLORS) ||
                (TEST_CASE_ID == DiagnosticsConstants.TestCase.TC_DISPLAY_BAD_PIXELS) ||
                (TEST_CASE_ID == DiagnosticsConstants.TestCase.TC_DISPLAY_FORCE_TOUCH) ||
                (TEST_CASE_ID == DiagnosticsConstants.TestCase.TC_DISPLAY_BURNED) ||
                (TEST_CASE_ID == DiagnosticsConstants.TestCase.TC_DISPLAY_PINCH);
    }

    /**
     * inflate with a root attaches the layout to the base frame and returns the frame itself. The
     * lookup therefore searches the whole frame and caches the first action view it finds; later
     * calls keep the cached one.
     */
    protected void initializeBaseLayout(int layoutId) {
        View childLayout = getLayoutInflater().inflate(layoutId, mBaseFrameLayout);

        if (mActionView==null) {
            mActionView = childLayout.findViewById(R.id.action_view_layout);
        }
    }

    /**
     * Back first closes a visible help panel. Otherwise it cancels the running test set once,
     * guarded by the latch shared with setTestCaseResult. It calls the listener without a null
     * check, so it relies on onCreate having set one.
     */
    private void navigateBack() {
        if (isHelpViewVisible()) {
            setHelpViewVisible(false);
        } else {
            if (!mTestFinishing) {
                mTestFinishing = true;
                testActivityListener.cancelOngoingTestSet();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.toolbar_menu, menu);
        return true;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        applyOverrideConfiguration(new Configuration());
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        final Configuration configuration = updateConfigurationIfSupported(overrideConfiguration);
        super.applyOverrideConfiguration(configuration);
    }

    /**
     * Only fills in a locale when the configuration has none: on API 24 and later the locale list
     * is checked, earlier the single locale field. An unknown session language yields a null
     * locale and the configuration is returned unchanged.
     */
    private Configuration updateConfigurationIfSupported(Configuration configuration) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? configuration.getLocales().isEmpty() : configuration.locale == null) {
            Locale locale = Utils.getLocaleFromLanguage(DiagnosticsSessionConfig.Companion.getSessionLanguage());
            if (locale != null) {
                Log.d(CLASS_NAME, "updateConfigurationIfSupported()","Setting up local: " + locale);
                configuration.setLocale(locale);
            }
        }

        return configuration;
    }

    /**
     * Applies the session locale to the application context. On API 26 and later it sets the
     * layout direction of the window from the resulting default language: right to left for "ar",
     * left to right for everything else. Nothing changes when the language maps to no locale.
     */
    private void setupLocale() {
        final Locale locale = Utils.getLocaleFromLanguage(DiagnosticsSessionConfig.Companion.getSessionLanguage());

        if (locale != null) {
            Utils.setLocale(getApplicationContext(), locale);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (Locale.getDefault().getLanguage().equals("ar")) {
                    this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                } else {
                    this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }
        }
    }

    /**
     * Showing the bars cancels pending re-hide runnables and removes the visibility listener.
     * Hiding sets the immersive flags and installs a listener that watches the system bars. Each
     * time they reappear (the FULLSCREEN bit is cleared), any earlier pending hide is dropped and
     * a new one is posted after 2000 ms, so the bars vanish again two seconds after the user's
     * last swipe.
     */
    protected void setBottomNavigationVisible(boolean visible)
    {
        final View decorView = getWindow().getDecorView();

        if (visible) {
            mHideNavigationBarHandler.removeCallbacksAndMessages(null);
            decorView.setOnSystemUiVisibilityChangeListener(null);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            decorView.setSystemUiVisibility(getUiOptions());
            decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
                if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    mHideNavigationBarHandler.removeCallbacksAndMessages(null);
                    mHideNavigationBarHandler.postDelayed(() -> setBottomNavigationVisible(false), 2000);
                }
            });
        }
    }

    /**
     * Adopts an externally supplied help view and replays the cached close listener and texts into
     * it, so it shows the values set before it existed.
     */
    protected void setHelpView(View helpView) {
        mHelpView = helpView;
        setHelpViewCloseButtonListener(mHelpViewOnClickListener);
        setHelpViewInstructions(mHelpViewInstructions);
        setHelpViewAdditionalInfo(mHelpViewAdditionalInfo);
        setHelpViewTips(mHelpViewTips);
    }

    protected boolean isHelpViewVisible() {
        return mHelpView != null && mHelpView.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing without a help view. The visibility change itself is posted to the UI thread,
     * so the call may come from any thread.
     */
    protected void setHelpViewVisible(boolean visible) {
        if(mHelpView == null)
            return;

        runOnUiThread(() -> {
            if (visible) {
                mHelpView.setVisibility(View.VISIBLE);
            } else {
                mHelpView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The listener is stored before the null check so that setHelpView can apply it later to a
     * view attached after this call.
     */
    protected void setHelpViewCloseButtonListener(View.OnClickListener listener) {
        mHelpViewOnClickListener = listener;

        if(mHelpView == null)
            return;

        runOnUiThread(() -> {
            final View closeButton = mHelpView.findViewById(R.id.help_close_btn);

            if (closeButton != null) {
                closeButton.setOnClickListener(mHelpViewOnClickListener);
            }
        });
    }

    public void setHelpViewInstructions(String instructions) {
        mHelpViewInstructions = instructions;

        if(mHelpView == null)
            return;

        runOnUiThread(() -> {
            final TextView textView = mHelpView.findViewById(R.id.help_test_instructions_text_view);

            if (textView != null) {
                textView.setText(mHelpViewInstructions);
            }
        });
    }

    public void setHelpViewAdditionalInfo(String additionalInfo) {
        mHelpViewAdditionalInfo = additionalInfo;

        if(mHelpView == null)
            return;

        runOnUiThread(() -> {
            final TextView textView = mHelpView.findViewById(R.id.help_test_case_additional_info_text_view);

            if (textView != null) {
                textView.setText(mHelpViewAdditionalInfo);
            }
        });
    }

    /**
     * Stores the tips and, when a help view exists, writes them into it. The tips text and its
     * title are shown only when the tips are non-null, non-empty and not the "-" placeholder;
     * otherwise both are hidden. For example, the default "-" hides the section and "Hold steady"
     * shows it.
     */
    public void setHelpViewTips(String tips) {
        Log.d(CLASS_NAME, "setHelpViewTips()","tips = " + tips);
        mHelpViewTips = tips;

        if(mHelpView == null)
            return;

        runOnUiThread(() -> {
            final TextView tipsTextView = mHelpView.findViewById(R.id.help_test_case_tips_text_view);

            if (tipsTextView != null) {
                tipsTextView.setText(mHelpViewTips);
            }

            final int visibility = mHelpViewTips != null && !mHelpViewTips.isEmpty() && !mHelpViewTips.equals("-") ? View.VISIBLE : View.GONE;
            final TextView tipsTitleTextView = mHelpView.findViewById(R.id.help_test_case_tips_title_text_view);

            if (tipsTextView != null) {
                tipsTextView.setVisibility(visibility);
            }

            if (tipsTitleTextView != null) {
                tipsTitleTextView.setVisibility(visibility);
            }
        });
    }

    /**
     * Null instructions are ignored. The action view is looked up lazily on the UI thread because
     * subclasses may inflate their layout after this is called; if it still does not exist, the
     * text is dropped.
     */
    public void setTestCaseInstructions(String instructions) {

        Log.d(CLASS_NAME, "setTestCaseInstructions()", "instructions = " + instructions);

        if (instructions != null) {
            runOnUiThread(() -> {
                if (mActionView == null)
                    mActionView = findViewById(R.id.action_view_layout);

                if (mActionView != null)
                    mActionView.setInstructionsText(instructions);
            });
        }
    }

    public void setAdditionalTestCaseInstructions(String instructions) {

        Log.d(CLASS_NAME, "setAdditionalTestCaseInstructions()", "instructions = " + instructions);

        if (instructions != null) {
            runOnUiThread(() -> {
                if (mActionView == null)
                    mActionView = findViewById(R.id.action_view_layout);

                if (mActionView != null)
                    mActionView.setAdditionalInstructionsText(instructions);
            });
        }
    }

    /**
     * Same lazy lookup as setTestCaseInstructions: the action view is resolved on the UI thread,
     * and null text or a missing view leaves the display unchanged.
     */
    public void setTestCaseAction(String action) {
        if (action != null) {
            runOnUiThread(() -> {
                if (mActionView == null)
                    mActionView = findViewById(R.id.action_view_layout);

                if (mActionView != null)
                    mActionView.setActionText(action);
            });
        }
    }

    /**
     * The visibility value is passed through unchecked, so callers must supply a View visibility
     * constant.
     */
    public void setInstructionsLayoutVisibility(int visibility) {
        runOnUiThread(() -> {
            if (mActionView == null)
                mActionView = findViewById(R.id.action_view_layout);

            if (mActionView != null)
                mActionView.setInstructionsLayoutVisibility(visibility);
        });
    }

    public void setAdditionalInstructionsLayoutVisibility(int visibility) {
        runOnUiThread(() -> {
            if (mActionView == null)
                mActionView = findViewById(R.id.action_view_layout);

            if (mActionView != null)
                mActionView.setAdditionalInstructionsLinearLayout(visibility);
        });
    }

    public void setActionLayoutVisibility(int visibility) {
        runOnUiThread(() -> {
            if (mActionView == null)
                mActionView = findViewById(R.id.action_view_layout);

            if (mActionView != null)
                mActionView.setActionLayoutVisibility(visibility);
        });
    }

    /**
     * Requires both text and listener; with either missing, the button keeps its current state.
     */
    public void setTestCaseActionButton(String text, View.OnClickListener listener) {
        if (text != null && listener != null) {
            runOnUiThread(() -> {
                final TextView textView = findViewById(R.id.test_case_action_button);

                if (textView != null) {
                    textView.setText(text);
                    textView.setVisibility(View.VISIBLE);
                    textView.setOnClickListener(listener);
                }
            });
        }
    }

    public void hideTestCaseActionButton() {
        runOnUiThread(() -> findViewById(R.id.test_case_action_button).setVisibility(View.GONE));
    }


    /**
     * Runs only for the first result or back press, sharing the latch with navigateBack. On the UI
     * thread it hides the spinner, shows the icon and color for the result, and finishes the
     * activity. The listener is not notified here.
     */
    public void setTestCaseResult(DiagnosticsConstants.TestCaseResult result) {
        if (!mTestFinishing) {
            mTestFinishing = true;

            runOnUiThread(() -> {
                setProgressBarVisibility(View.INVISIBLE);
                final ImageView imageView = findViewById(R.id.test_case_result_image_view);

                if (imageView != null) {
                    imageView.setImageResource(Utils.getResultIcon(result));
                    imageView.setColorFilter(ContextCompat.getColor(this, Utils.getResultColor(result)));

                    imageView.setVisibility(View.VISIBLE);
                }

                finish();
            });
        }
    }

    /**
     * Returns a key for the queued text. Only the first entry, made while the queue is empty, is
     * displayed; later entries wait in the queue. When the action view does not exist yet, the
     * text is also kept in mInstructionsText. Synchronized because worker threads and the UI can
     * queue texts concurrently.
     */
    public synchronized UUID setInstructions(String instructions) {

       final UUID id = UUID.randomUUID();

        if (mInstructionsQueue.isEmpty()) {
            if (mActionView==null) {
                mInstructionsText = instructions;
            }
            setTestCaseInstructions(instructions);
            setInstructionsLayoutVisibility(View.VISIBLE);
        }
        mInstructionsQueue.put(id, instructions);

        return id;
    }

    /**
     * Same scheme as setInstructions for actions: the first queued action is shown and the others
     * wait. Removing it with removeAction brings up the oldest remaining one.
     */
    public synchronized UUID setAction(String action) {

        final UUID id = UUID.randomUUID();

        if (mActionQueue.isEmpty()) {
            if (mActionView==null) {
                mActionText = action;
            }
            setTestCaseAction(action);
            setActionLayoutVisibility(View.VISIBLE);
        }
        mActionQueue.put(id,action);

        return id;
    }

    /**
     * For a known id, the text is replaced in place. The display changes only if the old text is
     * still what the view shows, so replacing a hidden queued action does not overwrite the
     * visible one. Without an action view the text is kept in mActionText. An unknown id updates
     * the display only when the queue is empty.
     */
    public synchronized void changeAction(UUID id, String action) {

        if (mActionQueue.containsKey(id)) {

            final String oldAction = mActionQueue.put(id,action);
            // if the action view is not available yet
            if (mActionView==null) {
                mActionText = action;
            } else {
                // change the action only if the old one is still displayed
                if (oldAction!=null && oldAction.equals(mActionView.getActionText())) {
                    setTestCaseAction(action);
                }
            }

        } else {
            if (mActionQueue.isEmpty()) {
                setTestCaseAction(action);
                setActionLayoutVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * After removing the key, the first remaining value (oldest by insertion) is shown and the
     * layout kept visible. An empty queue hides the action layout. Removing an unknown id still
     * refreshes the display from the queue.
     */
    public synchronized void removeAction(UUID id) {
        mActionQueue.remove(id);

        if (!mActionQueue.isEmpty()) {
            setTestCaseAction((String) mActionQueue.values().toArray()[0]);
            setActionLayoutVisibility(View.VISIBLE);
        } else {
            setActionLayoutVisibility(View.GONE);
        }
    }

    /**
     * Disabled buttons are dimmed at once to half opacity. Their clickability is changed 300 ms
     * later, so a tap landing just after the call still reaches the old state. The Handler is
     * created inside the UI-thread runnable and therefore posts to the main looper.
     */
    public void setButtonsEnabled(boolean retryButtonEnabled, boolean failureButtonEnabled, boolean passedButtonEnabled) {
        Log.d(CLASS_NAME, "setButtonsEnabled()",
                "retryButtonEnabled = " + retryButtonEnabled +
                        ", failureButtonEnabled = " + failureButtonEnabled +
                        ", passedButtonEnabled = " + passedButtonEnabled);
        runOnUiThread(() -> {
            final FloatingActionButton retryButton = findViewById(R.id.btn_image_retry);

            if (retryButton != null) {
                if (retryButtonEnabled) {
                    retryButton.setAlpha(1f);
                } else {
                    retryButton.setAlpha(.5f);
                }
            }

            final FloatingActionButton failButton = findViewById(R.id.btn_image_failure);

            if (failButton != null) {
                if (failureButtonEnabled) {
                    failButton.setAlpha(1f);
                } else {
                    failButton.setAlpha(.5f);
                }
            }

            final FloatingActionButton passButton = findViewById(R.id.btn_image_pass);

            if (passButton != null) {
                if (passedButtonEnabled) {
                    passButton.setAlpha(1f);
                } else {
                    passButton.setAlpha(.5f);
                }
            }

            new Handler().postDelayed(() -> {
                if(retryButton != null) {
                    retryButton.setClickable(retryButtonEnabled);
                }

                if(failButton != null) {
                    failButton.setClickable(failureButtonEnabled);
                }

                if(passButton != null) {
                    passButton.setClickable(passedButtonEnabled);
                }
            }, 300);
        });
    }

    public void setButtonsLayoutVisibility(int visibility) {
        runOnUiThread(() -> {
            final View buttonsLayout = findViewById(R.id.selections_layout);

            if (buttonsLayout != null) {
                buttonsLayout.setVisibility(visibility);
            }
        });
    }

    /**
     * Installs click handlers that read mResultButtonListener at click time, so replacing the
     * listener later takes effect without reinstalling handlers. Only the fail button also ends
     * the test: after the callback it passes the listener's result to setTestCaseResult. Pass and
     * retry leave finishing to the callback.
     */
    public void setResultButtonListener(ResultButtonListener listener) {
        mResultButtonListener = listener;

        runOnUiThread(() -> {
            final FloatingActionButton retryButton = findViewById(R.id.btn_image_retry);

            if (retryButton != null) {
                retryButton.setOnClickListener(view -> {
                    if (mResultButtonListener != null) {
                        mResultButtonListener.onRetryButtonClicked();
                    }
                });
            }

            final FloatingActionButton failButton = findViewById(R.id.btn_image_failure);

            if (failButton != null) {
                failButton.setOnClickListener(view -> {
                    if (mResultButtonListener != null) {
                        mResultButtonListener.onFailButtonClicked();
                        // Status button action has been triggered
                        if (testActivityListener!=null) {
                            setTestCaseResult(testActivityListener.getResult());
                        }
                    }
                });
            }

            final FloatingActionButton passButton = findViewById(R.id.btn_image_pass);

            if (passButton != null) {
                passButton.setOnClickListener(view -> {
                    if (mResultButtonListener != null) {
                        mResultButtonListener.onPassButtonClicked();
                    }
                });
            }
        });
    }

    public void setProgressBarVisibility(int visibility) {
        runOnUiThread(() -> {
            final View progressBar = findViewById(R.id.test_case_progress_bar);

            if (progressBar != null) {
                progressBar.setVisibility(visibility);
            }
        });
    }

    /**
     * Sets both max and current progress to the full time, so the bar starts full and counts down
     * as updateTimeProgress supplies the remaining seconds; for example, 30 starts at 30 of 30 and
     * 10 later shows one third.
     */
    public void showTimeProgressBar(int timeInSeconds) {
        runOnUiThread(() -> {
            final ProgressBar progressBar = findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(timeInSeconds);
            progressBar.setProgress(timeInSeconds);
        });
    }

    public void hideTimeProgressBar() {
        runOnUiThread(() -> {
            final ProgressBar progressBar = findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.GONE);
        });
    }

    /**
     * The progress bar is updated only on API 24 and later, where animated setProgress exists; on
     * older versions the call has no visible effect.
     */
    public void updateTimeProgress(final int seconds) {
        runOnUiThread(() -> {
            final ProgressBar progressBar = findViewById(R.id.progress_bar);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(seconds, true);
            }
        });
    }

    /**
     * Adds the theme's action bar size in pixels to the top of the visible window frame (the
     * status bar region); when the attribute does not resolve, only the frame top is returned.
     */
    int getActionBarHeight() {
        int actionBarHeight = 0;
        android.util.TypedValue tv = new android.util.TypedValue();

        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        return actionBarHeight + rectangle.top;
    }

    /**
     * The title prefers the test case name and falls back to the test set name; the up arrow is
     * enabled so the home item can be routed to navigateBack.
     */
    public void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);

        if(toolbar != null)
        {
            if (TEST_CASE_NAME != null) {
                setTitle(TEST_CASE_NAME);
            } else if (TEST_SET_NAME != null) {
                setTitle(TEST_SET_NAME);
            }

            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            } else {
                Log.e(CLASS_NAME + " " + SUB_CLASS_NAME, "setupToolbar()","Could not get action bar with method: getSupportActionBar()");
            }
        }
        else {
            Log.e(CLASS_NAME + " " + SUB_CLASS_NAME, "setupToolbar()","Provided toolbar was null.");
        }
    }

    /**
     * Accepts 0 as a reset and otherwise only values strictly above the stored progress and at
     * most 100. For example, with 40 stored, 30 and 120 are ignored, 55 is stored and reported,
     * and 0 resets. Every accepted value is pushed to the listener with the whole status. It uses
     * mTestCaseStatus without a null check, so it needs a test case id.
     */
    void testCaseProgress(final int progress) {
        if (progress==0 || (mTestCaseStatus.getProgress() < progress)) {
            if (progress <= 100) {
                mTestCaseStatus.setProgress(progress);
                if (testActivityListener!=null) {
                    testActivityListener.onTestCaseProgress(mTestCaseStatus);
                }
            }
        }
    }

    /**
     * Report the result of a specific test-case.
     *
     * This is a function called by sub-classes of this abstract class (i.e. all test-cases)
     * as the results of the algorithm of the corresponding test come in.
     * The listener is notified on the main thread and the activity is finished afterwards.
     *
     * @param result - The result status of the test (i.e. OK, FAIL, WARNING, NOT_AVAILABLE).
     * @param resultMessage - The test result message.
     * @param testResultSource - Source of result if it is from automated test algorithm result or user input
     */
    void testCaseFinished(@NonNull DiagnosticsConstants.TestCaseResult result, String resultMessage, DiagnosticsConstants.TestResultSource testResultSource) {
        // Skipped in test set mode, where no status exists.
        Log.d(CLASS_NAME + " " + SUB_CLASS_NAME, "testCaseFinished");

        if ( mTestCaseStatus==null) {
            Log.d(CLASS_NAME + " " + SUB_CLASS_NAME, "testCaseFinished mTestCaseStatus is null");
            return;
        }

        // For foldable display tests, records the current window size in pixels, such as
        // "1812x2176", on the fold layout info captured earlier, if any was captured.
        if(isDisplayTestSet() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && FoldableController.Companion.isDeviceFoldable(getBaseContext())) {

            final WindowManager wm = getWindowManager();
            final WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();
            final Rect bounds = windowMetrics.getBounds();

            Log.d("screenResolution" + bounds.width() + " " + bounds.height());

            if(mTestCaseStatus.getLayoutInfo() != null)
               mTestCaseStatus.getLayoutInfo().screenResolution = bounds.width() + "x" + bounds.height();
        }

        // Set result
        mTestCaseStatus.setTestCaseResult(result);
        mTestCaseStatus.setResultMessage(resultMessage);
        mTestCaseStatus.setResultSource(testResultSource);
        mTestCaseStatus.setProgress(100);

        for (TestCaseIssueData testCaseIssueData: mTestCaseIssues.values()) {
              mTestCaseStatus.addTestCaseIssue(testCaseIssueData);
        }
        mTestCaseStatus.setStopOnFailure(testActivityListener.stopOnFailure());

        // Notification and finish are posted to the main looper so worker threads can report
        // results; the listener receives the status before finish starts the teardown.
        new Handler(Looper.getMainLooper()).post(() ->
        {
            Log.d("TestBaseActivity", "testCaseFinished handler");

            if (testActivityListener!=null) {
                testActivityListener.onTestCaseFinished(mTestCaseStatus);
            }
            // Automatically finish running test case activity
            finish();
        });
    }

    /**
     * Forwards a prepared status as is. Unlike the other overload, it neither fills in the result
     * nor finishes the activity.
     */
    void testCaseFinished(TestCaseStatus testCaseStatus) {
        if (testActivityListener!=null) {
            testActivityListener.onTestCaseFinished(testCaseStatus);
        }
    }

    /**
     * Hides the test icon on short screens. The screen height in pixels is divided by the icon
     * height in pixels, and a ratio at or below 4.32 hides it. For example, with density 2.0 the
     * icon is 280 px: a 1200 px screen gives 4.29 and hides it, while 1280 px gives 4.57 and keeps
     * it.
     */
    private void setTestIconVisibility() {
        final ImageView imageView = findViewById(R.id.test_case_icon_image_view);

        if (imageView != null) {
            Display currentDisplay = getWindowManager().getDefaultDisplay();
            final Point screenDimensions = new Point();
            currentDisplay.getSize(screenDimensions);
            Log.d(CLASS_NAME + " " + SUB_CLASS_NAME, "setTestIconVisibility()","Screen size (px): " + screenDimensions.y + "x" + screenDimensions.x);


            int imageHeightPx = dpToPx(TEST_ICON_SIZE);
            Log.d(CLASS_NAME + " " + SUB_CLASS_NAME, "setTestIconVisibility()","Ratio of screen height and image height: " + screenDimensions.y / (float) imageHeightPx);

            // Hide the icon when the screen is too short relative to the icon height
            if (screenDimensions.y / (float) imageHeightPx <= 4.32) {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The cast truncates rather than rounds: 140 dp at density 2.625 is 367.5, returned as 367.
     */
    public int dpToPx(int dp) {
        final float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Get the height of the display cutout
     *
     * @return The height (in pixels) of the display cutout (i.e. notch).
     */
    public int getDisplayCutoutHeight() {
        // Below API 28 there is no cutout API. The top of the visible frame is returned only when
        // it exceeds floor(25 × density), otherwise 0; for example, at density 3 the threshold is
        // 75, so a top of 96 is returned and 72 gives 0. From API 28 the safe top inset of the
        // cutout is used, and 0 when insets or the cutout are absent.
        final View decorView = getWindow().getDecorView();

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            final Rect visibleArea = new Rect();
            decorView.getWindowVisibleDisplayFrame(visibleArea);

            if(visibleArea.top > Math.floor(25 * getResources().getDisplayMetrics().density)) {
                return visibleArea.top;
            }
        } else {
            WindowInsets windowInsets = decorView.getRootWindowInsets();

            if(windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();

                if(displayCutout != null)
                    return displayCutout.getSafeInsetTop();
            }
        }

        return 0;
    }

    /**
     * Utility method to pick apart reflection issues for debugging purposes.
     *
     * @param cls - The Class type of the object we attempted to instantiate in the reflective call.
     * @param errorDescription - Describe in details the action that was carried out when the exception occurred along with the result of the action.
     */

    TestCaseData createInitializationIssueData(Class<?> cls, String errorDescription) {
        final JSONObject reflectionJson = new JSONObject();

        try {
            reflectionJson.put("instance_type",cls.getName());
            reflectionJson.put("description",errorDescription);
        } catch (JSONException ignored) {
        }

        return TestCaseData.Companion.constructJsonData(DiagnosticsConstants.TestDataType.RESULT_JSON,reflectionJson);
    }

    /**
     * Utility method to pick apart reflection issues for debugging purposes.
     *
     * @param methodCall - The method call that was carried out and produced undesired result(s).
     * @param errorDescription - Describe in details the action that was carried out when the exception occurred along with the result of the action.
     */

    TestCaseData createMethodCallIssueData(String methodCall, String errorDescription) {
        final JSONObject reflectionJson = new JSONObject();

        try {
            reflectionJson.put("method_call",methodCall);
            reflectionJson.put("description",errorDescription);
        } catch (JSONException ignored) {
        }

        return TestCaseData.Companion.constructJsonData(DiagnosticsConstants.TestDataType.RESULT_JSON,reflectionJson);
    }

    /**
     * @param exception - The exception generated that we want to report.
     */

    TestCaseData createExceptionIssueData(Exception exception) {
        final JSONObject exceptionJson = new JSONObject();

        try {
            exceptionJson.put("error_type",exception.getClass().getName());
            exceptionJson.put("description",exception.toString());

            final StringWriter stringWriter = new StringWriter();
            exception.printStackTrace(new PrintWriter(stringWriter));
            exceptionJson.put("stack_trace",stringWriter.toString());
        } catch (JSONException ignored) {
        }

        return TestCaseData.Companion.constructJsonData(DiagnosticsConstants.TestDataType.RESULT_JSON,exceptionJson);
    }

    void addIssue(@NonNull DiagnosticsConstants.TestIssue testIssue, DiagnosticsConstants.TestIssueSeverity issueSeverity) {
        addIssue(testIssue,issueSeverity,null);
    }

    /**
     * On foldable display tests, a localized postfix for the unfolded (Flat) or folded state is
     * appended to the issue description. A null issue or severity is ignored. Storing by issue key
     * means a repeated issue replaces the earlier entry, including its data.
     */
    void addIssue(@NonNull DiagnosticsConstants.TestIssue testIssue, DiagnosticsConstants.TestIssueSeverity issueSeverity, @Nullable TestCaseData testCaseDataItem) {

        String displayPostfix = "";
        if(isDisplayTestSet() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && FoldableController.Companion.isDeviceFoldable(getBaseContext())) {
            displayPostfix = getString(FoldableController.getInstance().getFoldingState() == FoldState.Flat? R.string.tc_display_unfolded_screen_postfix : R.string.tc_display_folded_screen_postfix);
        }

        if(testIssue != null && issueSeverity != null) {
            final String issueDescription = Utils.getTestIssueDescription(this, testIssue) + displayPostfix;

            if (testCaseDataItem != null) {
                mTestCaseIssues.put(testIssue, new TestCaseIssueData(testIssue, issueSeverity, issueDescription, testCaseDataItem));
            } else {
                mTestCaseIssues.put(testIssue, new TestCaseIssueData(testIssue, issueSeverity, issueDescription));
            }
        }
    }

    /**
     * Add a data item to the test case status.
     *
     * @param testCaseData - The test case data to be added. Null is ignored.
     */

    void addData(TestCaseData testCaseData) {
        if (testCaseData!=null) {
            mTestCaseStatus.addTestData(testCaseData);
        }
    }

    /**
     * Add a test data item of the given type to the test case.
     * Values that are neither a File nor a JSONObject are ignored.
     *
     * @param dataType - The data type of the value.
     * @param data     - The value to be stored. The value can be either a JSONObject or a File.
     */

    void addData(DiagnosticsConstants.TestDataType dataType, Object data) {
        if (dataType!=null && data!=null) {
            if (data instanceof File) {
                addData(TestCaseData.Companion.constructFileData(this, dataType, (File)data));
            } else {
                if (data instanceof JSONObject) {
                    addData(TestCaseData.Companion.constructJsonData(dataType, (JSONObject)data));
                }
            }
        }
    }

    /**
     * Counts issues of any severity, unlike hasFailureIssues.
     */
    boolean hasIssues() {

        final boolean result = !mTestCaseIssues.isEmpty();
        Log.d(CLASS_NAME, "hasIssues()","result = " + result);

        return result;
    }

    void clearIssues() {
        Log.d(CLASS_NAME, "clearIssues()","");
        mTestCaseIssues.clear();
    }

    /**
     * True as soon as one issue has severity MINOR, MEDIUM, MAJOR or CRITICAL; issues of any other
     * severity are not counted.
     */
    boolean hasFailureIssues() {
        boolean result = false;

        for (TestCaseIssueData testCaseIssueData: mTestCaseIssues.values()) {
            if (testCaseIssueData.getIssueSeverity() == DiagnosticsConstants.TestIssueSeverity.MINOR ||
                    testCaseIssueData.getIssueSeverity() == DiagnosticsConstants.TestIssueSeverity.MEDIUM ||
                    testCaseIssueData.getIssueSeverity() == DiagnosticsConstants.TestIssueSeverity.MAJOR ||
                    testCaseIssueData.getIssueSeverity() == DiagnosticsConstants.TestIssueSeverity.CRITICAL) {
                Log.d(CLASS_NAME, "hasFailureIssues()","Found MINOR, MEDIUM, MAJOR, OR CRITICAL issue.");
                result = true;
                break;
            }
        }

        if (!result) {
            Log.d(CLASS_NAME, "hasFailureIssues()","Did not find any severe issues.");
        }

        return result;
    }

    /**
     * Restarts the given activity from its own intent with NEW_TASK and a RELAUNCH extra, so the
     * test app regains focus; nothing happens if that activity is already finishing.
     */
    void resumeActivity(TestBaseActivity testActivity) {
     /**
         * Need to resume activity so test app is given the focus
         */

        Objects.requireNonNull(testActivity);
        Log.d(CLASS_NAME, "resumeActivity()","activity = " + TestBaseActivity.class.getSimpleName());

        if (!testActivity.isFinishing()) {
            final Intent intent = testActivity.getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("RELAUNCH", true);
            startActivity(intent);
        }
    }

    /**
     * Pulls every initial label from the listener. Instructions set through updateInstruction take
     * precedence over the initial ones, so reapplying the labels in onResume does not revert them.
     * The result buttons are wired only when the listener asks for them.
     */
    private void updateLabels(){
        if (testActivityListener!=null) {
            if (mCurrentInstructions.isEmpty()) {
                updateInstruction(testActivityListener.getInitialInstructions());
            } else {
                updateInstruction(mCurrentInstructions);
            }
            updateAction(testActivityListener.getInitialAction());
            updateInstructionVisibility(testActivityListener.getInitialInstructionsVisibility());
            updateHelpViewInstructions(testActivityListener.getInitialHelpViewInstructions());
            updateAdditionalInfo(testActivityListener.getInitialAdditionalInfo());
            updateTips(testActivityListener.getInitialTips());
            updateProgressBarVisibility(testActivityListener.getInitialProgressBarVisibility());
            if (testActivityListener.getInitialListenToResultButtons()) {
                listenToResultButtons(testActivityListener.getInitialResultButtonListener(),
                        testActivityListener.getInitialRetryButtonEnabled(),
                        testActivityListener.getInitialFailureButtonEnabled(),
                        testActivityListener.getInitialPassedButtonEnabled()
                        );
            }
        }
    }

    // Any subsequent calls to set instruction will replace the current instructions
    public void updateInstruction(String instruction) {
        // Instructions are applied only in test case mode. The text is remembered so updateLabels
        // can restore it after a resume.
        if( instruction!=null && TEST_CASE_ID!=null) {
            setTestCaseInstructions(instruction);
            mCurrentInstructions = instruction;
            setInstructionsLayoutVisibility(View.VISIBLE);
        }
    }

    public void updateAction(String action) {
        if( action!=null) {
            setTestCaseAction(action);
            setActionLayoutVisibility(View.VISIBLE);
        }
    }

    /**
     * -1 means "leave unchanged"; any other value is passed on as a View visibility.
     */
    public void updateInstructionVisibility(int view) {
        if( view!=-1) {
            setInstructionsLayoutVisibility(view);
        }
    }

    public void updateHelpViewInstructions(String helpViewInstructions) {
        if( helpViewInstructions!=null) {
            setHelpViewInstructions(helpViewInstructions);
        }
    }

    public void updateAdditionalInfo(String additionalInfo) {
        if( additionalInfo!=null) {
            setHelpViewAdditionalInfo(additionalInfo);
        }
    }

    public void updateTips(String tips) {
        if( tips!=null) {
            setHelpViewTips(tips);
        }
    }

    public void updateProgressBarVisibility(int view) {
        if( view!=-1) {
            setProgressBarVisibility(view);
        }
    }

    /**
     * Wires the listener and applies the enabled states. The button row is then shown for every
     * test case except TC_VIBRATE, where it keeps its current visibility.
     */
    public void listenToResultButtons(ResultButtonListener resultListener, Boolean retry, Boolean fail, Boolean pass) {

        Log.d(CLASS_NAME, "listenToResultButtons()","retryEnabled = " + retry + ", failureEnabled = " + fail + ", passedEnabled = " + pass);
        setResultButtonListener(resultListener);
        setButtonsEnabled(retry,fail,pass);
        if(TEST_CASE_ID != DiagnosticsConstants.TestCase.TC_VIBRATE) {
            setButtonsLayoutVisibility(View.VISIBLE);
        }
    }

    protected enum ConnectionType {
        A2DP,
        SCO
    }

    /**
     * Combination used to hide the system bars: immersive mode with fullscreen, a hidden
     * navigation bar, a stable layout and light status bar icons.
     */
    private static int getUiOptions() {
        return View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }
}
