/*
 * Provides NCDApi to Dagger. get resolves the stored Retrofit provider and hands the Retrofit to
 * provideNCDApi. That method calls NetworkModule.INSTANCE and rejects a null API.
 */
package com.syneto.helpermodule.network.common;

import com.syneto.helpermodule.network.api.NCDApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideNCDApiFactory implements Factory<NCDApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideNCDApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public NCDApi get() {
    // The Retrofit provider is consulted on every call, and the module is invoked each time.
    return provideNCDApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideNCDApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideNCDApiFactory(retrofitProvider);
  }

  /**
   * checkNotNullFromProvides throws if NetworkModule returns null, so no null NCDApi reaches
   * callers.
   */
  public static NCDApi provideNCDApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideNCDApi(retrofit));
  }
}
