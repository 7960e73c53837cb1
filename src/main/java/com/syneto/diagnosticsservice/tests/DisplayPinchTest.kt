/*
 * Declares the pinch gesture check as an interactive diagnostics test whose user steps run in
 * PinchTestActivity, and run is left empty. The companion reports fixed metadata and support
 * status, and it holds one shared instance created by getInstance. The init block registers the
 * new object as that instance, loads its name and description from string resources, and sets its
 * case id and type. initCastStatus is called last, after all of those fields are assigned.
 */
package com.syneto.diagnosticsservice.tests

import android.annotation.SuppressLint
import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.PinchTestActivity
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class DisplayPinchTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {
    companion object {
        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_display_pinch_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_display_pinch_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        /**
         * The empty array means the pinch test needs no runtime permissions.
         */
        fun getNeededPermissions(): Array<String> {
            return arrayOf(

            )
        }

        fun isTestSupported(): Boolean {
            return true
        }

        @SuppressLint("StaticFieldLeak")
        var instance: DisplayPinchTest? = null
        /**
         * The first call decides the context and configuration; after that, the cached object is
         * returned whatever is passed.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = DisplayPinchTest(context, sessionConfiguration)
            }
            return instance!!
        }
    }

    init {
        // Direct construction also overwrites the shared instance.
        instance = this
        CLASS_NAME = "DisplayPinchTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_DISPLAY_PINCH
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)

        initCastStatus()
    }

    override fun getTestActivity(): Class<*> = PinchTestActivity::class.java

    override fun run(context: Context) {

    }

    /**
     * This always returns true, matching the companion's isTestSupported.
     */
    override fun isSupported(): Boolean = true
}
