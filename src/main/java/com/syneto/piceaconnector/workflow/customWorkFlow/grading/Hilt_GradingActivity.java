/*
 * Injects GradingActivity's dependencies as soon as the activity receives a context. It does this
 * through a listener registered in the constructor, and a flag ensures injection runs at most
 * once.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow.grading;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.syneto.piceaconnector.ui.BaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Generated base class that injects {@link GradingActivity} once its context is available.
 */
public abstract class Hilt_GradingActivity extends BaseActivity {
  /**
   * Set to true before the injector is called, so later calls to inject(), from the listener or
   * from a subclass, do nothing.
   */
  private boolean injected = false;

  Hilt_GradingActivity() {
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(
        new OnContextAvailableListener() {
          @Override
          public void onContextAvailable(Context context) {
            inject();
          }
        });
  }

  @Override
  protected void inject() {
    // The activity must also act as a component holder. Its component is cast to
    // GradingActivity_GeneratedInjector and asked to inject this same object.
    if (!injected) {
      injected = true;
      ((GradingActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent())
              .injectGradingActivity((GradingActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
