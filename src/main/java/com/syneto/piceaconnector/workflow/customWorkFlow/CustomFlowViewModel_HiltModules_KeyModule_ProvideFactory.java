/*
 * Exposes KeyModule.provide() as a Factory so the graph can supply CustomFlowViewModel's
 * class-name key. The factory holds no state, so create() hands back one lazily created shared
 * instance.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CustomFlowViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static CustomFlowViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // A null from the module method raises an error here instead of reaching the key set.
    return Preconditions.checkNotNullFromProvides(CustomFlowViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final CustomFlowViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CustomFlowViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
