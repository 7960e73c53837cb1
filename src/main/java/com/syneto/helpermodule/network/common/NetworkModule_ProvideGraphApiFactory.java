/*
 * Builds GraphApi for Dagger. get resolves the held Retrofit provider and passes the Retrofit to
 * provideGraphApi. That method delegates to the NetworkModule.INSTANCE singleton and refuses a
 * null return.
 */
package com.syneto.helpermodule.network.common;

import com.syneto.helpermodule.network.api.GraphApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideGraphApiFactory implements Factory<GraphApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideGraphApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public GraphApi get() {
    // The provider is asked each time, and every call goes back through the module method.
    return provideGraphApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideGraphApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideGraphApiFactory(retrofitProvider);
  }

  /**
   * checkNotNullFromProvides makes a null from NetworkModule fail immediately with a
   * NullPointerException.
   */
  public static GraphApi provideGraphApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideGraphApi(retrofit));
  }
}
