/*
 * A Retrofit interface for the device information endpoints. Each method POSTs its request object
 * as the body, to a path relative to the Retrofit base URL, and suspends until the reply arrives.
 */
package com.syneto.helpermodule.network.api

import com.syneto.helpermodule.network.data.request.ModelInfoRequest
import com.syneto.helpermodule.network.data.request.RegisterDeviceInfoRequest
import com.syneto.helpermodule.network.data.request.SecurityUpdateInfoRequest
import com.syneto.helpermodule.network.data.request.SoftwareUpdateRequest
import com.syneto.helpermodule.network.data.response.ModelInfoResponse
import com.syneto.helpermodule.network.data.response.RegisterDeviceInfoResponse
import com.syneto.helpermodule.network.data.response.SecurityUpdateResponse
import com.syneto.helpermodule.network.data.response.SoftwareUpdateResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Device information service (the same deviceinfo/v1 service that serves get_image). Every call
 * carries the DEVICE_INFO_API token as its Authorization header.
 */
interface DeviceApi {

    /**
     * Returns the raw Response, so callers must check isSuccessful and the body themselves,
     * because a non-2xx status does not throw.
     */
    @POST("deviceinfo/v1/get_update_info")
    suspend fun getUpdateInfo(
        @Body softwareUpdateRequest: SoftwareUpdateRequest,
        @Header("Authorization") authToken: String
    ): Response<SoftwareUpdateResponse>

    /**
     * Uses the same pattern as getUpdateInfo, for security update information.
     */
    @POST("deviceinfo/v1/get_security_update_info")
    suspend fun getSecurityUpdateInfo(
        @Body securityUpdateInfoRequest: SecurityUpdateInfoRequest,
        @Header("Authorization") authToken: String
    ): Response<SecurityUpdateResponse>

    /**
     * Sends the model query and returns the service's model information in the Response body.
     */
    @POST("deviceinfo/v1/get_model_info")
    suspend fun getModelInfo(
        @Body modelInfoRequest: ModelInfoRequest,
        @Header("Authorization") authToken: String
    ): Response<ModelInfoResponse>

    /**
     * Registers the described device. Success is read from the Response status and body.
     */
    @POST("deviceinfo/v1/register_device_info")
    suspend fun registerDeviceInfo(
        @Body registerDeviceInfoRequest: RegisterDeviceInfoRequest,
        @Header("Authorization") authToken: String
    ): Response<RegisterDeviceInfoResponse>
}
