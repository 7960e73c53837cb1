/*
 * Declares one suspend GET that trades an api id and a validation token, both sent as URL-encoded
 * query parameters with no Authorization header, for a TokenInfo.
 */
package com.syneto.helpermodule.network.api

import com.syneto.helpermodule.network.data.response.TokenInfo
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface ValidationApi {
    @GET("validation/v2/create_jwt_token")
    suspend fun getValidationToken(
        @Query("api_id") apiId: String,
        @Query("validation_token") validationToken: String
    ): Response<TokenInfo>
}
