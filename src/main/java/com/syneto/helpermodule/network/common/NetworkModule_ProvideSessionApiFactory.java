/*
 * Provides SessionApi to Dagger. The factory stores a Retrofit provider. get resolves it and
 * passes the Retrofit to provideSessionApi, which delegates to NetworkModule.INSTANCE and checks
 * the result for null.
 */
package com.syneto.helpermodule.network.common;

import com.syneto.helpermodule.network.api.SessionApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideSessionApiFactory implements Factory<SessionApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideSessionApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SessionApi get() {
    // Each call fetches Retrofit again and returns the module's API after the null check.
    return provideSessionApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideSessionApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideSessionApiFactory(retrofitProvider);
  }

  /**
   * This can be called directly with a Retrofit. If the module returns null,
   * checkNotNullFromProvides throws.
   */
  public static SessionApi provideSessionApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideSessionApi(retrofit));
  }
}
