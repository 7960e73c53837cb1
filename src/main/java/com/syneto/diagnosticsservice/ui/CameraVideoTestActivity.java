/*
 * Runs the camera video test as a loop driven by the viewMode field, which decides what onResume
 * rebuilds and what onPause releases. In the record phase, the first press on the record button
 * builds a MediaRecorder on the unlocked camera, starts a one-second timer and the recording, and
 * enables stopping a second later. A second press, or the recorder's max-duration message, calls
 * nextTestPhase. That stops the recorder, releases the camera and hands the clip to the VideoView.
 * When playback completes, the result inquiry view appears. From there, retry returns to recording
 * and replay plays the clip again, while pass or fail attach the clip and end the test through
 * finishTestCase.
 */
package com.syneto.diagnosticsservice.ui;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.syneto.diagnosticsservice.FileUtils;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.databinding.CameraVideoTestLayoutBinding;
import com.syneto.diagnosticsservice.tests.helpers.CameraUtils;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants;
import com.syneto.helpermodule.model.status.TestCaseData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.UUID;

/**
 * Front and rear camera video test (TC_FRONT_CAMERA_VIDEO, TC_REAR_CAMERA_VIDEO). It moves through RECORD, then
 * PLAY, then RESULT_INQUIRY, and the user gives the verdict: the clip is recorded with the camera through a
 * MediaRecorder (at most 10 seconds), played back, and attached to the result.
 */
public class CameraVideoTestActivity extends TestBaseActivity {

    /**
     * Each show*View method assigns viewMode as it switches the views, so the field always names
     * the set of views on screen, and onResume rebuilds from it.
     */
    private enum ViewMode {
        RECORD,
        PLAY,
        RESULT_INQUIRY
    }

