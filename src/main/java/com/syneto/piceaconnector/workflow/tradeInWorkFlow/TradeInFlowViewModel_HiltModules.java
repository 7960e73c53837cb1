/*
 * Registers TradeInFlowViewModel with Hilt's view model lookup through two Dagger modules. One
 * binds the instance into a map keyed by its fully qualified class name, and the other adds that
 * same name to the key set.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class TradeInFlowViewModel_HiltModules {
  private TradeInFlowViewModel_HiltModules() {
  }

  @dagger.Module
  @SuppressWarnings("deprecation")
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInFlowViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(TradeInFlowViewModel vm);
  }

  @dagger.Module
  @SuppressWarnings("deprecation")
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // This must stay identical to the StringKey on the binds method, because the map entry and
      // this key-set entry name the same view model.
      return "com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInFlowViewModel";
    }
  }
}
