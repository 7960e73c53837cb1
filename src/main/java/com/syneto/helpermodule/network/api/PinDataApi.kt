/*
 * Declares one suspend POST call that sends a PinDataRequest with a caller-supplied Authorization
 * header and returns the PinDataResponse wrapped in a Retrofit Response, whose body is null on a
 * non-2xx status.
 */
package com.syneto.helpermodule.network.api

import com.syneto.helpermodule.network.data.request.PinDataRequest
import com.syneto.helpermodule.network.data.response.PinDataResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface PinDataApi {
    @POST("online/v1/getpindata")
    suspend fun getPinData(
        @Body pinDataRequest: PinDataRequest,
        @Header("Authorization") authToken: String,
        @Header("Content-Type") contentType: String = "application/json"
    ): Response<PinDataResponse>
}
