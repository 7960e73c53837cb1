/*
 * Builds ReportApi for Dagger. get resolves the held Retrofit provider and forwards the Retrofit
 * to provideReportApi. That method asks NetworkModule.INSTANCE for the API and refuses a null
 * result.
 */
package com.syneto.helpermodule.network.common;

import com.syneto.helpermodule.network.api.ReportApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideReportApiFactory implements Factory<ReportApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideReportApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ReportApi get() {
    // The provider is resolved on each call, and the module method runs every time.
    return provideReportApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideReportApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideReportApiFactory(retrofitProvider);
  }

  /**
   * checkNotNullFromProvides turns a null from NetworkModule into an immediate
   * NullPointerException.
   */
  public static ReportApi provideReportApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideReportApi(retrofit));
  }
}
