/*
 * Runs an interactive touch-screen check: the user taps to start, a full-screen canvas shows a
 * grid or shape of outlined tiles, and each touch that lands inside a tile fills it with a random
 * colour and updates progress. Filling every tile passes the test. If no touch arrives for 7.5
 * seconds, or the user presses back, the normal layout returns with retry and fail buttons.
 * Failing saves a PNG snapshot of the canvas and attaches it to a major touchscreen issue. The
 * flags mTestRunning and mTestFinishing, shared with the base activity, decide which touch, key
 * and button handlers act.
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
import android.util.Size;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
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
import java.util.List;
import java.util.Random;
import java.util.UUID;

/** Implementation of the Touch Screen test case. */
public class TouchScreenTestActivity extends TestBaseActivity {
  /**
   * Milliseconds without a touch before the run times out. Every handled touch on the canvas
   * cancels and reposts the timeout, so the limit counts from the latest touch, not from the
   * start.
   */
  private static final int TEST_TIMEOUT = 7500;

  /**
   * Log tag, also copied into SUB_CLASS_NAME in onCreate.
   */
  private final String CLASS_NAME = "TouchScreenTestActivity";
  /**
   * Created while the activity is built on the main thread, so the timeout runnable and the UI
   * calls it makes run on that thread.
   */
  private final Handler mTimeOutHandler = new Handler();
  /**
   * Built lazily on the first run and reused afterwards through reset, so later runs keep the
   * pattern chosen at construction.
   */
  private TestCanvas mTestCanvas;
  private Runnable mTimeOutRunnable;
  /**
   * True from startTouchTest until a timeout or a back press; the canvas only consumes tile hits
   * while it is set, and the start tap is ignored while it is set.
   */
  private boolean mTestRunning;
  private LinearLayout mResultSelectionLayout;
  private TestPattern mTestPattern = TestPattern.UNDEFINED;

  /**
   * Static, so the snapshot file survives across activity instances. It is reused (overwritten) on
   * a second failure and deleted and cleared on retry.
   */
  private static File mFile;

  /**
   * Layout choices for the tiles; the int value is what the touch_pattern_type option carries.
   */
  private enum TestPattern {
    UNDEFINED(0),
    TYPE_1(1),
    TYPE_2(2),
    TYPE_3(3),
    TYPE_4(4),
    TYPE_5(5),
    TYPE_6(6);

    private final int value;

    TestPattern(int value) {
      this.value = value;
    }

    /**
     * Linear search over the constants. Any value with no matching constant, including 0, gives
     * UNDEFINED, which generateRectangles draws like TYPE_2.
     */
    public static TestPattern fromInteger(int value) {
      for (TestPattern type : TestPattern.values()) {
        if (type.value == value) {
          return type;
        }
      }
      return UNDEFINED;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The base activity may already be closing, in which case no UI is built.
    if (isAppFinishing) {
      return;
    }
    Log.d(CLASS_NAME, "onCreate()", "Setting up UI.");
    initializeBaseLayout(R.layout.common_test_case_layout);
    SUB_CLASS_NAME = CLASS_NAME;
    // Lets the window extend into the cutout area on the short edges, so tile coordinates derived
    // from the full screen size line up with where touches are reported.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      getWindow().getAttributes().layoutInDisplayCutoutMode =
          WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    parseOptions();

    // onCreate runs on the UI thread, so setupUI runs right away. mResultSelectionLayout is
    // therefore set before any handler can use it.
    runOnUiThread(this::setupUI);
    mTimeOutRunnable = this::testTimedOut;
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.d(CLASS_NAME, "onResume()", "Setting bottom navigation visibility to " + !mTestRunning);
    // Keeps the bottom navigation hidden if the activity resumes while a run is still in progress.
    setBottomNavigationVisible(!mTestRunning);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.d(CLASS_NAME, "onDestroy()", "");
    // Drops a pending timeout so testTimedOut cannot run after the activity is destroyed.
    mTimeOutHandler.removeCallbacks(mTimeOutRunnable);
  }

  private void parseOptions() {
    Log.d(CLASS_NAME, "parseOptions()", "");
    // Without options the pattern stays UNDEFINED, which draws the 10 by 18 grid.
    if (mOptions != null) {
      mTestPattern = TestPattern.fromInteger(mOptions.optInt("touch_pattern_type"));
    }
  }

