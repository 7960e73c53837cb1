/*
 * Sets up the app's Hilt networking graph in the singleton component: one OkHttpClient with
 * 45-second timeouts, one Retrofit bound to the flavor's base URL, and one proxy per API
 * interface. Dagger resolves the chain itself: the client feeds Retrofit, and Retrofit feeds every
 * API provider. Because each provider is @Singleton, all injection sites share the same client,
 * the same Retrofit and the same API instances.
 */
package com.syneto.helpermodule.network.common

import com.syneto.helpermodule.PiceaFlavorUtils
import com.syneto.helpermodule.network.api.DeviceApi
import com.syneto.helpermodule.network.api.GeneralApi
import com.syneto.helpermodule.network.api.GradingApi
import com.syneto.helpermodule.network.api.GraphApi
import com.syneto.helpermodule.network.api.IssueResolutionApi
import com.syneto.helpermodule.network.api.LicenseApi
import com.syneto.helpermodule.network.api.NCDApi
import com.syneto.helpermodule.network.api.PinDataApi
import com.syneto.helpermodule.network.api.ReportApi
import com.syneto.helpermodule.network.api.SessionApi
import com.syneto.helpermodule.network.api.TradingApi
import com.syneto.helpermodule.network.api.ValidationApi

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    /**
     * Read once, when this object is first initialized. Retrofit rejects a base URL whose path
     * does not end in "/", so the flavor value must end that way.
     */
    private var BASE_URL = PiceaFlavorUtils.getBaseUrl()

    @Singleton
    @Provides
    fun provideOkHttpClient(): OkHttpClient {
        // Connecting, reading and writing each get their own 45-second limit. A stage that runs
        // longer fails the call with an IOException.
        return OkHttpClient.Builder()
            .connectTimeout(45, TimeUnit.SECONDS)
            .readTimeout(45, TimeUnit.SECONDS)
            .writeTimeout(45, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Retrofit asks converter factories in the order they were added. The JSONObject factory
     * declines every other type, so Gson handles those. If Gson were registered first, it would
     * claim JSONObject too.
     */
    @Singleton
    @Provides
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit {
        // Request and response bodies are JSON: org.json JSONObject results (TradingApi) are read
        // as such, everything else through Gson.
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(JSONObjectConverterFactory)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    @Singleton
    @Provides
    fun provideValidationApi(retrofit: Retrofit): ValidationApi {
        return retrofit.create(ValidationApi::class.java)
    }

    @Singleton
    @Provides
    fun provideReportApi(retrofit: Retrofit): ReportApi {
        return retrofit.create(ReportApi::class.java)
    }

    @Singleton
    @Provides
    fun provideSessionApi(retrofit: Retrofit): SessionApi {
        return retrofit.create(SessionApi::class.java)
    }

    @Singleton
    @Provides
    fun provideNCDApi(retrofit: Retrofit): NCDApi {
        return retrofit.create(NCDApi::class.java)
    }

    @Singleton
    @Provides
    fun provideGeneralApi(retrofit: Retrofit): GeneralApi {
        return retrofit.create(GeneralApi::class.java)
    }

    @Singleton
    @Provides
    fun provideDeviceApi(retrofit: Retrofit): DeviceApi {
        return retrofit.create(DeviceApi::class.java)
    }

    @Singleton
    @Provides
    fun provideGraphApi(retrofit: Retrofit): GraphApi {
        return retrofit.create(GraphApi::class.java)
    }

    @Singleton
    @Provides
    fun provideGradingApi(retrofit: Retrofit): GradingApi {
        return retrofit.create(GradingApi::class.java)
    }

    @Singleton
    @Provides
    fun provideLicenseApi(retrofit: Retrofit): LicenseApi {
        return retrofit.create(LicenseApi::class.java)
    }

    @Singleton
    @Provides
    fun provideIssueResolutionApi(retrofit: Retrofit): IssueResolutionApi {
        return retrofit.create(IssueResolutionApi::class.java)
    }

    @Singleton
    @Provides
    fun provideTradingApi(retrofit: Retrofit): TradingApi {
        return retrofit.create(TradingApi::class.java)
    }

    @Singleton
    @Provides
    fun providePinDataApi(retrofit: Retrofit): PinDataApi {
        return retrofit.create(PinDataApi::class.java)
    }

    /**
     * Only response bodies are handled. The base Converter.Factory returns null for request
     * bodies, so those still go through Gson.
     */
    private object JSONObjectConverterFactory : Converter.Factory() {
        /**
         * Loads the whole body into a string and parses it, so a body of {"a":1} becomes a
         * JSONObject with key a. Malformed JSON makes the JSONObject constructor throw
         * JSONException to the caller. Returning null passes the type on to the next factory.
         */
        override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit) =
            if (type == JSONObject::class.java) Converter<ResponseBody, JSONObject> { JSONObject(it.string()) } else null
    }
}
