/*
 * Defines the automatic software test set, with eleven cases covering updates, uptime and sleep
 * time, RAM, storage, installed applications, malware, crashes and settings. The companion
 * functions give the resource-based name and description, the TT_AUTOMATIC type, the case list and
 * a factory that builds the BaseTest for each case. The init block copies these into the inherited
 * fields, and start() passes the selected cases to the inherited runTestCasesOneByOne.
 */
package com.syneto.diagnosticsservice.testsets

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.ApplicationsTest
import com.syneto.diagnosticsservice.tests.MalwareTest
import com.syneto.diagnosticsservice.tests.RAMTest
import com.syneto.diagnosticsservice.tests.SecurityUpdateTest
import com.syneto.diagnosticsservice.tests.SettingsTest
import com.syneto.diagnosticsservice.tests.SleepTimeTest
import com.syneto.diagnosticsservice.tests.SoftwareCrashesTest
import com.syneto.diagnosticsservice.tests.SoftwareUpdateTest
import com.syneto.diagnosticsservice.tests.StorageTest
import com.syneto.diagnosticsservice.tests.SystemCrashesTest
import com.syneto.diagnosticsservice.tests.UptimeTest
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.testsets.common.DiagnosticTestSet
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

/**
 * Test set that performs automatic tests for the device software.
 * Checks updates, storage, software crashes etc.
 *
 * To implement software tests in your app:
 * - Add or remove tests in the getTestCases() functions
 * - add your test to "getTestCase(context, testCase, sessionConfiguration)"
 *
 */
class SoftwareTestSet(cx: Context, sessionConfiguration: DiagnosticsSessionConfig): DiagnosticTestSet(cx, sessionConfiguration) {

    companion object {

        fun getTestSetName(context: Context): String {
            return context.getString(R.string.ts_software_name)
        }

        fun getTestSetDescription(context: Context): String {
            return context.getString(R.string.ts_software_description)
        }

        /**
         * Returns TT_AUTOMATIC, unlike the interactive robotic and sensors sets.
         */
        fun getTestSetExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_AUTOMATIC
        }

        /**
         * Each entry here must also have a branch in getTestCase, otherwise the factory returns
         * null for it.
         */
        fun getTestCases(): Array<DiagnosticsConstants.TestCase> {
            return arrayOf(
                    DiagnosticsConstants.TestCase.TC_SOFTWARE_UPDATES,
                    DiagnosticsConstants.TestCase.TC_SECURITY_UPDATE,
                    DiagnosticsConstants.TestCase.TC_UPTIME,
                    DiagnosticsConstants.TestCase.TC_SLEEPTIME,
                    DiagnosticsConstants.TestCase.TC_RAM,
                    DiagnosticsConstants.TestCase.TC_STORAGE,
                    DiagnosticsConstants.TestCase.TC_APPLICATIONS,
                    DiagnosticsConstants.TestCase.TC_MALWARE,
                    DiagnosticsConstants.TestCase.TC_APPLICATION_CRASHES,
                    DiagnosticsConstants.TestCase.TC_SETTINGS,
                    DiagnosticsConstants.TestCase.TC_SYSTEM_CRASHES,
            )
        }

        /**
         * Maps each case to a new test built with the same context and configuration, and the
         * configuration may be null. TC_APPLICATION_CRASHES maps to SoftwareCrashesTest. Any case
         * not listed, such as TC_VIBRATE, gives null.
         */
        fun getTestCase(context: Context, testCase : DiagnosticsConstants.TestCase, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest? {
            when (testCase) {
                DiagnosticsConstants.TestCase.TC_SOFTWARE_UPDATES       -> return SoftwareUpdateTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_SECURITY_UPDATE        -> return SecurityUpdateTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_UPTIME                 -> return UptimeTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_SLEEPTIME              -> return SleepTimeTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_RAM                    -> return RAMTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_STORAGE                -> return StorageTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_APPLICATIONS           -> return ApplicationsTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_MALWARE                -> return MalwareTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_APPLICATION_CRASHES    -> return SoftwareCrashesTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_SETTINGS               -> return SettingsTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_SYSTEM_CRASHES         -> return SystemCrashesTest(context, sessionConfiguration)
                else -> {}
            }
            return null
        }
    }

    /**
     * Runs after the DiagnosticTestSet constructor, so the inherited context can be used when the
     * name and description strings are loaded.
     */
    init {
        CLASS_NAME = "SoftwareTestSet"
        TEST_SET_ID = DiagnosticsConstants.TestSet.TS_SOFTWARE
        TEST_SET_NAME = SoftwareTestSet.getTestSetName(context)
        TEST_SET_DESCRIPTION = SoftwareTestSet.getTestSetDescription(context)
        TEST_SET_TYPE = SoftwareTestSet.getTestSetExecutionType()
    }

    /**
     * Returns false, unlike RoboticTestSet and SensorsTestSet, which both return true.
     */
    override fun useOwnActivity(): Boolean {
        return false
    }

    /**
     * There is no custom queueing here, unlike SensorsTestSet.start(); the selected cases go
     * straight to runTestCasesOneByOne.
     */
    override fun start() {
        this.runTestCasesOneByOne()
    }
}