  /** Sets up the view of the activity - title, icon, instructions, etc. */
  private void setupUI() {
    /* For logging purposes */
    Log.d(CLASS_NAME, "setupUI()", "setting up UI and instructions.");

    ScrollView scrollView = findViewById(R.id.test_case_scroll_view);
    // Consumes every touch on the scroll view, so it never scrolls. A touch starts a run only when
    // no run is active, the result is not being finalised, and the retry/fail layout is hidden;
    // that last check keeps taps in validation mode from restarting the test.
    scrollView.setOnTouchListener(
        (View v, MotionEvent event) -> {
          synchronized (this) {
            if (!mTestRunning && !mTestFinishing) {
              if (mResultSelectionLayout.getVisibility() != View.VISIBLE) {
                startTouchTest();
              }
            }
            return true;
          }
        });

    ImageView iconImageView = findViewById(R.id.test_case_icon_image_view);
    iconImageView.setImageResource(Utils.getIconID(TEST_CASE_ID));
    setTestCaseInstructions(getString(R.string.tc_touch_instructions));
    setTestCaseAction(getString(R.string.tap_the_screen_to_start_the_test));
    ProgressBar progressBar = findViewById(R.id.test_case_progress_bar);
    progressBar.setVisibility(View.GONE);
    setHelpViewInstructions(getString(R.string.tc_touch_help_instructions));
    setHelpViewAdditionalInfo(getString(R.string.tc_touch_help_additional_information));
    setHelpViewTips(getString(R.string.tc_touch_help_tips));

    // Resets the result layout to hidden with all buttons disabled. setupUI is rerun on retry,
    // timeout and back, so this re-wiring happens each time the base layout is shown again.
    setupResultButtonLayout();
  }

  /** Sets up listeners and results for validation and result operations. */
  private void setupResultButtonLayout() {
    /* For logging purposes */
    Log.d(CLASS_NAME, "setupResultButtonLayout()", "");

    // Looked up again after every setContentView(mBaseCoordinatorLayout), so the field always
    // points at the view in the current layout.
    mResultSelectionLayout = findViewById(R.id.selections_layout);
    mResultSelectionLayout.setVisibility(View.INVISIBLE);

    FloatingActionButton retrybutton = findViewById(R.id.btn_image_retry);
    // Retry clears progress and deletes any saved snapshot, then rebuilds the base screen. The
    // next tap on the scroll view starts a fresh run with a reset canvas.
    retrybutton.setOnClickListener(
        v -> {
          Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked  on the retry button.");
          if (!mTestFinishing) {
            testCaseProgress(0);
            if (mFile != null) {
              FileUtils.deleteFile(mFile);
              mFile = null;
            }
            runOnUiThread(this::setupUI);
          }
        });

    FloatingActionButton failureButton = findViewById(R.id.btn_image_failure);
    // Failing sets mTestFinishing first, so further button presses and canvas touches are ignored.
    // The snapshot issue is recorded before the result is reported.
    failureButton.setOnClickListener(
        v -> {
          Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked  on the fail button.");
          if (!mTestFinishing) {
            mTestFinishing = true;
            createTestIssueData();
            finishTestCase(TestCaseResult.TCR_FAILURE, TestResultSource.USER);
          }
        });

    setButtonsEnabled(false, false, false);
  }

