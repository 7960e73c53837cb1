/*
 * Registers CustomFlowViewModel for Hilt's view model lookup. BindsModule puts the view model into
 * a map keyed by its fully qualified class name, and KeyModule adds that same name to the key set.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class CustomFlowViewModel_HiltModules {
  private CustomFlowViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.syneto.piceaconnector.workflow.customWorkFlow.CustomFlowViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(CustomFlowViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.syneto.piceaconnector.workflow.customWorkFlow.CustomFlowViewModel";
    }
  }
}
