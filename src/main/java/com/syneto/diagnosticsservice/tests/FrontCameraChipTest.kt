/*
 * Declares a front camera chipset test case whose isSupported returns a private flag that starts
 * false and whose run body is empty. Only the ID and name are set on construction, so the other
 * identity fields keep whatever BaseTest gives them. The companion reports an empty description,
 * an undefined execution type, no permissions and false from isTestSupported. getInstance caches
 * the single object.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class FrontCameraChipTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) :
    BaseTest(cx, sessionConfiguration) {
    private var isSupported: Boolean = false

    init {
        instance = this
        CLASS_NAME = "FrontCameraChipTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_CHIPSET_FRONT_CAMERA
        TEST_NAME = getTestCaseName(context)
        initCastStatus()
    }

    override fun isSupported(): Boolean {
        return isSupported
    }

    override fun getTestActivity(): Class<*>? {
        return null
    }

    override fun run(context: Context) {

    }

    /**
     * Information for each TestCase
     */
    companion object {
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            // Later calls return the cached object and ignore both arguments.
            instance = instance ?: FrontCameraChipTest(context, sessionConfiguration)
            return instance as BaseTest
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_chipset_front_camera_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return ""
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_UNDEFINED
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        fun isTestSupported(): Boolean {
            return false
        }

        var instance: FrontCameraChipTest? = null

    }
}