  /**
   * Captures 'back' button clicks.
   *
   * @param keyCode Code representation of the key that was clicked.
   * @param event Event object with the details of the event.
   * @return True if handled.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    Log.d(CLASS_NAME, "onKeyDown()", "keyCode = " + keyCode + ", event = " + event.toString());
    // During a run, back abandons the run and shows the retry/fail view instead of leaving the
    // activity. In every other case the key gets the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (!mTestFinishing && mTestRunning && !isHelpViewVisible()) {
        mTimeOutHandler.removeCallbacks(mTimeOutRunnable);
        showValidationView();
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  /*
   * Callback from handler if test times out without the user tapping all the boxes.
   * Switches to the 'validation'-view on the UI and changes the message.
   */
  private void testTimedOut() {
    Log.d(CLASS_NAME, "testTimedOut()", "touch screen test timed out");
    // Clearing the flag first stops the canvas listener from reposting the timeout or counting
    // hits.
    mTestRunning = false;

    setBottomNavigationVisible(true);
    setContentView(mBaseCoordinatorLayout);
    // runOnUiThread runs setupUI immediately here, since the handler fires on the UI thread.
    // setupUI resets the instructions, hides the result layout and disables the buttons, so the
    // lines below must follow it to show the timeout message and the enabled retry/fail buttons.
    runOnUiThread(this::setupUI);
    /* Leave full-screen mode */
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    mResultSelectionLayout.setVisibility(View.VISIBLE);
    setTestCaseInstructions(getString(R.string.test_has_timed_out));
    setTestCaseAction(getString(R.string.action_retry_or_fail));
    setButtonsEnabled(true, true, false);
  }

  /**
   * Creates and displays the 'test'-view of the canvas and setup listening for a timeout.
   */
  private void startTouchTest() {
    Log.d(CLASS_NAME, "startTouchTest()", "");
    mTestRunning = true;
    setBottomNavigationVisible(false);
    // The canvas holds its tiles across runs; reset regenerates them with all tiles unfilled, so a
    // retry starts at zero hits.
    if (mTestCanvas == null) {
      mTestCanvas = new TestCanvas(this, mTestPattern);
    } else {
      mTestCanvas.reset();
    }
    setContentView(mTestCanvas);
    /* Enter full-screen mode */
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Arms the first timeout. From here on, each canvas touch cancels and reposts it.
    mTimeOutHandler.postDelayed(mTimeOutRunnable, TEST_TIMEOUT);
  }

  /*
   * Sets the UI into "validation"-mode.
   * Shows the test details view with the retry and fail options.
   */
  private void showValidationView() {
    Log.d(CLASS_NAME, "showValidationView()", "");
    mTestRunning = false;

    setBottomNavigationVisible(true);
    setContentView(mBaseCoordinatorLayout);
    // As in testTimedOut, this must run before the lines below, because setupUI restores the
    // default texts and hides the result layout.
    runOnUiThread(this::setupUI);
    /* Leave full-screen mode */
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setTestCaseInstructions(getString(R.string.tc_touch_retry_instruction));
    setTestCaseAction(getString(R.string.action_retry_or_fail));

    mResultSelectionLayout.setVisibility(View.VISIBLE);
    setButtonsEnabled(true, true, false);
  }

  /** Creates and adds a test issue with the bitmap of the canvas as a data item. */
  private void createTestIssueData() {
    Log.d(CLASS_NAME, "createTestIssueData()", "");
    // The drawing cache captures the canvas as last drawn, including which tiles were filled. It
    // is copied into a new bitmap before the cache is turned off again at the end.
    mTestCanvas.setDrawingCacheEnabled(true);
    Bitmap bitmap = Bitmap.createBitmap(mTestCanvas.getDrawingCache());

    // A snapshot file from an earlier failure in the same process is overwritten rather than a new
    // one created.
    if (mFile == null) {
      mFile = FileUtils.createFile(this, getFilesDir() + "/Syneto/DiagnosticsService/TestData", UUID.randomUUID() + ".png");
    }
    if (mFile != null) {
      try {
        FileOutputStream ostream = new FileOutputStream(mFile);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
        ostream.close();

        // The issue is added only after the PNG has been written. If writing throws, the failure
        // is still reported, but with no attached issue.
        addIssue(TestIssue.TI_TOUCHSCREEN_BROKEN,
            TestIssueSeverity.MAJOR,
            TestCaseData.Companion.constructFileData(this, TestDataType.EXTERNAL_FILE, mFile));
      } catch (IOException exception) {
        Log.e(CLASS_NAME, "createTestIssueData()", "IOException = " + exception);
        exception.printStackTrace();
      }
    }
    mTestCanvas.setDrawingCacheEnabled(false);
  }

