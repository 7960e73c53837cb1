/*
 * Builds a DeviceRepository whose validation and device APIs share one LocalServer, so the token
 * call and the API call are both recorded, in order. The first test checks that the token issued
 * is the one sent as Bearer. The second checks that a refused token ends the call before the
 * device API is reached.
 */
package com.syneto.helpermodule.network

import android.app.Application
import com.syneto.helpermodule.PiceaFlavorUtils
import com.syneto.helpermodule.network.common.NetworkModule
import com.syneto.helpermodule.network.common.ResultError
import com.syneto.helpermodule.network.data.request.ModelInfoRequest
import com.syneto.helpermodule.network.repository.DeviceRepository
import com.syneto.helpermodule.network.repository.ValidationRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A backend call first gets a token for its API from the validation service and sends it as its Bearer token. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ValidationTokenTest {
    private val request = ModelInfoRequest("samsung", "SM-G991B", null, "Galaxy S21")

    /**
     * A single Retrofit serves both APIs, so both calls land on the same server and in the same
     * requests list.
     */
    private fun deviceRepository(server: LocalServer): DeviceRepository {
        val retrofit = server.retrofit()
        return DeviceRepository(ValidationRepository(NetworkModule.provideValidationApi(retrofit)), NetworkModule.provideDeviceApi(retrofit))
    }

    @Test
    fun requestCarriesTheTokenIssuedForItsApi() = runBlocking {
        LocalServer {
            // The token echoes its own query string, so the Bearer header shows which token
            // request it came from.
            if (it.path.endsWith("create_jwt_token")) """{"status":0,"token":"token-for-${it.query}"}"""
            else """{"status":0,"wireless_charging":true}"""
        }.use { server ->
            val result = deviceRepository(server).getModelInfo(request)

            assertEquals(true, result.getOrThrow().wirelessCharging)
            // The destructuring takes the first two recorded requests, which must be the token
            // call followed by the model-info call.
            val (token, call) = server.requests
            assertEquals("/validation/v2/create_jwt_token", token.path)
            // The query must carry the api_id text exactly as written, plus the flavour's
            // validation key.
            assertEquals("api_id=<DEVICE_INFO_API_ID>&validation_token=${PiceaFlavorUtils.getValidationKey()}", token.query)
            assertEquals("/deviceinfo/v1/get_model_info", call.path)
            // The lookup uses "authorization" in lower case because LocalServer lower-cases header
            // names.
            assertEquals("Bearer token-for-${token.query}", call.headers["authorization"])
        }
    }

    @Test
    fun refusedTokenStopsTheRequest() = runBlocking {
        // A status of 1 answers every request, so the token request itself is refused.
        LocalServer { """{"status":1}""" }.use { server ->
            val result = deviceRepository(server).getModelInfo(request)

            // assertSame requires the repository to return the shared validationError instance
            // itself, not an equal copy.
            assertSame(ResultError.validationError, result.exceptionOrNull())
            // Only the token path was requested, so the model-info call was never sent.
            assertEquals(listOf("/validation/v2/create_jwt_token"), server.requests.map { it.path })
        }
    }
}
