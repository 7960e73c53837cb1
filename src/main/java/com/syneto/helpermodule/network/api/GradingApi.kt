/*
 * A Retrofit interface for the grading endpoints. Both calls POST a JSON body, take the token as
 * the Authorization header, and return the raw Response.
 */
package com.syneto.helpermodule.network.api

import com.syneto.helpermodule.network.data.request.GradeForDeviceRequest
import com.syneto.helpermodule.network.data.request.GradingUrlRequest
import com.syneto.helpermodule.network.data.response.GradeForDeviceResponse
import com.syneto.helpermodule.network.data.response.GradingUrlResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * AI grading service: the grading session URL and the grade of a device from its picture.
 */
interface GradingApi {

    /**
     * Requests a grading session URL. A non-2xx status does not throw, so callers must check the
     * Response.
     */
    @POST("grading/v1/get_grading_url")
    suspend fun getGradingUrl(
        @Body request: GradingUrlRequest,
        @Header("Authorization") token: String
    ): Response<GradingUrlResponse>

    /**
     * Requests the grade described by the request body.
     */
    @POST("grading/v1/get_grade")
    suspend fun getGradeForDevice(
        @Body request: GradeForDeviceRequest,
        @Header("Authorization") token: String
    ): Response<GradeForDeviceResponse>
}
