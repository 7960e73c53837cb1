/*
 * Runs an interactive microphone and loudspeaker check. The user records up to ten seconds of
 * audio, plays it back through the speaker, then taps pass, fail or retry. A stage counter drives
 * which controls and instructions displayInstructionsForStage shows: 1 ready, 2 recording, 3 ready
 * to play, 4 playing, 5 awaiting a verdict. Boolean flags gate each button, so taps made out of
 * order are ignored. Lifecycle methods share the AudioManager, MediaRecorder, MediaPlayer, a
 * settings ContentObserver and a headset-plug receiver: onCreate or onResume builds them once,
 * onPause restores Bluetooth routing and volume while onResume switches that routing off again,
 * and onDestroy releases them. A wired headset or low music volume blocks the test, a missing
 * permission fails it, and the finishing paths guarded by mTestFinishing report a result once.
 */
package com.syneto.diagnosticsservice.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.FileUtils;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.util.PermissionDialogUtils;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestDataType;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssueSeverity;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource;
import com.syneto.helpermodule.model.status.TestCaseData;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Inherits TEST_CASE_ID, TEST_CASE_NAME, mTestFinishing, isAppFinishing, the layout helpers, the
 * issue list and testCaseFinished, none of which are declared here.
 */
public class RecordAndPlayTestActivity extends TestBaseActivity {

    private final String CLASS_NAME = "RecordAndPlayTestActivity";

    // Variables
    private boolean mStartTest = false;
    /**
     * Set true at the end of onPause and false at the end of onResume; while it is true the record
     * button ignores taps.
     */
    private boolean mTestPaused = false; // Keep track if test is paused
    /**
     * Becomes true once the recorder is stopped, either by the 10-second timer or by a stop tap;
     * the play button and VolumeObserver do nothing until then.
     */
    private boolean recordingFinished = false;
    /**
     * Despite its name, true only while a playback is running: it is set on a play tap and cleared
     * when the duration-based delay ends, which silences VolumeObserver and the retry button
     * during playback.
     */
    private boolean playbackFinished = false;
    /**
     * Tells the record button whether a tap starts recording (false) or requests a stop (true);
     * recordStopPressed makes that stop request count only once.
     */
    private boolean recordPressed = false;
    private boolean recordStopPressed = false;
    /**
     * Blocks a second play tap until the current playback delay has ended.
     */
    private boolean playPressed = false;
    /**
     * Set by a manual stop so that the pending 10-second timer skips its own stop call.
     */
    private boolean mRecordingDone = false;
    /**
     * Set by isBluetoothHeadsetConnected when SCO or A2DP routing is on; onResume and onPause then
     * switch that routing off and back on.
     */
    private boolean mBluetoothHeadsetConnected = false;
    private boolean mHeadSetConnected = false;
    /**
     * Makes the 70% music volume apply only on the first onResume, so later volume changes by the
     * user survive a pause and resume.
     */
    private boolean mInitialVolumeSet = false;
    /**
     * Guards initLayoutsAndAudio so it runs once, from whichever of onCreate or onResume first
     * finds all permissions granted; onDestroy also reads it to know that mHeadSetReceiver was
     * registered.
     */
    private boolean mLayoutsInitialized = false; // Track if layouts are initialized

    /**
     * Current step, 1 to 5 in normal use; incrementStage caps it at 6, and a play tap sets it
     * straight to 4.
     */
    private int stage;
    /**
     * Music stream volume read before Bluetooth routing is switched off, and restored in onPause.
     */
    private int mPreviousBtHeadsetVolume;

    /**
     * A new instance is created each time it is registered, in initLayoutsAndAudio, onResume and
     * resetTest.
     */
    private ContentObserver mVolumeLevelObserver;
    private Handler mTimerHandler;
    private MediaRecorder mMediaRecorder;
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    private TestBaseActivity.ConnectionType mBtHeadsetConnectionType;
    /**
     * Created once with a random name and then reused, so every retry overwrites the same file.
     */
    private File mRecordFile;
    private ProgressBar mTestCaseProgressBar;
    /**
     * Kept so that resetTest can cancel the pending 10-second stop.
     */
    private Runnable mTimerAction;

    // UI
    private FloatingActionButton mRecordButton;
    private FloatingActionButton mPlayButton;
    private LinearLayout mResultSelectionLayout;

    // Permissions
    private String mMissingPermissionString = "";

