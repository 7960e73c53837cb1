/*
 * Assembles NCDRepository objects from an NCDApi, a SessionRepository and an AppStateManager.
 * Their providers are stored by the constructor or by create. get() resolves them in argument
 * order, api then session then app state, before newInstance calls the NCDRepository constructor.
 */
package com.syneto.helpermodule.network.repository;

import com.syneto.helpermodule.network.api.NCDApi;
import com.syneto.helpermodule.utils.AppStateManager;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NCDRepository_Factory implements Factory<NCDRepository> {
  private final Provider<NCDApi> apiProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<AppStateManager> appStateManagerProvider;

  public NCDRepository_Factory(Provider<NCDApi> apiProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<AppStateManager> appStateManagerProvider) {
    this.apiProvider = apiProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.appStateManagerProvider = appStateManagerProvider;
  }

  @Override
  public NCDRepository get() {
    // Resolves all three providers on each call. An exception from any of them propagates before a
    // repository is built.
    return newInstance(apiProvider.get(), sessionRepositoryProvider.get(), appStateManagerProvider.get());
  }

  public static NCDRepository_Factory create(Provider<NCDApi> apiProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<AppStateManager> appStateManagerProvider) {
    return new NCDRepository_Factory(apiProvider, sessionRepositoryProvider, appStateManagerProvider);
  }

  // Argument order must match the NCDRepository constructor: api, session repository, app state
  // manager.
  public static NCDRepository newInstance(NCDApi api, SessionRepository sessionRepository,
      AppStateManager appStateManager) {
    return new NCDRepository(api, sessionRepository, appStateManager);
  }
}
