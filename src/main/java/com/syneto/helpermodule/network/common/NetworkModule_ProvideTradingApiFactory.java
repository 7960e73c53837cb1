/*
 * Supplies TradingApi to Dagger. get resolves the stored Retrofit provider and hands the Retrofit
 * to provideTradingApi. That method calls the shared NetworkModule.INSTANCE and rejects a null
 * return value.
 */
package com.syneto.helpermodule.network.common;

import com.syneto.helpermodule.network.api.TradingApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideTradingApiFactory implements Factory<TradingApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideTradingApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TradingApi get() {
    // The Retrofit provider is asked on every call, and the module is invoked each time.
    return provideTradingApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideTradingApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideTradingApiFactory(retrofitProvider);
  }

  /**
   * checkNotNullFromProvides throws a NullPointerException if NetworkModule yields null, so
   * callers always get a non-null TradingApi.
   */
  public static TradingApi provideTradingApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTradingApi(retrofit));
  }
}
