package com.syneto.helpermodule.network.api

import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Calls to full URLs that the configuration or the server hands over (branding files, images,
 * link contents, connectivity checks); the URL replaces the base URL.
 */
interface GeneralApi {

    @GET
    suspend fun getDynamicUrl(@Url url: String?): Response<JsonObject>

    /**
     * With Streaming and no Response wrapper, an HTTP error throws HttpException, and the caller
     * must close the body.
     */
    @Streaming
    @GET
    suspend fun downloadImage(@Url url: String?): ResponseBody

    @GET
    suspend fun pingUrl(@Url url: String): Response<ResponseBody>
}
