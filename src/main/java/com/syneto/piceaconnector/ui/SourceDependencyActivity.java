/*
 * Shows a screen listing third-party dependencies, each with its project name, license type and
 * full license text read from the app's assets. onCreate inflates the screen layout, enables the
 * up arrow and then builds the list. getDependencyInfo supplies the fixed entries, and
 * createDependencyList inflates one row per entry, loading each license file as it goes. Selecting
 * the up arrow closes the activity.
 */
package com.syneto.piceaconnector.ui;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.syneto.piceaconnector.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SourceDependencyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content goes into the frame layout held by the parent activity, so the
        // dependency_list container exists before createDependencyList looks it up.
        getLayoutInflater().inflate(R.layout.source_dependency_layout, mBaseFrameLayout);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        createDependencyList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate reports this id, and finishing returns to the previous
        // screen. Any other item falls through to the parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void createDependencyList() {
        LinearLayout layout = findViewById(R.id.dependency_list);
        for (DependencyInfo info : getDependencyInfo()) {
            // Passing the container with attachToRoot false gives the row its layout params
            // without adding it, so addView below adds each row exactly once, in list order.
            View view = LayoutInflater.from(this).inflate(R.layout.dependency_layout, layout, false);

            ((TextView) view.findViewById(R.id.project_name)).setText(info.getProjectName());
            ((TextView) view.findViewById(R.id.license_type)).setText(getString(R.string.title_license_type, info.getLicenseType()));
            ((TextView) view.findViewById(R.id.license_text)).setText(info.getLicenseData(getAssets()));

            layout.addView(view);
        }
    }

    /**
     * The order here is the order shown on screen, and the third value is a path relative to the
     * assets folder.
     */
    private List<DependencyInfo> getDependencyInfo() {
        List<DependencyInfo> infoList = new ArrayList<>();
        infoList.add(new DependencyInfo("Socket.IO-client Java", "MIT", "licenses/socket-io"));
        infoList.add(new DependencyInfo("Branch Metrics Android SDK", "MIT", "licenses/branch"));
        infoList.add(new DependencyInfo("Tensorflow-lite", "Apache-2.0", "licenses/tensorflow"));
        infoList.add(new DependencyInfo("libphonenumber", "Apache-2.0", "licenses/libphonenumber"));
        infoList.add(new DependencyInfo("CameraView", "MIT", "licenses/cameraview"));
        infoList.add(new DependencyInfo("Picasso", "Apache-2.0", "licenses/picasso"));
        infoList.add(new DependencyInfo("ZXing", "Apache-2.0", "licenses/zxing"));

        return infoList;
    }

    // Simple class to store the dependency info in.
    private static class DependencyInfo {
        private final String projectName;
        private final String licenseType;
        private final String licensePath;

        DependencyInfo(String name, String type, String path) {
            projectName = name;
            licenseType = type;
            licensePath = path;
        }

        String getProjectName() {
            return projectName;
        }

        String getLicenseType() {
            return licenseType;
        }

        String getLicensePath() {
            return licensePath;
        }

        /**
         * Reads the asset one byte at a time and appends each byte as a char. On IOException it
         * prints the stack trace and returns null, so the row's text view is given null instead of
         * license text.
         */
        String getLicenseData(AssetManager assets) {
            StringBuilder buffer = new StringBuilder();
            try (InputStream inputStream = assets.open(licensePath)) {
                int character;
                while ((character = inputStream.read()) != -1) {
                    buffer.append((char) character);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return buffer.toString();
        }
    }
}
