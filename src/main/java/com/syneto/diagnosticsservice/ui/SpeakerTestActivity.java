/*
 * Runs a manual speaker test that plays a looping sound on one stereo channel at a time and asks
 * the user for a pass or fail verdict on each. The right channel goes first, then, after a 1.5 s
 * pause, the left; HTC devices get a single verdict. Playback only starts while the music stream
 * volume is above half its maximum and no wired headset is reported. onResume, the volume keys and
 * the headset-plug receiver all re-run that check, and each either starts playback or swaps the
 * instructions for a warning. Bluetooth routing is switched off on create and resume and restored,
 * with its saved volume, on pause. Shared flags carry state: mRightTested and mRightWorking hold
 * the first verdict for the second, mAudioSet gates every playback call, and mTestFinishing stops
 * late clicks and the delayed left-channel setup.
 */
package com.syneto.diagnosticsservice.ui;

import static com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult.TCR_FAILURE;
import static com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult.TCR_PASSED;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssueSeverity;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource;
import com.syneto.mmrservice.DeviceInformation;

public class SpeakerTestActivity extends TestBaseActivity
{
    private final String CLASS_NAME = "SpeakerTestActivity";

    /**
     * mAudioSet is true only while mMediaPlayer holds a configured player, and the start, stop and
     * pause helpers do nothing while it is false. mRightTested switches setupAudio and setupUI
     * from the right to the left channel. mRightWorking keeps the right-channel verdict until the
     * final pass click. mHeadSetConnected is set only by mHeadSetReceiver and blocks volume-key
     * handling. mInitialVolumeSet makes the 70% volume preset happen once per activity instance.
     */
    private boolean mAudioSet = false,
                    mRightTested = false,
                    mRightWorking = false,
                    mHeadSetConnected = false,
                    mBluetoothHeadsetConnected = false,
                    mInitialVolumeSet = false;
    /**
     * Music stream volume read before Bluetooth routing was switched off; onPause writes it back.
     */
    private int mPreviousBtHeadsetVolume;
    private LinearLayout mResultSelectionLayout;
    private ImageView mTestCaseResultImageView;
    private ProgressBar mTestCaseProgressBar;

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * activity, so the delayed left-channel setup runs on that same thread; onPause drops all its
     * pending callbacks.
     */
    private final Handler mHandler = new Handler();

    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    /**
     * Set to SCO or A2DP by isBluetoothHeadsetConnected and read only when
     * mBluetoothHeadsetConnected is true; it stays null otherwise.
     */
    private ConnectionType mBtHeadsetConnectionType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When the base class is already finishing, all setup is skipped, including receiver
        // registration; the catch in onDestroy covers the unregister that then fails.
        if(isAppFinishing) return;

        Log.d(CLASS_NAME, "onCreate()","Setting up UI and Audio.");

        initializeBaseLayout(R.layout.common_test_case_layout);

        SUB_CLASS_NAME = CLASS_NAME;

        // ACTION_HEADSET_PLUG is a sticky broadcast, so the receiver can fire soon after
        // registration with the current plug state and may already call checkCurrentVolume.
        registerReceiver(mHeadSetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        setHelpViewInstructions(getString(R.string.tc_speaker_help_instructions));
        setHelpViewAdditionalInfo(getString(R.string.tc_speaker_help_additional_information));
        setHelpViewTips(getString(R.string.tc_speaker_help_tips));

        // Get AudioManager
        mAudioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);

        // Order matters: Bluetooth routing is captured and disabled before the player is built so
        // the sound goes to the device speakers, and setupUI must run before
        // checkCurrentAudioStatus because the warning helpers hide views that setupUI looks up.
        isBluetoothHeadsetConnected();
        setupAudio();
        runOnUiThread(this::setupUI);
        checkCurrentAudioStatus();

        // Huawei devices on Android 10 and later run this test in landscape orientation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            if(DeviceInformation.getManufacturer().equalsIgnoreCase("huawei"))
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Log.d(CLASS_NAME, "onResume()","mInitialVolumeSet = "+mInitialVolumeSet);

