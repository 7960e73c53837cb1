/*
 * Supplies TradingRepository objects for injection. get() resolves the stored TradingApi provider
 * and passes the api to newInstance, which calls the constructor.
 */
package com.syneto.helpermodule.network.repository;

import com.syneto.helpermodule.network.api.TradingApi;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TradingRepository_Factory implements Factory<TradingRepository> {
  private final Provider<TradingApi> apiProvider;

  public TradingRepository_Factory(Provider<TradingApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public TradingRepository get() {
    // The api is fetched at call time, not when the factory is created, and a new repository is
    // returned each time.
    return newInstance(apiProvider.get());
  }

  public static TradingRepository_Factory create(Provider<TradingApi> apiProvider) {
    return new TradingRepository_Factory(apiProvider);
  }

  public static TradingRepository newInstance(TradingApi api) {
    return new TradingRepository(api);
  }
}
