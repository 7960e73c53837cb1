/*
 * Sets up an interactive headset test that requires the RECORD_AUDIO permission and treats every
 * device as supported. The companion provides the name, description, type, permissions and support
 * answer without an instance, and getInstance keeps one shared object. The constructor copies
 * those companion values into the BaseTest fields and then calls initCastStatus. The interaction
 * itself belongs to HeadsetTestActivity, which getTestActivity returns.
 */
package com.syneto.diagnosticsservice.tests

import android.Manifest
import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.HeadsetTestActivity
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class HeadsetTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {

    companion object {
        var instance: HeadsetTest? = null

        /**
         * The first call fixes the context and session configuration; every later call returns
         * that same object.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = HeadsetTest(context, sessionConfiguration)
            }
            return instance!!
        }

        /**
         * RECORD_AUDIO is the only permission listed, unlike the keyboard, button and port tests,
         * which request none.
         */
        fun getNeededPermissions(): Array<String> {
            return arrayOf(
                Manifest.permission.RECORD_AUDIO,
            )
        }
        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_headset_name)
        }
        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_headset_description)
        }
        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }
        fun isTestSupported(): Boolean {
            return true
        }
    }

    init {
        // Assigning instance here means a directly constructed object also becomes the shared one.
        instance = this
        CLASS_NAME = "HeadsetTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_HEADSET
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = Companion.getTestCaseName(context)
        TEST_DESCRIPTION = Companion.getTestCaseDescription(context)
        initCastStatus()
    }

    override fun getTestActivity(): Class<*>? {
        return HeadsetTestActivity::class.java
    }

    /**
     * Always returns true, matching isTestSupported, so no device check runs for this test.
     */
    override fun isSupported(): Boolean {
        return true
    }

    override fun run(context: Context) {
    }
}