    private final String CLASS_NAME = "CameraVideoTestActivity";
    private CameraVideoTestLayoutBinding binding;
    private ViewMode viewMode = ViewMode.RECORD;
    /**
     * False until enableStopButton runs one second after recording starts; while false, the record
     * button starts a recording, and once true it stops it. resetRecording sets it back to false.
     */
    private boolean recordingReady;
    /**
     * Set once in onCreate from the test case id; it picks the camera facing, the recorder's
     * orientation hint and which broken-camera issue a failure reports.
     */
    private boolean frontCamera;
    /**
     * Non-null only between a successful initializeCamera and releaseCamera, so
     * onRecordButtonClicked ignores presses while no camera is open.
     */
    private Camera camera;
    private int cameraId;
    /**
     * Computed in initializeCamera for the preview and reused as the rear camera's recording
     * orientation hint.
     */
    private int displayOrientation;
    private MediaRecorder mediaRecorder;
    /**
     * The clip being recorded or shown: replaced with a new file in initializeMediaRecorder,
     * deleted by resetRecording, and attached by the pass and fail handlers.
     */
    private File videoFile;
    private MediaController mediaController;
    private Timer timer;
    TextView counterView;
    /**
     * Reset to 0 by resetRecording and read by onRecorderInfo to decide whether a max-duration
     * message ends the record phase.
     */
    int elapsedSeconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base activity reports it is finishing, no UI is built; onResume returns early
        // on the same flag, so no camera is opened either.
        if (isAppFinishing) {
            return;
        }
        SUB_CLASS_NAME = CLASS_NAME;
        frontCamera = TEST_CASE_ID == DiagnosticsConstants.TestCase.TC_FRONT_CAMERA_VIDEO;
        Log.d(CLASS_NAME, "onCreate()", "Setting up UI, frontCamera = " + frontCamera);
        setupUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the record phase holds the recorder and camera; the recorder goes first because it
        // uses the unlocked camera. The following onResume calls resetRecording, so a clip cut off
        // by a pause is deleted and recording starts over.
        if (viewMode == ViewMode.RECORD) {
            releaseMediaRecorder();
            releaseCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isAppFinishing) {
            return;
        }
        // Each mode rebuilds its own views; in PLAY a fresh player loads videoFile again, so
        // playback restarts from the beginning after a pause.
        if (viewMode == ViewMode.RECORD) {
            resetRecording();
            showRecordView();
            initializeCamera();
        } else if (viewMode == ViewMode.PLAY) {
            showVideoView();
            initializeVideoPlayer();
        } else {
            showResultInquiryView();
        }
    }

    private void setupUI() {
        // The layout is attached straight into the base frame, and the base class's action view is
        // pointed at this layout's action view.
        binding = CameraVideoTestLayoutBinding.inflate(getLayoutInflater(), mBaseFrameLayout, true);
        mActionView = binding.actionViewLayout;
        counterView = binding.cameraVideoTimeView;

        binding.cameraVideoIconImageView.setImageResource(Utils.getIconID(TEST_CASE_ID));
        binding.cameraVideoInstructionBubble.setText(R.string.camera_video_hint);
        binding.cameraVideoRecordButton.setOnClickListener(this::onRecordButtonClicked);
        binding.cameraVideoPlayButton.setOnClickListener(this::onPlaybackClicked);
        // When onResume runs, the preview texture may not exist yet, and startPreview returns
        // without doing anything; this callback calls it again once the texture is ready.
        binding.cameraVideoPreview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                startPreview();
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself when the
                // view goes away.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
            }
        });

        setupHelpView();
        setupResultButtons();
    }

    private void setupHelpView() {
        // The help overlay fills the coordinator layout and starts hidden; the help button toggles
        // it and its close button hides it.
        final View helpView = getLayoutInflater().inflate(R.layout.help_layout, mBaseCoordinatorLayout, false);
        helpView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mBaseCoordinatorLayout.addView(helpView);
        setHelpView(helpView);
        setHelpViewVisible(false);
        setHelpViewInstructions(getString(R.string.camera_video_subtitle));
        setHelpViewAdditionalInfo(getString(R.string.camera_video_hint));
        setHelpViewCloseButtonListener(v -> setHelpViewVisible(false));
        binding.cameraVideoHelpButton.setOnClickListener(v -> setHelpViewVisible(!isHelpViewVisible()));
    }

    private void setupResultButtons() {
        // Each result button goes to a synchronized handler that checks mTestFinishing, so only
        // the first verdict counts.
        listenToResultButtons(new ResultButtonListener() {
            @Override
            public void onFailButtonClicked() {
                onFailClicked();
            }

            @Override
            public void onPassButtonClicked() {
                onPassClicked();
            }

            @Override
            public void onRetryButtonClicked() {
                onRetryClicked();
            }
        }, mRetryEnabled, true, true);
    }

    /**
     * Sets mTestFinishing before reporting, so later button presses and nextTestPhase calls do
     * nothing. The message is the general failure text for TCR_FAILURE and the passed text for any
     * other result.
     */
    private void finishTestCase(DiagnosticsConstants.TestCaseResult result, DiagnosticsConstants.TestResultSource source) {
        Log.d(CLASS_NAME, "finishTestCase()", "result = " + result);
        mTestFinishing = true;
        binding.cameraVideoResultImageView.setImageResource(Utils.getResultIcon(result));
        binding.cameraVideoResultImageView.setColorFilter(ContextCompat.getColor(this, Utils.getResultColor(result)));
        testCaseFinished(result,
                getString(result == DiagnosticsConstants.TestCaseResult.TCR_FAILURE
                        ? R.string.test_case_result_general_TCR_FAILURE : R.string.test_case_result_general_TCR_PASSED, TEST_CASE_NAME),
                source);
    }

    /**
     * Records the exception as issue data and fails the test with source SERVICE, which sets it
     * apart from a verdict the user gives through the buttons.
     */
    private void failOnException(Exception e, DiagnosticsConstants.TestIssue issue, DiagnosticsConstants.TestIssueSeverity severity) {
        Log.e(CLASS_NAME, "failOnException()", e.toString());
        addIssue(issue, severity, createExceptionIssueData(e));
        finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_FAILURE, DiagnosticsConstants.TestResultSource.SERVICE);
    }

    private void initializeCamera() {
        Log.d(CLASS_NAME, "initializeCamera()", "");
        // Releasing first means a second call, as from retry after onResume, never leaves an older
        // camera open.
        releaseCamera();
        try {
            cameraId = CameraUtils.getCameraID(this, frontCamera ? CameraUtils.CAMERA_FACING_FRONT : CameraUtils.CAMERA_FACING_BACK);
            // When no camera faces the wanted way, camera stays null and the user can still fail the test.
            if (cameraId == -1) {
                setButtonsLayoutVisibility(View.VISIBLE);
                setButtonsEnabled(false, true, false);
                return;
            }
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            failOnException(e, DiagnosticsConstants.TestIssue.TI_OPERATING_SYSTEM_API_ERROR, DiagnosticsConstants.TestIssueSeverity.MAJOR);
            return;
        }
        // getRotation gives 0 to 3 quarter turns, so a device turned to landscape (rotation 1)
        // gives 90 degrees.
        final int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Worked example for a front camera with sensor orientation 270 at rotation 1: (270 + 90)
        // % 360 = 0, then (360 - 0) % 360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Compensate for the mirror of the front camera
            displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // Worked example for a rear camera with sensor orientation 90 at rotation 0: (90 - 0 +
            // 360) % 360 = 90, the usual portrait preview.
            displayOrientation = (info.orientation - degrees + 360) % 360;
        }
        // A rejected orientation is only logged; the preview still starts, possibly turned.
        try {
            camera.setDisplayOrientation(displayOrientation);
        } catch (RuntimeException rte) {
            Log.e(CLASS_NAME, "initializeCamera()", rte.toString());
        }
        startPreview();
    }

    /**
     * Called both from initializeCamera and from onSurfaceTextureAvailable; it acts only once both
     * the camera and the texture exist, whichever of them arrives second.
     */
    private void startPreview() {
        final SurfaceTexture texture = binding.cameraVideoPreview.getSurfaceTexture();
        if (camera == null || texture == null) {
            return;
        }
        try {
            camera.setPreviewTexture(texture);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            failOnException(e, DiagnosticsConstants.TestIssue.TI_OPERATING_SYSTEM_API_ERROR, DiagnosticsConstants.TestIssueSeverity.MEDIUM);
        }
    }

    /**
     * Needs an open camera, which onRecordButtonClicked checks. Any IOException from prepare goes
     * to that caller, which sorts it into a memory-full or an OS API issue.
     */
    private void initializeMediaRecorder() throws IOException {
        Log.d(CLASS_NAME, "initializeMediaRecorder()", "");
        mediaRecorder = new MediaRecorder();
        // The camera is unlocked so that the media recorder can use it; releaseCamera locks it again.
        camera.unlock();
        mediaRecorder.setCamera(camera);
        // The sources come before the profile and the output settings, or the recorder throws.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // The front camera always records with a 270-degree hint; the rear camera uses the preview
        // orientation, for example 90 in portrait.
        mediaRecorder.setOrientationHint(frontCamera ? 270 : displayOrientation);
        mediaRecorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
        // Reaching the 10000 ms limit turns to the playback phase.
        mediaRecorder.setMaxDuration(10000);
        mediaRecorder.setOnInfoListener(this::onRecorderInfo);

        // Only one test clip is kept.
        FileUtils.deleteFile(videoFile);
        // Each recording gets a new file with a random UUID name and the mp4 extension under the
        // app's session data directory.
        videoFile = FileUtils.createFile(this, getFilesDir() + FileUtils.CACHE_DIRECTORY_SESSION_DATA, UUID.randomUUID() + FileUtils.FILE_EXT_MP4);
        if (videoFile != null) {
            mediaRecorder.setOutputFile(videoFile.toString());
        }
        final SurfaceTexture texture = binding.cameraVideoPreview.getSurfaceTexture();
        if (texture != null) {
            // Giving the recorder the same TextureView surface keeps the preview on screen while
            // it records.
            mediaRecorder.setPreviewDisplay(new Surface(texture));
        }
        mediaRecorder.prepare();
    }

    /**
     * Builds a new MediaController on each call. The clip starts in onVideoPrepared once the
     * VideoView has loaded it, and onVideoCompletion ends the phase.
     */
    private void initializeVideoPlayer() {
        Log.d(CLASS_NAME, "initializeVideoPlayer()", "");
        mediaController = new MediaController(this) {
            @Override
            public void show() {
                // A timeout of 0 keeps the controls on screen for as long as the video plays.
                super.show(0);
            }
        };
        mediaController.setAnchorView(binding.cameraVideoView);
        binding.cameraVideoView.setMediaController(mediaController);
        binding.cameraVideoView.setOnPreparedListener(this::onVideoPrepared);
        binding.cameraVideoView.setOnCompletionListener(this::onVideoCompletion);
        if (videoFile != null) {
            binding.cameraVideoView.setVideoURI(Uri.fromFile(videoFile));
        }
    }

    private void onRecorderInfo(MediaRecorder recorder, int what, int extra) {
        // Info messages of the first 5 seconds are ignored. The recorder calls from its own thread.
        if (elapsedSeconds > 5 && what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            runOnUiThread(this::nextTestPhase);
        }
    }

    /**
     * Goes straight to the result inquiry view instead of through nextTestPhase; an
     * IllegalStateException from resetting the finished player is only logged.
     */
    private void onVideoCompletion(MediaPlayer mediaPlayer) {
        Log.d(CLASS_NAME, "onVideoCompletion()", "");
        releaseVideoPlayer();
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
            } catch (IllegalStateException e) {
                Log.e(CLASS_NAME, "onVideoCompletion()", e.toString());
            }
        }
        showResultInquiryView();
    }

    private void onVideoPrepared(MediaPlayer mediaPlayer) {
        binding.cameraVideoView.start();
        if (mediaController != null) {
            // Shows the controls with no timeout as soon as playback starts, so they stay on
            // screen for the whole clip.
            mediaController.show(0);
        }
    }

    /**
     * Acts only from the result inquiry view and takes the same steps as onResume in the record
     * phase: the old clip is deleted, the counter returns to zero and the camera opens again.
     */
    private synchronized void onRetryClicked() {
        if (!mTestFinishing && viewMode == ViewMode.RESULT_INQUIRY) {
            resetRecording();
            showRecordView();
            initializeCamera();
        }
    }

    private synchronized void onFailClicked() {
        if (!mTestFinishing) {
            // The clip is attached only when its file exists; otherwise the broken-camera issue is
            // added with null data.
            final TestCaseData clip = videoFile != null && videoFile.exists()
                    ? TestCaseData.Companion.constructFileData(this, DiagnosticsConstants.TestDataType.EXTERNAL_FILE, videoFile) : null;
            addIssue(frontCamera ? DiagnosticsConstants.TestIssue.TI_FRONT_CAMERA_BROKEN : DiagnosticsConstants.TestIssue.TI_REAR_CAMERA_BROKEN,
                    DiagnosticsConstants.TestIssueSeverity.MAJOR, clip);
            finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_FAILURE, DiagnosticsConstants.TestResultSource.USER);
        }
    }

    private synchronized void onPassClicked() {
        if (!mTestFinishing) {
            // Attaches the clip before finishing, so the passed result carries the recording.
            addData(DiagnosticsConstants.TestDataType.EXTERNAL_FILE, videoFile);
            finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_PASSED, DiagnosticsConstants.TestResultSource.USER);
        }
    }

    /**
     * Replays the clip from the result inquiry view with a new player; completion returns to the
     * inquiry view again.
     */
    private void onPlaybackClicked(View v) {
        if (!mTestFinishing && viewMode == ViewMode.RESULT_INQUIRY) {
            showVideoView();
            initializeVideoPlayer();
        }
    }

    /**
     * Posted one second after recording starts; until it runs the button stays disabled, so the
     * recording cannot be stopped at once.
     */
    private void enableStopButton() {
        recordingReady = true;
        binding.cameraVideoRecordButton.setEnabled(true);
    }

    private synchronized void onRecordButtonClicked(View v) {
        // Ignores presses outside the record phase, without a camera, or while the button is
        // disabled during the first second of a recording.
        if (viewMode != ViewMode.RECORD || camera == null || !binding.cameraVideoRecordButton.isEnabled()) {
            return;
        }
        // Disabling right away keeps a quick double tap from starting two recorders.
        binding.cameraVideoRecordButton.setEnabled(false);
        // The second press stops the recording, once enableStopButton has set recordingReady.
        if (recordingReady) {
            // The stop press hands over to nextTestPhase; the button is enabled again for the next
            // time the record view is shown.
            nextTestPhase();
            binding.cameraVideoRecordButton.setEnabled(true);
            return;
        }
        try {
            initializeMediaRecorder();
            if (timer != null) {
                timer.cancel();
            }
            // The first tick comes 1 second after the start, then one per second; elapsedSeconds counts them.
            timer = new Timer();
            timer.scheduleAtFixedRate(new RecordTimerTask(this), 1000L, 1000L);
            // The timer is scheduled just before start, so the counter runs from the moment
            // recording begins.
            mediaRecorder.start();
            binding.cameraVideoRecordButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_stop));
            // The Stop button is enabled after a short delay
            new Handler(Looper.getMainLooper()).postDelayed(this::enableStopButton, 1000);
        } catch (IOException ioe) {
            // A full disk is a MEDIUM internal-memory-full issue; any other I/O failure a MAJOR OS API error.
            boolean isInternalMemoryFull = false;
            // Worked example: a cause of ErrnoException with errno ENOSPC counts as memory full.
            // With a FileNotFoundException cause, the text checked is the IOException's own
            // message, lowercased, for "no space left".
            if (ioe.getCause() instanceof ErrnoException) {
                isInternalMemoryFull = ((ErrnoException) ioe.getCause()).errno == OsConstants.ENOSPC;
            } else if (ioe.getCause() instanceof FileNotFoundException) {
                final String msg = ioe.getMessage();
                isInternalMemoryFull = msg != null && msg.toLowerCase().contains("no space left");
            }
            if (isInternalMemoryFull) {
                failOnException(ioe, DiagnosticsConstants.TestIssue.TI_INTERNAL_MEMORY_FULL, DiagnosticsConstants.TestIssueSeverity.MEDIUM);
            } else {
                failOnException(ioe, DiagnosticsConstants.TestIssue.TI_OPERATING_SYSTEM_API_ERROR, DiagnosticsConstants.TestIssueSeverity.MAJOR);
            }
        } catch (RuntimeException rte) {
            // A RuntimeException from unlocking the camera, setting up the recorder or starting it
            // fails the test as a MAJOR OS API error.
            failOnException(rte, DiagnosticsConstants.TestIssue.TI_OPERATING_SYSTEM_API_ERROR, DiagnosticsConstants.TestIssueSeverity.MAJOR);
        }
    }

    /**
     * Called on the UI thread from the stop press and from onRecorderInfo. It does nothing once
     * the test is finishing, and nothing in the result inquiry phase.
     */
    private void nextTestPhase() {
        Log.d(CLASS_NAME, "nextTestPhase()", "viewMode = " + viewMode);
        if (mTestFinishing) {
            return;
        }
        if (viewMode == ViewMode.RECORD) {
            // The recorder lets go of the camera before the camera is locked and released.
            if (mediaRecorder != null) {
                try {
                    // stop throws a RuntimeException when no valid data was recorded; the error is
                    // logged and the phase still changes.
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    Log.e(CLASS_NAME, "nextTestPhase()", "stop: " + e);
                }
            }
            releaseMediaRecorder();
            releaseCamera();
            // Cancelling the timer stops the counter from changing while the clip plays.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            showVideoView();
            initializeVideoPlayer();
        } else if (viewMode == ViewMode.PLAY) {
            releaseVideoPlayer();
            showResultInquiryView();
        }
    }

    /**
     * lock takes the camera back from the recorder before the preview stops. Errors are only
     * logged and the field is cleared anyway, so the next initializeCamera opens a fresh camera.
     */
    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.lock();
                camera.stopPreview();
                camera.release();
            } catch (RuntimeException e) {
                Log.e(CLASS_NAME, "releaseCamera()", e.toString());
            }
            camera = null;
        }
    }

    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * The controller was shown with no timeout, so it has to be hidden here or it would stay over
     * the next view.
     */
    private void releaseVideoPlayer() {
        if (mediaController != null) {
            mediaController.hide();
            mediaController = null;
        }
        binding.cameraVideoView.stopPlayback();
    }

    /**
     * Called when entering the record phase, from onResume and from retry.
     */
    private void resetRecording() {
        // A retry starts from zero with no file.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        elapsedSeconds = 0;
        counterView.setText(getString(R.string.recording_counter, 0, elapsedSeconds));
        FileUtils.deleteFile(videoFile);
        videoFile = null;
        recordingReady = false;
    }

    private void showRecordView() {
        viewMode = ViewMode.RECORD;
        setTestCaseAction(getString(R.string.camera_video_subtitle));
        setButtonsLayoutVisibility(View.GONE);
        binding.cameraVideoView.setVisibility(View.GONE);
        binding.cameraVideoResultView.setVisibility(View.GONE);
        binding.cameraVideoPlayButton.setVisibility(View.GONE);
        binding.cameraVideoPreview.setVisibility(View.VISIBLE);
        binding.cameraVideoRecordButton.setVisibility(View.VISIBLE);
        binding.cameraVideoRecordTimeLayout.setVisibility(View.VISIBLE);
        // A previous recording leaves the stop icon on the button, so the record icon is set
        // again.
        binding.cameraVideoRecordButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_rec));
    }

    private void showVideoView() {
        viewMode = ViewMode.PLAY;
        // The result buttons are hidden while the clip plays, so no verdict can be given before
        // playback ends.
        setButtonsLayoutVisibility(View.GONE);
        binding.cameraVideoPreview.setVisibility(View.GONE);
        binding.cameraVideoRecordButton.setVisibility(View.GONE);
        binding.cameraVideoRecordTimeLayout.setVisibility(View.GONE);
        binding.cameraVideoResultView.setVisibility(View.GONE);
        binding.cameraVideoPlayButton.setVisibility(View.GONE);
        binding.cameraVideoView.setVisibility(View.VISIBLE);
    }

    private void showResultInquiryView() {
        viewMode = ViewMode.RESULT_INQUIRY;
        // The question replaces the record subtitle, and the play button lets the user watch the
        // clip again before answering.
        setTestCaseAction(getString(R.string.camera_video_question));
        binding.cameraVideoPreview.setVisibility(View.GONE);
        binding.cameraVideoRecordButton.setVisibility(View.GONE);
        binding.cameraVideoRecordTimeLayout.setVisibility(View.GONE);
        binding.cameraVideoView.setVisibility(View.GONE);
        binding.cameraVideoResultView.setVisibility(View.VISIBLE);
        binding.cameraVideoPlayButton.setVisibility(View.VISIBLE);
        setButtonsLayoutVisibility(View.VISIBLE);
    }
}
