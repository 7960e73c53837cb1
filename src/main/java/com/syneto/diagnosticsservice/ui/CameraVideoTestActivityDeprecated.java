/*
 * Runs an interactive video camera check in three screens selected by viewMode. RECORD shows a
 * live preview and records up to ten seconds with MediaRecorder. PLAY replays the saved file in a
 * VideoView. RESULT_INQUIRY asks the user to pass, fail or retry. nextTestPhase2 moves RECORD to
 * PLAY and PLAY to RESULT_INQUIRY, while onResume and onPause rebuild or release the camera,
 * preview and recorder for the current mode. A Timer running RecordTimerTask counts elapsedSeconds
 * during recording, and that count gates the max-duration callback. finishTestCase2 sets
 * testCompleted, after which the retry, pass, fail and playback handlers and phase changes do
 * nothing.
 */
package com.syneto.diagnosticsservice.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

import f8.Logger;
import m7.DiagnosticsModel;
import m7.ErrorDetail;
import m7.FileUtils;
import m7.R;
import q7.CameraUtils;

public class CameraVideoTestActivityDeprecated extends BaseTestActivity {

    /**
     * Each value stands for one screen: the show*View2 methods set it, and onPause, onResume and
     * nextTestPhase2 branch on it to decide what to build or release.
     */
    private enum ViewMode {
        RECORD,
        PLAY,
        RESULT_INQUIRY
    }

