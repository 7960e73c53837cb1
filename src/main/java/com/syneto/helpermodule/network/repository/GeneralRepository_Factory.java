/*
 * Supplies GeneralRepository objects for injection. get() resolves the stored GeneralApi provider
 * and passes the result to newInstance, which runs the constructor.
 */
package com.syneto.helpermodule.network.repository;

import com.syneto.helpermodule.network.api.GeneralApi;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GeneralRepository_Factory implements Factory<GeneralRepository> {
  private final Provider<GeneralApi> apiProvider;

  public GeneralRepository_Factory(Provider<GeneralApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public GeneralRepository get() {
    // Every call builds a separate repository; whether the api instance is shared depends on the
    // provider.
    return newInstance(apiProvider.get());
  }

  public static GeneralRepository_Factory create(Provider<GeneralApi> apiProvider) {
    return new GeneralRepository_Factory(apiProvider);
  }

  public static GeneralRepository newInstance(GeneralApi api) {
    return new GeneralRepository(api);
  }
}
