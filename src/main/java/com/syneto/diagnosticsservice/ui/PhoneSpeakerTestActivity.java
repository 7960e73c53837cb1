package com.syneto.diagnosticsservice.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants;

public class PhoneSpeakerTestActivity extends TestBaseActivity
{
    private final String CLASS_NAME = "PhoneSpeakerTestActivity";
    private LinearLayout mResultSelectionLayout;
    private SoundPool mSoundPool = null;
    private int soundInstanceId;
    private int playbackId;
    private AudioManager mAudioManager;
    private boolean mHeadSetConnected = false;
    private boolean mBluetoothHeadsetConnected = false;
    private TestBaseActivity.ConnectionType mBtHeadsetConnectionType;
    private int mPreviousBtHeadsetVolume;
    private boolean mInitialVolumeSet = false;

    /**
     * Registers mHeadSetReceiver.
     * Calls methods for creating the UI and initiating the audio after app has been
     * initialized and found not to be finishing.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Stops here when the base class has already marked the app as finishing, so no receiver
        // is registered, no SoundPool is built and no volume is changed for an activity that is
        // about to close.
        if (isAppFinishing) return;
        SUB_CLASS_NAME = CLASS_NAME;

        Log.d(CLASS_NAME, "onCreate()", "Setting up UI.");

        initializeBaseLayout(R.layout.common_test_case_layout);

        mAudioManager = (AudioManager) getBaseContext().getSystemService(AUDIO_SERVICE);

        // Must run before setupAudio, because it records the Bluetooth volume and routes output
        // away from Bluetooth before the sound is loaded and played.
        isBluetoothHeadsetConnected();
        setupAudio();
        runOnUiThread(this::setupUI);
    }

    /**
     * Resets audio mode to AudioManager.MODE_NORMAL.
     * If first time after oncreate, set audio volume to default value.
     * Checks that necessary variables are instantiated and verifies appropriate audio levels.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d(CLASS_NAME, "onResume()", "Setting mode to AudioManager.MODE_NORMAL");
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        if (mBluetoothHeadsetConnected)
        {
            mAudioManager.setBluetoothA2dpOn(false);
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        }

        if(!mInitialVolumeSet)
        {
            // Sets media volume to 70% of maximum only on the first resume, so a level the user
            // chose later is not overwritten when the activity returns from the background. With a
            // maximum of 15, (int)(15 * 0.7) gives 10.
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            double percent = 0.7;
            int seventyVolume = (int)(maxVolume * percent);
            // A SecurityException is swallowed, so a refused volume change leaves the volume as it
            // was and the test goes on without it.
            try
            {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seventyVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
            catch(SecurityException SE)
            {
            }
            mInitialVolumeSet = true;
        }
        // Before the sound has finished loading this stays off, and checkCurrentAudioStatus starts
        // playback from the load-complete listener instead.
        if(mSoundPool != null)
        {
            checkCurrentVolume();
        }
        if (isWiredHeadsetOn())
        {
            Log.d(CLASS_NAME, "onResume()", "Wired headset is connected");
            pausePlayback();
            displayHeadsetWarning();
        }
    }

    /**
     * If bluetooth headset is connected, set audio back to proper mode A2DP or SCO, set
     * AudioManager.MODE_NORMAL, and set audio volume back to previous value.
     * If no headset connected, set audio mode to AudioManager.MODE_NORMAL.
     * If the sound pool exists, pause playback.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        // Puts the Bluetooth routing and volume back as isBluetoothHeadsetConnected found them,
        // since that method turned the routing off while the test was in front.
        if (mBluetoothHeadsetConnected)
        {
            if (mBtHeadsetConnectionType == ConnectionType.A2DP)
            {
                Log.d(CLASS_NAME, "onPause()", "Setting Bluetooth A2DP mode on");
                mAudioManager.setBluetoothA2dpOn(true);
            }
            else if (mBtHeadsetConnectionType == ConnectionType.SCO)
            {
                Log.d(CLASS_NAME, "onPause()", "Setting Bluetooth SCO mode on");
                mAudioManager.setBluetoothScoOn(true);
                mAudioManager.stopBluetoothSco();
            }
            // Runs after the Bluetooth flags are restored, so the mode change applies to the
            // restored routing.
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            try
            {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mPreviousBtHeadsetVolume, AudioManager.FLAG_SHOW_UI);
            }
            catch(SecurityException SE)
            {
            }
        }
        else
        {
            Log.d(CLASS_NAME, "onPause()", "Setting mode to AudioManager.MODE_NORMAL");
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }

        if(mSoundPool != null)
        {
            pausePlayback();
        }
    }

    /**
     * Unregisters mHeadSetReceiver.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        Log.d(CLASS_NAME, "onDestroy()", "Unregistering mHeadSetReceiver");
        // Paired with the registration in setupAudio. When onCreate returned early that
        // registration never happened.
        if (mSoundPool != null)
        {
            unregisterReceiver(mHeadSetReceiver);
        }

        if(mSoundPool != null)
        {
            Log.d(CLASS_NAME, "onDestroy()", "Releasing mSoundPool");
            // Nulling the pool after release keeps the null-checked playback helpers from reaching
            // a released SoundPool.
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    /**
     * Sets up UI elements and backgrounds of each of the UI views and buttons.
     */
    private void setupUI()
    {
        Log.d(CLASS_NAME, "setupUI()");

        setTestCaseInstructions(getString(R.string.tc_phone_speaker_instructions));
        setTestCaseAction(getString(R.string.tc_phone_speaker_is_component_operating_as_expected));
        ImageView imageView = findViewById(R.id.test_case_icon_image_view);
        imageView.setImageResource(Utils.getIconID(TEST_CASE_ID));

        setHelpViewInstructions(getString(R.string.tc_phone_speaker_help_instructions));
        setHelpViewAdditionalInfo(getString(R.string.tc_phone_speaker_help_additional_information));
        setHelpViewTips(getString(R.string.tc_phone_speaker_help_tips));

        setupResultButtonLayout();
    }