    private final String tag = CameraVideoTestActivityDeprecated.class.getSimpleName();
    /**
     * Starts in RECORD so the first onResume opens the camera and preview.
     */
    private ViewMode viewMode = ViewMode.RECORD;
    /**
     * Becomes true one second after recording starts, through enableStopButton. While true, the
     * next record-button press stops recording instead of starting it. resetRecording clears it.
     */
    private boolean recordingReady;
    /**
     * Chosen once in onCreate. It picks the camera facing, the camcorder profile, the orientation
     * hint and which broken-camera issue onFailClicked reports.
     */
    private boolean frontCamera;
    private Camera camera;
    /**
     * Computed in initializeCamera2 and reused as the recorder's orientation hint for the back
     * camera.
     */
    private int displayOrientation;
    private CameraPreview cameraPreview;
    private FrameLayout previewContainer;
    private LinearLayout inquiryLayout;
    private LinearLayout resultButtonLayout;
    private CoordinatorLayout rootLayout;
    private TextView messageView;
    private MediaRecorder mediaRecorder;
    /**
     * The current recording. It is deleted by resetRecording and before each new recording, and it
     * stays null when file creation returns null.
     */
    private File videoFile;
    private VideoView videoView;
    private MediaController mediaController;
    private Timer timer;
    TextView counterView;
    /**
     * Left package-visible because the timer task reads and increments it. onRecorderInfo compares
     * it against 5.
     */
    int elapsedSeconds;
    private FloatingActionButton recordButton;
    private FloatingActionButton helpButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other test case uses the back-facing camera.
        frontCamera = testCase == DiagnosticsModel.TestCase.TC_FRONT_CAMERA_VIDEO;
        setContentView(R.layout.activity_camera_test);
        // Views are looked up here, before onResume runs, because every show*View2 and
        // initialize*2 method uses these fields.
        setupUI2();
        onTestReady();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item toggles: a visible panel is hidden, otherwise a fresh help panel is
        // inflated into rootLayout and bound.
        if (item.getItemId() == R.id.help) {
            if (isPanelVisible())
                setPanelVisible(false);
            else {
                View panel = getLayoutInflater().inflate(R.layout.panel_help, rootLayout, false);
                rootLayout.addView(panel);
                bindPanel(panel);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only RECORD holds the camera and recorder. The recorder is stopped first so the camera
        // can be locked and released afterwards. PLAY and RESULT_INQUIRY keep their state across a
        // pause.
        if (viewMode == ViewMode.RECORD) {
            releaseMediaRecorder2();
            releaseCamera2();
            releaseCameraVideoPreview2();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewMode == ViewMode.RECORD) {
            // Returning to RECORD always starts over: resetRecording drops any partial file and
            // counter. The camera is opened before the preview is built because CameraPreview
            // receives the camera reference at construction.
            resetRecording();
            showRecordView2();
            initializeCamera2();
            initializeCameraVideoPreview2();
        }
        else if (viewMode == ViewMode.PLAY) {
            // PLAY restarts playback from the saved file.
            showVideoView2();
            initializeVideoPlayer2();
        }
        else
            showResultInquiryView2();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.info(tag, "onWindowFocusChanged()", "");
        if (hasFocus) {
            if (messageView != null) {
                // Places the message below the status bar. A reported height of 0 falls back to
                // 20dp; otherwise 5dp of padding is added.
                int statusBarHeight = getStatusBarHeight();
                if (statusBarHeight == 0)
                    statusBarHeight = dpToPx(20);
                else
                    statusBarHeight += dpToPx(5);
                FrameLayout.LayoutParams msglp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                msglp.setMargins(dpToPx(20), statusBarHeight, dpToPx(20), 0);
                messageView.setLayoutParams(msglp);
            }

            // Focus regained while recording shows the status bar again.
            if (viewMode == ViewMode.RECORD)
                setStatusBarHidden(false);
        }
    }

    private void finishTestCase2(DiagnosticsModel.CaseResult result, DiagnosticsModel.Actor actor) {
        Logger.info(tag, "finishTestCase()", "");
        // Setting this blocks further result clicks and phase changes. The icon is then tinted and
        // the pass or fail reason is chosen from the result.
        testCompleted = true;
        ImageView imageView = (ImageView) findViewById(R.id.icon);
        imageView.setImageResource(DiagnosticsModel.CaseResult.getIconResId(result));
        imageView.setColorFilter(ContextCompat.getColor(this, DiagnosticsModel.CaseResult.getColorResId(result)));
        String reason = result == DiagnosticsModel.CaseResult.TCR_FAILURE ? getString(R.string.case_failed, testName) : getString(R.string.case_passed, testName);
        reportResult(result, reason, actor);
    }

    private void initializeCamera2() {
        Logger.info(tag, "initializeCamera()", "");
        // Any previously held camera is released first, so a re-entry from retry or resume never
        // opens a second one.
        releaseCamera2();
        int cameraId;
        try {
            cameraId = CameraUtils.findCameraId(this, frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
            // No camera with that facing: returns with camera left null and nothing reported.
            if (cameraId == -1)
                return;
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            Logger.error(tag, "initializeCamera()", "Error opening the camera: " + e.toString());
            e.printStackTrace();
            ErrorDetail error = buildErrorDetail(e);
            reportIssue(DiagnosticsModel.IssueType.TI_OPERATING_SYSTEM_API_ERROR, DiagnosticsModel.Severity.MAJOR, error);
            finishTestCase2(DiagnosticsModel.CaseResult.TCR_FAILURE, DiagnosticsModel.Actor.SERVICE);
            return;
        }
        // Maps the display rotation constant to degrees; an unrecognized value keeps 0.
        int degrees = 0;
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int value;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera example: sensor orientation 270 and degrees 0 give value 270 and
            // displayOrientation (360-270)%360 = 90. With degrees 90, value is 0 and
            // displayOrientation is 0.
            value = (info.orientation + degrees) % 360;
            displayOrientation = (360 - value) % 360;  // Compensate for the mirror of the front camera
        } else {  // back-facing
            // Back camera example: sensor orientation 90 with degrees 0 gives 90. With degrees
            // 270, (90-270+360)%360 = 180. Adding 360 keeps the operand non-negative before the
            // modulo.
            value = (info.orientation - degrees + 360) % 360;
            displayOrientation = value;
        }
        // Orientation failures are only printed; the opened camera is kept.
        try {
            camera.setDisplayOrientation(displayOrientation);
            camera.getParameters().setRotation(value);
        } catch (RuntimeException rte) {
            rte.printStackTrace();
        }
    }

    private void initializeCameraVideoPreview2() {
        Logger.info(tag, "initializeCameraVideoPreview()", "");
        // Drops an existing preview so the container holds at most one CameraPreview.
        releaseCameraVideoPreview2();
        // Create the camera preview and add it to the container
        cameraPreview = new CameraPreview(this, camera);
        previewContainer.addView(cameraPreview);
        // addView places the new preview above earlier children, so the overlays are raised again.
        // The record button goes last and ends up topmost.
        helpButton.bringToFront();
        findViewById(R.id.panel).bringToFront();
        messageView.bringToFront();
        counterView.bringToFront();
        recordButton.bringToFront();
    }

    private void initializeMediaRecorder2() throws IOException {
        Logger.info(tag, "initializeMediaRecorder()", "");
        mediaRecorder = new MediaRecorder();
        camera.unlock();  // Unlock the camera so that the media recorder can use it
        // The recorder needs the sources set before the profile, and the profile before the output
        // file and prepare.
        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);  // Step 1
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);  // Step 2

