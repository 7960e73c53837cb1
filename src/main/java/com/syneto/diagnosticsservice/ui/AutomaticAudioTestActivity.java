/*
 * Shows an automatic audio test that is driven from outside this class. Public methods post
 * progress, warnings and the final result to the UI thread, so they can be called from any thread.
 * The volume keys are handled here on the music stream, and after each key press the volume is
 * checked again against half of its maximum to show or clear the low-volume warning. Once a result
 * arrives, the result icon is shown and the activity closes itself two seconds later.
 */
package com.syneto.diagnosticsservice.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.AudioManager;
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

import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult;

import java.text.DecimalFormat;

public class AutomaticAudioTestActivity extends TestBaseActivity {

    private final String CLASS_NAME = "AutomaticAudioTestActivity";
    /**
     * Set in setupUI; onKeyDown and isVolumeHighEnough read it, so it must be assigned before any
     * key event is handled.
     */
    private AudioManager mAudioManager = null;
    private ProgressBar mOutputChannelProgressBar = null;
    private LinearLayout mStatusTextLayout = null;
    private ProgressBar mTestProgressBar;
    private ImageView mResultImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When the base class is finishing, returning here skips setupUI, so no views are bound
        // and the view fields stay null.
        if(this.isAppFinishing) {
            return;
        }

        Log.d(this.CLASS_NAME, "onCreate()");

        this.SUB_CLASS_NAME = this.CLASS_NAME;

