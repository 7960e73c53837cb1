/*
 * Registers ShareLogViewModel with Hilt's view model lookup through two Dagger modules.
 * BindsModule puts the view model into a ViewModel map keyed by its fully qualified class name.
 * KeyModule adds that same name to the key set. Both classes have private constructors and are
 * only read for their annotations and static or abstract methods.
 */
package com.syneto.piceaconnector.ui.shareLog;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ShareLogViewModel_HiltModules {
    private ShareLogViewModel_HiltModules() {
    }

    @dagger.Module
    public abstract static class BindsModule {
        private BindsModule() {
        }

        /**
         * The string key is the same literal that KeyModule.provide returns, so renaming or moving
         * the class means changing both.
         */
        @Binds
        @IntoMap
        @StringKey("com.syneto.piceaconnector.ui.shareLog.ShareLogViewModel")
        @HiltViewModelMap
        public abstract ViewModel binds(ShareLogViewModel vm);
    }

    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {
        }

        @Provides
        @IntoSet
        @HiltViewModelMap.KeySet
        public static String provide() {
            // Must stay identical to the StringKey on BindsModule.binds.
            return "com.syneto.piceaconnector.ui.shareLog.ShareLogViewModel";
        }
    }
}