  /**
   * Ends the test case and reports the result.
   *
   * @param result Result of this test case.
   * @param resultSource Source of the result.
   */
  private void finishTestCase(TestCaseResult result, TestResultSource resultSource) {

    // Both outcomes leave the canvas: the base layout comes back, and the result icon is tinted
    // with the colour for the result.
    setBottomNavigationVisible(true);
    setContentView(mBaseCoordinatorLayout);
    ImageView resultImageView = findViewById(R.id.test_case_result_image_view);
    resultImageView.setImageResource(Utils.getResultIcon(result));
    resultImageView.setColorFilter(ContextCompat.getColor(this, Utils.getResultColor(result)));
    resultImageView.setVisibility(View.VISIBLE);

    String resultMsg;
    if (result == TestCaseResult.TCR_FAILURE) {
      Log.d(CLASS_NAME, "finishTestCase()", "touch screen test failed");
      resultMsg = getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME);
    } else {
      Log.d(CLASS_NAME, "finishTestCase()", "touch screen test passed");
      resultMsg = getString(R.string.test_case_result_general_TCR_PASSED, TEST_CASE_NAME);
    }

    // Called with SERVICE as the source when the canvas sees every tile filled, and with USER from
    // the fail button.
    testCaseFinished(result, resultMsg, resultSource);
  }

  /** Custom view to handle drawing and touch events on the canvas. */
  private class TestCanvas extends View {
    @NonNull
    private final ArrayList<Rectangle> mRectangles = new ArrayList<>();
    @NonNull
    private final ArrayList<Rectangle> mRemovedRectangles = new ArrayList<>();
    @NonNull
    private final Paint mBorderPaint;
    @NonNull
    private final Size mScreenSize;
    /**
     * Bounds of the first cutout reported when the canvas was built. It stays null on older
     * platforms or when no cutout or insets are available, and then no tile is skipped.
     */
    private Rect mCutoutBoundingRect;
    @NonNull
    private final TestPattern mTestPattern;

    /**
     * Constructor for the canvas class.
     *
     * @param context Activity context.
     * @param pattern Pattern of the rectangles to draw.
     */
    public TestCanvas(@NonNull Context context, @NonNull TestPattern pattern) {
      super(context);
      setBackgroundColor(Color.WHITE);

      mBorderPaint = new Paint();
      mBorderPaint.setColor(Color.BLACK);
      mBorderPaint.setStyle(Paint.Style.STROKE);
      mBorderPaint.setStrokeWidth(3f);

      // Tiles are laid out from the full screen size, not from the view's measured size.
      mScreenSize = DeviceInformation.getScreenSize(context);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        WindowInsets rootWindowInsets = TouchScreenTestActivity.this.getWindow().getDecorView().getRootWindowInsets();
        if (rootWindowInsets != null) {
          DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
          if (displayCutout != null) {
            List<android.graphics.Rect> boundsList = displayCutout.getBoundingRects();
            if (boundsList.size() > 0) {
              mCutoutBoundingRect = boundsList.get(0);
            }
          }
        }
      }

      mTestPattern = pattern;
      generateRectangles();

      setOnTouchListener(
          (View view, MotionEvent event) -> {
            // Handles down, move and up events alike. Dragging a finger across tiles therefore
            // fills them one per event and keeps pushing the timeout back.
            if (mTestRunning && !mTestFinishing) {
              mTimeOutHandler.removeCallbacks(mTimeOutRunnable);

              // Only tiles not yet hit are tested, so a tile counts once. The loop stops at the
              // first tile containing the point, so one event fills at most one tile.
              ArrayList<Rectangle> unremovedRectangles = new ArrayList<>(mRectangles);
              unremovedRectangles.removeAll(mRemovedRectangles);
              for (Rectangle rectangle : unremovedRectangles) {
                // Raw screen coordinates are compared with tile coordinates, which are also laid
                // out in screen units, because the canvas is full screen.
                if (isPointInsideRect(event.getRawX(), event.getRawY(), rectangle)) {
                  mRemovedRectangles.add(rectangle);
                  rectangle.paint.setStyle(Paint.Style.FILL);
                  rectangle.paint.setColor(generateColor());
                  // Integer percent of tiles hit. For example, with the 45 tiles of TYPE_1, 9 hits
                  // give 9 / 45 * 100 = 20.
                  int progressPercentage =
                      (int) ((double) mRemovedRectangles.size() / mRectangles.size() * 100);
                  testCaseProgress(progressPercentage);
                  invalidate();
                  break;
                }
              }

              // The last tile's hit ends the test as passed and sets mTestFinishing, so later
              // events do nothing. Any other handled event rearms the timeout.
              if (mRemovedRectangles.size() == mRectangles.size() && !mTestFinishing) {
                mTestFinishing = true;
                finishTestCase(TestCaseResult.TCR_PASSED, TestResultSource.SERVICE);
              } else {
                mTimeOutHandler.postDelayed(mTimeOutRunnable, TEST_TIMEOUT);
              }
            }
            // The listener always consumes the event, even when no run is active.
            performClick();
            return true;
          });
    }

