/*
 * Runs a touchscreen check that passes on its own once a gesture puts two or more fingers down at
 * once. If only single-finger gestures keep arriving, the user is asked to retry or fail. The
 * activity builds the layout, adds a full-screen drawing view below the action bar and wires the
 * result buttons. The inner view reads touch events, draws a circle where each finger landed and,
 * when each gesture ends, updates counters held in the activity's fields. The shared flags
 * mTestFinishing and mTouchesExceeded decide whether further touches or clicks have any effect.
 */
package com.syneto.diagnosticsservice.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants;
import com.syneto.mmrservice.DeviceInformation;

/**
 * UI implementation of the multi-touch test
 */
public class MultitouchTestActivity extends TestBaseActivity {
    private final String CLASS_NAME = "MultitouchTestActivity";
    /**
     * Maps each pointer id to the point where it went down. Entries are not removed when a finger
     * lifts; they are cleared only by the next first-finger down or by confirmMultitouchLimit, so
     * circles stay drawn until then. The view constructor replaces this instance.
     */
    private SparseArray<PointF> mActivePointers = new SparseArray<>();
    private Paint mTouchscreenPainter;

    /**
     * Counts consecutive finished gestures whose pointer count matched the highest count seen so
     * far; three single-finger gestures in a row trigger the limit prompt.
     */
    private int mTouchCounter = 0;
    /**
     * Pointer count reported at the latest finger-down of the current gesture; any second finger
     * landing makes it at least 2.
     */
    private int mMultitouchTestNumber = 0;
    /**
     * Highest gesture pointer count seen across gestures. It is only ever raised and stays 0 until
     * the first gesture ends.
     */
    private int mPreviousMultitouchTestNumber = 0;

    private ProgressBar mProgressBar;
    /**
     * Fingers currently down, decremented on each lift; a gesture counts as ended when this
     * reaches 0.
     */
    private int mPointerCount = 0;
    /**
     * Set by confirmMultitouchLimit so touches are ignored until the retry button clears it.
     */
    private boolean mTouchesExceeded = false;
    /**
     * Starts false and becomes true once a gesture ends with two or more pointers; it also decides
     * whether the fail button records a not-detected issue.
     */
    private boolean mMultitouchSucceeded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Base setup may already have decided the app is closing, and then no UI is built.
        if(isAppFinishing) {
            return;
        }

        Log.d(CLASS_NAME, "onCreate()", "Setting up instructions and UI");
        SUB_CLASS_NAME = CLASS_NAME;

