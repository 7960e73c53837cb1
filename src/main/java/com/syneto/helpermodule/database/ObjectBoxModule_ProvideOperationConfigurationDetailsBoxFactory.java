/*
 * Provides the Box of OperationConfigurationDetailsEntity for injection. get() resolves the
 * BoxStore through the stored Provider each time, then delegates to the module's INSTANCE via the
 * static helper, which refuses a null return.
 */
package com.syneto.helpermodule.database;

import com.syneto.helpermodule.database.model.onlineConfig.OperationConfigurationDetailsEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ObjectBoxModule_ProvideOperationConfigurationDetailsBoxFactory implements Factory<Box<OperationConfigurationDetailsEntity>> {
  // Keeping a Provider instead of a BoxStore defers resolving the store until get() is called.
  private final Provider<BoxStore> boxStoreProvider;

  public ObjectBoxModule_ProvideOperationConfigurationDetailsBoxFactory(
      Provider<BoxStore> boxStoreProvider) {
    this.boxStoreProvider = boxStoreProvider;
  }

  @Override
  public Box<OperationConfigurationDetailsEntity> get() {
    return provideOperationConfigurationDetailsBox(boxStoreProvider.get());
  }

  public static ObjectBoxModule_ProvideOperationConfigurationDetailsBoxFactory create(
      Provider<BoxStore> boxStoreProvider) {
    return new ObjectBoxModule_ProvideOperationConfigurationDetailsBoxFactory(boxStoreProvider);
  }

  public static Box<OperationConfigurationDetailsEntity> provideOperationConfigurationDetailsBox(
      BoxStore boxStore) {
    // The static form can be called without a factory instance, and it still applies the non-null
    // check, which throws NullPointerException when the module yields null.
    return Preconditions.checkNotNullFromProvides(ObjectBoxModule.INSTANCE.provideOperationConfigurationDetailsBox(boxStore));
  }
}
