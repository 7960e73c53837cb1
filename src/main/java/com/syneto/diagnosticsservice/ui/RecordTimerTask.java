/*
 * Drives the recording counter: each run hands work to the UI thread, which shows the activity's
 * elapsedSeconds as minutes and seconds, then advances it by one.
 */
package com.syneto.diagnosticsservice.ui;

import java.util.TimerTask;

import com.syneto.diagnosticsservice.R;

// Updates the recording counter on the UI thread once per tick
class RecordTimerTask extends TimerTask {
    final CameraVideoTestActivity activity;

    RecordTimerTask(CameraVideoTestActivity activity) {
        this.activity = activity;
    }

    private void updateCounter() {
        // Displays before incrementing; for example, 75 shows as 1 and 15.
        activity.counterView.setText(activity.getString(R.string.recording_counter, activity.elapsedSeconds / 60, activity.elapsedSeconds % 60));
        activity.elapsedSeconds++;
    }

    @Override
    public void run() {
        activity.runOnUiThread(() -> RecordTimerTask.this.updateCounter());
    }
}
