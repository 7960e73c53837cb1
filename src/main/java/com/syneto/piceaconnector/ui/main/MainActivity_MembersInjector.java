/*
 * Sets MainActivity's injected appStateManager field from a Dagger provider. The create method or
 * the constructor stores the provider, and injectMembers asks it for an instance on each call and
 * passes that instance to the static setter. The setter assigns the field directly, which requires
 * that field to stay non-private in MainActivity.
 */
package com.syneto.piceaconnector.ui.main;

import com.syneto.helpermodule.utils.AppStateManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AppStateManager> appStateManagerProvider;

  public MainActivity_MembersInjector(Provider<AppStateManager> appStateManagerProvider) {
    this.appStateManagerProvider = appStateManagerProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<AppStateManager> appStateManagerProvider) {
    return new MainActivity_MembersInjector(appStateManagerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // The provider's get() decides whether a new or a shared AppStateManager is handed out.
    injectAppStateManager(instance, appStateManagerProvider.get());
  }

  @InjectedFieldSignature("com.syneto.piceaconnector.ui.main.MainActivity.appStateManager")
  public static void injectAppStateManager(MainActivity instance,
      AppStateManager appStateManager) {
    instance.appStateManager = appStateManager;
  }
}
