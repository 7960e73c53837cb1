/*
 * Declares one suspend POST call that fetches session data for a SessionDataRequest, authorised by
 * a caller-supplied token. The reply comes wrapped in a Retrofit Response whose body is null on a
 * non-2xx status.
 */
package com.syneto.helpermodule.network.api

import com.syneto.helpermodule.network.data.request.SessionDataRequest
import com.syneto.helpermodule.network.data.response.SessionDataResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface SessionApi {
    @POST("session/v1/get_session_data")
    suspend fun getSessionData(
        @Body sessionDataRequest: SessionDataRequest,
        @Header("Authorization") authToken: String,
        @Header("Content-Type") contentType: String = "application/json",
    ): Response<SessionDataResponse>
}
