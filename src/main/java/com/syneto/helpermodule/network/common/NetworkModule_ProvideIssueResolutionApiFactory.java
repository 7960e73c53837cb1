/*
 * Supplies IssueResolutionApi to Dagger. The factory stores a Retrofit provider. get resolves that
 * provider and forwards the Retrofit to provideIssueResolutionApi, which calls the shared
 * NetworkModule.INSTANCE and checks the result for null.
 */
package com.syneto.helpermodule.network.common;

import com.syneto.helpermodule.network.api.IssueResolutionApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideIssueResolutionApiFactory implements Factory<IssueResolutionApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideIssueResolutionApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public IssueResolutionApi get() {
    // Each call resolves Retrofit afresh and returns whatever the module builds, once it has
    // passed the null check.
    return provideIssueResolutionApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideIssueResolutionApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideIssueResolutionApiFactory(retrofitProvider);
  }

  /**
   * This can be called directly with a Retrofit. A null from the module raises a
   * NullPointerException through checkNotNullFromProvides.
   */
  public static IssueResolutionApi provideIssueResolutionApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideIssueResolutionApi(retrofit));
  }
}
