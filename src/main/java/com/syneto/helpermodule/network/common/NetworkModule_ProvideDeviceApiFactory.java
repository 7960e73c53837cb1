/*
 * A Dagger factory for DeviceApi. Each get call takes a Retrofit from the provider and has
 * NetworkModule.INSTANCE build the API from it. create wraps a provider, and the static method can
 * be called directly.
 */
package com.syneto.helpermodule.network.common;

import com.syneto.helpermodule.network.api.DeviceApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideDeviceApiFactory implements Factory<DeviceApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideDeviceApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DeviceApi get() {
    return provideDeviceApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideDeviceApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideDeviceApiFactory(retrofitProvider);
  }

  public static DeviceApi provideDeviceApi(Retrofit retrofit) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideDeviceApi(retrofit));
  }
}