    /**
     * Sets up button layout and its background.
     */
    private void setupResultButtonLayout()
    {
        Log.d(CLASS_NAME, "setupResultButtonLayout()");

        mResultSelectionLayout = findViewById(R.id.selections_layout);
        // Stays hidden until the volume check passes, so the user cannot give a result before the
        // sound is audible.
        mResultSelectionLayout.setVisibility(View.INVISIBLE);

        findViewById(R.id.btn_image_failure).setOnClickListener(view ->
        {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the fail button.");
            // mTestFinishing makes sure only the first click reports a result, even when both
            // buttons are tapped quickly.
            if (!mTestFinishing)
            {
                mTestFinishing = true;
                stopPlayback();
                addIssue(DiagnosticsConstants.TestIssue.TI_DEVICE_PHONE_SPEAKER_BROKEN, DiagnosticsConstants.TestIssueSeverity.MAJOR);
                finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_FAILURE, DiagnosticsConstants.TestResultSource.USER);
            }
        });

        findViewById(R.id.btn_image_pass).setOnClickListener(view ->
        {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the pass button.");
            if(!mTestFinishing)
            {
                mTestFinishing = true;
                stopPlayback();
                finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_PASSED, DiagnosticsConstants.TestResultSource.USER);
            }
        });
        setButtonsEnabled(false,  true, true);
    }

    /**
     * Checks if either Sco or A2DP headset is connected.
     * Sets mBluetoothHeadsetConnected, mBtHeadsetConnectionType, mPreviousBtHeadsetVolume,
     * and calls AudioManager headset disabling methods.
     */
    private void isBluetoothHeadsetConnected()
    {
        // A2DP is checked after SCO, so when both report on, the connection type ends up as A2DP.
        if (mAudioManager.isBluetoothScoOn())
        {
            Log.d(CLASS_NAME, "isBluetoothHeadsetConnected()", "Bluetooth Sco connected");
            mBluetoothHeadsetConnected = true;
            mBtHeadsetConnectionType = ConnectionType.SCO;
        }
        if (mAudioManager.isBluetoothA2dpOn())
        {
            Log.d(CLASS_NAME, "isBluetoothHeadsetConnected()", "Bluetooth A2DP connected");
            mBluetoothHeadsetConnected = true;
            mBtHeadsetConnectionType = ConnectionType.A2DP;
        }
        if (mBluetoothHeadsetConnected)
        {
            // The current media volume is saved before routing changes, so onPause can restore it.
            mPreviousBtHeadsetVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Log.d(CLASS_NAME, "isBluetoothHeadsetConnected()", "A2DP stream volume = " + mPreviousBtHeadsetVolume);

            // All Bluetooth output is switched off so the test sound is played by the device's own
            // speaker.
            mAudioManager.setBluetoothA2dpOn(false);
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        }
    }

    /**
     * Registers mHeadSetReceiver.
     * Sets up the media player for the necessary use case.
     * Sets the playback information of the soundInstance while checking media audio levels are
     * sufficient by checkCurrentAudioStatus.
     */
    private void setupAudio()
    {
        Log.d(CLASS_NAME, "setupAudio()", "Registering mHeadSetReceiver.");
        registerReceiver(mHeadSetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setSpeakerphoneOn(false);

        // One stream is enough because only the single looping test sound is played.
        mSoundPool = new SoundPool.Builder().setMaxStreams(1).build();

        // Playback can only start once loading is done, so the first volume and headset check
        // waits for this callback.
        mSoundPool.setOnLoadCompleteListener((soundPool, i, i1) -> checkCurrentAudioStatus());

        soundInstanceId = mSoundPool.load(getBaseContext(), R.raw.notificate, 1);

        playbackId = 0;

        // load returns 0 when the sample could not be loaded, and the test then fails at once with
        // an OS API issue.
        if (soundInstanceId == 0)
        {
            Log.d(CLASS_NAME, "setupAudio()", "soundInstanceId = 0, TI_OPERATING_SYSTEM_API_ERROR, " +
                    "Test failed ");

            addIssue(DiagnosticsConstants.TestIssue.TI_OPERATING_SYSTEM_API_ERROR, DiagnosticsConstants.TestIssueSeverity.MAJOR);
            finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_FAILURE, DiagnosticsConstants.TestResultSource.SERVICE);
        }
    }

    /**
     * If headset connected, display headset warning message.
     * If media volume below half of maximum, display volume low message. Else start playback.
     */
    private void checkCurrentAudioStatus()
    {
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Log.d(CLASS_NAME, "checkCurrentAudioStatus()", "Max volume level: " + maxVolume);
        Log.d(CLASS_NAME, "checkCurrentAudioStatus()", "Stream volume level: "
                + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        if (isWiredHeadsetOn())
        {
            Log.d(CLASS_NAME, "checkCurrentAudioStatus()", "Headset on");
            displayHeadsetWarning();
        }
        else if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > (maxVolume / 2))
        {
            Log.d(CLASS_NAME, "checkCurrentAudioStatus()", "Stream volume level high enough "
                    + "-> startPlayback()");
            startPlayback();
        }
        else
        {
            Log.d(CLASS_NAME, "checkCurrentAudioStatus()", "Stream volume level too low -> no "
                    + "audio playback");
            displayVolumeInstruction();
        }
    }

    /**
     * If volume up pressed and headset not connected, increase audio by a single point.
     * If volume down pressed and headset not connected, decrease audio by a single point.
     * If media volume below half of maximum after either button press, display volume low message.
     * Else display instructions and start playback.
     * @param keyCode Code of the key pressed.
     * @param event KeyEvent information of pressed key.
     * @return boolean value of KeyEvent interaction.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        int maxVolume;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
            {
                Log.d(CLASS_NAME, "onKeyDown()", "Volume up");
                int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                // While a wired headset is plugged in, volume keys are still consumed but change
                // nothing, so playback does not start through the headset.
                if (!mHeadSetConnected)
                {
                    // The volume is raised only below the maximum, but the threshold check below
                    // still runs to refresh the UI.
                    if (currentVolume < maxVolume)
                    {
                        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                        Log.d(CLASS_NAME, "onKeyDown()", "KEYCODE_VOLUME_UP: AudioManager.ADJUST_RAISE");
                    }
                    Log.d(CLASS_NAME, "onKeyDown()", "Stream volume level: " + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

                    // Uses <= here, the mirror of the > test used elsewhere, so both places give
                    // the same half-volume cut-off.
                    if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2))
                    {
                        Log.d(CLASS_NAME, "onKeyDown()", "KEYCODE_VOLUME_UP: Playback level too low"
                                + " -> pausePlayback()");
                        displayVolumeInstruction();
                        pausePlayback();
                    }
                    else
                    {
                        displayTestInstructions();
                        startPlayback();
                    }
                }
                // Returning true consumes the key, so the system does not also change the volume.
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            {
                if (!mHeadSetConnected)
                {
                    Log.d(CLASS_NAME, "onKeyDown()", "KEYKODE_VOLUME_DOWN");
                    if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0)
                    {
                        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                        Log.d(CLASS_NAME, "onKeyDown()", "KEYKODE_VOLUME_DOWN: "
                                + "AudioManager.ADJUST_LOWER");
                    }
                    Log.d(CLASS_NAME, "onKeyDown()", "Stream volume level: " + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

                    if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2))
                    {
                        Log.d(CLASS_NAME, "onKeyDown()", "KEYKODE_VOLUME_DOWN: Playback level too"
                                + " low -> pausePlayback()");
                        displayVolumeInstruction();
                        pausePlayback();
                    }
                    else
                    {
                        displayTestInstructions();
                        startPlayback();
                    }
                }
                return true;
            }
        }

        // Keys other than the volume keys fall through to normal handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks current volume, if below half of maximum, displays volume low message.
     * Else displays test instructions and starts playback.
     */
    private void checkCurrentVolume()
    {
        int maxVolume;
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > (maxVolume / 2))
        {
            Log.d(CLASS_NAME, "checkCurrentVolume()", "Stream volume level high enough -> startPlayback()");
            displayTestInstructions();
            startPlayback();
        }
        else
        {
            Log.d(CLASS_NAME, "checkCurrentVolume()", "Stream volume level too low -> no audio "
                    + "playback");
            displayVolumeInstruction();
        }
    }

    /**
     * Sets the test instruction to let the user know that they need to raise the media volume
     * level.
     */
    private void displayVolumeInstruction()
    {
        Log.d(CLASS_NAME, "displayVolumeInstruction()");

        setTestCaseInstructions(getString(R.string.ts_audio_volume_low));
        mResultSelectionLayout.setVisibility(View.INVISIBLE);
        findViewById(R.id.test_case_progress_bar).setVisibility(View.INVISIBLE);
        setActionLayoutVisibility(View.INVISIBLE);
    }

    /**
     * Sets the test instruction to let the user know how to run the test properly. This includes
     * interacting with the buttons to indicate whether the test was a success or failure.
     */
    private void displayTestInstructions()
    {
        Log.d(CLASS_NAME, "displayTestInstructions()");

        setTestCaseInstructions(getString(R.string.tc_phone_speaker_instructions));
        mResultSelectionLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.test_case_progress_bar).setVisibility(View.VISIBLE);
        setActionLayoutVisibility(View.VISIBLE);
        setButtonsEnabled(false, true, true);
    }

    /**
     * Sets the test instruction to let the user know that the test cannot be performed while the
     * headset is connected to the device.
     */
    private void displayHeadsetWarning()
    {
        Log.d(CLASS_NAME, "displayHeadsetWarning()");

        setTestCaseInstructions(getString(R.string.ts_audio_headset_connected));
        mResultSelectionLayout.setVisibility(View.INVISIBLE);
        findViewById(R.id.test_case_progress_bar).setVisibility(View.INVISIBLE);
        setActionLayoutVisibility(View.INVISIBLE);
    }

    /**
     * Starts looping playback of the test sound, or resumes it if already started.
     */
    private void startPlayback()
    {
        Log.d(CLASS_NAME, "startPlayback()", "Starting playback");

        if (mSoundPool != null)
        {
            // A playbackId of 0 means nothing has been started since the last stop, so a new loop
            // is begun. Otherwise paused streams are resumed. A loop of -1 repeats until stopped.
            if (playbackId == 0)
            {
                Log.d(CLASS_NAME, "startPlayback()", "mSoundPool play");
                playbackId = mSoundPool.play(soundInstanceId, 1.0f, 1.0f, 1, -1, 1.0f);
            }
            else
            {
                Log.d(CLASS_NAME, "startPlayback()", "mSoundPool auto resume");
                mSoundPool.autoResume();
            }
        }
    }

    /**
     * Stops playback.
     */
    private void stopPlayback()
    {
        Log.d(CLASS_NAME, "stopPlayback()", "Stopping playback");

        if(mSoundPool != null)
        {
            mSoundPool.stop(playbackId);
            // Resets the id so the next startPlayback begins a new stream instead of resuming the
            // stopped one.
            playbackId = 0;
        }
    }

    /**
     * Pauses audio streaming. Used when the test needs to be interrupted until an action needs to
     * be performed, e.g. the user needs to raise the volume before the test can be performed.
     */
    private void pausePlayback()
    {
        Log.d(CLASS_NAME, "pausePlayback()", "Pausing playback");

        if(mSoundPool != null)
        {
            // autoPause pauses every stream of the pool, and autoResume in startPlayback restores
            // them.
            mSoundPool.autoPause();
        }
    }

    /**
     * Displays general finish message to the user and test results to the calling service.
     * Stops playback.
     * @param result Result value for test case.
     * @param source Origin of result.
     */
    private void finishTestCase(DiagnosticsConstants.TestCaseResult result,DiagnosticsConstants.TestResultSource source)
    {
        Log.d(CLASS_NAME, "finishTestCase()");

        if (mSoundPool != null)
        {
            Log.d(CLASS_NAME, "finishTestCase()", "Stop playback");
            stopPlayback();
        }

        // The result UI is posted to the UI thread, because this method can also be reached from
        // setupAudio during onCreate.
        runOnUiThread(() ->
        {
            findViewById(R.id.test_case_progress_bar).setVisibility(View.INVISIBLE);
            ImageView resultImage = findViewById(R.id.test_case_result_image_view);
            resultImage.setImageResource(Utils.getResultIcon(result));
            resultImage.setColorFilter(ContextCompat.getColor(PhoneSpeakerTestActivity.this, Utils.getResultColor(result)));
            String resultText;

            if(result == DiagnosticsConstants.TestCaseResult.TCR_FAILURE)
            {
                Log.d(CLASS_NAME, "finishTestCase()", "Test failed");
                resultText = getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME);
            }
            else
            {
                Log.d(CLASS_NAME, "finishTestCase()", "Test passed");
                resultText = getString(R.string.test_case_result_general_TCR_PASSED, TEST_CASE_NAME);
            }
            testCaseFinished(result, resultText, source);
        });
    }

    /**
     * Handles headset audio switching between wired and unplugged states.
     */
    private final BroadcastReceiver mHeadSetReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Only the headset plug broadcast is handled. The "state" extra is 0 when unplugged
            // and 1 when plugged in, and any other value is ignored.
            if (action.equals(Intent.ACTION_HEADSET_PLUG))
            {
                int state = intent.getIntExtra("state", -1);
                switch (state)
                {
                    case 0:
                        Log.d(CLASS_NAME, "onReceive()", "HeadsetReceiver: onReceive: Headset not connected");
                        mHeadSetConnected = false;
                        // On unplug, the volume check decides whether the instructions and
                        // playback come back.
                        checkCurrentVolume();
                        break;

                    case 1:
                        Log.d(CLASS_NAME, "onReceive()", "HeadsetReceiver: onReceive: Headset is connected");
                        mHeadSetConnected = true;
                        pausePlayback();
                        displayHeadsetWarning();
                        break;

                    default:
                        Log.d(CLASS_NAME, "onReceive()", "HeadsetReceiver: onReceive: switch "
                                + "statement default statement");
                        break;
                }
            }
        }
    };

    /**
     * Gets the audio output devices.
     * If wired headphones are among them, or the audio manager reports a wired headset, returns true.
     * @return boolean value indicating if the wired headset is connected.
     */
    private boolean isWiredHeadsetOn()
    {
        AudioDeviceInfo[] devices = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo device : devices)
        {
            // The device list is checked first. The older isWiredHeadsetOn flag is the fallback
            // when no wired-headphones output is listed.
            if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES)
            {
                return true;
            }
        }
        return mAudioManager.isWiredHeadsetOn();
    }
}