    /**
     * Clears the previous rectangles and generates new rectangles.
     */
    public void reset() {
      // Both lists are emptied before regenerating. Otherwise new tiles would be appended after
      // the old ones, and old hits would still count.
      mRectangles.clear();
      mRemovedRectangles.clear();
      generateRectangles();
    }

    /**
     * Draws the rectangles based on their location, size, colour and corners.
     *
     * @param canvas Canvas object to render with.
     * @see View#onDraw(Canvas)
     */
    @Override
    protected void onDraw(@NonNull Canvas canvas) {
      super.onDraw(canvas);
      // Every tile is drawn, hit or not. The tile's own paint goes first (outline, or colour fill
      // once hit), then the black border on top, so filled tiles keep a visible edge.
      for (Rectangle rectangle : mRectangles) {
        canvas.drawRoundRect(
            rectangle.left,
            rectangle.top,
            rectangle.right,
            rectangle.bottom,
            rectangle.radius,
            rectangle.radius,
            rectangle.paint);
        canvas.drawRoundRect(
            rectangle.left,
            rectangle.top,
            rectangle.right,
            rectangle.bottom,
            rectangle.radius,
            rectangle.radius,
            mBorderPaint);
      }
    }

    /** Generates the rectangles based on column count and row count. */
    private void generateRectangles() {
      float deviceWidth = mScreenSize.getWidth();
      float deviceHeight = mScreenSize.getHeight();
      // Defaults for the 10 by 18 grid, also used as the unit cell by TYPE_3 and TYPE_4.
      float columnWidth = deviceWidth / 10;
      float rowHeight = deviceHeight / 18;
      // Tile counts before any cutout skipping: TYPE_1 45, UNDEFINED/TYPE_2 180, TYPE_3 52 border
      // plus 32 inner (84), TYPE_4 52, TYPE_5 33, TYPE_6 63.
      if (mTestPattern == TestPattern.TYPE_1) {
        // 5 column by 9 row grid
        columnWidth = deviceWidth / 5;
        rowHeight = deviceHeight / 9;
        for (int row = 0; row < 9; row++) {
          for (int column = 0; column < 5; column++) {
            float startingWidth = column * columnWidth;
            float startingHeight = row * rowHeight;
            createRectangle(startingWidth,
                startingHeight,
                startingWidth + columnWidth,
                startingHeight + rowHeight);
          }
        }
      } else if (mTestPattern == null || mTestPattern == TestPattern.UNDEFINED || mTestPattern == TestPattern.TYPE_2) {
        // 10 column by 18 row grid
        for (int row = 0; row < 18; row++) {
          for (int column = 0; column < 10; column++) {
            float startingWidth = column * columnWidth;
            float startingHeight = row * rowHeight;
            createRectangle(startingWidth,
                startingHeight,
                startingWidth + columnWidth,
                startingHeight + rowHeight);
          }
        }
      } else if (mTestPattern == TestPattern.TYPE_3) {
        // 10 column by 18 row grid border
        for (int row = 0; row < 18; row++) {
          for (int column = 0; column < 10; column++) {
            // Keeps only the outer ring of the 10 by 18 grid: 2 * 10 + 2 * 16 = 52 cells.
            if ((row == 0 || row == 17) || (column == 0 || column == 9)) {
              float startingWidth = column * columnWidth;
              float startingHeight = row * rowHeight;
              createRectangle(startingWidth,
                  startingHeight,
                  startingWidth + columnWidth,
                  startingHeight + rowHeight);
            }
          }
        }

        // grid border inner tiles, 4 columns by 8 rows of double size
        float columnWidthInner = columnWidth * 2;
        float rowHeightInner = rowHeight * 2;
        for (int row = 0; row < 8; row++) {
          for (int column = 0; column < 4; column++) {
            // Offset by one cell, so 4 double-width columns cover grid columns 1 to 8 and 8
            // double-height rows cover rows 1 to 16. That is exactly the area inside the border.
            float startingWidth = column * columnWidthInner + columnWidth;
            float startingHeight = row * rowHeightInner + rowHeight;
            createRectangle(startingWidth,
                startingHeight,
                startingWidth + columnWidthInner,
                startingHeight + rowHeightInner);
          }
        }
      } else if (mTestPattern == TestPattern.TYPE_4) {
        // border
        for (int row = 0; row < 18; row++) {
          for (int column = 0; column < 10; column++) {
            if ((row == 0 || row == 17) || (column == 0 || column == 9)) {
              float startingWidth = column * columnWidth;
              float startingHeight = row * rowHeight;
              createRectangle(startingWidth,
                  startingHeight,
                  startingWidth + columnWidth,
                  startingHeight + rowHeight);
            }
          }
        }
      } else if (mTestPattern == TestPattern.TYPE_5) {
        // X shape with 17 rows
        float rectTileWidth = deviceWidth / 9;
        float rectTileHeight = deviceHeight / 17;

        // Places the centre tile in the middle slot of a 9 by 17 layout. For example, on a 1080 by
        // 1920 screen the tile width is 120, so the centre starts at x = 4 * 120 = 480.
        float startingWidth = (9 - 1) / 2f * rectTileWidth;
        float startingHeight = (17 - 1) / 2f * rectTileHeight;
        createRectangle(startingWidth,
            startingHeight,
            startingWidth + rectTileWidth,
            startingHeight + rectTileHeight);

        int rows = 8;
        // Horizontal step between diagonal tiles, chosen so the 8th tile on each arm reaches the
        // centre line. On a 1080-wide screen, (8 * 120 - 540) / 7 = 60. Row 7 then starts at 840 -
        // 420 = 420 on the left and 1080 - 420 - 120 = 540 on the right, next to the centre tile.
        float horizontalTileOffset = (rows * rectTileWidth - deviceWidth / 2f) / (rows - 1);
        for (int row = 0; row < rows; row++) {
          // Each row adds four mirrored tiles: top-left, top-right, bottom-right and bottom-left.
          // With the centre tile that makes 1 + 8 * 4 = 33.
          float startingHeightTop = rectTileHeight * row;
          float startingWidthLeft = rectTileWidth * row - horizontalTileOffset * row;
          float startingWidthRight = deviceWidth - startingWidthLeft - rectTileWidth;
          float startingHeightBottom = deviceHeight - rectTileHeight * (row + 1);
          createRectangle(startingWidthLeft,
              startingHeightTop,
              startingWidthLeft + rectTileWidth,
              startingHeightTop + rectTileHeight);
          createRectangle(startingWidthRight,
              startingHeightTop,
              startingWidthRight + rectTileWidth,
              startingHeightTop + rectTileHeight);
          createRectangle(startingWidthRight,
              startingHeightBottom,
              startingWidthRight + rectTileWidth,
              startingHeightBottom + rectTileHeight);
          createRectangle(startingWidthLeft,
              startingHeightBottom,
              startingWidthLeft + rectTileWidth,
              startingHeightBottom + rectTileHeight);
        }
      } else if (mTestPattern == TestPattern.TYPE_6) {
        // X shape between two vertical columns with 17 rows
        float rectTileWidth = deviceWidth / 9;
        float rectTileHeight = deviceHeight / 17;

        // Vertical tiles
        for (int row = 0; row < 17; row++) {
          float startingHeight = row * rectTileHeight;
          createRectangle(0, startingHeight, rectTileWidth, startingHeight + rectTileHeight);
          createRectangle(deviceWidth - rectTileWidth,
              startingHeight,
              deviceWidth,
              startingHeight + rectTileHeight);
        }

        // Center tile
        float startingWidth = (9 - 1) / 2f * rectTileWidth;
        float startingHeight = (17 - 1) / 2f * rectTileHeight;
        createRectangle(startingWidth,
            startingHeight,
            startingWidth + rectTileWidth,
            startingHeight + rectTileHeight);

        // 7 tiles in one 'corner'
        int rows = 7;
        // Like TYPE_5, but the diagonals start one tile in from each edge and one row down, next
        // to the side columns. On a 1080-wide screen, (7 * 120 - (540 - 120)) / 6 = 70, so row 0
        // starts at x = 120 and row 6 at 720 - 420 + 120 = 420.
        float horizontalTileOffset = (rows * rectTileWidth - (deviceWidth / 2f - rectTileWidth)) / (rows - 1);
        for (int row = 0; row < rows; row++) {
          float startingHeightTop = rectTileHeight * (row + 1);
          float startingWidthLeft = rectTileWidth * row - horizontalTileOffset * row + rectTileWidth;
          float startingWidthRight = deviceWidth - (startingWidthLeft + rectTileWidth);
          // Mirrors the top diagonal from the bottom, one row up from the last row.
          float startingHeightBottom = deviceHeight - rectTileHeight * (row + 1 + 1);
          createRectangle(startingWidthLeft,
              startingHeightTop,
              startingWidthLeft + rectTileWidth,
              startingHeightTop + rectTileHeight);
          createRectangle(startingWidthRight,
              startingHeightTop,
              startingWidthRight + rectTileWidth,
              startingHeightTop + rectTileHeight);
          createRectangle(startingWidthRight,
              startingHeightBottom,
              startingWidthRight + rectTileWidth,
              startingHeightBottom + rectTileHeight);
          createRectangle(startingWidthLeft,
              startingHeightBottom,
              startingWidthLeft + rectTileWidth,
              startingHeightBottom + rectTileHeight);
        }
      }
    }

