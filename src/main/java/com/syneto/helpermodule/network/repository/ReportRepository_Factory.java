/*
 * Produces ReportRepository objects by pairing a ValidationRepository with a ReportApi. The
 * providers stay unresolved until get(), which fetches both and routes them through newInstance to
 * the ReportRepository constructor.
 */
package com.syneto.helpermodule.network.repository;

import com.syneto.helpermodule.network.api.ReportApi;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ReportRepository_Factory implements Factory<ReportRepository> {
  private final Provider<ValidationRepository> validationRepositoryProvider;

  private final Provider<ReportApi> apiProvider;

  public ReportRepository_Factory(Provider<ValidationRepository> validationRepositoryProvider,
      Provider<ReportApi> apiProvider) {
    this.validationRepositoryProvider = validationRepositoryProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public ReportRepository get() {
    return newInstance(validationRepositoryProvider.get(), apiProvider.get());
  }

  // Static factory method that just stores the providers; it performs no lookup.
  public static ReportRepository_Factory create(
      Provider<ValidationRepository> validationRepositoryProvider, Provider<ReportApi> apiProvider) {
    return new ReportRepository_Factory(validationRepositoryProvider, apiProvider);
  }

  // Builds the repository straight from ready instances, skipping the providers entirely.
  public static ReportRepository newInstance(ValidationRepository validationRepository,
      ReportApi api) {
    return new ReportRepository(validationRepository, api);
  }
}
