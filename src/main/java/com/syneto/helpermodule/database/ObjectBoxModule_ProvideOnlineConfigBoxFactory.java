/*
 * Lets Dagger inject a Box of OnlineConfigEntity. get() fetches the BoxStore from its Provider on
 * every call and asks the module's singleton INSTANCE for the Box, which must not be null.
 */
package com.syneto.helpermodule.database;

import com.syneto.helpermodule.database.model.onlineConfig.OnlineConfigEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ObjectBoxModule_ProvideOnlineConfigBoxFactory implements Factory<Box<OnlineConfigEntity>> {
  private final Provider<BoxStore> boxStoreProvider;

  public ObjectBoxModule_ProvideOnlineConfigBoxFactory(Provider<BoxStore> boxStoreProvider) {
    this.boxStoreProvider = boxStoreProvider;
  }

  @Override
  public Box<OnlineConfigEntity> get() {
    return provideOnlineConfigBox(boxStoreProvider.get());
  }

  public static ObjectBoxModule_ProvideOnlineConfigBoxFactory create(
      Provider<BoxStore> boxStoreProvider) {
    return new ObjectBoxModule_ProvideOnlineConfigBoxFactory(boxStoreProvider);
  }

  public static Box<OnlineConfigEntity> provideOnlineConfigBox(BoxStore boxStore) {
    // A null Box from the module makes checkNotNullFromProvides throw NullPointerException here.
    return Preconditions.checkNotNullFromProvides(ObjectBoxModule.INSTANCE.provideOnlineConfigBox(boxStore));
  }
}