        runOnUiThread(this::setupUI);
    }

    /**
     * Setting up UI for the activity
     */
    private void setupUI() {
        initializeBaseLayout(R.layout.multitouch_test_layout);

        // layout for multitouch
        MultitouchTestView multitouchTestView = new MultitouchTestView(this);

        FrameLayout.LayoutParams multitouchTestViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A top margin equal to the action bar height keeps the drawing area and its touch
        // coordinates below the bar.
        multitouchTestViewLayoutParams.setMargins(0, getActionBarHeight(), 0, 0);
        multitouchTestView.setLayoutParams(multitouchTestViewLayoutParams);

        mBaseFrameLayout.addView(multitouchTestView);

        setTestCaseAction(getString(R.string.tc_multitouch_action));

        mProgressBar = findViewById(R.id.test_case_progress_bar);

        // The instructions stay hidden until the single-finger limit is confirmed.
        setInstructionsLayoutVisibility(View.GONE);

        setHelpViewInstructions(getString(R.string.tc_multitouch_help_instructions));
        setHelpViewAdditionalInfo(getString(R.string.tc_multitouch_help_additional_information_android));
        setHelpViewTips(getString(R.string.tc_multitouch_help_tips));

        setupResultButtonLayout();
    }

    /**
     * Setting up result button layout
     */
    private void setupResultButtonLayout() {
        ((FloatingActionButton) findViewById(R.id.btn_image_retry)).setOnClickListener(v -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the retry button.");

            // Retry clears mTouchesExceeded so touches count again, and returns the buttons to
            // their initial state. confirmMultitouchLimit has already zeroed the touch counter and
            // the highest pointer count is kept, so three more single-finger gestures bring the
            // prompt back.
            if (!mTestFinishing) {
                mProgressBar.setVisibility(View.VISIBLE);
                mTouchesExceeded = false;
                setTestCaseAction(getString(R.string.tc_multitouch_action));
                setInstructionsLayoutVisibility(View.GONE);
                setButtonsEnabled(false, true, false);
            }

        });

        ((FloatingActionButton) findViewById(R.id.btn_image_failure)).setOnClickListener(v -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the fail button.");

            // mTestFinishing is set before finishing so that a later click or touch cannot report
            // a second result.
            if (!mTestFinishing) {
                mProgressBar.setVisibility(View.INVISIBLE);
                mTestFinishing = true;

                // The not-detected issue is recorded only if no multi-finger gesture was seen.
                if (!mMultitouchSucceeded) {
                    addIssue(DiagnosticsConstants.TestIssue.TI_MULTITOUCH_NOT_DETECTED, DiagnosticsConstants.TestIssueSeverity.MAJOR);
                }
                finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_FAILURE, DiagnosticsConstants.TestResultSource.USER);
            }
        });

        ((FloatingActionButton) findViewById(R.id.btn_image_pass)).setOnClickListener(v -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the pass button.");

            if (!mTestFinishing) {
                mTestFinishing = true;
                finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_PASSED, DiagnosticsConstants.TestResultSource.USER);
            }
        });
        // Initial button state, which the retry handler restores.
        setButtonsEnabled(false, true, false);
    }

    /**
     * Show result screen and finish test case
     *
     * @param    result      finished test case result
     * @param    resultSource result source
     */
    private void finishTestCase(DiagnosticsConstants.TestCaseResult result, DiagnosticsConstants.TestResultSource resultSource) {
        Log.d(CLASS_NAME, "finishTestCase()");

        ImageView resultImageView = findViewById(R.id.multitouch_result_image_view);

        resultImageView.setColorFilter(ContextCompat.getColor(this, Utils.getResultColor(result)));
        resultImageView.setImageResource(Utils.getResultIcon(result));
        resultImageView.setVisibility(View.VISIBLE);

        String resultMessage;

        // Any result other than failure, including the automatic pass from the view, gets the
        // passed message.
        if (result == DiagnosticsConstants.TestCaseResult.TCR_FAILURE) {
            Log.d(CLASS_NAME, "finishTestCase()", "Test failed");
            resultMessage = getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME);
        } else {
            Log.d(CLASS_NAME, "finishTestCase()", "Test passed");
            resultMessage = getString(R.string.test_case_result_general_TCR_PASSED, TEST_CASE_NAME);
        }

        testCaseFinished(result, resultMessage, resultSource);
    }

    /**
     * Multitouch UI implementation
     */
    private class MultitouchTestView extends LinearLayout {
        public MultitouchTestView(Context context) {
            super(context);
            Log.d(CLASS_NAME, "MultitouchTestView()");

            mActivePointers = new SparseArray<>();

            mTouchscreenPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
            mTouchscreenPainter.setColor(ContextCompat.getColor(context, R.color.dgslibrary_accent));
            mTouchscreenPainter.setStyle(Paint.Style.FILL_AND_STROKE);
            // LinearLayout skips onDraw by default; clearing this flag lets the touch circles be
            // drawn.
            setWillNotDraw(false);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // Returning true even while touches are gated keeps this view as the gesture's target,
            // so the events are consumed rather than passed on.
            if (!mTestFinishing && !mTouchesExceeded) {
                int pointerId = e.getPointerId(e.getActionIndex());
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d(CLASS_NAME, "onTouchEvent()", "ACTION_DOWN");
                        // A new gesture starts with a fresh set of drawn points.
                        mActivePointers.clear();
                        // fall through: the first pointer is recorded like any other
                    case MotionEvent.ACTION_POINTER_DOWN:
                        Log.d(CLASS_NAME, "onTouchEvent()", "ACTION_POINTER_DOWN");
                        mActivePointers.put(pointerId, new PointF(e.getX(e.getActionIndex()), e.getY(e.getActionIndex())));
                        // getPointerCount() includes the finger just landing, so a second finger
                        // down gives 2.
                        mMultitouchTestNumber = e.getPointerCount();
                        mPointerCount = e.getPointerCount();
                        invalidate();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        Log.d(CLASS_NAME, "onTouchEvent()", "ACTION_CANCEL");
                        // Set to 1 so the shared decrement below reaches 0 and a canceled gesture
                        // is scored like a finished one.
                        mPointerCount = 1;
                        // fall through: a cancel ends the gesture like the last pointer going up
                    case MotionEvent.ACTION_UP:
                        // ACTION_UP also falls through to the shared lift handling.
                        Log.d(CLASS_NAME, "onTouchEvent()", "ACTION_UP");
                    case MotionEvent.ACTION_POINTER_UP:
                        Log.d(CLASS_NAME, "onTouchEvent()", "ACTION_POINTER_UP");
                        --mPointerCount;
                        if (mPointerCount == 0) {
                            // Worked example: three single-finger taps see a previous count of 0,
                            // then 1, then 1. The counter goes 1, 2, 3, and the third tap confirms
                            // the limit. A gesture with a different count resets the counter to 0.
                            if (mPreviousMultitouchTestNumber == 0 || mMultitouchTestNumber == mPreviousMultitouchTestNumber) {
                                ++mTouchCounter;
                            } else {
                                mTouchCounter = 0;
                            }

                            if (mMultitouchTestNumber == 1 && !mMultitouchSucceeded && mTouchCounter >= 3) {
                                confirmMultitouchLimit(mMultitouchTestNumber);
                            }

                            // Any gesture that reached two or more pointers passes the test at
                            // once, reported as a service result rather than a user one.
                            if (!mMultitouchSucceeded && mMultitouchTestNumber >= 2) {
                                mMultitouchSucceeded = true;
                            }

                            if (mMultitouchSucceeded) {
                                mTestFinishing = true;
                                mProgressBar.setVisibility(View.INVISIBLE);
                                finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_PASSED, DiagnosticsConstants.TestResultSource.SERVICE);
                            }

                            // Updated after the checks above, so each gesture is compared only
                            // against the counts of earlier gestures.
                            if (mPreviousMultitouchTestNumber < mMultitouchTestNumber) {
                                mPreviousMultitouchTestNumber = mMultitouchTestNumber;
                            }
                            Log.d(CLASS_NAME, "onTouchEvent()", "mTouchCounter: " + mTouchCounter);
                        }
                        break;
                }
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Log.d(CLASS_NAME, "onDraw()", "Drawing touch points");

            for (int j = 0; j < mActivePointers.size(); j++) {
                PointF point = mActivePointers.valueAt(j);
                if (point != null) {
                    // The radius is one twentieth of the screen width from DeviceInformation, for
                    // example 54 for a width of 1080. Points are never updated on move, so circles
                    // mark only where fingers first landed.
                    canvas.drawCircle(point.x, point.y, DeviceInformation.getScreenSize(MultitouchTestActivity.this).getWidth() / 20, mTouchscreenPainter);
                }
            }
        }

        /**
         * Confirming multitouch limit -> display failure instructions
         *
         * @param limit number of simultaneous touches detected
         */
        private void confirmMultitouchLimit(int limit) {
            Log.d(CLASS_NAME, "confirmMultitouchLimit()", "limit = " + String.valueOf(limit));
            mProgressBar.setVisibility(View.INVISIBLE);
            // The counter is reset and touches stay ignored until the user presses retry.
            mTouchCounter = 0;
            mTouchesExceeded = true;
            setTestCaseInstructions(getString(R.string.tc_multitouch_failure_instructions, limit));
            if (limit == 1) {
                setTestCaseAction(getString(R.string.action_retry_or_fail));
                // Enables a different button set than the initial state, so retry is offered
                // alongside fail.
                setButtonsEnabled(true, true, false);
            }
            setInstructionsLayoutVisibility(View.VISIBLE);
            // Drops the drawn points; invalidate then redraws an empty view.
            mActivePointers.clear();
            invalidate();
        }
    }
}