        if(mBluetoothHeadsetConnected)
        {
            // Route audio away from the Bluetooth headset again after onPause re-enabled it
            mAudioManager.setBluetoothA2dpOn(false);
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        }

        if(!mInitialVolumeSet)
        {
            Log.d(CLASS_NAME, "onResume()","Adjusting volume.");
            // Seventy percent of the maximum, truncated: a maximum of 15 gives (int) 10.5 = 10,
            // which is above the 15 / 2 = 7 threshold, so the checkCurrentVolume call below can
            // start playback at once.
            int requestedVolume = (int) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.7);
            // setStreamVolume throws SecurityException when the change is refused, for example
            // under Do Not Disturb; the current level is then kept, and the flag is still set so
            // the preset is not retried.
            try{mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, requestedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);}catch (SecurityException e){}
            mInitialVolumeSet = true;
        }

        // mMediaPlayer is null here when MediaPlayer.create failed in setupAudio, which has
        // already finished the test.
        if(mMediaPlayer != null)
        {
            Log.d(CLASS_NAME, "onResume()","Checking current volume.");
            // Check current audio status
            checkCurrentVolume();
        }

        // Runs after the volume check, so a plugged headset overrides any playback just started
        // and hides the result buttons again.
        if (isWiredHeadsetOn())
        {
            Log.d(CLASS_NAME, "onResume()","Wired headset is connected, Displaying headset warning");
            pausePlayback();
            displayHeadsetWarning();
        }

        // onPause drops pending handler callbacks, so a left-channel setup scheduled before the
        // pause would be lost; calling testLeftSpeaker again tears down the current player and
        // schedules a fresh left-channel setup 1.5 s later.
        if (mRightTested)
        {
            Log.d(CLASS_NAME, "onResume()","Tested right side, starting test for the left side.");
            testLeftSpeaker();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Bluetooth routing is turned back on when the screen pauses, not only when it closes. A
        // later resume turns it off again in onResume.
        if(mBluetoothHeadsetConnected)
        {
            // Re-enable Bluetooth headset connection when app is closed
            if (mBtHeadsetConnectionType == ConnectionType.A2DP)
            {
                Log.d(CLASS_NAME, "onPause()","Setting Bluetooth A2DP mode on");
                mAudioManager.setBluetoothA2dpOn(true);
            }
            else if (mBtHeadsetConnectionType == ConnectionType.SCO)
            {
                Log.d(CLASS_NAME, "onPause()","Setting Bluetooth SCO mode on");
                mAudioManager.setBluetoothScoOn(true);
                mAudioManager.stopBluetoothSco();
            }

            // Mode and the saved volume are restored whichever Bluetooth route was active; a
            // SecurityException from setStreamVolume is ignored, as in onResume.
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            try{mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mPreviousBtHeadsetVolume, AudioManager.FLAG_SHOW_UI);}catch (SecurityException e){}
        }
        else
        {
            Log.d(CLASS_NAME, "onPause()","Setting mode to normal.");
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }

        if(mMediaPlayer != null)
        {
            Log.d(CLASS_NAME, "onPause()","Pausing playback.");
            pausePlayback();
        }

        // Cancels a pending left-channel setup so no player is built while paused; onResume
        // reschedules it when the right channel has already been judged.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Set before the player is released so late button clicks and the delayed left-channel
        // runnable skip their work.
        mTestFinishing = true;
        Log.d(CLASS_NAME, "onDestroy()","Unregister mHeadSetReceiver.");
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, which happens when onCreate returned early.
        try{unregisterReceiver(mHeadSetReceiver);}catch (IllegalArgumentException e){}

        if (mMediaPlayer != null)
        {
            Log.d(CLASS_NAME, "onDestroy()","Releasing mMediaPlayer.");
            // Nulling after release keeps the null checks in onResume and the playback helpers
            // accurate.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Records whether audio is routed over Bluetooth now, saves the music volume for onPause, and
     * turns that routing off so the test sound plays on the built-in speakers.
     */
    private void isBluetoothHeadsetConnected()
    {
        // Check whether audio is currently routed over Bluetooth SCO or A2DP
        if(mAudioManager.isBluetoothScoOn())
        {
            Log.d(CLASS_NAME, "isBluetoothHeadsetConnected()","Bluetooth Sco connected");
            mBluetoothHeadsetConnected = true;
            mBtHeadsetConnectionType = ConnectionType.SCO;
        }
        // Checked after SCO, so when both routes report on, A2DP becomes the remembered type and
        // onPause re-enables only A2DP.
        if(mAudioManager.isBluetoothA2dpOn())
        {
            Log.d(CLASS_NAME, "isBluetoothHeadsetConnected()","Bluetooth A2DP connected");
            mBluetoothHeadsetConnected = true;
            mBtHeadsetConnectionType = ConnectionType.A2DP;
        }
        if(mBluetoothHeadsetConnected)
        {
            // Get stream volume of the Bluetooth headset
            mPreviousBtHeadsetVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Log.d(CLASS_NAME, "isBluetoothHeadsetConnected()","A2DP stream volume = "+mPreviousBtHeadsetVolume);

            //Disable bluetooth connection
            mAudioManager.setBluetoothA2dpOn(false);
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        }
    }

    /**
     * Builds a looping player for the channel chosen by mRightTested. onCreate calls it for the
     * right channel, with gains left 0 and right 1, and testLeftSpeaker's delayed runnable calls
     * it for the left, with left 1 and right 0. If the player cannot be created, it reports an
     * operating-system API issue and finishes the test as failed, leaving mAudioSet false.
     */
    private void setupAudio()
    {
        mAudioManager.setSpeakerphoneOn(true);

        //Set to device speakers to play audio
        mMediaPlayer = MediaPlayer.create(this, R.raw.notificate);

        // MediaPlayer.create returns null when the resource cannot be loaded and prepared.
        if (mMediaPlayer == null)
        {
            Log.d(CLASS_NAME, "setupAudio()","TI_OPERATING_SYSTEM_API_ERROR, test failed");
            addIssue(TestIssue.TI_OPERATING_SYSTEM_API_ERROR, TestIssueSeverity.MAJOR);
            finishTestCase(TestCaseResult.TCR_FAILURE, TestResultSource.SERVICE);
            return;
        }
        //check what speaker needs to be tested and configure the MediaPlayer to use that speaker
        mMediaPlayer.setVolume((mRightTested) ? 1 : 0, (mRightTested) ? 0 : 1);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Looping keeps the sound going for as long as the user takes to answer.
        mMediaPlayer.setLooping(true);

        mAudioSet = true;
    }

    /**
     * Rebuilds the instruction, action and result-button views for the current channel; it runs
     * each time playback may start, which also makes visible again the views hidden by
     * displayInstructions and displayHeadsetWarning.
     */
    private void setupUI()
    {
        Log.d(CLASS_NAME, "setupUI()","");
        final ImageView icon_view = findViewById(R.id.test_case_icon_image_view);
        icon_view.setImageResource(Utils.getIconID(TEST_CASE_ID));

        // On HTC devices the instruction text names no channel, and one click on either button
        // ends the test.
        if(android.os.Build.MANUFACTURER.toLowerCase().equals("htc"))
        {
            //HTC has only one speaker
            setTestCaseInstructions(getString(R.string.tc_speaker_instructions));
        }
        else
        {
            if (!mRightTested)
            {
                setTestCaseInstructions(getString(R.string.tc_speaker_instructions_right_speaker));
            }
            else
            {
                setTestCaseInstructions(getString(R.string.tc_speaker_instructions_left_speaker));
            }
        }

        setTestCaseAction(getString(R.string.tc_speaker_is_component_operating_as_expected));

        // The result icon stays hidden and the progress bar shows until the user clicks pass or
        // fail.
        mTestCaseResultImageView = (ImageView) findViewById(R.id.test_case_result_image_view);
        mTestCaseResultImageView.setVisibility(View.INVISIBLE);

        mTestCaseProgressBar = (ProgressBar) findViewById(R.id.test_case_progress_bar);
        mTestCaseProgressBar.setVisibility(View.VISIBLE);

        setActionLayoutVisibility(View.VISIBLE);
        setupResultButtonLayout();
    }

    private void setupResultButtonLayout()
    {
        Log.d(CLASS_NAME, "setupResultButtonLayout()","");
        mResultSelectionLayout = findViewById(R.id.selections_layout);
        mResultSelectionLayout.setVisibility(View.VISIBLE);

        FloatingActionButton failureButton = findViewById(R.id.btn_image_failure);
        // On HTC a fail click ends the test. On the right channel it records the right-speaker
        // issue and moves on to the left channel. On the left channel it records the left-speaker
        // issue and ends the test as failed.
        failureButton.setOnClickListener(v ->
        {
            Log.d(CLASS_NAME, "setupResultButtonLayout()","User clicked on the fail button, mTestFinishing = "+mTestFinishing);
            // If test finishes playback is not stopped
            if(!mTestFinishing)
            {
                mTestCaseProgressBar.setVisibility(View.INVISIBLE);
                mTestCaseResultImageView.setImageResource(Utils.getResultIcon(TCR_FAILURE));
                mTestCaseResultImageView.setColorFilter(ContextCompat.getColor(this, Utils.getResultColor(TCR_FAILURE)));
                mTestCaseResultImageView.setVisibility(View.VISIBLE);

                if(android.os.Build.MANUFACTURER.equalsIgnoreCase("htc"))
                {
                    Log.d(CLASS_NAME, "setupResultButtonLayout()","TI_DEVICE_MAIN_SPEAKER_BROKEN, htc device failed test.");
                    mTestFinishing = true;
                    addIssue(TestIssue.TI_DEVICE_MAIN_SPEAKER_BROKEN, TestIssueSeverity.MAJOR);
                    finishTestCase(TestCaseResult.TCR_FAILURE, TestResultSource.USER);
                }
                else if (!mRightTested)
                {
                    Log.d(CLASS_NAME, "setupResultButtonLayout()","TI_DEVICE_RIGHT_SPEAKER_BROKEN, test failed");
                    mRightTested = true;
                    mRightWorking = false;
                    addIssue(TestIssue.TI_DEVICE_RIGHT_SPEAKER_BROKEN, TestIssueSeverity.MAJOR);
                    // mAudioSet is cleared before testLeftSpeaker, so the stop call inside it is
                    // skipped for this player; the release that follows still ends its playback.
                    mAudioSet = false;
                    testLeftSpeaker();
                }
                else
                {
                    // mAudioSet stays false from testLeftSpeaker until the delayed setupAudio
                    // finishes, so clicks during the 1.5 s gap do nothing.
                    if (mAudioSet)
                    {
                        Log.d(CLASS_NAME, "setupResultButtonLayout()","TI_DEVICE_LEFT_SPEAKER_BROKEN, test failed");
                        mTestFinishing = true;
                        addIssue(TestIssue.TI_DEVICE_LEFT_SPEAKER_BROKEN, TestIssueSeverity.MAJOR);
                        finishTestCase(TestCaseResult.TCR_FAILURE, TestResultSource.USER);
                    }
                }
            }
        });

        FloatingActionButton passButton = findViewById(R.id.btn_image_pass);
        // A pass click on HTC ends the test as passed; on the right channel it stores a working
        // verdict and moves on to the left channel; on the left channel it ends the test.
        passButton.setOnClickListener(v ->
        {
            Log.d(CLASS_NAME, "setupResultButtonLayout()","User clicked on the pass button, mTestFinishing = "+mTestFinishing);
            // If test finishes playback is not stopped, and mRightWorking is not set
            if(!mTestFinishing)
            {
                mTestCaseProgressBar.setVisibility(View.INVISIBLE);
                mTestCaseResultImageView.setImageResource(Utils.getResultIcon(TCR_PASSED));
                mTestCaseResultImageView.setColorFilter(ContextCompat.getColor(this, Utils.getResultColor(TCR_PASSED)));
                mTestCaseResultImageView.setVisibility(View.VISIBLE);

                if (android.os.Build.MANUFACTURER.toLowerCase().equals("htc"))
                {
                    Log.d(CLASS_NAME, "setupResultButtonLayout()","TI_DEVICE_MAIN_SPEAKER_BROKEN, htc device failed test.");
                    mTestFinishing=true;
                    finishTestCase(TestCaseResult.TCR_PASSED, TestResultSource.USER);
                }
                else if (!mRightTested)
                {
                    mRightTested = true;
                    mRightWorking = true;
                    // Half of the test is done once the right channel has been judged.
                    testCaseProgress(50);
                    testLeftSpeaker();
                }
                else
                {
                    if (mAudioSet)
                    {
                        mTestFinishing = true;
                        // A left-channel pass still depends on the right-channel verdict: right
                        // failed and left passed gives TCR_FAILURE, and the right-speaker issue
                        // was already added by the fail button.
                        if (mRightWorking) finishTestCase(TCR_PASSED, TestResultSource.USER);
                        else finishTestCase(TCR_FAILURE, TestResultSource.USER);
                    }
                }
            }
        });

        //Do not enable result icons until audio is started
        setButtonsEnabled(false, true, true);
    }

    /**
     * Startup check only: it shows the headset warning or the low-volume text but never starts
     * playback itself; playback first starts from onResume through checkCurrentVolume.
     */
    private void checkCurrentAudioStatus()
    {
        //retrieve already set volume levels and calculate threshold
        Log.d(CLASS_NAME, "checkCurrentAudioStatus()","Max volume level: "+mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        Log.d(CLASS_NAME, "checkCurrentAudioStatus()","Stream volume level: "+mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Integer half of the maximum: a maximum of 15 gives 7, so the volume must be at least 8
        // to count as high enough.
        int thresHoldVolume = maxVolume/2;
        Log.d(CLASS_NAME, "checkCurrentAudioStatus()","Threshold volume: "+thresHoldVolume);

        // Check if headset is on
        if(isWiredHeadsetOn())
        {
            Log.d(CLASS_NAME, "checkCurrentAudioStatus()","Headset on");
            displayHeadsetWarning();
        }
        else
        {
            if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > thresHoldVolume)
            {
                Log.d(CLASS_NAME, "checkCurrentAudioStatus()","Stream volume level high enough -> startPlayback()");
            }
            else
            {
                Log.d(CLASS_NAME, "checkCurrentAudioStatus()","Stream volume level too low -> no audio playback");
                displayInstructions();
            }
        }

    }

    /**
     * Handles the volume up/down keys to ensure that the users adjusts the volume to the correct level.
     *
     * @param keyCode the hardware keycode
     * @return true, when KEYCODE_VOLUME_UP or KEYCODE_VOLUME_DOWN was pressed. Otherwise, other handlers might play system
     * sounds that disturb this test case
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        int currentVolume, maxVolume;
        int thresHoldVolume;

        // Both volume keys are consumed even while a wired headset is reported; in that case
        // neither the volume nor playback changes.
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
                Log.d(CLASS_NAME, "onKeyDown()","Volume up");
                currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                if (!mHeadSetConnected)
                {
                    // Raises the volume by one step only below the maximum, then tests the new
                    // level against the threshold: with a maximum of 15, going from 7 to 8 passes
                    // the threshold of 7 and starts playback.
                    if (currentVolume < maxVolume)
                    {
                        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                        Log.d(CLASS_NAME, "onKeyDown()","KEYKODE_VOLUME_UP: AudioManager.ADJUST_RAISE");
                        Log.d(CLASS_NAME, "onKeyDown()","Stream volume level: "+mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    }

                    thresHoldVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;

                    if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= thresHoldVolume)
                    {
                        Log.d(CLASS_NAME, "onKeyDown()","KEYKODE_VOLUME_UP: Playback level too low -> pausePlayback()");
                        displayInstructions();
                        pausePlayback();
                    }
                    else
                    {
                        Log.d(CLASS_NAME, "onKeyDown()","User clicked on volume up, setting up UI and starting playback.");
                        // setupUI runs before startPlayback to make visible again the instructions
                        // and buttons that displayInstructions hid.
                        setupUI();
                        startPlayback();
                    }
                }

                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Log.d(CLASS_NAME, "onKeyDown()","KEYKODE_VOLUME_DOWN");
                currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                if (!mHeadSetConnected)
                {
                    // Lowers the volume by one step only above zero: with a maximum of 15, going
                    // from 8 to 7 reaches the threshold, so playback pauses and the low-volume
                    // text replaces the instructions.
                    if (currentVolume > 0)
                    {
                        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                        Log.d(CLASS_NAME, "onKeyDown()","KEYKODE_VOLUME_DOWN: AudioManager.ADJUST_LOWER");
                        Log.d(CLASS_NAME, "onKeyDown()","Stream volume level: "+mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    }

                    thresHoldVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;

                    if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= thresHoldVolume)
                    {
                        Log.d(CLASS_NAME, "onKeyDown()","KEYCODE_VOLUME_DOWN: Playback level too low -> pausePlayback()");
                        Log.d(CLASS_NAME, "onKeyDown()","Stream volume level: "+mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                        displayInstructions();
                        pausePlayback();
                    }
                    else
                    {
                        Log.d(CLASS_NAME, "onKeyDown()","User clicked on volume down, setting up UI and starting playback.");
                        setupUI();
                        startPlayback();
                    }
                }

                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Called from onResume, the headset receiver and the delayed left-channel setup. Above the
     * half-maximum threshold it restores the UI and starts playback; otherwise it shows the
     * low-volume text and leaves playback as it is.
     */
    private void checkCurrentVolume()
    {
        int thresHoldVolume;
        Log.d(CLASS_NAME, "checkCurrentVolume()","Stream volume level: "+mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        Log.d(CLASS_NAME, "checkCurrentVolume()","Max volume level: "+mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        Log.d(CLASS_NAME, "checkCurrentVolume()","Max volume: "+mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        thresHoldVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;

        if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > thresHoldVolume)
        {
            Log.d(CLASS_NAME, "checkCurrentVolume()","Stream volume level high enough -> startPlayback()");
            setupUI();
            startPlayback();
        }
        else
        {
            Log.d(CLASS_NAME, "checkCurrentVolume()","Stream volume level too low -> no audio playback");
            displayInstructions();
        }
    }

    /**
     * Hides the result buttons, progress bar and action area so no verdict can be given while the
     * volume is too low; setupUI makes them visible again.
     */
    private void displayInstructions()
    {
        Log.d(CLASS_NAME, "displayInstructions()","");
        setTestCaseInstructions(getString(R.string.ts_audio_volume_low));
        mResultSelectionLayout.setVisibility(View.INVISIBLE);
        mTestCaseProgressBar.setVisibility(View.INVISIBLE);
        setActionLayoutVisibility(View.INVISIBLE);
    }

    /**
     * Hides the same views as displayInstructions but shows the headset text; callers that may be
     * playing pause playback first.
     */
    private void displayHeadsetWarning()
    {
        Log.d(CLASS_NAME, "displayHeadsetWarning()","");
        setTestCaseInstructions(getString(R.string.ts_audio_headset_connected));
        mResultSelectionLayout.setVisibility(View.INVISIBLE);
        mTestCaseProgressBar.setVisibility(View.INVISIBLE);
        setActionLayoutVisibility(View.INVISIBLE);
    }

    /**
     * Moves from the right to the left channel: it stops and releases the right-channel player,
     * and after 1.5 s builds a left-channel player unless the test finished in the meantime.
     */
    private void testLeftSpeaker()
    {
        //Stop Playback
        Log.d(CLASS_NAME, "testLeftSpeaker()","stopping playback");

        stopPlayback();

        if (mMediaPlayer != null)
        {
            Log.d(CLASS_NAME, "testLeftSpeaker()","releasing mMediaPlayer");
            mMediaPlayer.release();
        }

        // Keeps start, stop and pause away from the released player until setupAudio replaces it.
        mAudioSet = false;

        // Test left speaker in 1.5 sec.
        mHandler.postDelayed(() ->
        {
            // mTestFinishing is set by onDestroy or by a final verdict click; checking it here
            // keeps a player from being built after the result was reported.
            if(!mTestFinishing)
            {   Log.d(CLASS_NAME, "testLeftSpeaker()","Setting up UI and Audio");
                setupUI();
                setupAudio(); //configures the MediaPlayer to use left speaker for playback
                // Starts the new left-channel player at once if the volume is still above the
                // threshold.
                checkCurrentVolume();
            }
        }, 1500);
    }

    /**
     * Starts the player only when it is not already playing, so repeated calls from volume keys do
     * not restart a running loop.
     */
    private void startPlayback()
    {
        Log.d(CLASS_NAME, "startPlayback()","Starting playback");

        // Start play back
        if(mAudioSet && mMediaPlayer != null && !mMediaPlayer.isPlaying())  mMediaPlayer.start();
    }

    /**
     * A stopped MediaPlayer must be prepared again before it can restart; here stop is only
     * followed by release in testLeftSpeaker or reset in finishTestCase.
     */
    private void stopPlayback()
    {
        Log.d(CLASS_NAME, "stopPlayback()","Stopping playback");

        // Stop play back
        if(mAudioSet && mMediaPlayer != null)  mMediaPlayer.stop();
    }

    /**
     * Pausing keeps the playback position, so startPlayback resumes the same loop.
     */
    private void pausePlayback()
    {
        Log.d(CLASS_NAME, "pausePlayback()","Pausing playback");

        // Pause play back
        if(mAudioSet && mMediaPlayer != null && mMediaPlayer.isPlaying()) mMediaPlayer.pause();
    }

    /**
     * Stops and resets the player, then reports the result on the UI thread; it is called from the
     * verdict clicks and from setupAudio when no player could be created.
     */
    private void finishTestCase(TestCaseResult result, TestResultSource source)
    {
        Log.d(CLASS_NAME, "finishTestCase()","");
        stopPlayback();

        if(mMediaPlayer != null)
        {
            mMediaPlayer.reset();
        }

        runOnUiThread(() ->
        {
            String resultMessage;

            // Any result other than TCR_FAILURE gets the passed text; both strings take the test
            // case name as their format argument.
            if (result == TCR_FAILURE)
            {
                Log.d(CLASS_NAME, "finishTestCase()","Test failed");
                resultMessage = getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME);
            }
            else
            {
                Log.d(CLASS_NAME, "finishTestCase()","Test passed");
                resultMessage = getString(R.string.test_case_result_general_TCR_PASSED, TEST_CASE_NAME);
            }

            testCaseFinished(result, resultMessage, source);
        });
    }

    /**
     * Reports a wired output when any output device has the wired-headphones type, and otherwise
     * defers to AudioManager.isWiredHeadsetOn; an empty device array goes straight to that
     * fallback.
     */
    private boolean isWiredHeadsetOn()
    {
        AudioDeviceInfo[] devices = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

        for (AudioDeviceInfo device : devices)
        {
            if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES)
            {
                return true;
            }
        }

        return mAudioManager.isWiredHeadsetOn();
    }

    /**
     * Keeps mHeadSetConnected in step with ACTION_HEADSET_PLUG: the state extra is 0 when
     * unplugged and 1 when plugged, and a missing extra (read as -1) or any other value is
     * ignored.
     */
    private final BroadcastReceiver mHeadSetReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG))
            {
                int state = intent.getIntExtra("state", -1);

                switch (state)
                {
                    case 0:
                        Log.d(CLASS_NAME, "onReceive()", "HeadsetReceiver: onReceive: Headset not connected");
                        mHeadSetConnected = false;
                        // Unplugging re-runs the volume check, which restarts playback and shows
                        // the buttons again if the level is above the threshold.
                        checkCurrentVolume();
                        break;
                    case 1:
                        Log.d(CLASS_NAME, "onReceive()", "HeadsetReceiver: onReceive: Headset is connected");

                        mHeadSetConnected = true;
                        // Pauses before showing the warning so the loop does not keep playing
                        // while the result buttons are hidden.
                        pausePlayback();
                        displayHeadsetWarning();
                        break;
                }
            }
        }
    };
}
