/*
 * Makes TestCaseItemRowDBRepository objects for Dagger from a Box of TestCaseItemRowEntity. create
 * and the constructor only keep the provider. Each get obtains a box from it and routes the box
 * through newInstance into the repository's constructor.
 */
package com.syneto.helpermodule.database.repository;

import com.syneto.helpermodule.database.model.TestCaseItemRowEntity;

import dagger.internal.Factory;

import io.objectbox.Box;

import javax.inject.Provider;

public final class TestCaseItemRowDBRepository_Factory implements Factory<TestCaseItemRowDBRepository> {
  private final Provider<Box<TestCaseItemRowEntity>> testCaseItemBoxProvider;

  public TestCaseItemRowDBRepository_Factory(
      Provider<Box<TestCaseItemRowEntity>> testCaseItemBoxProvider) {
    this.testCaseItemBoxProvider = testCaseItemBoxProvider;
  }

  @Override
  public TestCaseItemRowDBRepository get() {
    // The box is requested lazily on every call, and a fresh repository is constructed each time.
    return newInstance(testCaseItemBoxProvider.get());
  }

  public static TestCaseItemRowDBRepository_Factory create(
      Provider<Box<TestCaseItemRowEntity>> testCaseItemBoxProvider) {
    return new TestCaseItemRowDBRepository_Factory(testCaseItemBoxProvider);
  }

  /**
   * This is the direct path from an existing box to a repository; get uses it after resolving the
   * provider.
   */
  public static TestCaseItemRowDBRepository newInstance(
      Box<TestCaseItemRowEntity> testCaseItemBox) {
    return new TestCaseItemRowDBRepository(testCaseItemBox);
  }
}
