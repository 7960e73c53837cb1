package com.syneto.piceaconnector

import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

/**
 * Stands in for the Play Store, a host this machine doesn't have (a Robolectric shadow): AppUpdateManagerFactory hands
 * out the update library's own FakeAppUpdateManager. The store has nothing newer unless a test says otherwise through
 * store(). Use: @Config(shadows = [PlayStoreStandIn::class], instrumentedPackages = [PlayStoreStandIn.PACKAGE]).
 */
@Implements(AppUpdateManagerFactory::class)
class PlayStoreStandIn {
    companion object {
        const val PACKAGE = "com.google.android.play.core.appupdate"

        private var store: FakeAppUpdateManager? = null

        @Implementation
        @JvmStatic
        fun create(context: Context): AppUpdateManager = store(context)

        fun store(context: Context): FakeAppUpdateManager = store ?: FakeAppUpdateManager(context).also { store = it }

        @Resetter
        @JvmStatic
        fun reset() {
            store = null
        }
    }
}
