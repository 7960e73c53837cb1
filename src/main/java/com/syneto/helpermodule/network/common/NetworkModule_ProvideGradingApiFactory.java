/*
 * Provides GradingApi to Dagger. The factory holds a Retrofit provider. get resolves it and
 * forwards the Retrofit to provideGradingApi, which calls NetworkModule.INSTANCE and passes the
 * result through Dagger's null check.
 */
package com.syneto.helpermodule.network.common;

import com.syneto.helpermodule.network.api.GradingApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideGradingApiFactory implements Factory<GradingApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideGradingApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public GradingApi get() {
    // Each call fetches a Retrofit from the provider and asks the module to build the API.
    return provideGradingApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideGradingApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideGradingApiFactory(retrofitProvider);
  }

  /**
   * If NetworkModule returns null, checkNotNullFromProvides throws instead of passing null on.
   */
  public static GradingApi provideGradingApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideGradingApi(retrofit));
  }
}
