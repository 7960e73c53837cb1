/*
 * Declares the multitouch display check as an interactive diagnostics test backed by
 * MultitouchTestActivity. This is the only display test shown whose support depends on the device.
 * Support is true only when the package manager reports the multitouch touchscreen system feature.
 * The companion form takes a Context so callers can check support before creating the test, and
 * isSupported reuses it with the base-class context and logs the result. The companion also caches
 * one instance, and the init block sets identity fields before it calls initCastStatus.
 */
package com.syneto.diagnosticsservice.tests

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.MultitouchTestActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class DisplayMultitouchTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {
    companion object {
        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_display_multitouch_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_display_multitouch_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        /**
         * The array is empty, so the test requests no runtime permissions.
         */
        fun getNeededPermissions(): Array<String> {
            return arrayOf(

            )
        }

        /**
         * Takes a Context, unlike the other display tests, because the check needs the package
         * manager. On a device without multitouch hardware this returns false.
         */
        fun isTestSupported(context: Context): Boolean {
            return context.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
        }

        @SuppressLint("StaticFieldLeak")
        var instance: DisplayMultitouchTest? = null
        /**
         * Lazily creates the single shared test; the arguments matter only on the first call.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = DisplayMultitouchTest(context, sessionConfiguration)
            }
            return instance!!
        }
    }

    init {
        // Any construction replaces the cached instance.
        instance = this
        CLASS_NAME = "DisplayMultitouchTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_DISPLAY_MULTITOUCH
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)

        initCastStatus()
    }

    override fun isSupported(): Boolean {
        // Delegates to the companion check so that the static and per-instance answers cannot
        // differ, then logs the result with CLASS_NAME as the tag.
        val isSupported = isTestSupported(context)
        Log.d(CLASS_NAME, "isSupported: $isSupported")
        return isSupported

    }

    override fun getTestActivity(): Class<*> = MultitouchTestActivity::class.java

    override fun run(context: Context) {
    }
}
