/*
 * Supplies the Box of TestSetItemRowEntity to Dagger. get() resolves the BoxStore through its
 * Provider on every call, then asks the module's INSTANCE for the Box through the static helper,
 * which rejects a null return.
 */
package com.syneto.helpermodule.database;

import com.syneto.helpermodule.database.model.TestSetItemRowEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ObjectBoxModule_ProvideTestSetItemRowBoxFactory implements Factory<Box<TestSetItemRowEntity>> {
  // The store is kept behind a Provider, so it is not resolved until get() runs.
  private final Provider<BoxStore> boxStoreProvider;

  public ObjectBoxModule_ProvideTestSetItemRowBoxFactory(Provider<BoxStore> boxStoreProvider) {
    this.boxStoreProvider = boxStoreProvider;
  }

  @Override
  public Box<TestSetItemRowEntity> get() {
    return provideTestSetItemRowBox(boxStoreProvider.get());
  }

  public static ObjectBoxModule_ProvideTestSetItemRowBoxFactory create(
      Provider<BoxStore> boxStoreProvider) {
    return new ObjectBoxModule_ProvideTestSetItemRowBoxFactory(boxStoreProvider);
  }

  public static Box<TestSetItemRowEntity> provideTestSetItemRowBox(BoxStore boxStore) {
    // checkNotNullFromProvides turns a null Box from the module into a NullPointerException at
    // injection time.
    return Preconditions.checkNotNullFromProvides(ObjectBoxModule.INSTANCE.provideTestSetItemRowBox(boxStore));
  }
}
