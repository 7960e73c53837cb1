/*
 * Produces the Box of TestCaseItemRowEntity for the Dagger graph. get() obtains the BoxStore from
 * its Provider on each call and passes it to the module's INSTANCE through
 * provideTestCaseItemRowBox, which rejects null.
 */
package com.syneto.helpermodule.database;

import com.syneto.helpermodule.database.model.TestCaseItemRowEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ObjectBoxModule_ProvideTestCaseItemRowBoxFactory implements Factory<Box<TestCaseItemRowEntity>> {
  // A Provider rather than a BoxStore, so the store is resolved lazily at each get() call.
  private final Provider<BoxStore> boxStoreProvider;

  public ObjectBoxModule_ProvideTestCaseItemRowBoxFactory(Provider<BoxStore> boxStoreProvider) {
    this.boxStoreProvider = boxStoreProvider;
  }

  @Override
  public Box<TestCaseItemRowEntity> get() {
    return provideTestCaseItemRowBox(boxStoreProvider.get());
  }

  public static ObjectBoxModule_ProvideTestCaseItemRowBoxFactory create(
      Provider<BoxStore> boxStoreProvider) {
    return new ObjectBoxModule_ProvideTestCaseItemRowBoxFactory(boxStoreProvider);
  }

  public static Box<TestCaseItemRowEntity> provideTestCaseItemRowBox(BoxStore boxStore) {
    // NullPointerException is thrown here if the module's method returns null, so a missing Box
    // stops injection early.
    return Preconditions.checkNotNullFromProvides(ObjectBoxModule.INSTANCE.provideTestCaseItemRowBox(boxStore));
  }
}
