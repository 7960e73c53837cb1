package com.syneto.licenseservice

import android.app.Application
import com.syneto.datacontainers.FileCache
import com.syneto.helpermodule.network.common.StandInNetworkContext
import com.syneto.licenseservice.statuses.AllocationStatus
import com.syneto.licenseservice.statuses.ProductStatus
import com.syneto.stubs.StubServers
import java.io.File
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.keystore.AndroidKeyStoreStandIn

/** The licence check against the licence server's stand-in, which refuses every licence. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LICServiceTest {
    companion object {
        /**
         * Shared by every test in the class; assigned in startStubs before any test runs and
         * stopped in stopStubs after all of them.
         */
        private lateinit var stubs: StubServers

        @BeforeClass @JvmStatic
        fun startStubs() {
            stubs = StubServers.start()
        }

        @AfterClass @JvmStatic
        fun stopStubs() = stubs.stop()
    }

    /**
     * Hands call a completion function that stores the value and releases the latch, then blocks
     * until it fires. If nothing answers within 20 seconds the assertion fails with "no answer";
     * otherwise the stored value is returned.
     */
    private fun <T> await(call: ((T) -> Unit) -> Unit): T {
        val done = CountDownLatch(1)
        var result: T? = null
        call { result = it; done.countDown() }
        assertTrue("no answer", done.await(20, TimeUnit.SECONDS))
        // The cast is unchecked because T may itself be nullable, so a null result cannot be told
        // apart from one that never arrived other than by the latch.
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    @Test
    fun refusedLicenceStopsTheStartAndRecordsNoAllocation() {
        val context = StandInNetworkContext(RuntimeEnvironment.getApplication(), stubs.baseUrl())
        // startSession must succeed before the calls below, which all act on the open session.
        assertTrue(LICService.startSession(UUID.randomUUID().toString(), "product-1", "client-1", "key-1"))
        try {
            // A workflow starts only on ProductStatus.OK (BaseActivity.validateProduct).
            assertEquals(true to ProductStatus.NOK, await { done -> LICService.validateProduct(context) { ok, status -> done(ok to status) } })
            assertEquals(emptyList<String>(), await { done -> LICService.getServices(context) { _, services, _ -> done(services) } })

            val operationID = UUID.randomUUID().toString()
            // A refused licence must make the allocation report failure (false) with UNKNOWN
            // status.
            assertEquals(false to AllocationStatus.UNKNOWN,
                await { done -> LICService.allocateOperation(context, 4, operationID, 1) { ok, _, status -> done(ok to status) } })
            // Nothing may have been recorded for this operation ID, neither a rerun status nor an
            // allocation ID.
            assertNull(LICService.checkRerunStatus(operationID))
            assertEquals("", LICService.getAllocationID())
        } finally {
            // Runs even when an assertion above fails, so a later test does not find this session
            // still open.
            LICService.closeSession()
        }
    }

    @Test
    fun cachedAllocationRequestsAreEncryptedEachWithItsOwnIV() {
        // Installed first so the cache's encryption has an Android key store to work with under
        // Robolectric.
        AndroidKeyStoreStandIn.install()
        // The cache LICService keeps allocation requests in until the licence server takes them.
        val cache = FileCache(RuntimeEnvironment.getApplication(), "lic", "/ExampleVendor/LicenseService")
        val request = """{"operation_id":"${UUID.randomUUID()}","operation_status":1}"""
        assertTrue(cache.writeFile("first", request) && cache.writeFile("second", request))
        val (first, second) = listOf("first", "second").map { File(cache.getCacheDirectory(), it) }
        // The same plaintext is written twice, so equal file contents would mean a repeated IV;
        // differing contents show each write used its own.
        assertNotEquals(first.readText(), second.readText())
        // Reading back must give the exact request, so the difference above comes from encryption
        // and not from damage to the file.
        assertEquals(request, cache.readFile(second))
    }
}
