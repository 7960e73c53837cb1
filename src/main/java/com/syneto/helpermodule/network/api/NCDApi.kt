/*
 * Declares two suspend POST calls to the ncd service, one that registers a device and one that
 * sends a notification, each with a JSON body and a wrapped Retrofit Response.
 */
package com.syneto.helpermodule.network.api

import com.syneto.helpermodule.network.data.request.NotificationRequestData
import com.syneto.helpermodule.network.data.request.RegisterDeviceRequest
import com.syneto.helpermodule.network.data.response.NCDNotificationResponse
import com.syneto.helpermodule.network.data.response.RegisterDeviceResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Unlike the license, pin, session and report interfaces, neither method here declares an
 * Authorization header parameter.
 */
interface NCDApi {
    @POST("ncd/v1/register")
    suspend fun registerDevice(
        @Body registerDeviceRequest: RegisterDeviceRequest, // Клас моделі запиту RegisterDeviceRequest
        @Header("Content-Type") contentType: String = "application/json" // Заголовок Content-Type
    ): Response<RegisterDeviceResponse>

    @POST("ncd/v1/notification")
    suspend fun sendNCDNotification(
        @Body notificationData: NotificationRequestData, // Дані сповіщення
        @Header("Content-Type") contentType: String = "application/json" // Заголовок
    ): Response<NCDNotificationResponse>
}
