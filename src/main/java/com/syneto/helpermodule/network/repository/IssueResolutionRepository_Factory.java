/*
 * Supplies IssueResolutionRepository objects for injection. The single IssueResolutionApi provider
 * is stored at construction and resolved only when get() runs; newInstance then constructs the
 * repository.
 */
package com.syneto.helpermodule.network.repository;

import com.syneto.helpermodule.network.api.IssueResolutionApi;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IssueResolutionRepository_Factory implements Factory<IssueResolutionRepository> {
  private final Provider<IssueResolutionApi> apiProvider;

  public IssueResolutionRepository_Factory(Provider<IssueResolutionApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public IssueResolutionRepository get() {
    return newInstance(apiProvider.get());
  }

  public static IssueResolutionRepository_Factory create(Provider<IssueResolutionApi> apiProvider) {
    return new IssueResolutionRepository_Factory(apiProvider);
  }

  // Direct construction path for a caller that already has an api instance, with no provider
  // involved.
  public static IssueResolutionRepository newInstance(IssueResolutionApi api) {
    return new IssueResolutionRepository(api);
  }
}
