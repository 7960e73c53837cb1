/*
 * Supplies OnlineConfigDBRepository to Dagger. get pulls a Box of OnlineConfigEntity from the held
 * provider and passes it to newInstance, which runs the constructor. create only wraps the
 * provider, so no box is requested until get is first called.
 */
package com.syneto.helpermodule.database.repository;

import com.syneto.helpermodule.database.model.onlineConfig.OnlineConfigEntity;

import dagger.internal.Factory;

import io.objectbox.Box;

import javax.inject.Provider;

public final class OnlineConfigDBRepository_Factory implements Factory<OnlineConfigDBRepository> {
  private final Provider<Box<OnlineConfigEntity>> onlineConfigBoxProvider;

  public OnlineConfigDBRepository_Factory(Provider<Box<OnlineConfigEntity>> onlineConfigBoxProvider) {
    this.onlineConfigBoxProvider = onlineConfigBoxProvider;
  }

  @Override
  public OnlineConfigDBRepository get() {
    // Each call queries the provider anew and returns a newly constructed repository.
    return newInstance(onlineConfigBoxProvider.get());
  }

  public static OnlineConfigDBRepository_Factory create(
      Provider<Box<OnlineConfigEntity>> onlineConfigBoxProvider) {
    return new OnlineConfigDBRepository_Factory(onlineConfigBoxProvider);
  }

  /**
   * Callers can use this to build a repository from a box they already hold, without a provider.
   */
  public static OnlineConfigDBRepository newInstance(
      Box<OnlineConfigEntity> onlineConfigBox) {
    return new OnlineConfigDBRepository(onlineConfigBox);
  }
}
