/*
 * The constructor adds a second context-available listener. Both it and Hilt_BaseActivity's
 * listener call this override of inject(). The injected flag makes only the first call inject
 * MainActivity, through MainActivity_GeneratedInjector on the component returned by
 * generatedComponent().
 */
package com.syneto.piceaconnector.ui.main;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.syneto.piceaconnector.ui.BaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class for MainActivity; subclasses must be MainActivity, since inject() casts this to it.
 */
public abstract class Hilt_MainActivity extends BaseActivity {
    /**
     * Separate from Hilt_BaseActivity's flag, which this override never sets.
     */
    private boolean injected = false;

    Hilt_MainActivity() {
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    @Override
    protected void inject() {
        if (!injected) {
            // Set before injecting, so the second listener's call returns at once.
            injected = true;
            ((MainActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectMainActivity((MainActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
