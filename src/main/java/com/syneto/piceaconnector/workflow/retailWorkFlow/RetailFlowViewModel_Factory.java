/*
 * Builds RetailFlowViewModel instances for the dependency graph. The four providers are stored at
 * construction. Each get() call pulls one value from every provider and passes them to the view
 * model's constructor in a fixed order. create() is the static way to wire providers in, while
 * newInstance() skips providers and takes objects that are already resolved.
 */
package com.syneto.piceaconnector.workflow.retailWorkFlow;

import android.content.Context;

import com.syneto.helpermodule.network.repository.DeviceRepository;
import com.syneto.helpermodule.network.repository.GeneralRepository;
import com.syneto.helpermodule.utils.AppStateManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RetailFlowViewModel_Factory implements Factory<RetailFlowViewModel> {
  /**
   * Providers are kept instead of resolved values, so no dependency is looked up until get() runs.
   */
  private final Provider<GeneralRepository> generalRepositoryProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private final Provider<AppStateManager> appStateManagerProvider;

  private final Provider<Context> applicationContextProvider;

  public RetailFlowViewModel_Factory(Provider<GeneralRepository> generalRepositoryProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<AppStateManager> appStateManagerProvider,
      Provider<Context> applicationContextProvider) {
    this.generalRepositoryProvider = generalRepositoryProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.appStateManagerProvider = appStateManagerProvider;
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public RetailFlowViewModel get() {
    // Each provider is called once per invocation, so every view model receives whatever the
    // providers yield at that moment. Whether that object is shared or new depends on the
    // providers' scopes.
    return newInstance(generalRepositoryProvider.get(), deviceRepositoryProvider.get(), appStateManagerProvider.get(), applicationContextProvider.get());
  }

  public static RetailFlowViewModel_Factory create(
      Provider<GeneralRepository> generalRepositoryProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<AppStateManager> appStateManagerProvider,
      Provider<Context> applicationContextProvider) {
    return new RetailFlowViewModel_Factory(generalRepositoryProvider, deviceRepositoryProvider, appStateManagerProvider, applicationContextProvider);
  }

  /**
   * The argument order must match the RetailFlowViewModel constructor: general repository, device
   * repository, app state manager, then application context.
   */
  public static RetailFlowViewModel newInstance(GeneralRepository generalRepository,
      DeviceRepository deviceRepository, AppStateManager appStateManager, Context applicationContext) {
    return new RetailFlowViewModel(generalRepository, deviceRepository, appStateManager, applicationContext);
  }
}
