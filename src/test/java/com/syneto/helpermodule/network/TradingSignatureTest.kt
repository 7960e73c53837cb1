/*
 * Sends one GetPrice request through TradingRepository to a LocalServer, then recomputes the
 * expected signature from the body the server actually received. That way the check holds however
 * the request happens to be serialized. The test also reads the parsed price back from the canned
 * answer.
 */
package com.syneto.helpermodule.network

import android.app.Application
import com.google.gson.JsonArray
import com.syneto.helpermodule.model.workflowConfig.UserInformation
import com.syneto.helpermodule.network.common.NetworkModule
import com.syneto.helpermodule.network.data.request.GetPriceRequset
import com.syneto.helpermodule.network.repository.TradingRepository
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A trading request is signed with sha256(key + vendor id + the JSON body that is sent), and its JSON answer read. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TradingSignatureTest {
    @Test
    fun priceRequestIsSignedOverItsBody() = runBlocking {
        // Every request gets the same answer: status 0 and a price amount of 120.5.
        LocalServer { """{"status":0,"price":{"amount":120.5}}""" }.use { server ->
            val repository = TradingRepository(NetworkModule.provideTradingApi(server.retrofit()))
            val request = GetPriceRequset(1.0, "Shop", "c-1", "p-1", "en", JsonArray(), "s-1", null, "t-1", "w-1",
                UserInformation(name = "Ann"), "EUR", null)

            val price = repository.getPrice(request, "vendor-7", "secret").getOrThrow()

            // single() also asserts that the trading call made exactly one request, with no token
            // call before it.
            val sent = server.requests.single()
            assertEquals("/trading/v1/get_price", sent.path)
            assertEquals("vendor-7", sent.headers["x-syneto-trading-vendor-id"])
            // The hash covers the key, then the vendor id, then the received body, with no
            // separators between them.
            val digest = MessageDigest.getInstance("SHA-256").digest("secretvendor-7${sent.body}".toByteArray())
            // The digest is written as lower-case hex, two digits per byte, since Java's formatter
            // treats a Byte as unsigned for %x.
            assertEquals(digest.joinToString("") { "%02x".format(it) }, sent.headers["x-syneto-trading-signature"])
            // A delta of 0.0 is enough because 120.5 is exactly representable as a double.
            assertEquals(120.5, price.getJSONObject("price").getDouble("amount"), 0.0)
        }
    }
}
