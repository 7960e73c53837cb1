package com.syneto.helpermodule.network.api

import com.syneto.helpermodule.network.data.response.GetSolutionsResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Issue resolution service: the solutions for the issues a test case found, in a language. It
 * takes no Authorization header.
 */
interface IssueResolutionApi {

    /**
     * The list is sent as repeated issue_ids parameters, one per id. An empty list sends none.
     */
    @GET("issueresolution/v1/get_solutions")
    suspend fun getSolutions(
        @Query("language") language: String,
        @Query("test_case_id") testCaseId: Int,
        @Query("issue_ids") issueIds: List<Int>
    ): Response<List<GetSolutionsResponse>>
}
