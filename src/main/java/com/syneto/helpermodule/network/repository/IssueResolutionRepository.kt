/*
 * Fetches solutions for a list of issue ids through the injected API and reports the outcome
 * through callbacks instead of a return value, so code that cannot call suspend functions can use
 * it. A response with a body goes to onSuccess. An empty body, an unsuccessful response or a
 * thrown exception goes to onError with a ResultError value. Both callbacks run on the IO
 * dispatcher thread, so callers that touch UI must switch threads themselves.
 */
package com.syneto.helpermodule.network.repository

import com.syneto.helpermodule.Log
import com.syneto.helpermodule.network.api.IssueResolutionApi
import com.syneto.helpermodule.network.common.ResultError
import com.syneto.helpermodule.network.data.response.GetSolutionsResponse
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.HttpException

class IssueResolutionRepository @Inject constructor(
    private val api: IssueResolutionApi,
) {

    fun getSolutionsFromJava(
        language: String,
        testCaseId: Int,
        issueIds: List<Int>,
        onSuccess: (List<GetSolutionsResponse>) -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        // The scope is created for each call and not stored; the method returns at once and the
        // result arrives later through a callback.
        CoroutineScope(Dispatchers.IO).launch {
            val tag = javaClass.name
            try {
                val response = api.getSolutions(language, testCaseId, issueIds)
                if (response.isSuccessful) {
                    Log.d(tag, "getSolutions", "Success: ${response.body()}")
                    response.body()?.let {
                        onSuccess(it)
                    } ?: run {
                        onError(ResultError.getSolutionsError)
                    }
                } else {
                    Log.e(tag, "getSolutions", "Error: ${response.message()} Code: ${response.code()}")
                    onError(ResultError.networkError)
                }
            } catch (e: Exception) {
                Log.e(tag, "getSolutions", "request failed", e)
                if (e is HttpException) {
                    val code = e.code()
                    Log.e(tag, "getSolutions", "request failed with code: $code")
                    // Only a thrown HttpException is split by code: 503 maps to serverError, while
                    // 404 maps to networkError.
                    if (code in 500..599) {
                        onError(ResultError.serverError)
                    } else {
                        onError(ResultError.networkError)
                    }
                } else {
                    onError(ResultError.networkError)
                }
            }
        }
    }
}
