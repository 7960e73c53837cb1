/*
 * Tracks whether the app is in the foreground from lifecycle start and stop callbacks, keeps the
 * result in a public flag and pushes each change to registered listeners in the order they were
 * added.
 */
package com.syneto.diagnosticsservice

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.syneto.helpermodule.Log

class AppLifecycleObserver : DefaultLifecycleObserver {
    /**
     * Starts true, so it reads foreground before any onStop, and callers can overwrite it.
     */
    var isAppForeground: Boolean = true

    private val listeners = mutableListOf<AppStateListener>()

    interface AppStateListener {
        fun onAppStateChanged(isForeground: Boolean)
    }

    /**
     * Duplicates are kept, so a listener added twice is notified twice per change.
     */
    fun addListener(listener: AppStateListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: AppStateListener) {
        listeners.remove(listener)
    }

    override fun onStart(owner: LifecycleOwner) {
        isAppForeground = true
        Log.d("AppLifecycle", "App is in the foreground")

        // Notify all listeners about the app state change
        listeners.forEach { it.onAppStateChanged(isAppForeground) }
    }

    override fun onStop(owner: LifecycleOwner) {
        isAppForeground = false
        Log.d("AppLifecycle", "App is in the background")

        // Notify all listeners about the app state change
        listeners.forEach { it.onAppStateChanged(isAppForeground) }
    }
}