    /**
     * Initializes only when getMissingPermission returns an empty string and the base class is not
     * finishing; otherwise onResume shows the permission dialog and initializes later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check permissions first
        mMissingPermissionString = PermissionDialogUtils.getMissingPermission(this, TEST_CASE_ID);
        if (mMissingPermissionString.isEmpty() && !isAppFinishing) {
            // All permissions are granted, proceed with initialization
            Log.d(CLASS_NAME, "onCreate()", "Registering mHeadSetReceiver");

            SUB_CLASS_NAME = CLASS_NAME;

            // Initialize layouts and audio settings once permissions are granted
            if (!mLayoutsInitialized) {
                mLayoutsInitialized = true;
                // On the main thread runOnUiThread runs the action at once, so the audio manager
                // and views already exist when onResume runs.
                runOnUiThread(this::initLayoutsAndAudio);
            }
        }
    }

    /**
     * Repeats the permission check on every resume, because permissions can change while the
     * activity is in the background; with one missing it shows the dialog and skips all audio
     * work.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Check permissions first
        mMissingPermissionString = PermissionDialogUtils.getMissingPermission(this, TEST_CASE_ID);

        if (!mMissingPermissionString.isEmpty()) {
            PermissionDialogUtils.displayPermissionDialog(mMissingPermissionString, getPackageName(), this);
            return;
        }

        // Initialize layouts once permissions are granted
        if (!mLayoutsInitialized) {
            // Reached when onCreate skipped initialization because a permission was missing at
            // that time.
            mLayoutsInitialized = true;
            runOnUiThread(this::initLayoutsAndAudio);
        }

        Log.d(CLASS_NAME, "onResume()", "");
        // Turns off again the Bluetooth routing that onPause switched back on, so the test audio
        // does not go to the headset.
        if (mBluetoothHeadsetConnected) {
            mAudioManager.setBluetoothA2dpOn(false);
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        }

        // A denied microphone permission fails the test with TI_PERMISSION_NOT_GRANTED;
        // mTestFinishing keeps a repeated resume from reporting twice.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
            Log.d(CLASS_NAME, "onResume()", "TI_PERMISSION_NOT_GRANTED, test failed");

            if (!mTestFinishing) {
                mTestFinishing = true;

                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }

                getApplicationContext().getContentResolver()
                        .unregisterContentObserver(mVolumeLevelObserver);

                addIssue(TestIssue.TI_PERMISSION_NOT_GRANTED, TestIssueSeverity.MEDIUM);
                testCaseFinished(
                        TestCaseResult.TCR_FAILURE,
                        getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME),
                        TestResultSource.SERVICE
                );
            }
            return;
        }

        // Re-register the ContentObserver - Listen for volume changes
        if (mVolumeLevelObserver != null) {
            // onPause already unregistered the observer; dropping the old instance and registering
            // a fresh one keeps exactly one registered, and the new constructor reads the current
            // music volume.
            getContentResolver().unregisterContentObserver(mVolumeLevelObserver);
            mVolumeLevelObserver = null;
        }
        mVolumeLevelObserver = new VolumeObserver(this, new Handler());
        getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI,
                true, mVolumeLevelObserver);

        if (mAudioManager != null) {
            Log.d(CLASS_NAME, "onResume()", "Setting volume control stream to STREAM_MUSIC");
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            // Set volume only on initial entry
            if (!mInitialVolumeSet) {
                // The result is truncated to an int. With a maximum of 15 this gives 10 (10.5 cut
                // down), which is above the 15 / 2 = 7 threshold in checkCurrentAudioStatus, so
                // playback is allowed without any user action.
                int targetVolume = (int) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.7);

                try {
                    // setStreamVolume can throw SecurityException in some device states; the
                    // volume is then left where the user had it.
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                } catch (SecurityException e) {
                    // Silently fail if we can't adjust volume
                }
                mInitialVolumeSet = true;
            }

            // A wired headset pauses any playback and shows the warning; mHeadSetConnected then
            // makes the record and play buttons ignore taps.
            if (isWiredHeadsetOn()) {
                Log.d(CLASS_NAME, "onCreate()", "Wired headset is connected");
                mHeadSetConnected = true;

                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }

                displayHeadsetWarning();
            }
        }

        // Redraws the controls for the current stage after a pause.
        displayInstructionsForStage(stage);

        // Re-enables the record button, which ignores taps while the test is paused.
        mTestPaused = false;
    }

    /**
     * The order of steps matters here. stage must be 1 before setupUI draws the stage
     * instructions. The observer must exist before setupMediaRecorder, whose failure path
     * unregisters it. setupAudioManager must run before isWiredHeadsetOn reads mAudioManager.
     */
    private void initLayoutsAndAudio() {
        // Register the headset receiver
        registerReceiver(mHeadSetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        stage = 1;

        // Register ContentObserver - Listen for volume changes
        mVolumeLevelObserver = new VolumeObserver(this, new Handler());
        getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true,
                mVolumeLevelObserver);

        setupAudioManager();
        setupMediaRecorder();
        setupUI();

        if (isWiredHeadsetOn()) {
            Log.d(CLASS_NAME, "onCreate()", "Wired headset is connected");
            mHeadSetConnected = true;

            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }

            displayHeadsetWarning();
        }
    }

    /**
     * Call to advance to the next stage.
     */
    public void incrementStage() {
        // Logs the stage before the increment. The cap keeps stage at 6 or below;
        // displayInstructionsForStage has no case for 6, so that value leaves the UI as it is.
        Log.d(CLASS_NAME, "incrementStage()", "stage = " + stage);

        if (stage < 6) {
            stage++;
        }
    }

    /**
     * Call to reset the test to stage 1.
     */
    public void resetStage() {
        // Called by resetTest before the stage 1 controls are redrawn.
        Log.d(CLASS_NAME, "resetStage()", "stage = 1");
        stage = 1;
    }

    /**
     * With a permission missing, this returns before it touches the observer or the routing, and
     * mTestPaused keeps its value.
     */
    @Override
    protected void onPause() {
        super.onPause();

        mMissingPermissionString = PermissionDialogUtils.getMissingPermission(this, TEST_CASE_ID);

        if (!mMissingPermissionString.isEmpty()) {
            return;
        }

        // The volume observer stays off while the activity is paused; onResume registers a new
        // one.
        getApplicationContext().getContentResolver().unregisterContentObserver(mVolumeLevelObserver);

        // Reset the audio routing
        if (mAudioManager != null) {
            if (mBluetoothHeadsetConnected) {
                // Switches back on whichever Bluetooth mode isBluetoothHeadsetConnected found; if
                // both were on, the A2DP check ran last there, so A2DP is the mode restored.
                if (mBtHeadsetConnectionType == ConnectionType.A2DP) {
                    Log.d(CLASS_NAME, "onPause()", "Setting Bluetooth A2DP mode on");
                    mAudioManager.setBluetoothA2dpOn(true);
                } else if (mBtHeadsetConnectionType == ConnectionType.SCO) {
                    Log.d(CLASS_NAME, "onPause()", "Setting Bluetooth SCO mode on");
                    mAudioManager.setBluetoothScoOn(true);
                    mAudioManager.stopBluetoothSco();
                }

                // Restore Bluetooth headset volume level back to what it was before
                setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                // Puts the music volume back to the level read before the test changed the routing
                // and the volume.
                try {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            mPreviousBtHeadsetVolume, AudioManager.FLAG_SHOW_UI);
                } catch (SecurityException e) {
                    // Silently fail if we can't set the volume
                }
            } else {
                // Without a Bluetooth headset, the volume keys go back to controlling the system
                // stream.
                setVolumeControlStream(AudioManager.STREAM_SYSTEM);
            }
        }

        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }

        // Blocks the record button until onResume clears this flag.
        mTestPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregister ContentObserver
        if (mVolumeLevelObserver != null) {
            Log.d(CLASS_NAME, "onDestroy()", "Unregistering mVolumeLevelObserver");
            getContentResolver().unregisterContentObserver(mVolumeLevelObserver);
            mVolumeLevelObserver = null;
        }

        // Unregister receiver
        if (mHeadSetReceiver != null && mLayoutsInitialized) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, and registration happens only in initLayoutsAndAudio, hence the
            // mLayoutsInitialized check.
            Log.d(CLASS_NAME, "onDestroy()", "Unregistering mHeadSetReceiver");
            unregisterReceiver(mHeadSetReceiver);
        }

        // Release MediaRecorder and MediaPlayer
        if (mMediaRecorder != null) {
            Log.d(CLASS_NAME, "onDestroy()", "releasing mMediaRecorder");
            // reset returns the recorder to its idle state before release frees it.
            mMediaRecorder.reset();
            mMediaRecorder.release();
        }

        if (mMediaPlayer != null) {
            Log.d(CLASS_NAME, "onDestroy()", "releasing mMediaPlayer");
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Inflates the layout, wires the record and play buttons and shows the stage 1 instructions;
     * it is called once, from initLayoutsAndAudio.
     */
    private void setupUI() {
        Log.d(CLASS_NAME, "setupUI()");

        // Runs before the findViewById calls that look up views in this layout.
        initializeBaseLayout(R.layout.record_and_play_test_layout);

        mResultSelectionLayout = findViewById(R.id.selections_layout);
        mResultSelectionLayout.setVisibility(View.VISIBLE);
        mRecordButton = findViewById(R.id.record_and_play_record_button);
        mPlayButton = findViewById(R.id.record_and_play_play_button);
        mTestCaseProgressBar = findViewById(R.id.test_case_progress_bar);
        mTestCaseProgressBar.setVisibility(View.INVISIBLE);

        setInstructionsLayoutVisibility(View.INVISIBLE);
        setHelpViewInstructions(getString(R.string.tc_record_play_help_instructions));
        setHelpViewAdditionalInfo(getString(R.string.tc_record_play_help_additional_information));
        setHelpViewTips(getString(R.string.tc_record_play_help_tips));

        displayInstructionsForStage(stage);

        mRecordButton.setOnClickListener(view -> {
            Log.d(CLASS_NAME, "setupUI()", "User clicked on the record button");

            // Check various conditions for safety
            if ((mStartTest || mTestPaused || mHeadSetConnected) &&
                    (recordingFinished || mTestPaused || mHeadSetConnected)) {
                // The guard reduces to this: ignore the tap while paused, while a wired headset is
                // plugged in, or once a recording has finished in this attempt. On the first tap
                // mStartTest and recordingFinished are both false, so it passes. During recording
                // recordingFinished is false, so the tap reaches the stop branch. After the stop
                // both are true and the tap returns.
                return;
            }

            if (!recordPressed) {
                recordPressed = true;
                recordStopPressed = false;
                mStartTest = true;
                // Stage 1 to 2: recording is in progress.
                incrementStage();

                mRecordButton.setImageDrawable(
                        ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_stop));

                try {
                    testCaseProgress(33);
                    // A RuntimeException here, for example from a recorder whose prepare failed,
                    // fails the test with TI_DEVICE_MICROPHONE_NOT_TESTED.
                    mMediaRecorder.start();

                    // Use a Handler and Runnable for the 10-second timer
                    mTimerAction = () -> {
                        // Skipped when a manual stop has already set mRecordingDone.
                        if (!mRecordingDone) {
                            mRecordingDone = true;

                            try {
                                recordPressed = false;
                                mRecordButton.setImageDrawable(
                                        ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_record));
                                // MediaRecorder.stop throws a RuntimeException when no valid audio
                                // was captured; the exception is logged and the flow continues to
                                // playback setup.
                                mMediaRecorder.stop();
                            } catch (RuntimeException e) {
                                Log.e(CLASS_NAME, "setupUI()", "RuntimeException = " + e);
                                e.printStackTrace();
                            }

                            recordingFinished = true;
                            // Stage 2 to 3: ready to play. setupMediaPlayer then prepares a new
                            // player on the recorded file.
                            incrementStage();
                            setupMediaPlayer();
                            checkCurrentAudioStatus();
                            displayInstructionsForStage(stage);
                            // The second check re-applies any headset or low-volume warning that
                            // the stage 3 display just replaced; the result of the first call is
                            // not used.
                            checkCurrentAudioStatus();
                        }
                    };

                    mTimerHandler = new Handler();
                    // Caps a recording at 10 000 ms; resetTest cancels this through mTimerHandler
                    // and mTimerAction.
                    mTimerHandler.postDelayed(mTimerAction, 10000);

                    displayInstructionsForStage(stage);
                } catch (RuntimeException e) {
                    Log.e(CLASS_NAME, "setupUI()",
                            "Test failed, TI_DEVICE_MICROPHONE_NOT_TESTED, RuntimeException = " + e);
                    e.printStackTrace();

                    // Checked so that a test that is already finishing is not reported twice.
                    if (!mTestFinishing) {
                        mTestFinishing = true;

                        addIssue(TestIssue.TI_DEVICE_MICROPHONE_NOT_TESTED, TestIssueSeverity.MAJOR);
                        finishTestCase(TestCaseResult.TCR_FAILURE, TestResultSource.SERVICE);
                    }
                }
            } else if (!recordStopPressed) {
                // Stop the recording manually after a short delay
                recordStopPressed = true;
                // Tells the pending 10-second timer to skip its stop, so the recorder is stopped
                // only here.
                mRecordingDone = true;

                // The stop runs 500 ms after the tap, so recording goes on for another half
                // second; the stop steps match the timer path.
                new Handler().postDelayed(() -> {
                    try {
                        recordPressed = false;
                        mRecordButton.setImageDrawable(
                                ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_record));
                        mMediaRecorder.stop();
                    } catch (RuntimeException e) {
                        Log.e(CLASS_NAME, "setupUI()",
                                "Test failed, TI_DEVICE_MICROPHONE_NOT_TESTED, RuntimeException = " + e);
                        e.printStackTrace();
                        // Don't change test result
                    }

                    recordingFinished = true;
                    incrementStage();
                    setupMediaPlayer();
                    checkCurrentAudioStatus();
                    displayInstructionsForStage(stage);
                    checkCurrentAudioStatus();
                }, 500);
            }
        });

        // Plays the recording once per tap, then moves to the verdict stage when the delay set
        // from the file's duration ends.
        mPlayButton.setOnClickListener(view -> {
            Log.d(CLASS_NAME, "setupUI()", "User clicked on the play button");

            // checkCurrentAudioStatus runs first on every tap, so a low volume or a plugged
            // headset shows its warning even when another condition would also block playback.
            // Playback also needs a finished recording, a test that is not finishing and no
            // playback already running.
            if (!checkCurrentAudioStatus() || mHeadSetConnected ||
                    !recordingFinished || mTestFinishing || playPressed) {
                return;
            }

            // The third argument is true only on a replay from stage 5, that is, after a first
            // playback.
            setButtonsEnabled(false, true, stage == 5);
            playPressed = true;
            // Marks playback as running; VolumeObserver and the retry button ignore input until
            // the delay below clears this flag.
            playbackFinished = true;
            mPlayButton.setVisibility(View.INVISIBLE);
            // Setting 4 directly lets a replay from stage 5 go through the same 4-to-5 path as the
            // first playback.
            stage = 4; // Go to intermediate instructions without incrementing

            displayInstructionsForStage(stage);

            // Progress reads 33 during recording and 66 once playback starts.
            testCaseProgress(66);
            mTestCaseProgressBar.setVisibility(View.VISIBLE);

            mMediaPlayer.start();

            // No completion listener is used. The delay equals getDuration() in milliseconds, so a
            // 10-second recording keeps the playing state for about 10 000 ms.
            new Handler().postDelayed(() -> {
                // Update stage AFTER playback finishes
                incrementStage(); // Now in stage 5
                mTestCaseProgressBar.setVisibility(View.INVISIBLE);
                displayInstructionsForStage(stage);

                // Clearing both flags allows replay and retry again and turns the volume observer
                // back on.
                playPressed = false;
                playbackFinished = false;
            }, mMediaPlayer.getDuration());
        });

        // Uses the same setButtonsEnabled values as resetTest; stage 5 later passes all true.
        setupResultButtonLayout();
        setButtonsEnabled(false, true, false);
    }

    /**
     * Despite its name, it returns nothing. It records whether SCO or A2DP routing is on, which
     * mode it is and the current music volume, then switches Bluetooth routing off for the test.
     */
    private void isBluetoothHeadsetConnected() {
        if (mAudioManager.isBluetoothScoOn()) {
            Log.d(CLASS_NAME, "isBluetoothHeadsetConnected()", "Bluetooth Sco connected");
            mBluetoothHeadsetConnected = true;
            mBtHeadsetConnectionType = ConnectionType.SCO;
        }

        // Checked after SCO, so when both are on the connection type ends up as A2DP.
        if (mAudioManager.isBluetoothA2dpOn()) {
            Log.d(CLASS_NAME, "isBluetoothHeadsetConnected()", "Bluetooth A2DP connected");
            mBluetoothHeadsetConnected = true;
            mBtHeadsetConnectionType = ConnectionType.A2DP;
        }

        if (mBluetoothHeadsetConnected) {
            // Clean up system preferences and audio routing
            // so they don't effect the test in a negative way
            mPreviousBtHeadsetVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Log.d(CLASS_NAME, "isBluetoothHeadsetConnected()",
                    "A2DP stream volume = " + mPreviousBtHeadsetVolume);
            // Routing is switched off for the duration of the test; onPause turns the saved mode
            // back on.
            mAudioManager.setBluetoothA2dpOn(false);
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        }
    }

    /**
     * Builds and prepares a fresh recorder on each call, at initialization and on every retry;
     * recording starts later, from the record button. Without RECORD_AUDIO the recorder is left
     * unconfigured and the test fails.
     */
    public void setupMediaRecorder() {
        // The file is created only once, in app-private storage under getFilesDir, with a random
        // UUID name and a .3gp extension that matches the THREE_GPP output format.
        if (mRecordFile == null) {
            // Store in private app storage
            mRecordFile = FileUtils.createFile(this, getFilesDir() + "/Syneto/DiagnosticsService/TestData",
                    UUID.randomUUID() + ".3gp");
        }

        mMediaRecorder = new MediaRecorder();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            // One device model code records from the CAMCORDER source; every other model uses MIC.
            if (com.syneto.mmrservice.DeviceInformation.getModelCode().equals("G011C")) {
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            } else {
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }

            // MediaRecorder requires this order: audio source, then output format, then output
            // file and encoder, then prepare.
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mMediaRecorder.setOutputFile(mRecordFile.getAbsolutePath());
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            Log.d(CLASS_NAME, "setupMediaRecorder()", "Output file set");

            try {
                // A prepare failure fails the test with TI_OPERATING_SYSTEM_API_ERROR.
                mMediaRecorder.prepare();
            } catch (IOException e) {
                Log.e(CLASS_NAME, "setupMediaRecorder()",
                        "Test failed, TI_OPERATING_SYSTEM_API_ERROR, IOException = " + e);
                e.printStackTrace();
                mTestFinishing = true;
                getApplicationContext().getContentResolver().unregisterContentObserver(mVolumeLevelObserver);

                addIssue(TestIssue.TI_OPERATING_SYSTEM_API_ERROR, TestIssueSeverity.MAJOR);
                finishTestCase(TestCaseResult.TCR_FAILURE, TestResultSource.SERVICE);
            }
        } else {
            Log.d(CLASS_NAME, "setupMediaRecorder()", "TI_PERMISSION_NOT_GRANTED, test failed");

            // Same failure handling as the permission check in onResume.
            if (!mTestFinishing) {
                mTestFinishing = true;

                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }

                getApplicationContext().getContentResolver()
                        .unregisterContentObserver(mVolumeLevelObserver);

                addIssue(TestIssue.TI_PERMISSION_NOT_GRANTED, TestIssueSeverity.MEDIUM);
                testCaseFinished(
                        TestCaseResult.TCR_FAILURE,
                        getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME),
                        TestResultSource.SERVICE
                );
            }
        }
    }

    /**
     * A device entry of type TYPE_WIRED_HEADSET returns true at once; otherwise the result of
     * AudioManager.isWiredHeadsetOn is used. Needs mAudioManager, so it must not run before
     * setupAudioManager.
     */
    public boolean isWiredHeadsetOn() {
        // API 23 onwards:
        AudioDeviceInfo[] audioDevices = mAudioManager.getDevices(AudioManager.GET_DEVICES_ALL);
        for (AudioDeviceInfo deviceInfo : audioDevices) {
            if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                Log.d(CLASS_NAME, "isWiredHeadsetOn()", "Wired headset is connected.");
                return true;
            }
        }

        // Falls back to the older API when no TYPE_WIRED_HEADSET device is listed.
        final boolean wiredHeadsetOn = mAudioManager.isWiredHeadsetOn();
        Log.d(CLASS_NAME, "isWiredHeadsetOn()", "is Wired headset connected: " + wiredHeadsetOn);
        return wiredHeadsetOn;
    }

    /**
     * Content Observer - to listen for volume changes
     */
    public class VolumeObserver extends ContentObserver {
        /**
         * Registered on Settings.System.CONTENT_URI with descendants, so onChange fires on any
         * system setting change, volume included. As an inner class it reads the activity's flags
         * and calls the activity's display methods, and its own mAudioManager field hides the
         * activity's field.
         */
        private static final String SUB_CLASS_NAME = "VolumeObserver";

        Context context;
        AudioManager mAudioManager;
        int previousVolumeLevel;

        public VolumeObserver(Context context, Handler handler) {
            // Every caller creates the Handler on the main thread, so onChange and the UI calls it
            // makes run there.
            super(handler);
            this.context = context;
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            previousVolumeLevel = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Acts only between the end of recording and the start of a playback. It uses the same
            // rule as checkCurrentAudioStatus: the volume must exceed half the maximum by integer
            // division, for example 8 or more out of 15. Above that, the current stage is redrawn
            // and the play button comes back; at or below it, the low-volume message hides the
            // play button.
            if (recordingFinished && !playbackFinished) {
                // Change instructions based on the new volume level
                if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) >
                        mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2) {
                    Log.d(SUB_CLASS_NAME, "onChange()", "Stream volume level high enough -> startPlayback()");
                    displayInstructionsForStage(stage);
                } else {
                    Log.d(SUB_CLASS_NAME, "onChange()", "Stream volume level too low -> no audio playback");
                    displayInstructions();
                }

                Log.d(CLASS_NAME, "onChange()", "Volume level: "
                        + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        }
    }

    /**
     * Forces speakerphone on so that playback comes from the loudspeaker; the Bluetooth check then
     * saves the volume and turns routing off.
     */
    public void setupAudioManager() {
        Log.d(CLASS_NAME, "setupAudioManager()", "");

        mAudioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);

        // Hint that the volume keys control the volume of the music stream (instead of the phone ringer)
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mAudioManager.setSpeakerphoneOn(true);

        isBluetoothHeadsetConnected();
    }

    /**
     * Creates and prepares a new player on the recorded file after each recording; a prepare
     * failure fails the test with TI_OPERATING_SYSTEM_API_ERROR.
     */
    public void setupMediaPlayer() {
        Log.d(CLASS_NAME, "setupMediaPlayer()", "");

        mMediaPlayer = new MediaPlayer();

        try {
            mMediaPlayer.setDataSource(mRecordFile.getAbsolutePath());
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(false);
            // prepare is synchronous, so the file is loaded and getDuration is ready when the play
            // button uses it.
            mMediaPlayer.prepare();
        } catch (IOException e) {
            Log.e(CLASS_NAME, "setupMediaPlayer()", "Test failed, TI_OPERATING_SYSTEM_API_ERROR, IOException = " + e);
            e.printStackTrace();

            addIssue(TestIssue.TI_OPERATING_SYSTEM_API_ERROR, TestIssueSeverity.MAJOR);
            finishTestCase(TestCaseResult.TCR_FAILURE, TestResultSource.SERVICE);
        }
    }

    /**
     * Check if mAudioManager is playing any music
     * If music is not loud enough, advise user with UI-dialog
     * Use maximum value (param) to calculate if music is loud enough
     *
     * @return true if music is loud enough, else false
     */
    private boolean checkCurrentAudioStatus() {
        // Besides returning a value, this shows a warning on failure. The headset check runs
        // first, so a plugged headset shows its warning instead of the volume message.
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        Log.d(CLASS_NAME, "checkCurrentAudioStatus()", "Max volume level: " + maxVolume);
        Log.d(CLASS_NAME, "checkCurrentAudioStatus()", "Stream volume level: " +
                mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        if (isWiredHeadsetOn()) {
            Log.d(CLASS_NAME, "checkCurrentAudioStatus()", "Headset on");
            displayHeadsetWarning();
            return false;
        }

        // Integer division: with a maximum of 15, 15 / 2 = 7, so a volume of 7 fails and 8 passes.
        if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > maxVolume / 2) {
            Log.d(CLASS_NAME, "checkCurrentAudioStatus()", "Stream volume level high enough -> startPlayback()");
            return true;
        } else {
            Log.d(CLASS_NAME, "checkCurrentAudioStatus()", "Stream volume level too low -> no audio playback");
            displayInstructions();
            return false;
        }
    }

    /**
     * Applies the controls for a stage: 1 shows the record prompt, 2 the recording progress, 3 the
     * play prompt with record hidden, 4 hides the action while playing, and 5 shows the verdict
     * prompt with replay and the result buttons enabled. Any other value changes nothing. The
     * parameter hides the stage field.
     */
    private void displayInstructionsForStage(int stage) {
        Log.d(CLASS_NAME, "displayInstructionsForStage()", "stage = " + stage);

        switch (stage) {
            case 1:
                setInstructionsLayoutVisibility(View.VISIBLE);
                setActionLayoutVisibility(View.VISIBLE);
                setTestCaseInstructions(getString(R.string.tc_record_play_instruction));
                setTestCaseAction(getString(R.string.tc_record_play_action_record));
                mPlayButton.setVisibility(View.GONE);
                break;

            // Stage 2 keeps the current texts and only shows the progress bar.
            case 2:
                setActionLayoutVisibility(View.VISIBLE);
                mTestCaseProgressBar.setVisibility(View.VISIBLE);
                break;

            case 3:
                setActionLayoutVisibility(View.VISIBLE);
                mRecordButton.setVisibility(View.GONE);
                mPlayButton.setVisibility(View.VISIBLE);
                mTestCaseProgressBar.setVisibility(View.INVISIBLE);
                setTestCaseInstructions(getString(R.string.tc_record_play_instruction));
                setTestCaseAction(getString(R.string.tc_record_play_action_play));
                break;

            case 4:
                mTestCaseProgressBar.setVisibility(View.INVISIBLE);
                setActionLayoutVisibility(View.INVISIBLE);
                break;

            case 5:
                mTestCaseProgressBar.setVisibility(View.INVISIBLE);
                setTestCaseInstructions(getString(R.string.tc_record_play_action_provide_result));
                setTestCaseAction(getString(R.string.tc_record_play_action_play));
                setActionLayoutVisibility(View.VISIBLE);
                mPlayButton.setVisibility(View.VISIBLE);
                // Only stage 5 passes all true, letting the user give a verdict.
                setButtonsEnabled(true, true, true);
                break;
        }
    }

    /**
     * Shown when the music volume is at or below half the maximum. The play button becomes
     * invisible, and redrawing stage 3 or 5 brings it back.
     */
    private void displayInstructions() {
        Log.d(CLASS_NAME, "displayInstructions()", "");

        setTestCaseInstructions(getString(R.string.ts_audio_volume_low));
        setActionLayoutVisibility(View.INVISIBLE);

        if (mPlayButton.getVisibility() == View.VISIBLE) {
            mPlayButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The record and play buttons stay visible, but their handlers ignore taps while
     * mHeadSetConnected is true.
     */
    private void displayHeadsetWarning() {
        Log.d(CLASS_NAME, "displayHeadsetWarning()", "");

        setInstructionsLayoutVisibility(View.VISIBLE);
        setTestCaseInstructions(getString(R.string.ts_audio_headset_connected));
        setActionLayoutVisibility(View.INVISIBLE);
    }

    /**
     * Wires retry, fail and pass. Fail and pass each stop playback, stop volume updates and report
     * once through mTestFinishing, and both attach the recording file.
     */
    private void setupResultButtonLayout() {
        Log.d(CLASS_NAME, "setupResultButtonLayout()", "");

        mResultSelectionLayout = findViewById(R.id.selections_layout);

        // Retry Button
        FloatingActionButton mRetryButton = findViewById(R.id.btn_image_retry);
        mRetryButton.setOnClickListener(view -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the retry button.");

            // Retry is ignored once a result is being reported and while a playback is running.
            if (!mTestFinishing && !playPressed && !playbackFinished) {
                resetTest();
            }
        });

        // Fail Button
        FloatingActionButton mFailButton = findViewById(R.id.btn_image_failure);
        mFailButton.setOnClickListener(view -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the fail button.");

            if (!mTestFinishing) {
                mTestFinishing = true;

                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }

                getApplicationContext().getContentResolver()
                        .unregisterContentObserver(mVolumeLevelObserver);

                // Fail attaches the recording as external-file data to the
                // TI_DEVICE_MAIN_SPEAKER_BROKEN issue, with the user as the result source.
                addIssue(
                        TestIssue.TI_DEVICE_MAIN_SPEAKER_BROKEN,
                        TestIssueSeverity.MAJOR,
                        TestCaseData.Companion.constructFileData(
                                this,
                                TestDataType.EXTERNAL_FILE,
                                mRecordFile
                        )
                );

                finishTestCase(TestCaseResult.TCR_FAILURE, TestResultSource.USER);
            }
        });

        // Pass Button
        FloatingActionButton mPassButton = findViewById(R.id.btn_image_pass);
        mPassButton.setOnClickListener(view -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the pass button.");

            if (!mTestFinishing) {
                mTestFinishing = true;

                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }

                getApplicationContext().getContentResolver()
                        .unregisterContentObserver(mVolumeLevelObserver);

                // Pass adds the same file as plain test data, with no issue.
                addData(TestDataType.EXTERNAL_FILE, mRecordFile);
                finishTestCase(TestCaseResult.TCR_PASSED, TestResultSource.USER);
            }
        });
    }

    /**
     * Resets the player, then on the UI thread hides the controls, shows the result icon and
     * color, and reports through testCaseFinished. Any result other than TCR_FAILURE gets the
     * passed message.
     */
    private void finishTestCase(TestCaseResult result, TestResultSource source) {
        Log.d(CLASS_NAME, "finishTestCase()", "");

        if (mMediaPlayer != null) {
            Log.d(CLASS_NAME, "finishTestCase()", "reseting mMediaPlayer.");
            // reset stops any playback and returns the player to its idle state.
            mMediaPlayer.reset();
        }

        runOnUiThread(() -> {
            mTestCaseProgressBar.setVisibility(View.INVISIBLE);
            mPlayButton.setVisibility(View.INVISIBLE);
            mRecordButton.setVisibility(View.INVISIBLE);
            ImageView resultImage = findViewById(R.id.test_case_result_image_view);
            resultImage.setImageResource(Utils.getResultIcon(result));
            resultImage.setColorFilter(
                    ContextCompat.getColor(this, Utils.getResultColor(result)));

            String resultMessage;
            if (result == TestCaseResult.TCR_FAILURE) {
                Log.d(CLASS_NAME, "finishTestCase()", "Test failed");
                resultMessage = getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME);
            } else {
                Log.d(CLASS_NAME, "finishTestCase()", "Test passed");
                resultMessage = getString(R.string.test_case_result_general_TCR_PASSED, TEST_CASE_NAME);
            }

            testCaseFinished(result, resultMessage, source);
        });
    }

    /**
     * Starts a new attempt at stage 1. It cancels the pending timer, clears issues and progress,
     * re-registers the observer, clears the per-attempt flags and builds a new recorder on the
     * same file. mTestPaused, mHeadSetConnected and the Bluetooth state are left as they are.
     */
    public void resetTest() {
        Log.d(CLASS_NAME, "resetTest()", "");

        if (mTimerHandler != null && mTimerAction != null) {
            // Without this, the old 10-second stop could fire during the new attempt, because
            // mRecordingDone is cleared below.
            mTimerHandler.removeCallbacks(mTimerAction);
        }

        setButtonsEnabled(false, true, false);
        // Issues from the earlier attempt are discarded.
        clearIssues();
        resetStage();
        testCaseProgress(0);

        // Re-register ContentObserver - Listen for volume changes
        getApplicationContext().getContentResolver().unregisterContentObserver(mVolumeLevelObserver);
        mVolumeLevelObserver = new VolumeObserver(this, new Handler());
        getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mVolumeLevelObserver);

        mTestCaseProgressBar.setVisibility(View.INVISIBLE);
        setActionLayoutVisibility(View.VISIBLE);
        displayInstructionsForStage(stage);
        mRecordButton.setVisibility(View.VISIBLE);

        // Clearing mTestFinishing lets the result and play buttons act again; recordStopPressed is
        // not reset here because the next record tap resets it.
        mTestFinishing = false;
        mStartTest = false;
        recordingFinished = false;
        playbackFinished = false;
        recordPressed = false;
        playPressed = false;
        mRecordingDone = false;

        if (mMediaRecorder != null) {
            Log.d(CLASS_NAME, "resetTest()", "Resetting mMediaRecorder");
            mMediaRecorder.reset();
        }

        if (mMediaPlayer != null) {
            Log.d(CLASS_NAME, "resetTest()", "Resetting mMediaPlayer");
            mMediaPlayer.reset();
        }

        // Recreates and prepares the recorder; mRecordFile is kept, so the new recording
        // overwrites the old one.
        setupMediaRecorder();
    }

    /**
     * Check if the headphones are connected
     * UI feedback to user if Headsets are connected
     */
    private final BroadcastReceiver mHeadSetReceiver = new BroadcastReceiver() {
        // Handles ACTION_HEADSET_PLUG: the state extra is 0 for unplugged and 1 for plugged, and
        // -1 is used here when the extra is absent.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);

                switch (state) {
                    // Unplugging removes the block and redraws the controls for the current stage.
                    case 0:
                        Log.d(CLASS_NAME, "onReceive()", "HeadsetReceiver: onReceive: Headset not connected");
                        mHeadSetConnected = false;
                        displayInstructionsForStage(stage);
                        break;

                    // Plugging in sets the flag that makes the record and play handlers ignore
                    // taps.
                    case 1:
                        Log.d(CLASS_NAME, "onReceive()", "HeadsetReceiver: onReceive: Headset is connected");
                        mHeadSetConnected = true;
                        displayHeadsetWarning();
                        break;

                    default:
                        Log.d(CLASS_NAME, "onReceive()", "HeadsetReceiver: onReceive: switch statement default statement");
                        break;
                }
            }
        }
    };
}
