package com.syneto.piceaconnector.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.syneto.piceaconnector.BuildConfig;
import com.syneto.piceaconnector.R;
import com.syneto.piceaconnector.databinding.AboutLayoutBinding;
import com.syneto.piceaconnector.onlineflow.Constants;

/**
 * About screen: the version, the terms of use, privacy policy and EULA links, and the open-source
 * licences (SourceDependencyActivity).
 */
public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated straight into the base activity's frame with attachToParent true,
        // so no setContentView is needed.
        AboutLayoutBinding binding = AboutLayoutBinding.inflate(getLayoutInflater(), mBaseFrameLayout, true);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // With title_version "Version", name 1.2 and build 45, this shows "Version 1.2 (45)".
        binding.versionTextView.setText(String.format(getString(R.string.title_version) + " %s (%s)", BuildConfig.VERSION_NAME, BuildConfig.BUILD));
        binding.termsOfUseTextView.setOnClickListener(v -> openUri(Uri.parse(Constants.TERMS_OF_USE_URL)));
        // The privacy policy and EULA are pages of the support service; the setting picea.service.url (a system
        // property) points them at another server.
        String serviceUrl = System.getProperty("picea.service.url", BuildConfig.SERVICE_URL);
        // The path is appended to the service URL as it stands, so one of the two must carry the
        // separating slash.
        binding.privacyPolicyTextView.setOnClickListener(v -> openUri(Uri.parse(serviceUrl + Constants.PRIVACY_POLICY)));
        binding.eulaTextView.setOnClickListener(v -> openUri(Uri.parse(serviceUrl + Constants.EULA)));
        binding.showDependencies.setOnClickListener(v -> startActivity(new Intent(this, SourceDependencyActivity.class)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
