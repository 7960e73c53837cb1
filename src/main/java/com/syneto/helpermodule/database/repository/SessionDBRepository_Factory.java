/*
 * Produces SessionDBRepository instances for Dagger. The factory keeps a provider of SessionData
 * boxes. get asks it for a box and hands that box to newInstance, which constructs the repository.
 */
package com.syneto.helpermodule.database.repository;

import com.syneto.helpermodule.database.model.SessionData;

import dagger.internal.Factory;

import io.objectbox.Box;

import javax.inject.Provider;

public final class SessionDBRepository_Factory implements Factory<SessionDBRepository> {
  private final Provider<Box<SessionData>> sessionBoxProvider;

  public SessionDBRepository_Factory(Provider<Box<SessionData>> sessionBoxProvider) {
    this.sessionBoxProvider = sessionBoxProvider;
  }

  @Override
  public SessionDBRepository get() {
    // The provider is consulted on each call, and each call returns a new repository object.
    return newInstance(sessionBoxProvider.get());
  }

  public static SessionDBRepository_Factory create(Provider<Box<SessionData>> sessionBoxProvider) {
    return new SessionDBRepository_Factory(sessionBoxProvider);
  }

  /**
   * Takes an existing box directly, so a repository can be built without going through a provider.
   */
  public static SessionDBRepository newInstance(Box<SessionData> sessionBox) {
    return new SessionDBRepository(sessionBox);
  }
}
