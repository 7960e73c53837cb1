/*
 * Supplies PinDataApi to Dagger. The factory keeps a Retrofit provider. get resolves it and passes
 * the Retrofit to providePinDataApi, which delegates to the shared NetworkModule.INSTANCE and
 * checks for null.
 */
package com.syneto.helpermodule.network.common;

import com.syneto.helpermodule.network.api.PinDataApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvidePinDataApiFactory implements Factory<PinDataApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvidePinDataApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PinDataApi get() {
    // Each call obtains a Retrofit from the provider and routes it through the module and the null
    // check.
    return providePinDataApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvidePinDataApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvidePinDataApiFactory(retrofitProvider);
  }

  /**
   * This can be used directly with a Retrofit instance. A null from the module method throws a
   * NullPointerException.
   */
  public static PinDataApi providePinDataApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePinDataApi(retrofit));
  }
}
