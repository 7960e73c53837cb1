/*
 * Provides TestSetStatusDBRepository objects to Dagger. create wraps a provider of
 * TestSetStatusEntity boxes. get later takes a box from that provider and passes it to
 * newInstance, which runs the repository constructor.
 */
package com.syneto.helpermodule.database.repository;

import com.syneto.helpermodule.database.model.TestSetStatusEntity;

import dagger.internal.Factory;

import io.objectbox.Box;

import javax.inject.Provider;

public final class TestSetStatusDBRepository_Factory implements Factory<TestSetStatusDBRepository> {
  private final Provider<Box<TestSetStatusEntity>> testSetStatusBoxProvider;

  public TestSetStatusDBRepository_Factory(
      Provider<Box<TestSetStatusEntity>> testSetStatusBoxProvider) {
    this.testSetStatusBoxProvider = testSetStatusBoxProvider;
  }

  @Override
  public TestSetStatusDBRepository get() {
    // The box is obtained at call time, and no repository is reused across calls.
    return newInstance(testSetStatusBoxProvider.get());
  }

  public static TestSetStatusDBRepository_Factory create(
      Provider<Box<TestSetStatusEntity>> testSetStatusBoxProvider) {
    return new TestSetStatusDBRepository_Factory(testSetStatusBoxProvider);
  }

  /**
   * This constructs a repository from a given box; get relies on it after resolving the provider.
   */
  public static TestSetStatusDBRepository newInstance(
      Box<TestSetStatusEntity> testSetStatusBox) {
    return new TestSetStatusDBRepository(testSetStatusBox);
  }
}
