/*
 * Base class for ShareLogActivity that injects its dependencies once the activity's context
 * becomes available. The constructor registers a context listener that calls inject(). inject()
 * gets the generated component from this activity and asks it to fill ShareLogActivity's fields. A
 * flag makes any later call do nothing.
 */
package com.syneto.piceaconnector.ui.shareLog;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.syneto.piceaconnector.ui.BaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ShareLogActivity extends BaseActivity {
    /**
     * Set before the component call, so a repeated context callback or direct inject() call never
     * injects twice.
     */
    private boolean injected = false;

    Hilt_ShareLogActivity() {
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
            injected = true;
            ((ShareLogActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectShareLogActivity((ShareLogActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
