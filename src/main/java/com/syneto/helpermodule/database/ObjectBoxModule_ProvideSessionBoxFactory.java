/*
 * Supplies the Box of SessionData to Dagger injection. get() pulls a BoxStore from the Provider,
 * and the static helper asks the module's INSTANCE for the Box, throwing if it comes back null.
 */
package com.syneto.helpermodule.database;

import com.syneto.helpermodule.database.model.SessionData;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ObjectBoxModule_ProvideSessionBoxFactory implements Factory<Box<SessionData>> {
  private final Provider<BoxStore> boxStoreProvider;

  public ObjectBoxModule_ProvideSessionBoxFactory(Provider<BoxStore> boxStoreProvider) {
    this.boxStoreProvider = boxStoreProvider;
  }

  @Override
  public Box<SessionData> get() {
    return provideSessionBox(boxStoreProvider.get());
  }

  public static ObjectBoxModule_ProvideSessionBoxFactory create(
      Provider<BoxStore> boxStoreProvider) {
    return new ObjectBoxModule_ProvideSessionBoxFactory(boxStoreProvider);
  }

  public static Box<SessionData> provideSessionBox(BoxStore boxStore) {
    return Preconditions.checkNotNullFromProvides(ObjectBoxModule.INSTANCE.provideSessionBox(boxStore));
  }
}
