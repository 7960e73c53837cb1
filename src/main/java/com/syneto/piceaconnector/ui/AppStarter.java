/*
 * Activity with no UI that starts the connector service variant for the device's API level and
 * then closes.
 */
package com.syneto.piceaconnector.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.syneto.piceaconnector.PiceaConnectorService;
import com.syneto.piceaconnector.PiceaConnectorServiceKitKat;

public class AppStarter extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API 19 and later get PiceaConnectorServiceKitKat; older devices get
        // PiceaConnectorService.
        if (Build.VERSION.SDK_INT >= 19) {
            startService(new Intent(this, PiceaConnectorServiceKitKat.class));
        } else {
            startService(new Intent(this, PiceaConnectorService.class));
        }
        // Finishing at once leaves the started service running without showing a window.
        finish();
    }
}
