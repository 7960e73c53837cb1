package com.syneto.piceaconnector

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.syneto.piceaconnector.AppStandIns.waitFor
import com.syneto.stubs.StubServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PiceaApplicationTest {
    companion object {
        private lateinit var stubs: StubServers

        @BeforeClass
        @JvmStatic
        fun pointAppAtStandIns() {
            stubs = AppStandIns.pointAppAtStandIns()
        }
    }

    /** A crash stores its notes; the next start sends them as a crash report and clears the pending flag. */
    @Test
    fun crashIsReportedOnTheNextStart() {
        val app = RuntimeEnvironment.getApplication() as PiceaApplication
        // nanoTime makes the message unique, so the report found below belongs to this crash.
        val crash = IllegalStateException("scanner crashed ${System.nanoTime()}")
        // The handler also schedules the process to end 200 ms later on the main looper, which doesn't run here.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        val prefs = app.getSharedPreferences("crash_prefs", Context.MODE_PRIVATE)
        // The default is true, so reading false shows the handler stored the flag.
        assertEquals(false, prefs.getBoolean("report_sent", true))

        // Calling onCreate again plays the next start of the app.
        app.onCreate()

        // The main looper stays still, so the scheduled end of the process never runs.
        waitFor(runMainLooper = false) { prefs.getBoolean("report_sent", false) }
        // The match is on the message in the report's text; any report containing it passes.
        assertTrue(stubs.reports(null).any { it.toString().contains(crash.message!!) })
    }
}
