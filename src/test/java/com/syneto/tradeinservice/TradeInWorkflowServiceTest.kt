/*
 * Tests TradeInWorkflowService against a stub trading server that holds the vendor's key. The test
 * resets the service's singleton so it is built with a network context aimed at the stubs. It
 * starts a session and waits on each callback through a blocking queue. It then checks the highest
 * and final offers, accepting one offer, and cancelling a new final offer. The default time zone
 * is moved and then restored after the test.
 */
package com.syneto.tradeinservice

import android.app.Application
import com.syneto.diagnosticsservice.DiagnosticsService
import com.syneto.helpermodule.model.workflowConfig.Credentials
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.helpermodule.model.workflowConfig.LicenseConfiguration
import com.syneto.helpermodule.model.workflowConfig.TradeInSessionConfig
import com.syneto.helpermodule.model.workflowConfig.UserInformation
import com.syneto.helpermodule.network.common.StandInNetworkContext
import com.syneto.stubs.StubServers
import java.time.Instant
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Trade-in offers over the trading stand-in, which checks each request's signature with the vendor's key. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TradeInWorkflowServiceTest {
    companion object {
        private const val VENDOR = "vendor-1"
        private lateinit var stubs: StubServers

        @BeforeClass @JvmStatic
        fun startStubs() {
            stubs = StubServers.start()
            // With the key registered for this vendor, requests signed with the session's
            // tradeInCredentials pass verification.
            stubs.setVendorKey(VENDOR, "vendor-key")
        }

        @AfterClass @JvmStatic
        fun stopStubs() = stubs.stop()
    }

    /**
     * Captured when the instance is created, so the zone change in the test can be undone.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /**
     * The callback may run on any thread; the queue hands its value back. After 60 s without an
     * answer, poll returns null and the !! throws.
     */
    private fun <T> await(call: ((T) -> Unit) -> Unit): T {
        val answers = LinkedBlockingQueue<Result<T>>()
        call { answers.put(Result.success(it)) }
        return answers.poll(60, TimeUnit.SECONDS)!!.getOrThrow()
    }

    @Test
    fun offerIsRequestedAcceptedAndCancelled() {
        val session = DiagnosticsSessionConfig(UUID.randomUUID()).apply {
            license = LicenseConfiguration("product-1", "licence-1", "customer-1", "solution-1")
            tradeInCredentials = Credentials("vendor-key", VENDOR)
            user = UserInformation()
        }
        // The service keeps the context of its first caller; this test's context reaches this stand-in.
        TradeInWorkflowService::class.java.getDeclaredField("sharedInstance").apply { isAccessible = true }.set(null, null)
        val service = TradeInWorkflowService.getInstance(
            StandInNetworkContext(RuntimeEnvironment.getApplication(), stubs.baseUrl()), DiagnosticsService.getInstance())
        // Closed first, so startSession begins from no open session.
        service.closeSession()
        assertTrue(service.startSession(TradeInSessionConfig(session)))

        val highest = await<TradeInOffer?> { done -> service.getHighestOffer { _, offer -> done(offer) } }!!
        assertEquals(TradeInStatus.OK, highest.offerStatus)
        // validUntil must equal the instant in valid_until whatever the default zone is, so the
        // zone is moved away from the default before the final offer.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"))
        val final = await<TradeInOffer?> { done -> service.getFinalOffer { _, offer -> done(offer) } }!!
        assertEquals(TradeInStatus.OK, final.offerStatus)
        assertEquals(highest.price, final.price, 0.001)
        assertEquals(Instant.parse(final.priceDetails.getString("valid_until")).toEpochMilli(), final.validUntil!!.time)

        val accepted = await<JSONObject?> { done -> service.acceptOffer(null, null, UUID.randomUUID(), done) }!!
        assertEquals(0, accepted.getInt("status"))
        // The accepted offer is the last final offer fetched.
        assertEquals(final.offerID.toString() to "accepted", accepted.getString("offer_id") to accepted.getString("offer_status"))

        val next = await<TradeInOffer?> { done -> service.getFinalOffer { _, offer -> done(offer) } }!!
        // After an acceptance, a new final offer gets a new id.
        assertNotEquals(final.offerID, next.offerID)
        val cancelled = await<JSONObject?> { done -> service.cancelOffer(4, UUID.randomUUID(), done) }!!
        // The cancellation applies to that newer offer, not to the accepted one.
        assertEquals(next.offerID.toString() to "cancelled", cancelled.getString("offer_id") to cancelled.getString("offer_status"))
        service.closeSession()
    }
}
