package com.syneto.piceaconnector

import android.content.Context
import android.os.Bundle
import com.google.android.gms.cloudmessaging.Rpc
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import java.util.UUID

/**
 * Stands in for the Play Store, a host this machine doesn't have (a Robolectric shadow): AppUpdateManagerFactory hands
 * out the update library's own FakeAppUpdateManager. The store has nothing newer unless a test says otherwise through
 * store(). Use: @Config(shadows = [PlayStoreStandIn::class], instrumentedPackages = [PlayStoreStandIn.PACKAGE]).
 */
@Implements(AppUpdateManagerFactory::class)
class PlayStoreStandIn {
    companion object {
        const val PACKAGE = "com.google.android.play.core.appupdate"

        /**
         * One fake store per run until the reset, so what a test sets through store() is the same
         * instance that create() hands the app.
         */
        private var store: FakeAppUpdateManager? = null

        @Implementation
        @JvmStatic
        fun create(context: Context): AppUpdateManager = store(context)

        /**
         * Made on first use with the first caller's context; later calls return that instance
         * whatever context they pass.
         */
        fun store(context: Context): FakeAppUpdateManager = store ?: FakeAppUpdateManager(context).also { store = it }

        @Resetter
        @JvmStatic
        fun reset() {
            // Robolectric runs the resetter between tests, so an update offered in one test is
            // gone in the next.
            store = null
        }
    }
}

/**
 * Stands in for Google Play services, a host this machine doesn't have (a Robolectric shadow): the served Firebase
 * messaging sends its token request to Play services through Rpc.send; this answers it with a registration token
 * made from the request (the app instance id and the sender). Use: @Config(shadows = [PlayServicesStandIn::class],
 * instrumentedPackages = [PlayServicesStandIn.PACKAGE]).
 */
@Implements(Rpc::class)
class PlayServicesStandIn {
    companion object {
        const val PACKAGE = "com.google.android.gms.cloudmessaging"
    }

    @Implementation
    fun send(request: Bundle): Task<Bundle> {
        val appId = request.getString("appid")
        // nameUUIDFromBytes gives a name-based UUID, so the same appid and sender always give the
        // same token, in the form "appid:uuid".
        val token = "$appId:" + UUID.nameUUIDFromBytes("$appId/${request.getString("sender")}".toByteArray())
        // Tasks.forResult returns a task already complete, so the caller gets the token without
        // waiting.
        return Tasks.forResult(Bundle().apply { putString("registration_id", token) })
    }
}