        if (frontCamera) {
            // The front camera uses a fixed 270 hint and the profile of camera id 1. The back
            // camera uses the computed displayOrientation and the profile of camera id 0.
            mediaRecorder.setOrientationHint(270);
            mediaRecorder.setProfile(CamcorderProfile.get(1, CamcorderProfile.QUALITY_HIGH));  // Describes the video resolution
        }
        else {
            mediaRecorder.setOrientationHint(displayOrientation);
            mediaRecorder.setProfile(CamcorderProfile.get(0, CamcorderProfile.QUALITY_HIGH));  // Describes the video resolution
        }

        // After 10000 ms the recorder stops itself and reports
        // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to onRecorderInfo.
        mediaRecorder.setMaxDuration(10000);
        mediaRecorder.setOnInfoListener((mediaRecorder, what, extra) -> CameraVideoTestActivityDeprecated.this.onRecorderInfo(mediaRecorder, what, extra));

        // Removes the previous recording before creating a new file with a random UUID name under
        // the app files directory.
        FileUtils.delete(videoFile);
        videoFile = FileUtils.createFile(
                this,
                getFilesDir() + "/Syneto/DiagnosticsService/TestData",
                UUID.randomUUID() + ".mp4");
        if (videoFile != null)
            mediaRecorder.setOutputFile(videoFile.toString());
        // cameraPreview must already exist; its surface is shared with the camera preview.
        mediaRecorder.setPreviewDisplay(cameraPreview.getHolder().getSurface());  // Step 6
        // Failures here, as IOException or RuntimeException, propagate to onRecordButtonClicked,
        // which classifies and reports them.
        mediaRecorder.prepare();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initializeVideoPlayer2() {
        Logger.info(tag, "initializeVideoPlayer()", "");
        // Redirecting show() to show(0) means every automatic display uses no timeout, so the
        // controller stays until hide() is called in releaseVideoPlayer2.
        mediaController = new MediaController(this) {
            @Override
            public void show() {
                super.show(0);
            }
        };
        // Immersive flags keep the controller from bringing back the system bars during playback.
        mediaController.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN);
        mediaController.setAnchorView(videoView);
        if (getResources().getConfiguration().isScreenRound())
            mediaController.setY(mediaController.getY() - 30); // Move the media controller up to fit it in a circle screen
        videoView.setMediaController(mediaController);
        // Preparation starts playback. Completion leads straight to the result inquiry.
        videoView.setOnPreparedListener(mediaPlayer -> CameraVideoTestActivityDeprecated.this.onVideoPrepared(mediaPlayer));
        videoView.setOnCompletionListener(mediaPlayer -> CameraVideoTestActivityDeprecated.this.onVideoCompletion(mediaPlayer));
        if (videoFile != null)
            videoView.setVideoURI(Uri.fromFile(videoFile));
    }

    private void onRecorderInfo(MediaRecorder mediaRecorder, int what, int extra) {
        // Any other info code never advances. Because the timer ticks once a second from the start
        // of recording, elapsedSeconds is near 10 when the ten-second limit fires.
        if (elapsedSeconds > 5 && what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)  // Ignore info messages received in the first 5 seconds
            nextTestPhase2();
    }

    private void onVideoCompletion(MediaPlayer mediaPlayer) {
        Logger.info(tag, "onCompletion()", "");
        // Completion goes straight to the inquiry screen without nextTestPhase2, and it does not
        // check testCompleted.
        releaseVideoPlayer2();
        if (mediaPlayer != null)
            mediaPlayer.reset();
        showResultInquiryView2();
    }

    private void onVideoPrepared(MediaPlayer mediaPlayer) {
        Logger.info(tag, "onPrepared()", "");
        videoView.start();
        // show(0) keeps the controller up with no timeout.
        if (mediaController != null)
            mediaController.show(0); // Keep the media controller visible
    }

    // *** Click events ***

    private void onRetryClicked(View v) {
        // Each click handler locks the activity so the mode and testCompleted checks and the
        // transitions that follow cannot interleave. Retry is only honored on the inquiry screen
        // before a result, and it repeats the RECORD setup from onResume.
        synchronized (this) {
            if (!testCompleted && viewMode == ViewMode.RESULT_INQUIRY) {
                resetRecording();
                showRecordView2();
                initializeCamera2();
                initializeCameraVideoPreview2();
            }
        }
    }

    private void onFailClicked(View v) {
        synchronized (this) {
            if (!testCompleted) {
                // The recorded video is attached as the issue detail so the failure can be
                // inspected.
                reportIssue(frontCamera ? DiagnosticsModel.IssueType.TI_FRONT_CAMERA_BROKEN : DiagnosticsModel.IssueType.TI_REAR_CAMERA_BROKEN,
                        DiagnosticsModel.Severity.MAJOR,
                        new ErrorDetail(this, DiagnosticsModel.StorageType.EXTERNAL_FILE, videoFile));
                finishTestCase2(DiagnosticsModel.CaseResult.TCR_FAILURE, DiagnosticsModel.Actor.USER);
            }
        }
    }

    private void onPassClicked(View v) {
        synchronized (this) {
            if (!testCompleted) {
                // A pass also attaches the recording.
                attachFile(DiagnosticsModel.StorageType.EXTERNAL_FILE, videoFile);
                finishTestCase2(DiagnosticsModel.CaseResult.TCR_PASSED, DiagnosticsModel.Actor.USER);
            }
        }
    }

    private void onDismissPanelClicked(View v) {
        setPanelVisible(false);
    }

    private void enableStopButton() {
        // Called through the Handler one second after recording starts. Until then the button
        // stays disabled, so recording cannot be stopped instantly.
        recordingReady = true;
        recordButton.setEnabled(true);
    }

    private void onRecordButtonClicked(View v) {
        synchronized (this) {
            // Returns only when both hold: the screen is not RECORD and no camera is open.
            if (viewMode != ViewMode.RECORD && camera == null)
                return;
            // Disabling the button first ignores repeated presses. First press: recordingReady is
            // false, so recording starts. A later press: recordingReady is true, so nextTestPhase2
            // stops recording and opens playback.
            if (recordButton.isEnabled()) {
                recordButton.setEnabled(false);
                if (recordingReady) {
                    nextTestPhase2();
                    recordButton.setEnabled(true);
                }
                else {
                    try {
                        initializeMediaRecorder2();
                        // A cancelled Timer cannot be scheduled again, so any old one is cancelled
                        // and replaced.
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        timer = new Timer();  // Creates a new timer thread instance each time
                        // First tick after one second, then one per second.
                        timer.scheduleAtFixedRate(new RecordTimerTask(this), 1000L, 1000L);
                        // The recorder was prepared by initializeMediaRecorder2; starting it
                        // before the timer would leave the counter one tick behind.
                        mediaRecorder.start();
                        recordButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_stop));
                        // Enable the Stop button after a short delay
                        new Handler().postDelayed(() -> CameraVideoTestActivityDeprecated.this.enableStopButton(), 1000);
                    } catch (RuntimeException rte) {
                        rte.printStackTrace();
                        ErrorDetail error = buildErrorDetail(rte);
                        reportIssue(DiagnosticsModel.IssueType.TI_OPERATING_SYSTEM_API_ERROR, DiagnosticsModel.Severity.MAJOR, error);
                        finishTestCase2(DiagnosticsModel.CaseResult.TCR_FAILURE, DiagnosticsModel.Actor.SERVICE);
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        // Detects a full disk either from an ErrnoException cause with ENOSPC, or
                        // from a FileNotFoundException cause whose outer message mentions "no
                        // space left". That case is reported as MEDIUM memory-full; any other
                        // IOException is a MAJOR API error.
                        boolean isInternalMemoryFull = false;
                        if (ioe.getCause() instanceof ErrnoException) {
                            ErrnoException e = (ErrnoException)ioe.getCause();
                            if (e.errno == OsConstants.ENOSPC)
                                isInternalMemoryFull = true;
                        }
                        else if (ioe.getCause() instanceof FileNotFoundException) {
                            String msg = ioe.getMessage();
                            if (msg != null && msg.toLowerCase().contains("no space left"))
                                isInternalMemoryFull = true;
                        }

                        if (isInternalMemoryFull) {
                            ErrorDetail error = buildErrorDetail(ioe);
                            reportIssue(DiagnosticsModel.IssueType.TI_INTERNAL_MEMORY_FULL, DiagnosticsModel.Severity.MEDIUM, error);
                        }
                        else {
                            ErrorDetail error = buildErrorDetail(ioe);
                            reportIssue(DiagnosticsModel.IssueType.TI_OPERATING_SYSTEM_API_ERROR, DiagnosticsModel.Severity.MAJOR, error);
                        }
                        // Both IOException branches end the test as failed by the service.
                        finishTestCase2(DiagnosticsModel.CaseResult.TCR_FAILURE, DiagnosticsModel.Actor.SERVICE);
                    }
                }
            }
        }
    }

    private void onHelpButtonClicked(View v) {
        // Unlike the menu item, this button always adds a new full-size panel without checking for
        // one already visible.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View panel = getLayoutInflater().inflate(R.layout.panel_help, null);
        panel.setLayoutParams(layoutParams);
        rootLayout.addView(panel);
        bindPanel(panel);
    }

    private void onPlaybackClicked(View v) {
        synchronized (this) {
            if (!testCompleted && viewMode == ViewMode.RESULT_INQUIRY) {
                showVideoView2();
                initializeVideoPlayer2();
            }
        }
    }

    // *** Other methods ***

    private void nextTestPhase2() {
        Logger.info(tag, "nextTestPhase()", "");
        // Does nothing after a result or on the inquiry screen. It is reached from the record
        // button's stop press and from the max-duration callback.
        if (!testCompleted) {
            if (viewMode == ViewMode.RECORD) {
                // Recording stops before the camera is locked and released, and the timer is
                // cancelled so the counter freezes.
                releaseMediaRecorder2();
                releaseCamera2();
                releaseCameraVideoPreview2();
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                showVideoView2();
                initializeVideoPlayer2();
            }
            else if (viewMode == ViewMode.PLAY) {
                releaseVideoPlayer2();
                showResultInquiryView2();
            }
        }
    }

    private void releaseCamera2() {
        Logger.info(tag, "releaseCamera()", "");
        if (camera != null) {
            try {
                // lock reclaims the camera from MediaRecorder before stopping and releasing it.
                // Errors are printed and the field is cleared anyway, so the next open starts
                // fresh.
                camera.lock();
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            camera = null;
            Logger.info(tag, "releaseCamera()", "Camera released");
        }
    }

    private void releaseCameraVideoPreview2() {
        Logger.info(tag, "releaseCameraVideoPreview()", "");
        if (cameraPreview != null) {
            // Releases the preview surface before detaching the view. Clearing the field lets
            // initializeCameraVideoPreview2 build a new one.
            if (cameraPreview.getHolder() != null && cameraPreview.getHolder().getSurface() != null)
                cameraPreview.getHolder().getSurface().release();
            previewContainer.removeView(cameraPreview);
            cameraPreview = null;
        }
    }

    private void releaseMediaRecorder2() {
        Logger.info(tag, "releaseMediaRecorder()", "");
        if (mediaRecorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded.
                // That error is only printed, and release still runs.
                mediaRecorder.stop();
            } catch (RuntimeException rte) {
                rte.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void releaseVideoPlayer2() {
        Logger.info(tag, "releaseVideoPlayer()", "");
        // Hide and drop the media controller if it exists
        if (mediaController != null) {
            mediaController.hide();
            mediaController = null;
        }
        try {
            // A NullPointerException from clearing the URI is ignored so that the surface release
            // below still runs.
            videoView.setVideoURI(null);
        } catch (NullPointerException npe) {}

        if (videoView.getHolder() != null && videoView.getHolder().getSurface() != null)
            videoView.getHolder().getSurface().release();
    }

    private void resetRecording() {
        Logger.info(tag, "reset()", "");
        // Stops any running counter before zeroing elapsedSeconds, so a late tick cannot change
        // it.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        elapsedSeconds = 0;
        // Shows 0 minutes and 0 seconds, matching the minutes and seconds split the timer task
        // uses.
        counterView.setText(getString(R.string.recording_counter, 0, elapsedSeconds));
        FileUtils.delete(videoFile);
        videoFile = null;
        // The next record press will start a new recording rather than stop one.
        recordingReady = false;
    }

    private void setupResultButtons() {
        Logger.info(tag, "setupResultButtonLayout()", "");
        // The pass, fail and retry handlers all check testCompleted, so they act at most once per
        // result.
        resultButtonLayout = (LinearLayout) findViewById(R.id.resultButtonLayout);
        FloatingActionButton retryButton = (FloatingActionButton) findViewById(R.id.retryButton);
        retryButton.setOnClickListener(view -> onRetryClicked(view));
        FloatingActionButton failButton = (FloatingActionButton) findViewById(R.id.failButton);
        failButton.setOnClickListener(view -> onFailClicked(view));
        FloatingActionButton passButton = (FloatingActionButton) findViewById(R.id.passButton);
        passButton.setOnClickListener(view -> onPassClicked(view));
        setResultOptions(true, true, true);
    }

    private void setupUI2() {
        Logger.info(tag, "setupUI()", "");
        rootLayout = (CoordinatorLayout) findViewById(R.id.rootLayout);
        setTitleText(getString(R.string.camera_video_title));
        setSubtitleText(getString(R.string.camera_video_subtitle));
        setHintText(getString(R.string.camera_video_hint));
        // The navigation action closes the help panel.
        setNavigationListener(v -> onDismissPanelClicked(v));

        previewContainer = (FrameLayout) findViewById(R.id.cameraPreview);
        recordButton = (FloatingActionButton) findViewById(R.id.recordButton);
        recordButton.setOnClickListener(view -> onRecordButtonClicked(view));
        helpButton = (FloatingActionButton) findViewById(R.id.helpButton);
        helpButton.setOnClickListener(view -> onHelpButtonClicked(view));
        messageView = (TextView) findViewById(R.id.messageText);
        counterView = (TextView) findViewById(R.id.counterText);
        videoView = (VideoView) findViewById(R.id.videoView);

        inquiryLayout = (LinearLayout) findViewById(R.id.inquiryLayout);
        ImageView testIcon = (ImageView) findViewById(R.id.testImg);
        testIcon.setImageResource(DiagnosticsModel.TestCase.getIconResId(testCase));
        FloatingActionButton playbackButton = (FloatingActionButton) findViewById(R.id.playback);
        playbackButton.setOnClickListener(view -> onPlaybackClicked(view));
        setupResultButtons();
    }

    private void showRecordView2() {
        Logger.info(tag, "showRecordView()", "");
        // Mode is set first so onPause and onResume see RECORD even if the view changes below are
        // interrupted.
        viewMode = ViewMode.RECORD;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // FLAG_FULLSCREEN hides the STATUS bar
        setStatusBarHidden(false);
        resultButtonLayout.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        inquiryLayout.setVisibility(View.GONE);
        previewContainer.setVisibility(View.VISIBLE);
        recordButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_rec));
        setPanelVisible(false);
    }

    private void showResultInquiryView2() {
        Logger.info(tag, "showResultInquiryView()", "");
        // The inquiry screen hides both preview and video and shows the question with the result
        // buttons.
        viewMode = ViewMode.RESULT_INQUIRY;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // Drops the FLAG_FULLSCREEN attribute from the window's flags
        setStatusBarHidden(true);
        previewContainer.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        setStatusText(getString(R.string.camera_video_question));
        setProgressVisibility(View.GONE);
        inquiryLayout.setVisibility(View.VISIBLE);
        resultButtonLayout.setVisibility(View.VISIBLE);
    }

    private void showVideoView2() {
        Logger.info(tag, "showVideoView()", "");
        // Playback is full screen with the status bar hidden and every other panel gone.
        viewMode = ViewMode.PLAY;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setStatusBarHidden(true);
        resultButtonLayout.setVisibility(View.GONE);
        previewContainer.setVisibility(View.GONE);
        inquiryLayout.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        setPanelVisible(false);
    }

    // *** Inner class(-es) ***

    private final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        /**
         * Kept separately from the activity's field. surfaceDestroyed releases it and clears only
         * this copy.
         */
        private Camera camera;
        private final SurfaceHolder holder;
        /**
         * Finger distance at the previous pinch event; adjustZoom compares each new distance
         * against it.
         */
        private float lastPinchDistance;

        public CameraPreview(Context context, Camera camera) {
            super(context);
            this.camera = camera;
            // Install a SurfaceHolder.Callback so we get notified when the underlying surface is created and destroyed
            holder = getHolder();
            holder.addCallback(this);
            // Deprecated setting
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        /**
         * Euclidean distance between the first two pointers, for example (0,0) and (3,4) give 5.
         * Needs at least two pointers.
         */
        private float getPinchDistance(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float)Math.sqrt(x * x + y * y);
        }

        /**
         * Moves zoom one step per move event, in the direction the distance changed, clamped to
         * 0..maxZoom. For example, with max 10 and current 10, spreading keeps 10, while pinching
         * gives 9. An unchanged distance still reapplies the parameters.
         */
        private void adjustZoom(MotionEvent event, Camera.Parameters parameters) {
            int maxZoom = parameters.getMaxZoom();
            int currentZoom = parameters.getZoom();
            float newDist = getPinchDistance(event);
            if (newDist > lastPinchDistance) {
                //zoom in
                if (currentZoom < maxZoom)
                    currentZoom++;
            }
            else if (newDist < lastPinchDistance) {
                //zoom out
                if (currentZoom > 0)
                    currentZoom--;
            }
            lastPinchDistance = newDist;
            parameters.setZoom(currentZoom);
            camera.setParameters(parameters);
        }

        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouchEvent(MotionEvent event) {
            Logger.info(tag, "onTouchEvent()", "");
            try {
                if (camera != null) {
                    Camera.Parameters params = camera.getParameters();
                    int action = event.getAction();
                    // Pinch gesture
                    if (event.getPointerCount() > 1) {
                        if (action == MotionEvent.ACTION_POINTER_DOWN)
                            lastPinchDistance = getPinchDistance(event);
                        else if (action == MotionEvent.ACTION_MOVE && params.isZoomSupported())
                            adjustZoom(event, params);
                    }
                }
            } catch (RuntimeException rte) {}
            return true;
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Logger.info(tag, "surfaceChanged()", "");
            // Without a surface there is nothing to restart the preview on.
            if (this.holder.getSurface() == null) {
                // Preview surface does not exist
                return;
            }
            // Stop preview before making changes
            try {
                // Stopping may fail when no preview is running; that is ignored before the preview
                // is restarted on this holder.
                camera.stopPreview();
            } catch (Exception e){}
            // Start preview with new settings
            try {
                camera.setPreviewDisplay(this.holder);
                camera.startPreview();
            } catch (Exception e){
                Logger.error(tag, "surfaceChanged()", "Error starting camera preview: " + e.toString());
                e.printStackTrace();
            }
        }

        /**
         * Prefers continuous video focus, falls back to auto focus, and otherwise leaves the focus
         * mode unchanged. Any failure is reported as a MEDIUM API error and ends the test as
         * failed.
         */
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.info(tag, "surfaceCreated()", "");
            try {
                Camera.Parameters cameraParams = camera.getParameters();
                List<String> focusModes = camera.getParameters().getSupportedFocusModes();
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                    cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                    cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(cameraParams);
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                Logger.error(tag, "surfaceCreated()", "Error setting camera preview: " + e.toString());
                e.printStackTrace();
                ErrorDetail error = buildErrorDetail(e);
                reportIssue(DiagnosticsModel.IssueType.TI_OPERATING_SYSTEM_API_ERROR, DiagnosticsModel.Severity.MEDIUM, error);
                finishTestCase2(DiagnosticsModel.CaseResult.TCR_FAILURE, DiagnosticsModel.Actor.SERVICE);
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            Logger.info(tag, "surfaceDestroyed()", "");
            // Release the camera together with the surface
            try {
                // Removing the callback keeps this view from receiving further surface events once
                // its camera is gone.
                if (holder != null)
                    holder.removeCallback(this);
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            } catch (RuntimeException rte) {}
        }
    }
}