        // onCreate runs on the UI thread, and runOnUiThread runs at once when called from that
        // thread, so the UI is set up before onCreate returns.
        runOnUiThread(this::setupUI);


    }

    private void setupUI(){


        // Must come before the findViewById calls below, because every view they look up belongs
        // to this layout.
        initializeBaseLayout(R.layout.automatic_audio_test_layout);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        LinearLayout selectionsLayout = findViewById(R.id.selections_layout);
        selectionsLayout.setVisibility(View.GONE);

        super.setActionLayoutVisibility(View.GONE);

        this.mOutputChannelProgressBar = findViewById(R.id.automatic_audio_output_progress_bar);
        this.mStatusTextLayout = findViewById(R.id.automatic_audio_textLayout);
        this.mTestProgressBar = findViewById(R.id.automatic_audio_progress_bar);
        this.mResultImageView = findViewById(R.id.automatic_audio_result_image_view);
        this.setHelpViewInstructions(this.getString(R.string.ts_audio_automatic_testing_help_instructions));
        this.setHelpViewAdditionalInfo(this.getString(R.string.ts_audio_automatic_testing_help_additional_information));
        this.setHelpViewTips(this.getString(R.string.ts_audio_automatic_testing_help_tips));

    }

    /**
     * progress is a percentage. The text rounds it with the default half-even rule, while the bar
     * takes it truncated: 42.6 shows "43%" in the text but animates the bar to 42. channel must be
     * non-null. Any value other than "right" shows the left-channel label.
     */
    public void updateProgress(double progress, String channel){

        runOnUiThread(() -> {

            TextView progressTextView = findViewById(R.id.automatic_audio_progress_text_view);
            TextView channelTextView = findViewById(R.id.automatic_audio_channel_text_view);

            Log.d(this.CLASS_NAME,"updateProgress()", "Progress (double): " + progress);

            String progressPercentage = new DecimalFormat("#").format(progress) + "%";

            Log.d(this.CLASS_NAME,"updateProgress()", "Progress (String) " + progressPercentage);

            progressTextView.setText(progressPercentage);

            if(channel.equals("right")){
                channelTextView.setText(getString(R.string.ts_audio_automatic_testing_right_channel));
            } else {
                channelTextView.setText(getString(R.string.ts_audio_automatic_testing_left_channel));
            }

            // Animates the bar's progress property from its current value to the new one over 70
            // ms, so frequent updates move smoothly instead of jumping.
            ObjectAnimator animation = ObjectAnimator.ofInt(mOutputChannelProgressBar, "progress", (int) progress);
            animation.setDuration(70);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        });
    }


    /**
     * May be called from any thread; finishTest touches views, so it is posted to the UI thread.
     */
    public void setTestResults(TestCaseResult result){

        Log.d(this.CLASS_NAME, "setTestResults()");

        runOnUiThread(() -> finishTest(result));
    }

    /**
     * Hides the progress views and replaces the instructions with the headset message.
     * setUiOriginalState brings the views back.
     */
    public void showHeadsetWarning(){
        Log.d(this.CLASS_NAME, "showHeadsetWarning()");
        runOnUiThread(() -> {
            setTestCaseInstructions(getString(R.string.ts_audio_headset_connected));
            this.mOutputChannelProgressBar.setVisibility(View.INVISIBLE);
            this.mStatusTextLayout.setVisibility(View.INVISIBLE);
            this.mTestProgressBar.setVisibility(View.INVISIBLE);
        });
    }

    public void showVolumeWarning(String message){
        Log.d(this.CLASS_NAME, "showVolumeWarning()");
        runOnUiThread(() -> {
            setTestCaseInstructions(message);
            this.mOutputChannelProgressBar.setVisibility(View.INVISIBLE);
            this.mStatusTextLayout.setVisibility(View.INVISIBLE);
            this.mTestProgressBar.setVisibility(View.INVISIBLE);
        });
    }

    /**
     * Undoes showHeadsetWarning and showVolumeWarning by restoring the ongoing-test instructions
     * and showing all three progress views again.
     */
    public void setUiOriginalState(){
        Log.d(this.CLASS_NAME, "setUiOriginalState()");
        runOnUiThread(() -> {
            setTestCaseInstructions(getString(R.string.ts_audio_tests_ongoing));
            this.mOutputChannelProgressBar.setVisibility(View.VISIBLE);
            this.mStatusTextLayout.setVisibility(View.VISIBLE);
            this.mTestProgressBar.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Both volume keys are consumed, since they return true, so the system never applies its own
     * change. This code changes the music stream itself and passes FLAG_SHOW_UI so the system
     * volume slider still appears. With a wired headset plugged in, the keys are still consumed
     * but nothing changes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        int currentVolume;
        int maxVolume;

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:

                Log.d(this.CLASS_NAME,"onKeyDown()","Volume up");

                currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                if(!mAudioManager.isWiredHeadsetOn()) {
                    // Raises only while below the maximum, but the check below still runs at the
                    // maximum, so the warning can be cleared there.
                    if (currentVolume < maxVolume){
                        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);

                        Log.d(this.CLASS_NAME,"onKeyDown()", "KEYCODE_VOLUME_UP: currentVolume < maxVolume");
                        Log.d(this.CLASS_NAME,"onKeyDown()", "KEYCODE_VOLUME_UP: AudioManager.ADJUST_RAISE");
                        Log.d(this.CLASS_NAME,"onKeyDown()", "Stream volume level: " + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

                    }
                    // Only the volume-up path can call setUiOriginalState, so a low-volume warning
                    // clears only once the user raises the volume above half.
                    if(!this.isVolumeHighEnough()) {
                        Log.d(this.CLASS_NAME,"onKeyDown()", "KEYCODE_VOLUME_UP: isVolumeHighEnough() = false");
                        this.showVolumeWarning(getString(R.string.ts_audio_volume_low));
                    } else {
                        Log.d(this.CLASS_NAME,"onKeyDown()", "KEYCODE_VOLUME_UP: isVolumeHighEnough() = true");
                        this.setUiOriginalState();
                    }
                }

                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Log.d(this.CLASS_NAME,"onKeyDown()", "KEYCODE_VOLUME_DOWN");

                currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                if (!mAudioManager.isWiredHeadsetOn()) {
                    // Lowers only while above zero, so pressing the key at zero leaves the stream
                    // unchanged and only the check below runs.
                    if(currentVolume > 0) {
                        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);

                        Log.d(this.CLASS_NAME,"onKeyDown()", "KEYCODE_VOLUME_DOWN: AudioManager.isWiredHeadsetOn() = false");
                        Log.d(this.CLASS_NAME,"onKeyDown()", "KEYCODE_VOLUME_DOWN: AudioManager.ADJUST_LOWER");
                        Log.d(this.CLASS_NAME,"onKeyDown()", "Stream volume level: " + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    }
                    // Volume down can show the warning but never clears it; lowering the volume
                    // can only make it worse.
                    if(!this.isVolumeHighEnough()) {
                        Log.d(this.CLASS_NAME,"onKeyDown()", "KEYCODE_VOLUME_DOWN: AudioManager.isVolumeHighEnough() = false");
                        // Show an instruction that the volume must be raised (above half)
                        this.showVolumeWarning(getString(R.string.ts_audio_volume_low));
                    }
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                Log.d(this.CLASS_NAME, "onKeyDown()", "KEYCODE_BACK");

                return super.onKeyDown(keyCode, event);
            default:
                // do nothing
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Passes only when the volume is strictly above half the maximum, using integer division. With
     * a maximum of 15, half is 7, so 8 is needed. With a maximum of 16, 9 is needed.
     */
    private boolean isVolumeHighEnough(){

        boolean returnValue = true;

        Log.d(this.CLASS_NAME, "isVolumeHighEnough()", "Stream volume level: " + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        Log.d(this.CLASS_NAME, "isVolumeHighEnough()", "Max volume level: " + mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        Log.d(this.CLASS_NAME, "isVolumeHighEnough()", "Max volume: " + mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        if(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2)) {
            Log.d(this.CLASS_NAME,"isVolumeHighEnough()", "Stream volume level high enough -> startPlayback()");
        } else {
            Log.d(this.CLASS_NAME, "isVolumeHighEnough()", "Stream volume level too low -> no audio playback");
            returnValue = false;
        }

        return returnValue;
    }

    /**
     * Runs on the UI thread through setTestResults. The result is mapped to an icon and a tint
     * colour, the spinner is replaced by that icon, and the activity closes after a delay.
     */
    private void finishTest(TestCaseResult testResult){

        this.mTestProgressBar.setVisibility(View.INVISIBLE);

        this.mResultImageView.setImageResource(Utils.getResultIcon(testResult));

        this.mResultImageView.setColorFilter(ContextCompat.getColor(this, Utils.getResultColor(testResult)));

        this.mResultImageView.setVisibility(View.VISIBLE);

        // The no-argument Handler binds to the calling thread's looper. Here that is the UI
        // thread, so finish runs there 2000 ms later.
        new Handler().postDelayed(this::finish, 2000);

    }
}
