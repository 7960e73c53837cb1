/*
 * Supplies GeneralApi to Dagger. get takes a Retrofit from the stored provider and passes it to
 * provideGeneralApi. That method asks the shared NetworkModule.INSTANCE to build the API and
 * rejects a null result.
 */
package com.syneto.helpermodule.network.common;

import com.syneto.helpermodule.network.api.GeneralApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideGeneralApiFactory implements Factory<GeneralApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideGeneralApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public GeneralApi get() {
    // The Retrofit provider is resolved again on every call, and the result goes through the null
    // check.
    return provideGeneralApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideGeneralApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideGeneralApiFactory(retrofitProvider);
  }

  /**
   * checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
   * callers never receive a null GeneralApi.
   */
  public static GeneralApi provideGeneralApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideGeneralApi(retrofit));
  }
}
