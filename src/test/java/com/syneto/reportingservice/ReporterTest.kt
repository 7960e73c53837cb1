package com.syneto.reportingservice

import android.app.Application
import com.syneto.helpermodule.model.workflowConfig.ConfigCredentials
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.helpermodule.model.workflowConfig.LicenseConfiguration
import com.syneto.helpermodule.network.common.StandInNetworkContext
import com.syneto.helpermodule.network.data.request.reporter.ReportOperation
import com.syneto.piceaconnector.AppStandIns
import com.syneto.stubs.StubServers
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A report that the reporting server does not take is cached, encrypted, and sent again. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReporterTest {
    /** The app's way to the stand-ins: it drops every connection until it is opened. */
    private class Gate(private val port: Int) : AutoCloseable {
        /**
         * Port 0 asks the system for any free port, bound to loopback only; 50 is the backlog of
         * pending connections.
         */
        private val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        /**
         * Volatile because the test thread sets it while the accept thread reads it.
         */
        @Volatile var open = false
        val url = "http://127.0.0.1:${socket.localPort}"

        init {
            thread(isDaemon = true) {
                while (true) {
                    // accept throws once close() has closed the socket, and getOrNull turns that
                    // into null, which ends the loop.
                    val client = runCatching { socket.accept() }.getOrNull() ?: break
                    // While shut, each connection is closed at once, so the app's request fails
                    // straight away.
                    if (!open) { client.close(); continue }
                    val server = Socket(InetAddress.getLoopbackAddress(), port)
                    // Two pump threads copy one direction each until its stream ends, then close
                    // the other side, so either end closing tears the pair down.
                    thread(isDaemon = true) { runCatching { client.getInputStream().copyTo(server.getOutputStream()) }; server.close() }
                    thread(isDaemon = true) { runCatching { server.getInputStream().copyTo(client.getOutputStream()) }; client.close() }
                }
            }
        }

        /**
         * Only stops new connections; pump threads already running go on until their streams end.
         */
        override fun close() = socket.close()
    }

    companion object {
        private lateinit var stubs: StubServers
        private lateinit var gate: Gate

        @BeforeClass @JvmStatic
        fun start() {
            stubs = AppStandIns.pointAppAtStandIns()
            gate = Gate(stubs.baseUrl().substringAfterLast(':').toInt())
        }

        @AfterClass @JvmStatic
        fun stop() = gate.close()
    }

    @Test
    fun failedReportIsCachedAndResent() {
        val context = StandInNetworkContext(RuntimeEnvironment.getApplication(), gate.url)
        val session = DiagnosticsSessionConfig(UUID.randomUUID()).apply {
            license = LicenseConfiguration("product-1", "licence-1", "customer-1", "solution-1")
            reporting = ConfigCredentials("reporting-key", "reporting-client")
        }
        val reporter = Reporter(context, ReportingSessionConfig(session))
        val statuses = LinkedBlockingQueue<Int>()
        val uid = UUID.randomUUID().toString()
        // The reporter's cache directory, read directly here to count and inspect files.
        val cache = File(context.filesDir, "Syneto/ReportingService/Reporting")

        reporter.sendReport(ReportOperation(uid).apply { sessionId = session.sessionId }) { statuses.put(it) }
        // With the gate shut the send fails, and within 30 seconds the callback must get
        // INTERNAL_ERROR.
        assertEquals(Reporter.ReportingStatus.INTERNAL_ERROR, statuses.poll(30, TimeUnit.SECONDS))
        val until = System.currentTimeMillis() + 10_000
        // Waits up to 10 seconds for a single cache file with content, not just for the file to
        // exist.
        while (cache.listFiles()?.singleOrNull()?.length() ?: 0L == 0L && System.currentTimeMillis() < until) Thread.sleep(20)
        assertEquals(1, cache.list()!!.size)
        // The plain operation ID must not appear in the file, which shows the report is not stored
        // as plain text.
        assertEquals(false, cache.listFiles()!![0].readText().contains(uid))

        gate.open = true
        // Resending from the cache goes through the now open gate and reports through the same
        // queue.
        reporter.sendCachedReports { statuses.put(it) }
        assertEquals(Reporter.ReportingStatus.SUCCESS, statuses.poll(30, TimeUnit.SECONDS))
        // The stub holds exactly this one report for the session, so the resend delivered it once.
        assertEquals(listOf(uid), stubs.reports(session.sessionId).map { it.asJsonObject["id"].asString })
        // A delivered report's file must be removed from the cache.
        assertEquals(0, cache.list()!!.size)
    }

    @Test
    fun cachedReportsAreEncryptedEachWithItsOwnIV() {
        // Shut again because both tests share one gate and the order they run in is not fixed.
        gate.open = false
        val context = StandInNetworkContext(RuntimeEnvironment.getApplication(), gate.url)
        val cache = File(context.filesDir, "Syneto/ReportingService/Reporting")
        // One operation reported in two sessions, so two cache files; the second send first replays the first
        // file and caches it again.
        val uid = UUID.randomUUID().toString()
        repeat(2) {
            val session = DiagnosticsSessionConfig(UUID.randomUUID()).apply {
                license = LicenseConfiguration("product-1", "licence-1", "customer-1", "solution-1")
                reporting = ConfigCredentials("reporting-key", "reporting-client")
            }
            // No callback is passed; the test watches only the cache directory.
            Reporter(context, ReportingSessionConfig(session)).sendReport(ReportOperation(uid).apply { sessionId = session.sessionId })
        }
        val until = System.currentTimeMillis() + 20_000
        // Waits up to 20 seconds for two files with content, one for each session.
        while ((cache.listFiles()?.count { it.length() > 0 } ?: 0) < 2 && System.currentTimeMillis() < until) Thread.sleep(20)
        // Both files begin with the same tag and ID: with one IV for every file, so would their ciphertexts.
        val (first, second) = cache.listFiles()!!.map { it.readText().take(24) }
        assertNotEquals(first, second)
    }
}
