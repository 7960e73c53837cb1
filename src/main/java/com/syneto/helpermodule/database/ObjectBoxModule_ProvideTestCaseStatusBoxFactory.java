/*
 * Provides the Box of TestCaseStatusEntity for injection. Each get() call asks the Provider for
 * the BoxStore and hands it to the module's INSTANCE via the static helper, which throws when the
 * result is null.
 */
package com.syneto.helpermodule.database;

import com.syneto.helpermodule.database.model.TestCaseStatusEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ObjectBoxModule_ProvideTestCaseStatusBoxFactory implements Factory<Box<TestCaseStatusEntity>> {
  private final Provider<BoxStore> boxStoreProvider;

  public ObjectBoxModule_ProvideTestCaseStatusBoxFactory(Provider<BoxStore> boxStoreProvider) {
    this.boxStoreProvider = boxStoreProvider;
  }

  @Override
  public Box<TestCaseStatusEntity> get() {
    return provideTestCaseStatusBox(boxStoreProvider.get());
  }

  public static ObjectBoxModule_ProvideTestCaseStatusBoxFactory create(
      Provider<BoxStore> boxStoreProvider) {
    // Building the factory only stores the provider. The BoxStore is first requested inside get().
    return new ObjectBoxModule_ProvideTestCaseStatusBoxFactory(boxStoreProvider);
  }

  public static Box<TestCaseStatusEntity> provideTestCaseStatusBox(BoxStore boxStore) {
    // Callers that already hold a BoxStore can use this static method directly and still get the
    // same null check.
    return Preconditions.checkNotNullFromProvides(ObjectBoxModule.INSTANCE.provideTestCaseStatusBox(boxStore));
  }
}
