/*
 * Registers RetailFlowViewModel for Hilt's view model lookup. BindsModule puts the view model into
 * a map keyed by its fully qualified class name, and KeyModule adds that same name to the key set.
 */
package com.syneto.piceaconnector.workflow.retailWorkFlow;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class RetailFlowViewModel_HiltModules {
  private RetailFlowViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.syneto.piceaconnector.workflow.retailWorkFlow.RetailFlowViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(RetailFlowViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.syneto.piceaconnector.workflow.retailWorkFlow.RetailFlowViewModel";
    }
  }
}
