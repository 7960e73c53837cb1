/*
 * Builds TestSetItemRowDBRepository instances for Dagger from a Box of TestSetItemRowEntity. The
 * stored provider is resolved only inside get. get hands the resulting box to newInstance, which
 * invokes the repository's constructor.
 */
package com.syneto.helpermodule.database.repository;

import com.syneto.helpermodule.database.model.TestSetItemRowEntity;

import dagger.internal.Factory;

import io.objectbox.Box;

import javax.inject.Provider;

public final class TestSetItemRowDBRepository_Factory implements Factory<TestSetItemRowDBRepository> {
  private final Provider<Box<TestSetItemRowEntity>> testSetItemBoxProvider;

  public TestSetItemRowDBRepository_Factory(
      Provider<Box<TestSetItemRowEntity>> testSetItemBoxProvider) {
    this.testSetItemBoxProvider = testSetItemBoxProvider;
  }

  @Override
  public TestSetItemRowDBRepository get() {
    // Each call resolves the provider again and yields a newly constructed repository.
    return newInstance(testSetItemBoxProvider.get());
  }

  public static TestSetItemRowDBRepository_Factory create(
      Provider<Box<TestSetItemRowEntity>> testSetItemBoxProvider) {
    return new TestSetItemRowDBRepository_Factory(testSetItemBoxProvider);
  }

  /**
   * This is the shared construction step that get calls, and it can also be called directly with
   * an existing box.
   */
  public static TestSetItemRowDBRepository newInstance(
      Box<TestSetItemRowEntity> testSetItemBox) {
    return new TestSetItemRowDBRepository(testSetItemBox);
  }
}
