/*
 * Supplies the ObjectBox Box of BranchData to the Dagger graph. Each get() call asks the injected
 * Provider for a BoxStore and hands it to the module's provideBranchBox through the static helper,
 * which rejects a null result.
 */
package com.syneto.helpermodule.database;

import com.syneto.helpermodule.database.model.BranchData;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ObjectBoxModule_ProvideBranchBoxFactory implements Factory<Box<BranchData>> {
  private final Provider<BoxStore> boxStoreProvider;

  public ObjectBoxModule_ProvideBranchBoxFactory(Provider<BoxStore> boxStoreProvider) {
    this.boxStoreProvider = boxStoreProvider;
  }

  @Override
  public Box<BranchData> get() {
    // The store is requested again on every call, so this factory keeps no Box of its own between
    // calls.
    return provideBranchBox(boxStoreProvider.get());
  }

  // create only wraps the provider. No BoxStore is requested until get() runs.
  public static ObjectBoxModule_ProvideBranchBoxFactory create(
      Provider<BoxStore> boxStoreProvider) {
    return new ObjectBoxModule_ProvideBranchBoxFactory(boxStoreProvider);
  }

  public static Box<BranchData> provideBranchBox(BoxStore boxStore) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so
    // injection fails at this point instead of passing on a null Box.
    return Preconditions.checkNotNullFromProvides(ObjectBoxModule.INSTANCE.provideBranchBox(boxStore));
  }
}
