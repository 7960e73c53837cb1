/*
 * Lets Dagger inject the Box of TestSetStatusEntity. get() takes a BoxStore from the stored
 * Provider each time and delegates to the module's INSTANCE through provideTestSetStatusBox, which
 * refuses null.
 */
package com.syneto.helpermodule.database;

import com.syneto.helpermodule.database.model.TestSetStatusEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ObjectBoxModule_ProvideTestSetStatusBoxFactory implements Factory<Box<TestSetStatusEntity>> {
  private final Provider<BoxStore> boxStoreProvider;

  public ObjectBoxModule_ProvideTestSetStatusBoxFactory(Provider<BoxStore> boxStoreProvider) {
    this.boxStoreProvider = boxStoreProvider;
  }

  @Override
  public Box<TestSetStatusEntity> get() {
    // No Box is cached here: every call fetches the store anew and asks the module again.
    return provideTestSetStatusBox(boxStoreProvider.get());
  }

  public static ObjectBoxModule_ProvideTestSetStatusBoxFactory create(
      Provider<BoxStore> boxStoreProvider) {
    return new ObjectBoxModule_ProvideTestSetStatusBoxFactory(boxStoreProvider);
  }

  public static Box<TestSetStatusEntity> provideTestSetStatusBox(BoxStore boxStore) {
    // A null return from the module makes checkNotNullFromProvides throw NullPointerException.
    return Preconditions.checkNotNullFromProvides(ObjectBoxModule.INSTANCE.provideTestSetStatusBox(boxStore));
  }
}
