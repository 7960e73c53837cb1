package com.syneto.helpermodule.network.api

import com.syneto.helpermodule.network.data.request.BatteryGradeRequest
import com.syneto.helpermodule.network.data.response.BatteryGradeResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Graph service: grades a battery from the measurements of the battery stress test.
 */
interface GraphApi {

    /**
     * HTTP errors come back in the Response rather than as exceptions. Only transport failures
     * throw.
     */
    @POST("graph/v1/get_battery_grade")
    suspend fun getBatteryGrade(
        @Body request: BatteryGradeRequest,
        @Header("Authorization") token: String
    ): Response<BatteryGradeResponse>
}
