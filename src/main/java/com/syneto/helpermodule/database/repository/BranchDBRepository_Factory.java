/*
 * Builds BranchDBRepository instances for Dagger. get takes a Box of BranchData from the stored
 * provider and hands it to newInstance, which calls the constructor. create wraps a provider for
 * use in the object graph.
 */
package com.syneto.helpermodule.database.repository;

import com.syneto.helpermodule.database.model.BranchData;

import dagger.internal.Factory;

import io.objectbox.Box;

import javax.inject.Provider;

public final class BranchDBRepository_Factory implements Factory<BranchDBRepository> {
  private final Provider<Box<BranchData>> branchBoxProvider;

  public BranchDBRepository_Factory(Provider<Box<BranchData>> branchBoxProvider) {
    this.branchBoxProvider = branchBoxProvider;
  }

  @Override
  public BranchDBRepository get() {
    // The provider is asked again on every call, and every call constructs a new repository.
    return newInstance(branchBoxProvider.get());
  }

  public static BranchDBRepository_Factory create(Provider<Box<BranchData>> branchBoxProvider) {
    return new BranchDBRepository_Factory(branchBoxProvider);
  }

  public static BranchDBRepository newInstance(Box<BranchData> branchBox) {
    return new BranchDBRepository(branchBox);
  }
}
