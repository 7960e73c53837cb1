/*
 * Builds GradingViewModel instances from a general repository provider and a grading repository
 * provider, resolving both on every get() call. create() wires in the providers, and newInstance()
 * builds directly from resolved objects.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow.grading;

import com.syneto.helpermodule.network.repository.GeneralRepository;
import com.syneto.helpermodule.network.repository.GradingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GradingViewModel_Factory implements Factory<GradingViewModel> {
  private final Provider<GeneralRepository> generalRepositoryProvider;

  private final Provider<GradingRepository> gradingRepositoryProvider;

  public GradingViewModel_Factory(Provider<GeneralRepository> generalRepositoryProvider,
      Provider<GradingRepository> gradingRepositoryProvider) {
    this.generalRepositoryProvider = generalRepositoryProvider;
    this.gradingRepositoryProvider = gradingRepositoryProvider;
  }

  @Override
  public GradingViewModel get() {
    // The general repository is resolved before the grading repository, matching the constructor's
    // parameter order.
    return newInstance(generalRepositoryProvider.get(), gradingRepositoryProvider.get());
  }

  public static GradingViewModel_Factory create(
      Provider<GeneralRepository> generalRepositoryProvider,
      Provider<GradingRepository> gradingRepositoryProvider) {
    return new GradingViewModel_Factory(generalRepositoryProvider, gradingRepositoryProvider);
  }

  /**
   * Usable without providers, for example when both repositories are already in hand.
   */
  public static GradingViewModel newInstance(GeneralRepository generalRepository,
      GradingRepository gradingRepository) {
    return new GradingViewModel(generalRepository, gradingRepository);
  }
}
