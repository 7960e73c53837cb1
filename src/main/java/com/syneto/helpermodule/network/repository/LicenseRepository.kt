/*
 * Wraps each license endpoint call in one fixed sequence and turns the outcome into a Kotlin
 * Result. Each suspend method asks ValidationRepository for a LICENSE_API token, returns that
 * failure if there is none, then sends the request through LicenseApi with a Bearer header. A 2xx
 * response with a body becomes a success, and an empty body becomes a method-specific ResultError.
 * Non-2xx responses become networkError, while thrown exceptions become serverError for HTTP 5xx
 * and networkError otherwise. No state changes between calls, so the methods can run in any order,
 * and each one asks for a token every time.
 */
package com.syneto.helpermodule.network.repository

import com.syneto.helpermodule.Log
import com.syneto.helpermodule.network.api.LicenseApi
import com.syneto.helpermodule.network.common.ResultError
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
import javax.inject.Inject
import retrofit2.HttpException

/**
 * Both dependencies are only read. The same token lookup and error mapping is repeated in all
 * seven methods, so any change to that mapping has to be made in each of them.
 */
class LicenseRepository @Inject constructor(
    private val validationRepository: ValidationRepository,
    private val api: LicenseApi
) {

    /**
     * Returns the product response or a failure. The failure is the token lookup's own exception,
     * getProductError for an empty 2xx body, serverError for a thrown HTTP 5xx, or networkError in
     * every other case.
     */
    suspend fun getProduct(request: GetProductRequest): Result<GetProductResponse> {
        // Resolves at run time to this class's fully qualified name and serves as the tag for
        // every log line the method writes.
        val tag = this::class.java.name
        Log.d(tag, "getProduct()")

        // The token is requested outside the try block. An exception thrown by getValidToken
        // itself is therefore not caught here and reaches the caller; only a returned failure is
        // handled below.
        val tokenResult = validationRepository.getValidToken(ValidationType.LICENSE_API)
        if (tokenResult.isFailure) {
            Log.e(tag, "getProduct", "Network Error")
            // exceptionOrNull is non-null whenever isFailure is true. The caller receives the
            // token error unchanged rather than a ResultError.
            return Result.failure(tokenResult.exceptionOrNull()!!)
        }

        // Reaching this line means the lookup succeeded, so getOrNull returns its value. For
        // example, a token "abc" becomes the header value "Bearer abc".
        val authToken = "Bearer ${tokenResult.getOrNull()!!.token}"
        return try {
            // The api returns Retrofit's Response wrapper, so a non-2xx status arrives here as an
            // ordinary response instead of an exception.
            val response = api.getProduct(request, authToken = authToken)
            // isSuccessful is true only for status codes 200 through 299.
            if (response.isSuccessful) {
                // The success log includes the whole response body as rendered by its toString.
                Log.d(tag, "getProduct", "Success: ${response.body()}")
                // A 2xx reply without a body, such as a 204, gives null here and is reported as
                // getProductError instead of a success.
                response.body()?.let {
                    Result.success(it)
                } ?: Result.failure(ResultError.getProductError)
            } else {
                // On this path every non-2xx status, 4xx and 5xx alike, maps to networkError. For
                // example, a returned 503 gives networkError; serverError comes only from the
                // catch block below.
                Log.e(tag, "getProduct", "Error: ${response.message()} Code: ${response.code()}")
                Result.failure(ResultError.networkError)
            }
        } catch (e: Exception) {
            Log.e(tag, "getProduct", "request failed", e)
            // HttpException is what Retrofit raises for a non-2xx status. Other exceptions, such
            // as an IOException from a lost connection, skip this check and end as networkError.
            if (e is HttpException) {
                val statusCode: Int = e.code()
                Log.e(tag, "getProduct", "request failed with code: $statusCode")
                // The range is inclusive at both ends, so 500 and 599 both give serverError, while
                // 499 or 600 fall through to networkError.
                if (statusCode in 500..599) {
                    return Result.failure(ResultError.serverError)
                }
            }
            Result.failure(ResultError.networkError)
        }
    }

    /**
     * Runs the same steps as getProduct against the bundle allocation operation endpoint. Only the
     * empty-body error differs.
     */
    suspend fun createBundleAllocationOperation(request: CreateBundleAllocationOperationRequest): Result<CreateBundleAllocationOperationResponse> {
        val tag = this::class.java.name
        Log.d(tag, "createBundleAllocationOperation()")

        val tokenResult = validationRepository.getValidToken(ValidationType.LICENSE_API)
        if (tokenResult.isFailure) {
            Log.e(tag, "createBundleAllocationOperation", "Network Error")
            return Result.failure(tokenResult.exceptionOrNull()!!)
        }

        val authToken = "Bearer ${tokenResult.getOrNull()!!.token}"
        return try {
            val response = api.createBundleAllocationOperation(request, authToken = authToken)
            if (response.isSuccessful) {
                Log.d(tag, "createBundleAllocationOperation", "Success: ${response.body()}")
                // An empty 2xx body becomes createBundleAllocationOperationError.
                response.body()?.let { Result.success(it) }
                    ?: Result.failure(ResultError.createBundleAllocationOperationError)
            } else {
                Log.e(
                    tag, "createBundleAllocationOperation",
                    "Error: ${response.message()} Code: ${response.code()}"
                )
                Result.failure(ResultError.networkError)
            }
        } catch (e: Exception) {
            Log.e(tag, "createBundleAllocationOperation", "request failed", e)
            if (e is HttpException) {
                val statusCode: Int = e.code()
                Log.e(tag, "createBundleAllocationOperation", "request failed with code: $statusCode")
                if (statusCode in 500..599) {
                    return Result.failure(ResultError.serverError)
                }
            }
            Result.failure(ResultError.networkError)
        }
    }

    /**
     * Uses the same token, header and error mapping as getProduct for the customer endpoint. A
     * token lookup failure is passed on as its original exception, not as a ResultError.
     */
    suspend fun getCustomer(request: GetCustomerRequest): Result<GetCustomerResponse> {
        val tag = this::class.java.name
        Log.d(tag, "getCustomer()")

        val tokenResult = validationRepository.getValidToken(ValidationType.LICENSE_API)
        if (tokenResult.isFailure) {
            Log.e(tag, "getCustomer", "Network Error")
            return Result.failure(tokenResult.exceptionOrNull()!!)
        }

        val authToken = "Bearer ${tokenResult.getOrNull()!!.token}"
        return try {
            val response = api.getCustomer(request, authToken = authToken)
            if (response.isSuccessful) {
                Log.d(tag, "getCustomer", "Success: ${response.body()}")
                // A null body on a 2xx status maps to getCustomerError.
                response.body()?.let { Result.success(it) }
                    ?: Result.failure(ResultError.getCustomerError)
            } else {
                Log.e(tag, "getCustomer", "Error: ${response.message()} Code: ${response.code()}")
                Result.failure(ResultError.networkError)
            }
        } catch (e: Exception) {
            Log.e(tag, "getCustomer", "request failed", e)
            if (e is HttpException) {
                val statusCode: Int = e.code()
                Log.e(tag, "getCustomer", "request failed with code: $statusCode")
                if (statusCode in 500..599) {
                    return Result.failure(ResultError.serverError)
                }
            }
            Result.failure(ResultError.networkError)
        }
    }

    /**
     * Runs the same sequence as getProduct for the features endpoint.
     */
    suspend fun getFeatures(request: GetFeaturesRequest): Result<GetFeaturesResponse> {
        val tag = this::class.java.name
        Log.d(tag, "getFeatures()")

        val tokenResult = validationRepository.getValidToken(ValidationType.LICENSE_API)
        if (tokenResult.isFailure) {
            Log.e(tag, "getFeatures", "Network Error")
            return Result.failure(tokenResult.exceptionOrNull()!!)
        }

        val authToken = "Bearer ${tokenResult.getOrNull()!!.token}"
        return try {
            val response = api.getFeatures(request, authToken = authToken)
            if (response.isSuccessful) {
                Log.d(tag, "getFeatures", "Success: ${response.body()}")
                // An empty 2xx body maps to getFeaturesError.
                response.body()?.let { Result.success(it) }
                    ?: Result.failure(ResultError.getFeaturesError)
            } else {
                Log.e(tag, "getFeatures", "Error: ${response.message()} Code: ${response.code()}")
                Result.failure(ResultError.networkError)
            }
        } catch (e: Exception) {
            Log.e(tag, "getFeatures", "request failed", e)
            if (e is HttpException) {
                val statusCode: Int = e.code()
                Log.e(tag, "getFeatures", "request failed with code: $statusCode")
                if (statusCode in 500..599) {
                    return Result.failure(ResultError.serverError)
                }
            }
            Result.failure(ResultError.networkError)
        }
    }

    /**
     * Runs the same sequence for the stolen check endpoint. A success only means a body arrived;
     * whatever the check found is left in StolenCheckResponse for the caller to read.
     */
    suspend fun stolenCheck(request: StolenCheckRequest): Result<StolenCheckResponse> {
        val tag = this::class.java.name
        Log.d(tag, "stolenCheck()")

        val tokenResult = validationRepository.getValidToken(ValidationType.LICENSE_API)
        if (tokenResult.isFailure) {
            Log.e(tag, "stolenCheck", "Network Error")
            return Result.failure(tokenResult.exceptionOrNull()!!)
        }

        val authToken = "Bearer ${tokenResult.getOrNull()!!.token}"
        return try {
            val response = api.stolenCheck(request, authToken = authToken)
            if (response.isSuccessful) {
                Log.d(tag, "stolenCheck", "Success: ${response.body()}")
                // An empty 2xx body maps to stolenCheckError.
                response.body()?.let { Result.success(it) }
                    ?: Result.failure(ResultError.stolenCheckError)
            } else {
                Log.e(tag, "stolenCheck", "Error: ${response.message()} Code: ${response.code()}")
                Result.failure(ResultError.networkError)
            }
        } catch (e: Exception) {
            Log.e(tag, "stolenCheck", "request failed", e)
            if (e is HttpException) {
                val statusCode: Int = e.code()
                Log.e(tag, "stolenCheck", "request failed with code: $statusCode")
                if (statusCode in 500..599) {
                    return Result.failure(ResultError.serverError)
                }
            }
            Result.failure(ResultError.networkError)
        }
    }

    /**
     * Runs the same sequence for the site details endpoint, with the same split between
     * serverError and networkError.
     */
    suspend fun getSiteDetails(request: GetSiteDetailsRequest): Result<GetSiteDetailsResponse> {
        val tag = this::class.java.name
        Log.d(tag, "getSiteDetails()")

        val tokenResult = validationRepository.getValidToken(ValidationType.LICENSE_API)
        if (tokenResult.isFailure) {
            Log.e(tag, "getSiteDetails", "Network Error")
            return Result.failure(tokenResult.exceptionOrNull()!!)
        }

        val authToken = "Bearer ${tokenResult.getOrNull()!!.token}"
        return try {
            val response = api.getSiteDetails(request, authToken = authToken)
            if (response.isSuccessful) {
                Log.d(tag, "getSiteDetails", "Success: ${response.body()}")
                // An empty 2xx body maps to getSiteDetailsError.
                response.body()?.let { Result.success(it) }
                    ?: Result.failure(ResultError.getSiteDetailsError)
            } else {
                Log.e(tag, "getSiteDetails", "Error: ${response.message()} Code: ${response.code()}")
                Result.failure(ResultError.networkError)
            }
        } catch (e: Exception) {
            Log.e(tag, "getSiteDetails", "request failed", e)
            if (e is HttpException) {
                val statusCode: Int = e.code()
                Log.e(tag, "getSiteDetails", "request failed with code: $statusCode")
                if (statusCode in 500..599) {
                    return Result.failure(ResultError.serverError)
                }
            }
            Result.failure(ResultError.networkError)
        }
    }

    /**
     * Runs the same steps as createBundleAllocationOperation, but against the bundle allocation
     * endpoint with its own request and response types.
     */
    suspend fun createBundleAllocation(request: CreateBundleAllocationRequest): Result<CreateBundleAllocationResponse> {
        val tag = this::class.java.name
        Log.d(tag, "createBundleAllocation()")

        val tokenResult = validationRepository.getValidToken(ValidationType.LICENSE_API)
        if (tokenResult.isFailure) {
            Log.e(tag, "createBundleAllocation", "Network Error")
            return Result.failure(tokenResult.exceptionOrNull()!!)
        }

        val authToken = "Bearer ${tokenResult.getOrNull()!!.token}"
        return try {
            val response = api.createBundleAllocation(request, authToken = authToken)
            if (response.isSuccessful) {
                Log.d(tag, "createBundleAllocation", "Success: ${response.body()}")
                // A non-null body is wrapped as a success. A null body falls to
                // createBundleAllocationError.
                response.body()?.let {
                    Result.success(it)
                } ?: Result.failure(ResultError.createBundleAllocationError)
            } else {
                Log.e(tag, "createBundleAllocation", "Error: ${response.message()} Code: ${response.code()}")
                Result.failure(ResultError.networkError)
            }
        } catch (e: Exception) {
            Log.e(tag, "createBundleAllocation", "request failed", e)
            if (e is HttpException) {
                val statusCode: Int = e.code()
                Log.e(tag, "createBundleAllocation", "request failed with code: $statusCode")
                if (statusCode in 500..599) {
                    return Result.failure(ResultError.serverError)
                }
            }
            // Every exception that is not an HTTP 5xx ends here as networkError, including HTTP
            // 4xx exceptions. The original exception survives only in the log line written above.
            Result.failure(ResultError.networkError)
        }
    }
}
