/*
 * Produces GradingRepository objects on demand. The factory holds providers for a
 * ValidationRepository and a GradingApi, and get() resolves both, validation first, before passing
 * them to newInstance.
 */
package com.syneto.helpermodule.network.repository;

import com.syneto.helpermodule.network.api.GradingApi;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GradingRepository_Factory implements Factory<GradingRepository> {
  private final Provider<ValidationRepository> validationRepositoryProvider;

  private final Provider<GradingApi> apiProvider;

  public GradingRepository_Factory(Provider<ValidationRepository> validationRepositoryProvider,
      Provider<GradingApi> apiProvider) {
    this.validationRepositoryProvider = validationRepositoryProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public GradingRepository get() {
    return newInstance(validationRepositoryProvider.get(), apiProvider.get());
  }

  // Static entry point that only wraps the two providers; no dependency is fetched until get() is
  // called.
  public static GradingRepository_Factory create(
      Provider<ValidationRepository> validationRepositoryProvider,
      Provider<GradingApi> apiProvider) {
    return new GradingRepository_Factory(validationRepositoryProvider, apiProvider);
  }

  // Lets a caller that already holds both dependencies construct the repository directly,
  // bypassing the providers.
  public static GradingRepository newInstance(ValidationRepository validationRepository,
      GradingApi api) {
    return new GradingRepository(validationRepository, api);
  }
}
