/*
 * Dagger factory that supplies ShareLogViewModel's key string from KeyModule. create() always
 * hands out one shared instance held by the nested holder class. Both get() and provide() return
 * KeyModule.provide() after Dagger's not-null check for @Provides results.
 */
package com.syneto.piceaconnector.ui.shareLog;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
        "unchecked",
        "rawtypes",
        "KotlinInternal",
        "KotlinInternalInJava",
        "cast",
        "deprecation"
})
public final class ShareLogViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
    @Override
    public String get() {
        return provide();
    }

    public static ShareLogViewModel_HiltModules_KeyModule_ProvideFactory create() {
        return ShareLogViewModel_HiltModules_KeyModule_ProvideFactory.InstanceHolder.INSTANCE;
    }

    public static String provide() {
        return Preconditions.checkNotNullFromProvides(ShareLogViewModel_HiltModules.KeyModule.
                provide());
    }

    // Holder idiom: the JVM initializes this class, and so INSTANCE, only the first time create()
    // reads it, which gives a lazy, thread-safe single instance.
    private static final class InstanceHolder {
        private static final ShareLogViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ShareLogViewModel_HiltModules_KeyModule_ProvideFactory();
    }
}
