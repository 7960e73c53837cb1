/*
 * Logs the pressure of each touch event the activity receives and passes the event on to the
 * default handling; it sets no layout and reports no result itself.
 */
package com.syneto.diagnosticsservice.ui;

import android.os.Bundle;
import android.view.MotionEvent;

import com.syneto.helpermodule.Log;

/**
 * Activity that is instantiated when an test_case of type TST_FORCE_TOUCH is executed.
 */
public class ForceTouchTestActivity extends TestBaseActivity
{
    private final String CLASS_NAME = "ForceTouchTestActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips the setup when the base activity is already finishing.
        if (isAppFinishing) {
            return;
        }
        SUB_CLASS_NAME = CLASS_NAME;
        Log.d(CLASS_NAME, "onCreate()", "");

        SUB_CLASS_NAME = CLASS_NAME;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(CLASS_NAME, "onTouchEvent()", "Pressure: " + event.getPressure());
        return super.onTouchEvent(event);
    }
}
