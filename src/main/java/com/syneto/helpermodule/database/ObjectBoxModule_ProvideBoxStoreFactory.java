/*
 * A Dagger factory for the BoxStore binding. Each get call asks contextProvider for a Context and
 * passes it to ObjectBoxModule.INSTANCE.provideBoxStore. create builds a factory around a
 * provider, and the static provideBoxStore lets callers skip the provider.
 */
package com.syneto.helpermodule.database;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.objectbox.BoxStore;

import javax.inject.Provider;

public final class ObjectBoxModule_ProvideBoxStoreFactory implements Factory<BoxStore> {
  private final Provider<Context> contextProvider;

  public ObjectBoxModule_ProvideBoxStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BoxStore get() {
    return provideBoxStore(contextProvider.get());
  }

  public static ObjectBoxModule_ProvideBoxStoreFactory create(Provider<Context> contextProvider) {
    return new ObjectBoxModule_ProvideBoxStoreFactory(contextProvider);
  }

  public static BoxStore provideBoxStore(Context context) {
    // Throws NullPointerException if the module returns null, so the binding never yields null.
    return Preconditions.checkNotNullFromProvides(ObjectBoxModule.INSTANCE.provideBoxStore(context));
  }
}
