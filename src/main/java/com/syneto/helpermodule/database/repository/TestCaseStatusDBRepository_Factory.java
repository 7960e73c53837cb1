/*
 * Supplies TestCaseStatusDBRepository to Dagger. The factory holds a provider of
 * TestCaseStatusEntity boxes. When get is called, it fetches a box and passes it to newInstance,
 * which calls the repository constructor.
 */
package com.syneto.helpermodule.database.repository;

import com.syneto.helpermodule.database.model.TestCaseStatusEntity;

import dagger.internal.Factory;

import io.objectbox.Box;

import javax.inject.Provider;

public final class TestCaseStatusDBRepository_Factory implements Factory<TestCaseStatusDBRepository> {
  private final Provider<Box<TestCaseStatusEntity>> testCaseStatusBoxProvider;

  public TestCaseStatusDBRepository_Factory(
      Provider<Box<TestCaseStatusEntity>> testCaseStatusBoxProvider) {
    this.testCaseStatusBoxProvider = testCaseStatusBoxProvider;
  }

  @Override
  public TestCaseStatusDBRepository get() {
    // Nothing is cached: each call asks the provider again and constructs another repository.
    return newInstance(testCaseStatusBoxProvider.get());
  }

  public static TestCaseStatusDBRepository_Factory create(
      Provider<Box<TestCaseStatusEntity>> testCaseStatusBoxProvider) {
    return new TestCaseStatusDBRepository_Factory(testCaseStatusBoxProvider);
  }

  /**
   * Lets code construct a repository from a box it already holds; get funnels through this same
   * method.
   */
  public static TestCaseStatusDBRepository newInstance(
      Box<TestCaseStatusEntity> testCaseStatusBox) {
    return new TestCaseStatusDBRepository(testCaseStatusBox);
  }
}
