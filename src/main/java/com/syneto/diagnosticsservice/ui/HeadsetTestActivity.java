/*
 * Runs an interactive wired-headset check that walks through headset detection, a choice of button
 * count, a press of each expected button, listening checks for the right and left speakers, and a
 * microphone peak test, then reports a single pass or fail result through the base test activity.
 * A headset-plug broadcast receiver starts the flow and restarts it on unplug. The count picker,
 * key events, the pass and fail buttons and a background recording thread each call nextTestPhase
 * or finishTestCase to move mTestPhase forward. Issues collected along the way decide the final
 * result. Lifecycle methods steer audio away from Bluetooth and the speakerphone while the test is
 * in front, restore it on pause, and stop and restart the looping tone and the recording thread
 * around pauses.
 */
package com.syneto.diagnosticsservice.ui;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestDataType;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssueSeverity;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource;
import com.syneto.helpermodule.model.status.TestCaseData;

import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadsetTestActivity extends TestBaseActivity {

    private static final String CLASS_NAME = "HeadsetTestActivity";
    /**
     * Capture format for the microphone phase is 44100 samples per second, one channel and signed
     * 16-bit samples, so each sample fits a Java short and startRecording can read into short
     * arrays.
     */
    private static final int RECORDER_SAMPLE_RATE = 44100;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Steps in the order the flow visits them. nextTestPhase maps the current step to the method
     * that sets up the next one, and the pass, fail and key handlers act on the current value.
     */
    private enum TestPhase {
        CONNECTION,
        BUTTON_COUNT,
        BUTTONS,
        RIGHT_SPEAKER,
        LEFT_SPEAKER,
        MICROPHONE,
    }

    /**
     * Each constant's ordinal equals its button count. setupUI prints the ordinal as the label of
     * the matching count choice, and addHeadsetButtonIssues compares ordinals (for example, >=
     * THREE_BUTTONS covers both three and four), so reordering the constants changes both.
     */
    private enum HeadsetType {  // Values should be in numeric order
        NO_BUTTONS,
        ONE_BUTTON,
        TWO_BUTTONS,
        THREE_BUTTONS,
        FOUR_BUTTONS,
    }

    private AudioManager mAudioManager;
    private MediaPlayer mMediaPlayer;
    private AudioRecord mAudioRecord;
    private Thread mMicrophoneTestThread;
    /**
     * Makes onResume raise the music volume only on its first run for this activity instance, so
     * later resumes keep whatever volume the user has set since.
     */
    private boolean mInitialVolumeSet;
    /**
     * Set while a phase change is pending. The pass and fail handlers and checkButtonResults set
     * it before posting a delayed nextTestPhase and ignore further input until nextTestPhase or
     * reset clears it, so a double tap cannot skip a phase.
     */
    private volatile boolean mTestPhaseChanging;
    /**
     * Written by the plug receiver and true for any plug state other than 0. nextTestPhase does
     * nothing while it is false.
     */
    private volatile boolean mHeadsetConnected;
    /**
     * Filled once by isBluetoothHeadsetConnected before it turns the Bluetooth routes off; onPause
     * uses these three fields to switch the matching route back on and restore the saved music
     * volume.
     */
    private boolean mBluetoothHeadsetConnected;
    private int mPreviousBtHeadsetVolume;
    private ConnectionType mBtHeadsetConnectionType;
    private TestPhase mTestPhase = TestPhase.CONNECTION;
    /**
     * Null until the user picks a button count. testHeadsetButtons treats null as the signal to
     * show the picker instead of the button rows, and reset sets it back to null.
     */
    private HeadsetType mHeadsetType;
    private LinearLayout mResultSelectionLayout;
    private LinearLayout mButtonTestingLayout;
    private LinearLayout mButtonCountSelectionLayout;
    private ProgressBar mHeadsetProgressBar;
    private ProgressBar mHSBtn1Progress;
    private ProgressBar mHSBtn2Progress;
    private ProgressBar mHSBtn3Progress;
    private ProgressBar mHSBtn4Progress;
    private ImageView mHSBtn1Icon;
    private ImageView mHSBtn2Icon;
    private ImageView mHSBtn3Icon;
    private ImageView mHSBtn4Icon;
    private TextView mHSBtn1Tv;
    private TextView mHSBtn2Tv;
    private TextView mHSBtn3Tv;
    private TextView mHSBtn4Tv;
    private LinearLayout mMicrophoneTestingLayout;
    private ProgressBar mMicrophoneProgressBar;
    private TextView mMicrophonePeakCountTextView;
    private ImageView mHeadsetResultImageView;
    /**
     * Set by onKeyDown on the UI thread and read by checkButtonResults and addHeadsetButtonIssues;
     * reset clears them whenever the flow restarts.
     */
    private volatile boolean mHeadSetHookPressed;
    private volatile boolean mVolumeUpPressed;
    private volatile boolean mVolumeDownPressed;
    private volatile boolean mVoiceAssistancePressed;
    private volatile boolean mButtonsTested;
    /**
     * Written by the recording thread. mThreshold is three times the calibrated mean RMS,
     * mPeakCount counts loud bursts up to 3, and mBufferSize holds AudioRecord.getMinBufferSize,
     * which is also used as the short-array length of each read.
     */
    private int mThreshold;
    private int mPeakCount;
    private int mBufferSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class can flag the activity as finishing during its own onCreate. Returning
        // here skips the UI setup and the receiver registration, which is why onDestroy tolerates
        // a receiver that was never registered.
        if (isAppFinishing) {
            return;
        }

        Log.d(CLASS_NAME, "onCreate()", "Setting up UI");
        SUB_CLASS_NAME = CLASS_NAME;
        setupUI();
        // Starts in the CONNECTION phase; the flow only moves on when the plug receiver reports a
        // connected headset.
        testHeadsetConnection();

        // The AudioManager must exist before isBluetoothHeadsetConnected, onResume and onPause use
        // it, so this call has to come before them.
        setupAudioManager();
        isBluetoothHeadsetConnected();

        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current plug
        // state right away. A headset that is already plugged in therefore moves the test past
        // CONNECTION without being replugged.
        registerReceiver(mHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(CLASS_NAME, "onResume()", "");
        // Communication mode, together with the Bluetooth routes turned off, keeps sound on the
        // wired headset; onPause puts the mode back.
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        if (mBluetoothHeadsetConnected) {
            mAudioManager.setBluetoothA2dpOn(false);
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        }

        if (!mInitialVolumeSet) {
            Log.d(CLASS_NAME, "onResume()", "Raising volume.");
            mInitialVolumeSet = true;
            // Seventy percent of the maximum music volume, truncated. With a maximum of 15, 15 *
            // 0.7 = 10.5, which becomes 10.
            int volume = (int) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.7);
            try {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            } catch (SecurityException e) {
                // Volume change not allowed, ignore
            }
        }

        // Resumes the looping tone that onPause paused. startPlayback does nothing when no player
        // exists, as is the case before the speaker phases and after the microphone phase begins.
        startPlayback();
        // onPause stopped the recording thread, so the microphone phase needs a new one.
        // startRecording calibrates again, but mPeakCount is not cleared, so peaks heard before
        // the pause still count.
        if (mTestPhase == TestPhase.MICROPHONE) {
            startRecording();
        }
    }

    /**
     * Returns the test to a clean start: it clears the button count, microphone values, key flags
     * and collected issues, and stops the tone and the recording. stopRecording joins the thread,
     * so this call blocks until the recording loop ends. mTestPhase is not changed here; callers
     * set it.
     */
    private void reset() {
        Log.d(CLASS_NAME, "reset()");
        mHeadsetType = null;
        mThreshold = 0;
        mPeakCount = 0;
        mBufferSize = 0;
        mVolumeUpPressed = false;
        mVolumeDownPressed = false;
        mHeadSetHookPressed = false;
        mVoiceAssistancePressed = false;
        mButtonsTested = false;
        mTestPhaseChanging = false;
        clearIssues();
        stopPlayback();
        releaseMediaPlayer();
        stopRecording();
    }

    /**
     * Advances from the current phase. CONNECTION goes to the count picker. BUTTON_COUNT goes to
     * the key checks, or straight to the right speaker when there are no buttons. BUTTONS goes to
     * the right speaker, RIGHT_SPEAKER to the left speaker, LEFT_SPEAKER to the microphone, and
     * MICROPHONE to the final result. Nothing happens once the test is finishing or while no
     * headset is connected.
     */
    private void nextTestPhase() {
        Log.d(CLASS_NAME, "nextTestPhase()");
        if (!mTestFinishing && mHeadsetConnected) {
            mTestPhaseChanging = true;
            if (mTestPhase == TestPhase.CONNECTION) {
                Log.d(CLASS_NAME, "nextTestPhase()", "mTestPhase = TestPhase.CONNECTION");
                testHeadsetButtons();
            } else if (mTestPhase == TestPhase.BUTTON_COUNT) {
                Log.d(CLASS_NAME, "nextTestPhase()", "mTestPhase = TestPhase.BUTTON_COUNT");
                if (mHeadsetType == HeadsetType.NO_BUTTONS) {
                    Log.d(CLASS_NAME, "nextTestPhase()", "mTestPhase = TestPhase.NO_BUTTONS");
                    testHeadsetSpeakers();
                } else {
                    testHeadsetButtons();
                }
            } else if (mTestPhase == TestPhase.BUTTONS) {
                Log.d(CLASS_NAME, "nextTestPhase()", "mTestPhase = TestPhase.BUTTONS");
                testHeadsetSpeakers();
            } else if (mTestPhase == TestPhase.RIGHT_SPEAKER) {
                Log.d(CLASS_NAME, "nextTestPhase()", "mTestPhase = TestPhase.RIGHT_SPEAKER");
                testHeadsetSpeakers();
            } else if (mTestPhase == TestPhase.LEFT_SPEAKER) {
                Log.d(CLASS_NAME, "nextTestPhase()", "mTestPhase = TestPhase.LEFT_SPEAKER");
                testHeadsetMicrophone();
            } else if (mTestPhase == TestPhase.MICROPHONE) {
                Log.d(CLASS_NAME, "nextTestPhase()", "mTestPhase = TestPhase.MICROPHONE");
                finishTestCase();
            }
            // Clearing the flag here releases the guard set by the click handlers and
            // checkButtonResults, because the next phase's UI is now in place.
            mTestPhaseChanging = false;
        }
    }

    /**
     * Reacts to wired headset plug changes, reading the 'state', 'microphone' and 'name' extras
     * that ACTION_HEADSET_PLUG carries. It is ignored once the test is finishing.
     */
    private final BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!mTestFinishing && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                int microphone = intent.getIntExtra( "microphone", -1);
                String name = intent.getStringExtra("name");
                mHeadsetConnected = (state != 0);
                // An unplug in any phase sends the test back to CONNECTION. testHeadsetConnection
                // calls reset, so the issues and the button count collected so far are discarded.
                if (state == 0) {
                    Log.d(CLASS_NAME, "onReceive()", "Headset disconnected");
                    testHeadsetConnection();
                } else if (state == 1) {
                    Log.d(CLASS_NAME, "onReceive()", "Headset connected (" + name + ")");
                    // A plug only advances the flow from CONNECTION; a replug later in the flow
                    // just marks the headset as connected again.
                    if (mTestPhase == TestPhase.CONNECTION) {
                        nextTestPhase();
                    }
                    // Whether the headset has a microphone is only logged; the microphone phase
                    // runs either way.
                    if (microphone == 1) {
                        Log.d(CLASS_NAME, "onReceive()", "Contains microphone");
                    } else {
                        Log.d(CLASS_NAME, "onReceive()", "No microphone");
                    }
                }
            }
        }
    };

    /**
     * Shows the plug-in prompt with the waiting spinner and the result buttons, and hides the
     * count, button and microphone panels. Failing in this phase ends the whole test as headset
     * not detected.
     */
    private void testHeadsetConnection() {
        Log.d(CLASS_NAME, "testHeadsetConnection()", "");
        mTestPhase = TestPhase.CONNECTION;
        reset();
        testCaseProgress(20);
        setTestCaseInstructions(getString(R.string.tc_headset_instructions));
        setInstructionsLayoutVisibility(View.VISIBLE);
        setTestCaseAction(getString(R.string.action_fail_if_component_malfunction));
        setActionLayoutVisibility(View.VISIBLE);
        mHeadsetProgressBar.setVisibility(View.VISIBLE);
        mHeadsetResultImageView.setVisibility(View.INVISIBLE);
        setButtonsEnabled(false, true, false);
        mResultSelectionLayout.setVisibility(View.VISIBLE);  // Show result selection UI on here
        mButtonCountSelectionLayout.setVisibility(View.INVISIBLE);
        mButtonTestingLayout.setVisibility(View.INVISIBLE);
        mMicrophoneTestingLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs twice per run for a headset with buttons. The first call, with mHeadsetType null, shows
     * the count picker and enters BUTTON_COUNT. The second call, after a count is chosen, shows
     * one row per expected button and enters BUTTONS.
     */
    private void testHeadsetButtons() {
        Log.d(CLASS_NAME, "testHeadsetButtons()", "");
        if (mHeadsetType == null) {
            mTestPhase = TestPhase.BUTTON_COUNT;
            testCaseProgress(30);
            setInstructionsLayoutVisibility(View.GONE);
            setTestCaseAction(getString(R.string.tc_headset_button_count));
            setActionLayoutVisibility(View.VISIBLE);
            mButtonCountSelectionLayout.setVisibility(View.VISIBLE);
            mButtonTestingLayout.setVisibility(View.INVISIBLE);
            mMicrophoneTestingLayout.setVisibility(View.INVISIBLE);
            mHeadsetResultImageView.setVisibility(View.INVISIBLE);
            mHeadsetProgressBar.setVisibility(View.INVISIBLE);
            mResultSelectionLayout.setVisibility(View.INVISIBLE);  // Don't show result selection UI on here

        } else {
            mTestPhase = TestPhase.BUTTONS;
            testCaseProgress(50);
            setTestCaseInstructions(getString(R.string.tc_headset_instructions_buttons));
            setInstructionsLayoutVisibility(View.VISIBLE);
            setTestCaseAction(getString(R.string.action_fail_if_component_malfunction));
            setActionLayoutVisibility(View.VISIBLE);
            mButtonTestingLayout.setVisibility(View.VISIBLE);
            mButtonCountSelectionLayout.setVisibility(View.INVISIBLE);
            mMicrophoneTestingLayout.setVisibility(View.INVISIBLE);
            mHeadsetResultImageView.setVisibility(View.INVISIBLE);
            mHeadsetProgressBar.setVisibility(View.INVISIBLE);
            mResultSelectionLayout.setVisibility(View.VISIBLE);  // Show result selection UI on here
            mHSBtn1Icon.setVisibility(View.INVISIBLE);
            mHSBtn2Icon.setVisibility(View.INVISIBLE);
            mHSBtn3Icon.setVisibility(View.INVISIBLE);
            mHSBtn4Icon.setVisibility(View.INVISIBLE);
            // Row 1 is always the hook or play button. Rows 2 to 4 depend on the count: two
            // buttons put voice command in row 2; three put volume down in row 2 and volume up in
            // row 3; four add voice command in row 4. onKeyDown and addHeadsetButtonIssues use the
            // same row layout.
            mHSBtn1Tv.setText(getString(R.string.tc_headset_headsethook_button));
            mHSBtn1Tv.setVisibility(View.VISIBLE);
            mHSBtn1Progress.setVisibility(View.VISIBLE);
            switch (mHeadsetType) {
                // nextTestPhase routes NO_BUTTONS to the speaker phase, so this case only keeps
                // the switch complete.
                case NO_BUTTONS:
                    break;
                case ONE_BUTTON:
                    Log.d(CLASS_NAME, "testHeadsetButtons()", "mHeadsetType = ONE_BUTTON");
                    mHSBtn2Tv.setVisibility(View.INVISIBLE);
                    mHSBtn2Progress.setVisibility(View.INVISIBLE);
                    mHSBtn3Tv.setVisibility(View.INVISIBLE);
                    mHSBtn3Progress.setVisibility(View.INVISIBLE);
                    mHSBtn4Tv.setVisibility(View.INVISIBLE);
                    mHSBtn4Progress.setVisibility(View.INVISIBLE);
                    break;
                case TWO_BUTTONS:
                    Log.d(CLASS_NAME, "testHeadsetButtons()", "mHeadsetType = TWO_BUTTONS");
                    mHSBtn2Tv.setText(getString(R.string.tc_headset_voice_command_button));
                    mHSBtn2Tv.setVisibility(View.VISIBLE);
                    mHSBtn2Progress.setVisibility(View.VISIBLE);
                    mHSBtn3Tv.setVisibility(View.INVISIBLE);
                    mHSBtn3Progress.setVisibility(View.INVISIBLE);
                    mHSBtn4Tv.setVisibility(View.INVISIBLE);
                    mHSBtn4Progress.setVisibility(View.INVISIBLE);
                    break;
                case THREE_BUTTONS:
                    Log.d(CLASS_NAME, "testHeadsetButtons()", "mHeadsetType = THREE_BUTTONS");
                    mHSBtn2Tv.setText(getString(R.string.tc_headset_volume_down_button));
                    mHSBtn3Tv.setText(getString(R.string.tc_headset_volume_up_button));
                    mHSBtn2Tv.setVisibility(View.VISIBLE);
                    mHSBtn2Progress.setVisibility(View.VISIBLE);
                    mHSBtn3Tv.setVisibility(View.VISIBLE);
                    mHSBtn3Progress.setVisibility(View.VISIBLE);
                    mHSBtn4Tv.setVisibility(View.INVISIBLE);
                    mHSBtn4Progress.setVisibility(View.INVISIBLE);
                    break;
                case FOUR_BUTTONS:
                    Log.d(CLASS_NAME, "testHeadsetButtons()", "mHeadsetType = FOUR_BUTTONS");
                    mHSBtn2Tv.setText(getString(R.string.tc_headset_volume_down_button));
                    mHSBtn3Tv.setText(getString(R.string.tc_headset_volume_up_button));
                    mHSBtn4Tv.setText(getString(R.string.tc_headset_voice_command_button));
                    mHSBtn2Tv.setVisibility(View.VISIBLE);
                    mHSBtn2Progress.setVisibility(View.VISIBLE);
                    mHSBtn3Tv.setVisibility(View.VISIBLE);
                    mHSBtn3Progress.setVisibility(View.VISIBLE);
                    mHSBtn4Tv.setVisibility(View.VISIBLE);
                    mHSBtn4Progress.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * The first call, from BUTTON_COUNT or BUTTONS, enters RIGHT_SPEAKER, creates the looping
     * player and starts the tone. The second call, from RIGHT_SPEAKER, only switches the texts to
     * LEFT_SPEAKER and leaves the same tone playing. The user judges each side with the pass or
     * fail button.
     */
    private void testHeadsetSpeakers() {
        Log.d(CLASS_NAME, "testHeadsetSpeakers()", "");
        if (mTestPhase == TestPhase.BUTTON_COUNT || mTestPhase == TestPhase.BUTTONS) {
            mTestPhase = TestPhase.RIGHT_SPEAKER;
            Log.d(CLASS_NAME, "testHeadsetSpeakers()", "testing right speaker.");
            testCaseProgress(65);
            setTestCaseInstructions(getString(R.string.tc_headset_instructions_speakers));
            setTestCaseAction(getString(R.string.tc_headset_is_right_speaker_operating_as_expected));
            setupMediaPlayer();
            startPlayback();
        } else {
            mTestPhase = TestPhase.LEFT_SPEAKER;
            Log.d(CLASS_NAME, "testHeadsetSpeakers()", "testing left speaker.");
            testCaseProgress(75);
            setTestCaseInstructions(getString(R.string.tc_headset_instructions_speakers));
            setTestCaseAction(getString(R.string.tc_headset_is_left_speaker_operating_as_expected));
        }
        setInstructionsLayoutVisibility(View.VISIBLE);
        setActionLayoutVisibility(View.VISIBLE);
        mButtonTestingLayout.setVisibility(View.INVISIBLE);
        mButtonCountSelectionLayout.setVisibility(View.INVISIBLE);
        mMicrophoneTestingLayout.setVisibility(View.INVISIBLE);
        mHeadsetResultImageView.setVisibility(View.INVISIBLE);
        setButtonsEnabled(false, true, true);
        mResultSelectionLayout.setVisibility(View.VISIBLE);  // Show result selection UI on here
        mHeadsetProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Enters MICROPHONE and stops and releases the tone player before the recording thread starts.
     * That thread ends the test on its own after three peaks, or the user can fail it.
     */
    private void testHeadsetMicrophone() {
        Log.d(CLASS_NAME, "testHeadsetMicrophone()", "");
        mTestPhase = TestPhase.MICROPHONE;
        stopPlayback();
        releaseMediaPlayer();
        testCaseProgress(85);
        setTestCaseInstructions(getString(R.string.tc_microphone_instructions));
        setInstructionsLayoutVisibility(View.VISIBLE);
        setTestCaseAction(getString(R.string.action_fail_if_component_malfunction));
        setActionLayoutVisibility(View.VISIBLE);
        // The format arguments are the current count and the target of 3 peaks, the same target at
        // which the recording loop stops.
        mMicrophonePeakCountTextView.setText(getString(R.string.tc_microphone_peak_count, 0, 3));
        mMicrophoneTestingLayout.setVisibility(View.VISIBLE);
        mButtonTestingLayout.setVisibility(View.INVISIBLE);
        mButtonCountSelectionLayout.setVisibility(View.INVISIBLE);
        mHeadsetResultImageView.setVisibility(View.INVISIBLE);
        mHeadsetProgressBar.setVisibility(View.INVISIBLE);
        setButtonsEnabled(false, true, false);
        mResultSelectionLayout.setVisibility(View.VISIBLE);  // Show result selection UI on here
        startRecording();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(CLASS_NAME, "onPause()", "");
        pausePlayback();
        stopRecording();
        if (mBluetoothHeadsetConnected) {
            Log.d(CLASS_NAME, "onPause()", "mBluetoothHeadsetConnected = true");
            if (mBtHeadsetConnectionType == ConnectionType.A2DP) {
                Log.d(CLASS_NAME, "onPause()", "Setting Bluetooth A2DP mode on");
                mAudioManager.setBluetoothA2dpOn(true);
            } else if (mBtHeadsetConnectionType == ConnectionType.SCO) {
                Log.d(CLASS_NAME, "onPause()", "Setting Bluetooth SCO mode on");
                mAudioManager.setBluetoothScoOn(true);
                mAudioManager.stopBluetoothSco();
            }
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            try {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mPreviousBtHeadsetVolume, AudioManager.FLAG_SHOW_UI);
            } catch (SecurityException e) {
                // Volume change not allowed, ignore
            }
        } else {
            mAudioManager.setMode(AudioManager.MODE_RINGTONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(CLASS_NAME, "onDestroy()", "");
        try {
            unregisterReceiver(mHeadsetReceiver);
        } catch (IllegalArgumentException e) {
            // Receiver was not registered because onCreate() returned early
        }
        // The player is freed here as well, because onPause only pauses it.
        releaseMediaPlayer();
    }

    /**
     * During BUTTONS every key is consumed by returning true, so the volume keys do not change the
     * volume; in other phases keys go to the base class. Each recognized key hides its row's
     * spinner, shows a pass icon and sets its flag, then checkButtonResults decides whether all
     * expected buttons are done.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(CLASS_NAME, "onKeyDown", "KeyCode: " + KeyEvent.keyCodeToString(keyCode) + "(" + keyCode + ")");
        if (mTestPhase == TestPhase.BUTTONS && mHeadsetType != null) {
            switch (keyCode) {
                // Volume up and media previous both count as the volume-up button in row 3, and
                // only for three- or four-button headsets.
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    if (mHeadsetType == HeadsetType.THREE_BUTTONS || mHeadsetType == HeadsetType.FOUR_BUTTONS) {
                        mHSBtn3Progress.setVisibility(View.INVISIBLE);
                        displayResultIcon(mHSBtn3Icon, TestCaseResult.TCR_PASSED);
                        mVolumeUpPressed = true;
                    }
                    break;
                // Volume down and media next both count as the volume-down button in row 2, and
                // only for three- or four-button headsets.
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    if (mHeadsetType == HeadsetType.THREE_BUTTONS || mHeadsetType == HeadsetType.FOUR_BUTTONS) {
                        mHSBtn2Progress.setVisibility(View.INVISIBLE);
                        displayResultIcon(mHSBtn2Icon, TestCaseResult.TCR_PASSED);
                        mVolumeDownPressed = true;
                    }
                    break;
                // Hook and play/pause both count as the main button in row 1 for any headset that
                // has buttons.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if (mHeadsetType != HeadsetType.NO_BUTTONS) {
                        mHSBtn1Progress.setVisibility(View.INVISIBLE);
                        displayResultIcon(mHSBtn1Icon, TestCaseResult.TCR_PASSED);
                        mHeadSetHookPressed = true;
                    }
                    break;
                // Voice assist sits in row 2 on two-button headsets and in row 4 on four-button
                // ones; on one- or three-button headsets it is ignored.
                case KeyEvent.KEYCODE_VOICE_ASSIST:
                    if (mHeadsetType == HeadsetType.TWO_BUTTONS) {
                        mHSBtn2Progress.setVisibility(View.INVISIBLE);
                        displayResultIcon(mHSBtn2Icon, TestCaseResult.TCR_PASSED);
                        mVoiceAssistancePressed = true;
                    } else if (mHeadsetType == HeadsetType.FOUR_BUTTONS) {
                        mHSBtn4Progress.setVisibility(View.INVISIBLE);
                        displayResultIcon(mHSBtn4Icon, TestCaseResult.TCR_PASSED);
                        mVoiceAssistancePressed = true;
                    }
                    break;
            }
            checkButtonResults();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inflates the layout through the base class, binds the count choices and the button,
     * microphone and result views, and fills in the help texts. Every view used later is looked up
     * here, so this method must run before any phase method.
     */
    private void setupUI() {
        initializeBaseLayout(R.layout.headset_test_layout);
        setTestCaseInstructions(getString(R.string.tc_headset_instructions));
        setTestCaseAction(getString(R.string.action_fail_if_component_malfunction));

        Log.d(CLASS_NAME, "setupUI()", "Button count selection.");
        mButtonCountSelectionLayout = findViewById(R.id.headset_button_count_selection_linear_layout);
        TextView buttonCountTextView = findViewById(R.id.headset_button_count_tv0);
        // The label is the ordinal formatted for the current locale, so it shows the button count
        // in local digits. All five choices share buttonCountSelected, which tells them apart by
        // view id.
        buttonCountTextView.setText(NumberFormat.getInstance().format(HeadsetType.NO_BUTTONS.ordinal()));
        buttonCountTextView.setOnClickListener(this::buttonCountSelected);

        buttonCountTextView = findViewById(R.id.headset_button_count_tv1);
        buttonCountTextView.setText(NumberFormat.getInstance().format(HeadsetType.ONE_BUTTON.ordinal()));
        buttonCountTextView.setOnClickListener(this::buttonCountSelected);

        buttonCountTextView = findViewById(R.id.headset_button_count_tv2);
        buttonCountTextView.setText(NumberFormat.getInstance().format(HeadsetType.TWO_BUTTONS.ordinal()));
        buttonCountTextView.setOnClickListener(this::buttonCountSelected);

        buttonCountTextView = findViewById(R.id.headset_button_count_tv3);
        buttonCountTextView.setText(NumberFormat.getInstance().format(HeadsetType.THREE_BUTTONS.ordinal()));
        buttonCountTextView.setOnClickListener(this::buttonCountSelected);

        buttonCountTextView = findViewById(R.id.headset_button_count_tv4);
        buttonCountTextView.setText(NumberFormat.getInstance().format(HeadsetType.FOUR_BUTTONS.ordinal()));
        buttonCountTextView.setOnClickListener(this::buttonCountSelected);

        mButtonTestingLayout = findViewById(R.id.headset_button_testing_linear_layout);
        Log.d(CLASS_NAME, "setupUI()", "headset buttons test.");
        mHeadsetProgressBar = findViewById(R.id.test_case_progress_bar);
        Log.d(CLASS_NAME, "setupUI()", "Btn1.");
        mHSBtn1Tv = findViewById(R.id.headset_headset_btn1_textView);
        mHSBtn1Progress = findViewById(R.id.headset_headset_btn1_status_progressBar);
        mHSBtn1Icon = findViewById(R.id.headset_headset_btn1_status_icon);
        Log.d(CLASS_NAME, "setupUI()", "Btn2.");
        mHSBtn2Tv = findViewById(R.id.headset_headset_btn2_textView);
        mHSBtn2Progress = findViewById(R.id.headset_headset_btn2_status_progressBar);
        mHSBtn2Icon = findViewById(R.id.headset_headset_btn2_status_icon);
        Log.d(CLASS_NAME, "setupUI()", "Btn3.");
        mHSBtn3Tv = findViewById(R.id.headset_headset_btn3_textView);
        mHSBtn3Progress = findViewById(R.id.headset_headset_btn3_status_progressBar);
        mHSBtn3Icon = findViewById(R.id.headset_headset_btn3_status_icon);
        Log.d(CLASS_NAME, "setupUI()", "Btn4.");
        mHSBtn4Tv = findViewById(R.id.headset_headset_btn4_textView);
        mHSBtn4Progress = findViewById(R.id.headset_headset_btn4_status_progressBar);
        mHSBtn4Icon = findViewById(R.id.headset_headset_btn4_status_icon);

        Log.d(CLASS_NAME, "setupUI()", "microphone test.");
        mMicrophoneProgressBar = findViewById(R.id.headset_microphone_progressbar);
        mMicrophonePeakCountTextView = findViewById(R.id.headset_peak_count_text_view);
        mMicrophoneTestingLayout = findViewById(R.id.headset_microphone_linear_layout);
        mHeadsetResultImageView = findViewById(R.id.test_case_result_image_view);
        setHelpViewInstructions(getString(R.string.tc_headset_help_instructions));
        setHelpViewAdditionalInfo(getString(R.string.tc_headset_help_additional_information));
        setHelpViewTips(getString(R.string.tc_headset_help_tips));
        setupResultButtonLayout();
    }

    /**
     * Wires the fail and pass buttons. Both ignore taps while the test is finishing or a phase
     * change is pending, mark the result of the current phase, and move on after a 500 ms delay so
     * the result icon stays visible briefly.
     */
    private void setupResultButtonLayout() {
        mResultSelectionLayout = findViewById(R.id.selections_layout);

        FloatingActionButton resultImageButton = findViewById(R.id.btn_image_failure);
        resultImageButton.setOnClickListener(v -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the fail button");
            if (mTestFinishing || mTestPhaseChanging) {
                return;
            }
            mTestPhaseChanging = true;
            // Failing the connection step records the headset as not detected and ends the test at
            // once; no later phase runs.
            if (mTestPhase == TestPhase.CONNECTION) {
                addIssue(TestIssue.TI_HEADSET_NOT_DETECTED, TestIssueSeverity.MAJOR);
                mHeadsetProgressBar.setVisibility(View.INVISIBLE);
                displayResultIcon(mHeadsetResultImageView, TestCaseResult.TCR_FAILURE);
                finishTestCase();
                return;
            }

            // In BUTTONS, failing records an issue for each expected button that was not pressed,
            // rather than one issue for the whole phase.
            if (mTestPhase == TestPhase.BUTTONS) {
                addHeadsetButtonIssues();
            } else if (mTestPhase == TestPhase.RIGHT_SPEAKER) {
                addIssue(TestIssue.TI_HEADSET_RIGHT_SPEAKER, TestIssueSeverity.MAJOR);
                mHeadsetProgressBar.setVisibility(View.INVISIBLE);
                displayResultIcon(mHeadsetResultImageView, TestCaseResult.TCR_FAILURE);
            } else if (mTestPhase == TestPhase.LEFT_SPEAKER) {
                addIssue(TestIssue.TI_HEADSET_LEFT_SPEAKER, TestIssueSeverity.MAJOR);
                mHeadsetProgressBar.setVisibility(View.INVISIBLE);
                displayResultIcon(mHeadsetResultImageView, TestCaseResult.TCR_FAILURE);
            } else if (mTestPhase == TestPhase.MICROPHONE) {
                addIssue(TestIssue.TI_HEADSET_MICROPHONE, TestIssueSeverity.MAJOR);
                mMicrophoneTestingLayout.setVisibility(View.INVISIBLE);
                mHeadsetProgressBar.setVisibility(View.INVISIBLE);
                displayResultIcon(mHeadsetResultImageView, TestCaseResult.TCR_FAILURE);
            }
            // The Handler is created on the UI thread, so nextTestPhase runs there after 500 ms.
            // mTestPhaseChanging stays true in the meantime and blocks repeated taps.
            new Handler().postDelayed(this::nextTestPhase, 500);
        });

        FloatingActionButton resultTestCasePass = findViewById(R.id.btn_image_pass);
        resultTestCasePass.setOnClickListener(v -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the pass button");
            // Pass is ignored in MICROPHONE because that phase passes only when the recording
            // thread detects three peaks.
            if (mTestFinishing || mTestPhaseChanging || mTestPhase == TestPhase.MICROPHONE) {
                return;
            }
            mTestPhaseChanging = true;
            mHeadsetProgressBar.setVisibility(View.INVISIBLE);
            displayResultIcon(mHeadsetResultImageView, TestCaseResult.TCR_PASSED);
            new Handler().postDelayed(this::nextTestPhase, 500);
        });
        setButtonsEnabled(false, true, false);
    }

    /**
     * Records whether a Bluetooth route is active and which one. A2DP is checked second, so it
     * wins when both are on. If either is active, it saves the music volume for onPause and turns
     * both routes off so the test audio goes to the wired headset.
     */
    private void isBluetoothHeadsetConnected() {
        if (mAudioManager.isBluetoothScoOn()) {
            Log.d(CLASS_NAME, "isBluetoothHeadsetConnected()", "Bluetooth Sco connected");
            mBluetoothHeadsetConnected = true;
            mBtHeadsetConnectionType = ConnectionType.SCO;
        }
        if (mAudioManager.isBluetoothA2dpOn()) {
            Log.d(CLASS_NAME, "isBluetoothHeadsetConnected()", "Bluetooth A2DP connected");
            mBluetoothHeadsetConnected = true;
            mBtHeadsetConnectionType = ConnectionType.A2DP;
        }
        if (mBluetoothHeadsetConnected) {
            mPreviousBtHeadsetVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Log.d(CLASS_NAME, "isBluetoothHeadsetConnected()", "A2DP stream volume: " + mPreviousBtHeadsetVolume);
            mAudioManager.setBluetoothA2dpOn(false);
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        }
    }

    /**
     * Gets the AudioManager once and turns the speakerphone off, so playback is not sent to the
     * built-in speaker.
     */
    private void setupAudioManager() {
        Log.d(CLASS_NAME, "setupAudioManager()", "Initializing AudioManager");
        if (mAudioManager == null) {
            Log.d(CLASS_NAME, "setupAudioManager()", "mAudioManager = null");
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        if (mAudioManager != null) {
            Log.d(CLASS_NAME, "setupAudioManager()", "mAudioManager != null, setSpeakerphoneOn(false)");
            mAudioManager.setSpeakerphoneOn(false);
        }
    }

    /**
     * Creates the looping tone player only when none exists. MediaPlayer.create returns a prepared
     * player, so start can be called directly. releaseMediaPlayer sets the field back to null,
     * which lets a later call create a fresh player.
     */
    private void setupMediaPlayer() {
        Log.d(CLASS_NAME, "setupMediaPlayer()", "Initializing MediaPlayer");
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(this, R.raw.notificate);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(true);
        }
    }

    /**
     * Builds a microphone recorder in the capture format, using the smallest buffer the platform
     * reports for that format. The caller checks getState because construction can leave the
     * recorder uninitialized. Each call replaces mAudioRecord.
     */
    private void setupAudioRecord() {
        Log.d(CLASS_NAME, "setupAudioRecord()", "Initializing AudioRecord");
        mBufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLE_RATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLE_RATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, mBufferSize);
    }

    /**
     * Click target of the five count labels. It only acts during BUTTON_COUNT, so taps in other
     * phases are ignored. The last branch covers every other id, and the only other view bound to
     * this handler is the four-button label. Choosing zero buttons records an informative issue,
     * and nextTestPhase then skips the key checks.
     */
    public void buttonCountSelected(View view) {
        if (mTestPhase == TestPhase.BUTTON_COUNT) {
            if (view.getId() == R.id.headset_button_count_tv0) {
                Log.d(CLASS_NAME, "buttonCountSelected()", "mHeadsetType = HeadsetType.NO_BUTTONS");
                mHeadsetType = HeadsetType.NO_BUTTONS;
                addIssue(TestIssue.TI_HEADSET_NO_BUTTONS, TestIssueSeverity.INFORMATIVE);
            } else if (view.getId() == R.id.headset_button_count_tv1) {
                Log.d(CLASS_NAME, "buttonCountSelected()", "mHeadsetType = HeadsetType.ONE_BUTTON");
                mHeadsetType = HeadsetType.ONE_BUTTON;
            } else if (view.getId() == R.id.headset_button_count_tv2) {
                Log.d(CLASS_NAME, "buttonCountSelected()", "mHeadsetType = HeadsetType.TWO_BUTTONS");
                mHeadsetType = HeadsetType.TWO_BUTTONS;
            } else if (view.getId() == R.id.headset_button_count_tv3) {
                Log.d(CLASS_NAME, "buttonCountSelected()", "mHeadsetType = HeadsetType.THREE_BUTTONS");
                mHeadsetType = HeadsetType.THREE_BUTTONS;
            } else {
                Log.d(CLASS_NAME, "buttonCountSelected()", "mHeadsetType = HeadsetType.FOUR_BUTTONS");
                mHeadsetType = HeadsetType.FOUR_BUTTONS;
            }
            nextTestPhase();
        }
    }

    /**
     * Called from the recording thread; the text update is posted to the UI thread because views
     * may only be changed there.
     */
    private void updateMicrophonePeakCount() {
        Log.d(CLASS_NAME, "updateMicrophonePeakCount()");
        runOnUiThread(() -> mMicrophonePeakCountTextView.setText(getString(R.string.tc_microphone_peak_count, mPeakCount, 3)));
    }

    /**
     * Also called from the recording thread. The bar's maximum is the peak threshold, so a full
     * bar means a read loud enough to count, and ProgressBar caps progress at its maximum, so
     * louder reads also show as full. The 70 ms animation smooths the jump between reads.
     */
    private void updateMicrophoneProgress(int rms) {
        Log.d(CLASS_NAME, "updateMicrophoneProgress()");
        runOnUiThread(() -> {
            mMicrophoneProgressBar.setMax(mThreshold);
            ObjectAnimator animation = ObjectAnimator.ofInt(mMicrophoneProgressBar, "progress", rms);
            animation.setDuration(70);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        });
    }

    /**
     * Returns early until every button expected for the chosen count has been pressed: the hook
     * only for one button; hook and voice assist for two; hook and both volume keys for three; all
     * four flags for four. No count, or zero buttons, also returns. Once all are pressed,
     * mButtonsTested makes the delayed advance happen only once, even if more keys arrive.
     */
    private void checkButtonResults() {
        if (mHeadsetType == HeadsetType.ONE_BUTTON) {
            if (mHeadSetHookPressed) {
                Log.d(CLASS_NAME, "checkButtonResults()", "HeadsetType.ONE_BUTTON, Buttons tested!");
            } else {
                return;
            }

        } else if (mHeadsetType == HeadsetType.TWO_BUTTONS) {
            if (mHeadSetHookPressed && mVoiceAssistancePressed) {
                Log.d(CLASS_NAME, "checkButtonResults()", "HeadsetType.TWO_BUTTONS, Buttons tested!");
            } else {
                return;
            }

        } else if (mHeadsetType == HeadsetType.THREE_BUTTONS) {
            if (mHeadSetHookPressed && mVolumeDownPressed && mVolumeUpPressed) {
                Log.d(CLASS_NAME, "checkButtonResults()", "HeadsetType.THREE_BUTTONS, Buttons tested!");
            } else {
                return;
            }

        } else if (mHeadsetType == HeadsetType.FOUR_BUTTONS) {
            if (mHeadSetHookPressed && mVolumeDownPressed && mVolumeUpPressed && mVoiceAssistancePressed) {
                Log.d(CLASS_NAME, "checkButtonResults()", "HeadsetType.FOUR_BUTTONS, Buttons tested!");
            } else {
                return;
            }
        } else {
            return;
        }
        if (!mButtonsTested && !mTestPhaseChanging) {
            mButtonsTested = true;
            mTestPhaseChanging = true;
            new Handler().postDelayed(this::nextTestPhase, 500);
        }
    }

    /**
     * Starts or resumes the tone only if a player exists and is not already playing, so repeated
     * calls from onResume and testHeadsetSpeakers do not restart it.
     */
    private void startPlayback() {
        Log.d(CLASS_NAME, "startPlayback()");
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    /**
     * Pauses without releasing, keeping the playback position for startPlayback in onResume.
     */
    private void pausePlayback() {
        Log.d(CLASS_NAME, "pausePlayback()");
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /**
     * A stopped player cannot start again without being prepared; both callers here follow this
     * call with releaseMediaPlayer.
     */
    private void stopPlayback() {
        Log.d(CLASS_NAME, "stopPlayback()");
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    private void releaseMediaPlayer() {
        Log.d(CLASS_NAME, "releaseMediaPlayer()", "Releasing MediaPlayer");
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            Log.d(CLASS_NAME, "releaseMediaPlayer()", "MediaPlayer released");
        }
    }

    /**
     * Starts the microphone test on a background thread if none is running. The thread creates the
     * recorder, calibrates the room level from 10 reads, and sets the peak threshold to three
     * times the mean RMS. It then reads until it hears three peaks at least one second apart and
     * finishes the test as passed. An interrupt from stopRecording makes it release the recorder
     * and exit at the next check.
     */
    private void startRecording() {
        if (mMicrophoneTestThread == null) {
            mMicrophoneTestThread = new Thread(() -> {
                try {
                    setupAudioRecord();
                    // While the recorder stays uninitialized, it is re-created up to three times,
                    // 100 ms apart. When the counter reaches zero, the test fails with an
                    // operating system API issue and the thread returns.
                    int initRetries = 3;
                    while (mAudioRecord != null && mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                        Log.w(CLASS_NAME, "MicrophoneTestThread: run()", "AudioRecord is uninitialized");
                        setupAudioRecord();
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            // Do nothing here
                        }
                        initRetries--;
                        if (initRetries == 0) {
                            Log.e(CLASS_NAME, "MicrophoneTestThread: run()", "Failed to initialize AudioRecord!");
                            String exceptionDetails = "Could not initialize AudioRecord class. AudioRecord state: AudioRecord.STATE_UNINITIALIZED";
                            TestCaseData testData = createInitializationIssueData(AudioRecord.class, exceptionDetails);
                            addIssue(TestIssue.TI_OPERATING_SYSTEM_API_ERROR, TestIssueSeverity.MAJOR, testData);
                            runOnUiThread(() -> testCaseFinished(TestCaseResult.TCR_FAILURE, getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME),
                                    TestResultSource.SERVICE));
                            mAudioManager.setMode(AudioManager.MODE_RINGTONE);
                            return;
                        }
                    }
                    if (mAudioRecord != null) {
                        mAudioRecord.startRecording();
                        if (mAudioRecord == null ||
                                mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING || mTestFinishing) {
                            int avgCount = 0;
                            int avgRms = 0;
                            int maxRms = 0;
                            int bufferReadResult;
                            // Calibration takes ten reads of background sound. Each read's RMS is
                            // sqrt(sum of squared samples / samples read); samples of 1000 and
                            // -1000 give sqrt(2,000,000 / 2) = 1000. Reads that return 0 or an
                            // error code are skipped and not counted.
                            for (int i = 0; i < 10; i++) {
                                if (Thread.currentThread().isInterrupted()) {
                                    releaseAudioRecord();
                                    return;
                                } else if (mAudioRecord != null) {
                                    short[] buffer = new short[mBufferSize];
                                    bufferReadResult = mAudioRecord.read(buffer, 0, mBufferSize);
                                    Log.d(CLASS_NAME, "MicrophoneTestThread: run()", "CalibrationBufferReadResult: " + bufferReadResult);
                                    double amplitudeSum = 0;
                                    for (int k = 0; k < bufferReadResult; k++) {
                                        if (Thread.currentThread().isInterrupted()) {
                                            releaseAudioRecord();
                                            return;
                                        }
                                        // The product of two shorts is an int, and 32768 * 32768 =
                                        // 1,073,741,824 still fits; the running sum is kept as a
                                        // double.
                                        amplitudeSum += buffer[k] * buffer[k];
                                    }
                                    if (bufferReadResult > 0) {
                                        double amplitude = amplitudeSum / bufferReadResult;
                                        Log.d(CLASS_NAME, "MicrophoneTestThread: run()", "Amplitude: " + amplitude);
                                        double rms = Math.sqrt(amplitude);
                                        if (rms > maxRms) {
                                            maxRms = (int) rms;
                                        }
                                        avgRms += (int) rms;
                                        avgCount++;
                                    }
                                } else {
                                    return;
                                }
                            }
                            int meanRms = 0;
                            // With no successful calibration read, meanRms stays 0, and so does
                            // the threshold.
                            if (avgCount != 0) {
                                avgRms = avgRms / avgCount;
                                // Fall back to the peak RMS when the average rounds down to zero
                                if (avgRms != 0) {
                                    meanRms = avgRms;
                                } else {
                                    meanRms = maxRms;
                                }
                            }
                            Log.d(CLASS_NAME, "MicrophoneTestThread: run()", "MeanRMS: " + meanRms);
                            // For example, calibration RMS values averaging 150 give a threshold
                            // of 450, and a later read with RMS 600 counts as a peak. With a
                            // threshold of 0, any read above silence counts.
                            mThreshold = meanRms * 3;
                            Log.d(CLASS_NAME, "MicrophoneTestThread: run()", "Threshold: " + mThreshold);
                            // A short pause before peak detection starts; being interrupted here
                            // also stops the thread.
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                releaseAudioRecord();
                                return;
                            }
                            // Starting at 0 makes the first comparison with the current time
                            // always exceed 1000 ms, so the first loud read can count right away.
                            long peakTimeStamp = 0;
                            while (mPeakCount < 3) {
                                if (Thread.currentThread().isInterrupted()) {
                                    releaseAudioRecord();
                                    return;
                                } else if (mAudioRecord != null) {
                                    short[] buffer = new short[mBufferSize];
                                    bufferReadResult = mAudioRecord.read(buffer, 0, mBufferSize);
                                    double amplitudeSum = 0;
                                    for (int j = 0; j < bufferReadResult; j++) {
                                        if (Thread.currentThread().isInterrupted()) {
                                            releaseAudioRecord();
                                            return;
                                        }
                                        amplitudeSum += buffer[j] * buffer[j];
                                    }
                                    if (bufferReadResult > 0) {
                                        double amplitude = amplitudeSum / bufferReadResult;
                                        int rms = (int) Math.sqrt(amplitude);
                                        Log.d(CLASS_NAME, "MicrophoneTestThread: run()", "RMS: " + rms);
                                        // A peak counts only when more than 1000 ms have passed
                                        // since the last counted one, so one long sound yields a
                                        // single peak. With a threshold of 450, reads of 600 at
                                        // 0.2 s and 0.8 s count once, and another at 1.5 s counts
                                        // again.
                                        if (System.currentTimeMillis() - peakTimeStamp > 1000) {
                                            if (rms > mThreshold) {
                                                peakTimeStamp = System.currentTimeMillis();
                                                mPeakCount++;
                                                updateMicrophonePeakCount();
                                            }
                                        }
                                        // The bar is updated for every read that returned data,
                                        // whether or not it was a peak.
                                        updateMicrophoneProgress(rms);
                                    }
                                } else {
                                    return;
                                }
                            }
                            // With three peaks reached, this hides the microphone panel, shows the
                            // pass icon and computes the final result on the UI thread; the thread
                            // then falls through to release the recorder.
                            runOnUiThread(() -> {
                                mMicrophoneTestingLayout.setVisibility(View.INVISIBLE);
                                displayResultIcon(mHeadsetResultImageView, TestCaseResult.TCR_PASSED);
                                finishTestCase();
                            });
                        } else {
                            // When recording did not start, the test is marked as finishing, the
                            // recorder's state is attached as JSON to a microphone-not-tested
                            // issue, and the test fails with the service as the source.
                            mTestFinishing = true;
                            JSONObject jData = new JSONObject();
                            try {
                                jData.put("audio_record_recording_state", mAudioRecord.getRecordingState());
                            } catch (JSONException e) {
                                Log.e(CLASS_NAME, "startRecording()", "JSONException = " + e);
                                e.printStackTrace();
                            }
                            addIssue(TestIssue.TI_DEVICE_MICROPHONE_NOT_TESTED, TestIssueSeverity.MAJOR,
                                    TestCaseData.Companion.constructJsonData(TestDataType.RESULT_JSON, jData));
                            runOnUiThread(() -> {
                                testCaseFinished(TestCaseResult.TCR_FAILURE, getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME),
                                        TestResultSource.SERVICE);
                            });
                            mAudioManager.setMode(AudioManager.MODE_RINGTONE);
                            return;
                        }
                    }
                } catch (IllegalStateException e) {
                    Log.e(CLASS_NAME, "MicrophoneTestThread: run()", "IllegalStateException: " + e);
                    e.printStackTrace();
                }
                releaseAudioRecord();
            });
            mMicrophoneTestThread.start();
        }
    }

    private void stopRecording() {
        Log.d(CLASS_NAME, "stopRecording()", "Stopping recording");
        // Interrupts the thread, waits for it to end and drops the reference; the thread itself
        // releases the AudioRecord, so no release call is made here.
        if (mMicrophoneTestThread != null && !mMicrophoneTestThread.isInterrupted()) {
            mMicrophoneTestThread.interrupt();
            try {
                // The callers here run on the UI thread, which waits until the loop sees the
                // interrupt; a blocking read has to return first.
                mMicrophoneTestThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller when the wait itself is interrupted.
                Thread.currentThread().interrupt();
            }
            mMicrophoneTestThread = null;
        }
    }

    /**
     * Called from the recording thread as it exits. Nulling the field also makes the loops' null
     * checks end them.
     */
    private void releaseAudioRecord() {
        Log.d(CLASS_NAME, "releaseAudioRecord()", "Releasing AudioRecord");
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
            Log.d(CLASS_NAME, "releaseAudioRecord()", "AudioRecord released");
        }
    }

    /**
     * Used when the user fails the BUTTONS phase. It records a medium issue and shows a failure
     * icon for each expected button whose flag is still false, using the same rows as
     * testHeadsetButtons. mHeadsetType is non-null here because BUTTONS is only entered after a
     * count is chosen. For example, a three-button headset where only the hook and volume up were
     * pressed yields one volume-down issue on row 2.
     */
    private void addHeadsetButtonIssues() {
        if (mHeadsetType.ordinal() >= HeadsetType.ONE_BUTTON.ordinal() && !mHeadSetHookPressed) {
            Log.d(CLASS_NAME, "addHeadsetButtonIssues()", "mHeadsetType.ordinal() >= HeadsetType.ONE_BUTTON.ordinal(), TI_HEADSET_MEDIA_BUTTON");
            addIssue(TestIssue.TI_HEADSET_MEDIA_BUTTON, TestIssueSeverity.MEDIUM);
            mHSBtn1Progress.setVisibility(View.INVISIBLE);
            displayResultIcon(mHSBtn1Icon, TestCaseResult.TCR_FAILURE);
        }
        if (mHeadsetType == HeadsetType.TWO_BUTTONS) {
            if (!mVoiceAssistancePressed) {
                Log.d(CLASS_NAME, "addHeadsetButtonIssues()", "HeadsetType.TWO_BUTTONS, TI_HEADSET_VOICE_ASSIST");
                addIssue(TestIssue.TI_HEADSET_VOICE_ASSIST, TestIssueSeverity.MEDIUM);
                mHSBtn2Progress.setVisibility(View.INVISIBLE);
                displayResultIcon(mHSBtn2Icon, TestCaseResult.TCR_FAILURE);
            }
        } else if (mHeadsetType == HeadsetType.FOUR_BUTTONS) {
            if (!mVoiceAssistancePressed) {
                Log.d(CLASS_NAME, "addHeadsetButtonIssues()", "HeadsetType.FOUR_BUTTONS, TI_HEADSET_VOICE_ASSIST");
                addIssue(TestIssue.TI_HEADSET_VOICE_ASSIST, TestIssueSeverity.MEDIUM);
                mHSBtn4Progress.setVisibility(View.INVISIBLE);
                displayResultIcon(mHSBtn4Icon, TestCaseResult.TCR_FAILURE);
            }
        }
        // The ordinal comparison relies on declaration order: THREE_BUTTONS and FOUR_BUTTONS both
        // have volume rows 2 and 3.
        if (mHeadsetType.ordinal() >= HeadsetType.THREE_BUTTONS.ordinal()) {
            if (!mVolumeDownPressed) {
                Log.d(CLASS_NAME, "addHeadsetButtonIssues()", "mHeadsetType.ordinal() >= HeadsetType.THREE_BUTTONS.ordinal(), TI_HEADSET_VOLUME_DOWN");
                addIssue(TestIssue.TI_HEADSET_VOLUME_DOWN, TestIssueSeverity.MEDIUM);
                mHSBtn2Progress.setVisibility(View.INVISIBLE);
                displayResultIcon(mHSBtn2Icon, TestCaseResult.TCR_FAILURE);
            }
            if (!mVolumeUpPressed) {
                Log.d(CLASS_NAME, "addHeadsetButtonIssues()", "mHeadsetType.ordinal() >= HeadsetType.THREE_BUTTONS.ordinal(), TI_HEADSET_VOLUME_UP");
                addIssue(TestIssue.TI_HEADSET_VOLUME_UP, TestIssueSeverity.MEDIUM);
                mHSBtn3Progress.setVisibility(View.INVISIBLE);
                displayResultIcon(mHSBtn3Icon, TestCaseResult.TCR_FAILURE);
            }
        }
    }

    /**
     * Sets the icon and tint that Utils picks for the result and shows the view; null arguments
     * are ignored.
     */
    private void displayResultIcon(ImageView imageView, TestCaseResult result) {
        Log.d(CLASS_NAME, "displayResultIcon()");
        if (imageView != null && result != null) {
            imageView.setImageResource(Utils.getResultIcon(result));
            imageView.setColorFilter(ContextCompat.getColor(this, Utils.getResultColor(result)));
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the test as finishing, which stops the receiver, nextTestPhase and both result buttons
     * from acting, and reports the result with the user as the source. Ending in CONNECTION is
     * always a failure; otherwise the result depends on hasFailureIssues over the issues collected
     * during the run.
     */
    private void finishTestCase() {
        Log.d(CLASS_NAME, "finishTestCase()");
        mTestFinishing = true;
        mHeadsetProgressBar.setVisibility(View.INVISIBLE);
        TestCaseResult result;
        if (mTestPhase == TestPhase.CONNECTION) {
            Log.d(CLASS_NAME, "finishTestCase()", "test failed");
            result = TestCaseResult.TCR_FAILURE;
        } else {
            if (hasFailureIssues()) {
                Log.d(CLASS_NAME, "finishTestCase()", "test failed");
                result = TestCaseResult.TCR_FAILURE;
            } else {
                Log.d(CLASS_NAME, "finishTestCase()", "test passed");
                result = TestCaseResult.TCR_PASSED;
            }
        }
        testCaseFinished(result, result == TestCaseResult.TCR_FAILURE ?
                getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME) :
                getString(R.string.test_case_result_general_TCR_PASSED, TEST_CASE_NAME), TestResultSource.USER);
    }

}
