/*
 * Two modules register BaseViewModel with Hilt's view-model factory. BindsModule puts the instance
 * into the ViewModel map, and KeyModule adds the same class name to the key set.
 */
package com.syneto.piceaconnector.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class BaseViewModel_HiltModules {
    /**
     * A holder of nested modules only; it is never instantiated.
     */
    private BaseViewModel_HiltModules() {
    }

    @dagger.Module
    public abstract static class BindsModule {
        private BindsModule() {
        }

        /**
         * Puts BaseViewModel into the ViewModel map under its class name; the key must equal the
         * string from KeyModule.
         */
        @Binds
        @IntoMap
        @StringKey("com.syneto.piceaconnector.ui.BaseViewModel")
        @HiltViewModelMap
        public abstract ViewModel binds(BaseViewModel vm);
    }

    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {
        }

        /**
         * Static, so the key can be provided without a module instance.
         */
        @Provides
        @IntoSet
        @HiltViewModelMap.KeySet
        public static String provide() {
            // A full class name, the same string as the StringKey in BindsModule.
            return "com.syneto.piceaconnector.ui.BaseViewModel";
        }
    }
}
