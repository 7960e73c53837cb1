package com.syneto.piceaconnector

import android.os.Looper
import com.syneto.stubs.StubServers
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import stubs.keystore.AndroidKeyStoreStandIn

/** The server stand-ins on this machine for the app's tests, with the app's settings pointed at them. */
object AppStandIns {
    /**
     * Lazy, and held by an object, so the servers start once per test process, at first use.
     */
    val stubs: StubServers by lazy { StubServers.start() }

    /**
     * Call before the application starts (@BeforeClass): it reads the settings when it builds its clients. The phone's
     * own stand-ins come with them: its Android keystore, which the reporting and licence file caches encrypt with.
     */
    fun pointAppAtStandIns(): StubServers = stubs.also {
        // The keystore is installed before the properties are applied, since the app's file caches
        // encrypt with it.
        AndroidKeyStoreStandIn.install()
        it.applySystemProperties()
    }

    /**
     * Waits until the condition holds: the app answers from other threads too. With [runMainLooper], the main looper
     * runs meanwhile, its clock moving 10 ms a turn.
     */
    fun waitFor(seconds: Int = 20, runMainLooper: Boolean = true, condition: () -> Boolean) {
        // The deadline is in wall-clock time, not the looper's clock.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            // Each turn moves the main looper's clock by 10 ms and runs the tasks that fall due.
            if (runMainLooper) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            // Failing throws IllegalStateException with the time limit in its message.
            check(System.currentTimeMillis() < end) { "condition not met in $seconds s" }
            // Each turn sleeps 20 ms of real time, so the looper's clock runs at half speed or
            // slower.
            Thread.sleep(20)
        }
    }
}
