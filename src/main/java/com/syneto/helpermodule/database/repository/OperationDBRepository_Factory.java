/*
 * Creates OperationDBRepository objects for Dagger from a Box of
 * OperationConfigurationDetailsEntity. The constructor and create only store the provider. Each
 * get asks that provider for a box and passes it through newInstance to the repository's
 * constructor.
 */
package com.syneto.helpermodule.database.repository;

import com.syneto.helpermodule.database.model.onlineConfig.OperationConfigurationDetailsEntity;

import dagger.internal.Factory;

import io.objectbox.Box;

import javax.inject.Provider;

public final class OperationDBRepository_Factory implements Factory<OperationDBRepository> {
  private final Provider<Box<OperationConfigurationDetailsEntity>> operationBoxProvider;

  public OperationDBRepository_Factory(
      Provider<Box<OperationConfigurationDetailsEntity>> operationBoxProvider) {
    this.operationBoxProvider = operationBoxProvider;
  }

  @Override
  public OperationDBRepository get() {
    // The box is fetched at call time, not when the factory is built, and every call constructs a
    // new repository.
    return newInstance(operationBoxProvider.get());
  }

  public static OperationDBRepository_Factory create(
      Provider<Box<OperationConfigurationDetailsEntity>> operationBoxProvider) {
    return new OperationDBRepository_Factory(operationBoxProvider);
  }

  /**
   * Builds a repository straight from a box, bypassing the provider; get delegates here.
   */
  public static OperationDBRepository newInstance(
      Box<OperationConfigurationDetailsEntity> operationBox) {
    return new OperationDBRepository(operationBox);
  }
}
