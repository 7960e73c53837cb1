/*
 * componentManager holds a supplier that builds DaggerPiceaApplication_HiltComponents_SingletonC,
 * with this application as the context module; generatedComponent reads the component through that
 * manager. hiltInternalInject casts the component to PiceaApplication_GeneratedInjector and
 * injects this instance. The injected flag limits that to one injection even when the method is
 * called again.
 */
package com.syneto.piceaconnector;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class for PiceaApplication; it builds the singleton component on first use and injects the
 * application before its own onCreate runs.
 */
public abstract class Hilt_PiceaApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerPiceaApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_PiceaApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection runs before super.onCreate, so injected fields are ready once a subclass's call to
    // super.onCreate returns.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      // The flag is set before injecting, so any later call, including one from an overriding
      // subclass, does nothing.
      injected = true;
      ((PiceaApplication_GeneratedInjector) generatedComponent()).injectPiceaApplication(UnsafeCasts.<PiceaApplication>unsafeCast(this));
    }
  }
}
