/*
 * Builds TradeInFlowViewModel instances for Dagger from four providers: a general repository, a
 * device repository, an app state manager and a context. The static create method wraps the
 * providers in a factory. get resolves each provider and hands the values to newInstance.
 * newInstance calls the view model constructor directly, so both paths build the object the same
 * way.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow;

import android.content.Context;

import com.syneto.helpermodule.network.repository.DeviceRepository;
import com.syneto.helpermodule.network.repository.GeneralRepository;
import com.syneto.helpermodule.utils.AppStateManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TradeInFlowViewModel_Factory implements Factory<TradeInFlowViewModel> {
  private final Provider<GeneralRepository> generalRepositoryProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private final Provider<AppStateManager> appStateManagerProvider;

  private final Provider<Context> applicationContextProvider;

  public TradeInFlowViewModel_Factory(Provider<GeneralRepository> generalRepositoryProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<AppStateManager> appStateManagerProvider,
      Provider<Context> applicationContextProvider) {
    this.generalRepositoryProvider = generalRepositoryProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.appStateManagerProvider = appStateManagerProvider;
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public TradeInFlowViewModel get() {
    // Each call asks every provider again and returns a new view model. Whether the dependencies
    // are shared between view models depends on how those providers are scoped.
    return newInstance(generalRepositoryProvider.get(), deviceRepositoryProvider.get(), appStateManagerProvider.get(), applicationContextProvider.get());
  }

  public static TradeInFlowViewModel_Factory create(
      Provider<GeneralRepository> generalRepositoryProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<AppStateManager> appStateManagerProvider,
      Provider<Context> applicationContextProvider) {
    return new TradeInFlowViewModel_Factory(generalRepositoryProvider, deviceRepositoryProvider, appStateManagerProvider, applicationContextProvider);
  }

  public static TradeInFlowViewModel newInstance(GeneralRepository generalRepository,
      DeviceRepository deviceRepository, AppStateManager appStateManager, Context applicationContext) {
    // The arguments follow the view model constructor's parameter order: general repository,
    // device repository, app state manager, then context.
    return new TradeInFlowViewModel(generalRepository, deviceRepository, appStateManager, applicationContext);
  }
}
