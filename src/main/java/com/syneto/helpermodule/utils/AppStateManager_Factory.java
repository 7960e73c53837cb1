/*
 * Builds AppStateManager objects for Dagger from eight repository Providers. The constructor, or
 * the static create method, only stores the providers. Each get() call asks every provider for a
 * value and passes the results to newInstance, which builds a new AppStateManager each time.
 * Whether two managers end up sharing repositories depends on what the providers return, not on
 * this class.
 */
package com.syneto.helpermodule.utils;

import com.syneto.helpermodule.database.repository.BranchDBRepository;
import com.syneto.helpermodule.database.repository.OnlineConfigDBRepository;
import com.syneto.helpermodule.database.repository.OperationDBRepository;
import com.syneto.helpermodule.database.repository.SessionDBRepository;
import com.syneto.helpermodule.database.repository.TestCaseItemRowDBRepository;
import com.syneto.helpermodule.database.repository.TestCaseStatusDBRepository;
import com.syneto.helpermodule.database.repository.TestSetItemRowDBRepository;
import com.syneto.helpermodule.database.repository.TestSetStatusDBRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppStateManager_Factory implements Factory<AppStateManager> {
  /**
   * Providers are held instead of repositories, so each repository is only requested when get()
   * runs, not when the factory is built.
   */
  private final Provider<SessionDBRepository> sessionDBRepositoryProvider;

  private final Provider<BranchDBRepository> branchDBRepositoryProvider;

  private final Provider<OnlineConfigDBRepository> onlineConfigDBRepositoryProvider;

  private final Provider<OperationDBRepository> operationDBRepositoryProvider;

  private final Provider<TestCaseStatusDBRepository> testCaseStatusDBRepositoryProvider;

  private final Provider<TestSetStatusDBRepository> testSetStatusDBRepositoryProvider;

  private final Provider<TestCaseItemRowDBRepository> testCaseItemRowRepositoryProvider;

  private final Provider<TestSetItemRowDBRepository> testSetItemRowRepositoryProvider;

  public AppStateManager_Factory(Provider<SessionDBRepository> sessionDBRepositoryProvider,
      Provider<BranchDBRepository> branchDBRepositoryProvider,
      Provider<OnlineConfigDBRepository> onlineConfigDBRepositoryProvider,
      Provider<OperationDBRepository> operationDBRepositoryProvider,
      Provider<TestCaseStatusDBRepository> testCaseStatusDBRepositoryProvider,
      Provider<TestSetStatusDBRepository> testSetStatusDBRepositoryProvider,
      Provider<TestCaseItemRowDBRepository> testCaseItemRowRepositoryProvider,
      Provider<TestSetItemRowDBRepository> testSetItemRowRepositoryProvider) {
    // Nothing is checked for null here. A null provider only shows up as a NullPointerException
    // once get() calls it.
    this.sessionDBRepositoryProvider = sessionDBRepositoryProvider;
    this.branchDBRepositoryProvider = branchDBRepositoryProvider;
    this.onlineConfigDBRepositoryProvider = onlineConfigDBRepositoryProvider;
    this.operationDBRepositoryProvider = operationDBRepositoryProvider;
    this.testCaseStatusDBRepositoryProvider = testCaseStatusDBRepositoryProvider;
    this.testSetStatusDBRepositoryProvider = testSetStatusDBRepositoryProvider;
    this.testCaseItemRowRepositoryProvider = testCaseItemRowRepositoryProvider;
    this.testSetItemRowRepositoryProvider = testSetItemRowRepositoryProvider;
  }

  @Override
  public AppStateManager get() {
    // Java evaluates arguments left to right, so the session repository is requested first and the
    // test set item row repository last. If any provider throws, the later ones are never asked
    // and no manager is built.
    return newInstance(sessionDBRepositoryProvider.get(), branchDBRepositoryProvider.get(), onlineConfigDBRepositoryProvider.get(), operationDBRepositoryProvider.get(), testCaseStatusDBRepositoryProvider.get(), testSetStatusDBRepositoryProvider.get(), testCaseItemRowRepositoryProvider.get(), testSetItemRowRepositoryProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the same eight providers in the same order.
   */
  public static AppStateManager_Factory create(Provider<SessionDBRepository> sessionDBRepositoryProvider,
      Provider<BranchDBRepository> branchDBRepositoryProvider,
      Provider<OnlineConfigDBRepository> onlineConfigDBRepositoryProvider,
      Provider<OperationDBRepository> operationDBRepositoryProvider,
      Provider<TestCaseStatusDBRepository> testCaseStatusDBRepositoryProvider,
      Provider<TestSetStatusDBRepository> testSetStatusDBRepositoryProvider,
      Provider<TestCaseItemRowDBRepository> testCaseItemRowRepositoryProvider,
      Provider<TestSetItemRowDBRepository> testSetItemRowRepositoryProvider) {
    return new AppStateManager_Factory(sessionDBRepositoryProvider, branchDBRepositoryProvider, onlineConfigDBRepositoryProvider, operationDBRepositoryProvider, testCaseStatusDBRepositoryProvider, testSetStatusDBRepositoryProvider, testCaseItemRowRepositoryProvider, testSetItemRowRepositoryProvider);
  }

  /**
   * Builds a manager from repositories that are already resolved, without going through the
   * providers. get() also ends up here, so both paths share one argument order. The order must
   * match AppStateManager's constructor, and because all eight parameter types differ, a mismatch
   * fails at compile time rather than at run time.
   */
  public static AppStateManager newInstance(SessionDBRepository sessionDBRepository,
      BranchDBRepository branchDBRepository, OnlineConfigDBRepository onlineConfigDBRepository,
      OperationDBRepository operationDBRepository,
      TestCaseStatusDBRepository testCaseStatusDBRepository,
      TestSetStatusDBRepository testSetStatusDBRepository,
      TestCaseItemRowDBRepository testCaseItemRowRepository,
      TestSetItemRowDBRepository testSetItemRowRepository) {
    return new AppStateManager(sessionDBRepository, branchDBRepository, onlineConfigDBRepository, operationDBRepository, testCaseStatusDBRepository, testSetStatusDBRepository, testCaseItemRowRepository, testSetItemRowRepository);
  }
}
