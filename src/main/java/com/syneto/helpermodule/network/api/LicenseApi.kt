/*
 * Declares the Retrofit contract for the license service as seven suspend POST calls. Each one
 * sends a JSON request body with a caller-supplied Authorization header and returns the raw
 * Retrofit Response, so callers read the status code themselves. The paths are relative, so
 * Retrofit resolves each one against the base URL of the Retrofit instance that creates this
 * interface.
 */
package com.syneto.helpermodule.network.api

import com.syneto.helpermodule.network.data.request.CreateBundleAllocationOperationRequest
import com.syneto.helpermodule.network.data.request.CreateBundleAllocationRequest
import com.syneto.helpermodule.network.data.request.GetCustomerRequest
import com.syneto.helpermodule.network.data.request.GetFeaturesRequest
import com.syneto.helpermodule.network.data.request.GetProductRequest
import com.syneto.helpermodule.network.data.request.GetSiteDetailsRequest
import com.syneto.helpermodule.network.data.request.StolenCheckRequest
import com.syneto.helpermodule.network.data.response.CreateBundleAllocationOperationResponse
import com.syneto.helpermodule.network.data.response.CreateBundleAllocationResponse
import com.syneto.helpermodule.network.data.response.GetCustomerResponse
import com.syneto.helpermodule.network.data.response.GetFeaturesResponse
import com.syneto.helpermodule.network.data.response.GetProductResponse
import com.syneto.helpermodule.network.data.response.GetSiteDetailsResponse
import com.syneto.helpermodule.network.data.response.StolenCheckResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Every method returns Response rather than the bare body, so a 4xx or 5xx reply does not throw.
 * In that case the body is null and the error content is in errorBody(). Transport failures still
 * throw out of the suspend call.
 */
interface LicenseApi {

    /**
     * authToken goes into the header exactly as passed, so any scheme prefix such as Bearer must
     * already be part of the string.
     */
    @POST("license/v2/get_site")
    suspend fun getSiteDetails(
        @Body getSiteDetailsRequest: GetSiteDetailsRequest,
        @Header("Authorization") authToken: String,
        @Header("Content-Type") contentType: String = "application/json"
    ): Response<GetSiteDetailsResponse>

    /**
     * Takes the same headers as getSiteDetails; only the path and the request and response models
     * differ.
     */
    @POST("license/v2/get_features")
    suspend fun getFeatures(
        @Body getFeaturesRequest: GetFeaturesRequest,
        @Header("Authorization") authToken: String,
        @Header("Content-Type") contentType: String = "application/json",
    ): Response<GetFeaturesResponse>

    @POST("license/v2/get_product")
    suspend fun getProduct(
        @Body getProductRequest: GetProductRequest,
        @Header("Authorization") authToken: String,
        @Header("Content-Type") contentType: String = "application/json",
    ): Response<GetProductResponse>

    @POST("license/v2/get_customer")
    suspend fun getCustomer(
        @Body getCustomerRequest: GetCustomerRequest,
        @Header("Authorization") authToken: String,
        @Header("Content-Type") contentType: String = "application/json",
    ): Response<GetCustomerResponse>

    /**
     * Declared separately from createBundleAllocationOperation, and nothing here chains the two
     * calls, so any order the server requires must be kept by the caller.
     */
    @POST("license/v2/create_bundle_allocation")
    suspend fun createBundleAllocation(
        @Body createBundleAllocationRequest: CreateBundleAllocationRequest,
        @Header("Authorization") authToken: String,
        @Header("Content-Type") contentType: String = "application/json",
    ): Response<CreateBundleAllocationResponse>

    @POST("license/v2/create_bundle_allocation_operation")
    suspend fun createBundleAllocationOperation(
        @Body createBundleAllocationOperationRequest: CreateBundleAllocationOperationRequest,
        @Header("Authorization") authToken: String,
        @Header("Content-Type") contentType: String = "application/json",
    ): Response<CreateBundleAllocationOperationResponse>

    /**
     * As with the other calls, a rejected check arrives as an unsuccessful Response. Callers must
     * check isSuccessful before reading the StolenCheckResponse body, which is otherwise null.
     */
    @POST("license/v2/otf_stolen_check")
    suspend fun stolenCheck(
        @Body stolenCheckRequest: StolenCheckRequest,
        @Header("Authorization") authToken: String,
        @Header("Content-Type") contentType: String = "application/json",
    ): Response<StolenCheckResponse>
}
