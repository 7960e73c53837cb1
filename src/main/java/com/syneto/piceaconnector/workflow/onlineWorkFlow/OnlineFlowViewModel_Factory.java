/*
 * Builds OnlineFlowViewModel instances for the dependency graph. The four providers are stored at
 * construction. Each get() call pulls one value from every provider and passes them to the view
 * model's constructor. create() wires providers in, while newInstance() takes objects that are
 * already resolved.
 */
package com.syneto.piceaconnector.workflow.onlineWorkFlow;

import android.content.Context;

import com.syneto.helpermodule.network.repository.GeneralRepository;
import com.syneto.helpermodule.network.repository.NCDRepository;
import com.syneto.helpermodule.utils.AppStateManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnlineFlowViewModel_Factory implements Factory<OnlineFlowViewModel> {
  /**
   * Unlike the custom and retail factories, the NCD repository comes first here, in both the
   * fields and the constructor arguments.
   */
  private final Provider<NCDRepository> ncdRepositoryProvider;

  private final Provider<GeneralRepository> generalRepositoryProvider;

  private final Provider<AppStateManager> appStateManagerProvider;

  private final Provider<Context> applicationContextProvider;

  public OnlineFlowViewModel_Factory(Provider<NCDRepository> ncdRepositoryProvider,
      Provider<GeneralRepository> generalRepositoryProvider,
      Provider<AppStateManager> appStateManagerProvider,
      Provider<Context> applicationContextProvider) {
    this.ncdRepositoryProvider = ncdRepositoryProvider;
    this.generalRepositoryProvider = generalRepositoryProvider;
    this.appStateManagerProvider = appStateManagerProvider;
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public OnlineFlowViewModel get() {
    // Each provider is called once per invocation, so each view model receives whatever the
    // providers yield at that moment. Whether that object is shared or new depends on the
    // providers' scopes.
    return newInstance(ncdRepositoryProvider.get(), generalRepositoryProvider.get(), appStateManagerProvider.get(), applicationContextProvider.get());
  }

  public static OnlineFlowViewModel_Factory create(
      Provider<NCDRepository> ncdRepositoryProvider,
      Provider<GeneralRepository> generalRepositoryProvider,
      Provider<AppStateManager> appStateManagerProvider,
      Provider<Context> applicationContextProvider) {
    return new OnlineFlowViewModel_Factory(ncdRepositoryProvider, generalRepositoryProvider, appStateManagerProvider, applicationContextProvider);
  }

  /**
   * The argument order must match the OnlineFlowViewModel constructor: NCD repository, general
   * repository, app state manager, then application context.
   */
  public static OnlineFlowViewModel newInstance(NCDRepository ncdRepository,
      GeneralRepository generalRepository, AppStateManager appStateManager, Context applicationContext) {
    return new OnlineFlowViewModel(ncdRepository, generalRepository, appStateManager, applicationContext);
  }
}
