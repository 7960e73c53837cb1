/*
 * Dagger factory that builds a ShareLogViewModel around a ReportRepository. get() pulls a
 * repository from the provider and passes it to newInstance, so each get() returns a new view
 * model. create() wraps a provider, and newInstance takes a repository directly.
 */
package com.syneto.piceaconnector.ui.shareLog;

import com.syneto.helpermodule.network.repository.ReportRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ShareLogViewModel_Factory implements Factory<ShareLogViewModel> {
  private final Provider<ReportRepository> repositoryProvider;

  public ShareLogViewModel_Factory(Provider<ReportRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ShareLogViewModel get() {
    // The provider is asked on every call, so whether the repository is shared depends on how that
    // provider is scoped.
    return newInstance(repositoryProvider.get());
  }

  public static ShareLogViewModel_Factory create(Provider<ReportRepository> repositoryProvider) {
    return new ShareLogViewModel_Factory(repositoryProvider);
  }

  public static ShareLogViewModel newInstance(ReportRepository repository) {
    return new ShareLogViewModel(repository);
  }
}
