/*
 * Builds SessionRepository objects from a SessionApi, a ValidationRepository and an
 * AppStateManager. The three providers are held unresolved until get() fetches them in constructor
 * order, after which newInstance calls the SessionRepository constructor. NCDRepository takes a
 * SessionRepository in its constructor, so a change to how sessions are built also reaches that
 * path.
 */
package com.syneto.helpermodule.network.repository;

import com.syneto.helpermodule.network.api.SessionApi;
import com.syneto.helpermodule.utils.AppStateManager;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SessionRepository_Factory implements Factory<SessionRepository> {
  private final Provider<SessionApi> apiProvider;

  private final Provider<ValidationRepository> validationRepositoryProvider;

  private final Provider<AppStateManager> appStateManagerProvider;

  public SessionRepository_Factory(Provider<SessionApi> apiProvider,
      Provider<ValidationRepository> validationRepositoryProvider,
      Provider<AppStateManager> appStateManagerProvider) {
    this.apiProvider = apiProvider;
    this.validationRepositoryProvider = validationRepositoryProvider;
    this.appStateManagerProvider = appStateManagerProvider;
  }

  @Override
  public SessionRepository get() {
    // Each call resolves all three providers and returns a new SessionRepository instance.
    return newInstance(apiProvider.get(), validationRepositoryProvider.get(), appStateManagerProvider.get());
  }

  public static SessionRepository_Factory create(Provider<SessionApi> apiProvider,
      Provider<ValidationRepository> validationRepositoryProvider,
      Provider<AppStateManager> appStateManagerProvider) {
    return new SessionRepository_Factory(apiProvider, validationRepositoryProvider, appStateManagerProvider);
  }

  // Argument order is api, validation repository, app state manager, matching the
  // SessionRepository constructor.
  public static SessionRepository newInstance(SessionApi api,
      ValidationRepository validationRepository, AppStateManager appStateManager) {
    return new SessionRepository(api, validationRepository, appStateManager);
  }
}
