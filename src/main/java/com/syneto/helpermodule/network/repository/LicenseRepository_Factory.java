/*
 * Builds LicenseRepository objects from a ValidationRepository and a LicenseApi. The factory only
 * stores the two providers. On every call, get() resolves them in that order and hands them to
 * newInstance, the one place here that calls the LicenseRepository constructor.
 */
package com.syneto.helpermodule.network.repository;

import com.syneto.helpermodule.network.api.LicenseApi;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LicenseRepository_Factory implements Factory<LicenseRepository> {
  private final Provider<ValidationRepository> validationRepositoryProvider;

  private final Provider<LicenseApi> apiProvider;

  public LicenseRepository_Factory(Provider<ValidationRepository> validationRepositoryProvider,
      Provider<LicenseApi> apiProvider) {
    this.validationRepositoryProvider = validationRepositoryProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public LicenseRepository get() {
    // No caching happens here, so each call yields a distinct LicenseRepository; any sharing of
    // dependencies comes from the providers.
    return newInstance(validationRepositoryProvider.get(), apiProvider.get());
  }

  public static LicenseRepository_Factory create(
      Provider<ValidationRepository> validationRepositoryProvider,
      Provider<LicenseApi> apiProvider) {
    return new LicenseRepository_Factory(validationRepositoryProvider, apiProvider);
  }

  public static LicenseRepository newInstance(ValidationRepository validationRepository,
      LicenseApi api) {
    return new LicenseRepository(validationRepository, api);
  }
}
