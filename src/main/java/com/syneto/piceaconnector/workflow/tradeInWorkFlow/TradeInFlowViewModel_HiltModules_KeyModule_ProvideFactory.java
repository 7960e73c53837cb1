/*
 * Supplies the view model key string from KeyModule to Dagger through a single shared factory. The
 * nested holder class creates that instance on the first call to create. provide throws if
 * KeyModule returns null, and otherwise returns the key.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TradeInFlowViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static TradeInFlowViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(TradeInFlowViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final TradeInFlowViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TradeInFlowViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
