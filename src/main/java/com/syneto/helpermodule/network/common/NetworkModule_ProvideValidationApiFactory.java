/*
 * Provides ValidationApi to Dagger. The factory holds a Retrofit provider. get resolves it and
 * forwards the Retrofit to provideValidationApi, which asks NetworkModule.INSTANCE to build the
 * API and applies Dagger's null check.
 */
package com.syneto.helpermodule.network.common;

import com.syneto.helpermodule.network.api.ValidationApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideValidationApiFactory implements Factory<ValidationApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideValidationApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ValidationApi get() {
    // Each call resolves Retrofit afresh and returns whatever the module produces, once it has
    // passed the null check.
    return provideValidationApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideValidationApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideValidationApiFactory(retrofitProvider);
  }

  /**
   * This can be called directly with an existing Retrofit. A null from the module method makes
   * checkNotNullFromProvides throw.
   */
  public static ValidationApi provideValidationApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideValidationApi(retrofit));
  }
}