    private void createRectangle(float startingWidth, float startingHeight, float endingWidth,
        float endingHeight) {
      // Filtering applies only when a cutout exists and touches neither the left edge nor the
      // right screen edge. A tile is then kept if any edge reaches at least 3 px past the cutout
      // bounds, and dropped if it lies inside the cutout grown by 3 px. For example, with a cutout
      // spanning x 480 to 600 and y 0 to 80, a tile from y 0 to 112 is kept because 112 >= 83.
      if (mCutoutBoundingRect != null && mCutoutBoundingRect.left != 0
          && mCutoutBoundingRect.right != mScreenSize.getWidth()) {
        // Display cutout check: skip tiles lying entirely inside the cutout area,
        // with a small buffer so tiles are not placed directly on the cutout line
        if (startingHeight <= mCutoutBoundingRect.top - 3
            || startingWidth <= mCutoutBoundingRect.left - 3
            || endingWidth >= mCutoutBoundingRect.right + 3
            || endingHeight >= mCutoutBoundingRect.bottom + 3) {
          mRectangles.add(new Rectangle(startingWidth, startingHeight, endingWidth, endingHeight));
        }
      } else {
        mRectangles.add(new Rectangle(startingWidth, startingHeight, endingWidth, endingHeight));
      }
    }

    /**
     * Each channel is nextInt(190) + 30, so it falls in 30 to 219. This keeps fills away from pure
     * black and pure white, so they stand out from the borders and background.
     */
    private int generateColor() {
      Random random = new Random();
      return Color.rgb(random.nextInt(220 - 30) + 30, random.nextInt(220 - 30) + 30,
          random.nextInt(220 - 30) + 30);
    }

    private boolean isPointInsideRect(float x, float y, Rectangle rectangle) {
      // Strict comparisons, so a point exactly on a tile edge belongs to no tile and a touch on a
      // shared edge fills nothing.
      return (x > rectangle.left)
          && (x < rectangle.left + rectangle.getWidth())
          && (y > rectangle.top)
          && (y < rectangle.top + rectangle.getHeight());
    }

    /**
     * Class to define a rectangle on the canvas.
     */
    class Rectangle {
      /**
       * Edges in screen pixels. right and bottom are the far edges, not a width and height.
       */
      float left;
      float top;
      float right;
      float bottom;
      float radius;
      /**
       * Starts as a black 3 px outline. The touch listener switches it to a random fill once the
       * tile is hit.
       */
      Paint paint;

      Rectangle(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
      }

      float getWidth() {
        return right - left;
      }

      float getHeight() {
        return bottom - top;
      }
    }
  }
}
