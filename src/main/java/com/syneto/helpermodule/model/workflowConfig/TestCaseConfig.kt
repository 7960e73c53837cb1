package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.database.model.onlineConfig.TestCaseConfigEntity
import kotlinx.serialization.Serializable

@Serializable
data class TestCaseConfig(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("options")
    val options: Options = Options(),
) : java.io.Serializable {
    // Derived from the id on each read, so it follows the id Gson sets after the no-argument
    // constructor; must map to a known test case.
    val testCase: DiagnosticsConstants.TestCase
        get() = DiagnosticsConstants.TestCase.fromInteger(id)!!

    /**
     * Fails with a null-pointer exception when the entity's options target is null, and so does
     * reading testCase when fromInteger returns null for an unknown id.
     */
    constructor(entity: TestCaseConfigEntity) : this(
        id = entity.id,
        options = Options(entity.options.target!!)
    )
}
