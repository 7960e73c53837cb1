/*
 * Supplies PinDataRepository objects for injection. The api provider comes first here, so get()
 * resolves it before the ValidationRepository provider. It then passes both to newInstance, which
 * calls the PinDataRepository constructor.
 */
package com.syneto.helpermodule.network.repository;

import com.syneto.helpermodule.network.api.PinDataApi;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PinDataRepository_Factory implements Factory<PinDataRepository> {
  private final Provider<PinDataApi> apiProvider;

  private final Provider<ValidationRepository> validationRepositoryProvider;

  public PinDataRepository_Factory(Provider<PinDataApi> apiProvider,
      Provider<ValidationRepository> validationRepositoryProvider) {
    this.apiProvider = apiProvider;
    this.validationRepositoryProvider = validationRepositoryProvider;
  }

  @Override
  public PinDataRepository get() {
    return newInstance(apiProvider.get(), validationRepositoryProvider.get());
  }

  public static PinDataRepository_Factory create(Provider<PinDataApi> apiProvider,
      Provider<ValidationRepository> validationRepositoryProvider) {
    return new PinDataRepository_Factory(apiProvider, validationRepositoryProvider);
  }

  // Parameter order is api then validation repository, matching the constructor; the two types
  // differ, so swapping them at a call site will not compile.
  public static PinDataRepository newInstance(PinDataApi api,
      ValidationRepository validationRepository) {
    return new PinDataRepository(api, validationRepository);
  }
}
