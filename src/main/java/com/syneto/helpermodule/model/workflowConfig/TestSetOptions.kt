/*
 * Carries a test set's cases, sort flag and client, and is built from a stored entity by
 * converting each stored case.
 */
package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.database.model.onlineConfig.TestSetOptionsEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, an absent sort_by_id key reads as false.
 */
@Serializable
data class TestSetOptions(
    @SerializedName("cases") val cases: ArrayList<TestCaseConfig>,
    @SerialName("sort_by_id") @SerializedName("sort_by_id") val sortById: Boolean = false,
    @SerializedName("client") var client: String? = null
): java.io.Serializable {
    /**
     * A null stored case throws NullPointerException; case order is kept.
     */
    constructor(entity: TestSetOptionsEntity) : this(
        cases = entity.cases.map { testCase ->
            TestCaseConfig(testCase!!)
        }.toCollection(ArrayList()),
        sortById = entity.sortById,
        client = entity.client
    )
}
