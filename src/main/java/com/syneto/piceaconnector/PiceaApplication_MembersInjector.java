/*
 * Fills PiceaApplication's reportRepository field: the constructor or create stores a
 * ReportRepository provider, and each injectMembers call takes one value from it and writes it
 * through injectReportRepository.
 */
package com.syneto.piceaconnector;

import com.syneto.helpermodule.network.repository.ReportRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PiceaApplication_MembersInjector implements MembersInjector<PiceaApplication> {
  private final Provider<ReportRepository> reportRepositoryProvider;

  public PiceaApplication_MembersInjector(Provider<ReportRepository> reportRepositoryProvider) {
    this.reportRepositoryProvider = reportRepositoryProvider;
  }

  public static MembersInjector<PiceaApplication> create(
      Provider<ReportRepository> reportRepositoryProvider) {
    return new PiceaApplication_MembersInjector(reportRepositoryProvider);
  }

  @Override
  public void injectMembers(PiceaApplication instance) {
    injectReportRepository(instance, reportRepositoryProvider.get());
  }

  /**
   * Static so a value can be assigned without a provider; it writes the field directly, so that
   * field must be visible from this package.
   */
  public static void injectReportRepository(PiceaApplication instance,
      ReportRepository reportRepository) {
    instance.reportRepository = reportRepository;
  }
}
