/*
 * Calls GeneralApi to fetch JSON from a given URL, download and decode images, and check whether a
 * URL answers. Each method logs the call and turns any thrown Exception into a null, false or
 * failed Result. The suspend methods run in the caller's coroutine, while downloadBitmapInJava
 * starts its own IO coroutine and reports through a callback.
 */
package com.syneto.helpermodule.network.repository

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.gson.JsonObject
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.network.api.GeneralApi
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class GeneralRepository @Inject constructor(
    private val api: GeneralApi
) {

    /**
     * Failure only when the call or parsing throws; an HTTP error or an empty body gives
     * success(null); otherwise success carries the body.
     */
    suspend fun getUrlContent(
        url: String?,
    ): Result<JSONObject?> {
        Log.d(javaClass.name, "getUrlContent")
        return try {
            val response = api.getDynamicUrl(url)
            if (response.isSuccessful) {
                Log.d(
                    javaClass.name, "getUrlContent",
                    "Success: ${response.body()}",
                )
                // The Gson tree is re-serialized and parsed into an org.json JSONObject, so
                // {"a":1} comes back as the same object; a body of another type fails this cast
                // and ends in Result.failure.
                val body = response.body() as JsonObject?
                if (body != null) {
                    Result.success(
                        JSONObject(body.toString())
                    )
                } else {
                    Result.success(null)
                }
            } else {
                Log.e(
                    javaClass.name, "getUrlContent",
                    "Error: ${response.message()} Code: ${response.code()}",
                )
                Result.success(null)
            }
        } catch (e: Exception) {
            Log.e(javaClass.name, "getUrlContent", "request failed", e)
            Result.failure(e)
        }
    }

    suspend fun downloadBitmap(url: String?): Bitmap? {
        Log.d(javaClass.name, "downloadBitmap")
        try {
            val response = api.downloadImage(url)
            // decodeStream yields null when the bytes are not a decodable image, so a null result
            // can mean either a failed request or bad image data.
            return BitmapFactory.decodeStream(response.byteStream())
        } catch (t: Exception) {
            Log.e(
                "GeneralRepository", "downloadBitmap()",
                "downloadBitmap $url request failed : ${t.javaClass.name} ${t.message}", t
            )
            return null
        }
    }

    fun downloadBitmapInJava(url: String, onFinish: (Bitmap?) -> Unit) {
        Log.d(javaClass.name, "downloadBitmap")
        // onFinish runs on an IO dispatcher thread, not the main thread, so callers that update UI
        // must switch threads themselves.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = api.downloadImage(url)
                val bitmap = BitmapFactory.decodeStream(response.byteStream())
                onFinish(bitmap)
            } catch (t: Exception) {
                Log.e(
                    "GeneralRepository", "downloadBitmapInJava()",
                    "downloadBitmap $url request failed : ${t.javaClass.name} ${t.message}", t
                )
                onFinish(null)
            }
        }
    }

    suspend fun pingUrl(url: String): Boolean {
        Log.d(javaClass.name, "pingUrl")
        try {
            val response = api.pingUrl(url)
            Log.d("pingUrl()", "ping $url cresult: ${response.code()} ${response.message()}")
            // True only for a successful HTTP status; error statuses and thrown exceptions both
            // end as false.
            return response.isSuccessful
        } catch (t: Exception) {
            Log.e(
                "GeneralRepository", "pingUrl()",
                "ping $url request failed : ${t.javaClass.name} ${t.message}", t
            )
        }
        return false
    }
}
