package com.syneto.piceaconnector.onlineflow.validationToken

import android.content.Context
import java.net.URL
import network.Http
import org.json.JSONObject

/**
 * Object responsible for retrieving a valid validation token
 */
object TokenService {

    private var serviceUrl: URL? = null
    /**
     * Safety margin in seconds: a token counts as valid only while at least 25 * 60 = 1500 seconds
     * remain.
     */
    private const val TOKEN_TIME_CONSTANT: Int = 25 * 60
    private val validationCredential: ValidationCredential = ValidationCredential()
    private var validationToken: ValidationToken? = null
    private var createJwtToken = "v2/create_jwt_token"


    /**
     * Unix time in seconds, 1500 seconds from now, e.g. now 1000 gives 2500.
     */
    private fun getExpiryTime(): Long {
        return (System.currentTimeMillis() / 1000) + TOKEN_TIME_CONSTANT
    }

    /**
     * Returns the URL of the given validation web service endpoint
     */
    private fun getServiceURL(context: Context, endpoint: String): URL {
        return URL(
            "https://api.tokens.example/validation/" + endpoint
        )
    }

    /**
     * Checks if the cached token is set and not about to expire
     */
    private fun isTokenValid(): Boolean {
        // A missing or empty token, or a missing expiry (-1), counts as invalid.
        return validationToken?.token.isNullOrEmpty() == false
                && (validationToken?.validUntil ?: -1) >= getExpiryTime()
    }

    /**
     * Returns the cached token while it is valid, otherwise requests a new one with the API credentials
     * { api_id, validation_token } -> { token, valid_until }
     * The new token is cached only when the response status is 0
     */
    fun getValidToken(context: Context): String? {
        if (isTokenValid()) {
            return validationToken!!.token
        }

        // Credentials are appended unencoded, so they must not contain URL-reserved characters.
        val urlStr = getServiceURL(context, createJwtToken).toString() +
                "?api_id=" + validationCredential.apiId +
                "&validation_token=" + validationCredential.validationToken
        val responseText = Http.read(URL(urlStr))
        val tokenInfo = JSONObject(responseText)
        // A missing status also reads as 0, so a response without one is cached with an empty
        // token and 0 expiry.
        if (tokenInfo.optInt("status") == 0) {
            val token = tokenInfo.optString("token")
            val validUntil = tokenInfo.optLong("valid_until")
            validationToken = ValidationToken(token, validUntil)
        }
        // On a non-zero status the previous cached token, possibly expired, or null is returned.
        return validationToken?.token
    }

}
