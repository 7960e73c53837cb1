package com.syneto.helpermodule.network.api

import com.syneto.helpermodule.network.data.request.ReportRequest
import com.syneto.helpermodule.network.data.request.reporter.ReportDataRequest
import com.syneto.helpermodule.network.data.request.reporter.ReportEmailRequest
import com.syneto.helpermodule.network.data.response.ReportResponse
import com.syneto.helpermodule.network.data.response.SendReportResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Reporting endpoints. All three take a caller-supplied Authorization header and return a Retrofit
 * Response, so HTTP failures must be read from the Response rather than caught. Only network or
 * conversion failures throw.
 */
interface ReportApi {

    /**
     * Відправка репорту на сервер.
     * @param requestData Об'єкт ReportRequest, що містить дані для репорту.
     * @return Відповідь сервера у вигляді Response<ReportResponse>.
     */
    @POST("reporting/v2/add_mobile_report")
    suspend fun uploadReport(
        @Body requestData: ReportRequest,
        @Header("Authorization") authToken: String,
        @Header("Content-Type") contentType: String = "application/json"
    ): Response<ReportResponse>

    /**
     * Відправка репорту на сервер.
     * @param requestData Об'єкт ReportDataRequest, що містить дані для репорту.
     * @return Відповідь сервера у вигляді Response<SendReportResponse>.
     */
    @POST("reporting/v2/report")
    suspend fun report(
        @Body requestData: ReportDataRequest,
        @Header("Authorization") authToken: String,
        @Header("Content-Type") contentType: String = "application/json"
    ): Response<SendReportResponse>

    /**
     * Відправка репорту на email.
     * @param requestData Об'єкт ReportEmailRequest, що містить дані для репорту.
     * @return Відповідь сервера у вигляді Response<SendReportResponse>.
     */
    @POST("reporting/v2/send_email")
    suspend fun sendEmail(
        @Body requestData: ReportEmailRequest,
        @Header("Authorization") authToken: String,
        @Header("Content-Type") contentType: String = "application/json"
    ): Response<SendReportResponse>
}
