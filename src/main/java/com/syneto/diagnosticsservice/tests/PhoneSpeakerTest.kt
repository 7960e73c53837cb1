/*
 * Registers the phone earpiece test as an interactive test case; run does nothing, and the class
 * only names PhoneSpeakerTestActivity as the screen to open. The companion keeps one shared
 * instance, which getInstance creates on first use and each constructor also overwrites in init.
 * The companion also gives the name, description, type and support check, which need only a
 * Context. Support depends on the telephony feature, an output device of built-in earpiece type,
 * and the tablet check in Utils.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.PhoneSpeakerTestActivity
import com.syneto.diagnosticsservice.util.Utils
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class PhoneSpeakerTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {

    companion object {
        /**
         * Returns the cached instance when one exists, so the context and session configuration
         * passed to later calls are ignored.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = PhoneSpeakerTest(context, sessionConfiguration)
            }
            return instance as PhoneSpeakerTest
        }

        var instance: PhoneSpeakerTest? = null
        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_phone_speaker_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_phone_speaker_description)
        }

        fun getTestCaseExecutionType(): TestType {
            return TestType.TT_INTERACTIVE
        }

        /**
         * Returns true for any device that Utils.isTabletDevice reports as not a tablet. A tablet
         * passes only when it has both the telephony feature and a built-in earpiece output.
         * Example: a tablet with telephony but no earpiece gives (true && false) || false = false.
         */
        fun isTestSupported(context: Context): Boolean {
            val hasTelephonyFeature = context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
            val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            var hasBuiltInEarpiece = false
            audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).forEach {
                if (it.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
                    hasBuiltInEarpiece = true
                }
            }

            var areFeaturesDetectedCorrectly: Boolean = (hasTelephonyFeature && hasBuiltInEarpiece) || !Utils.isTabletDevice(context)

            Log.d("PhoneSpeakerTest", "isSupported()",
                    "${Build.MANUFACTURER} - ${Build.MODEL} supports earpiece test: $areFeaturesDetectedCorrectly")

            return areFeaturesDetectedCorrectly
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }
    }

    init {
        // Makes the most recently constructed object the shared instance, even when it was built
        // directly rather than through getInstance.
        instance = this
        CLASS_NAME = "PhoneSpeakerTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_PHONE_SPEAKER
        TEST_CASE_TYPE = TestType.TT_INTERACTIVE
        TEST_NAME = Companion.getTestCaseName(context)
        TEST_DESCRIPTION = Companion.getTestCaseDescription(context)
        initCastStatus()
    }

    override fun isSupported(): Boolean {
        val supported = isTestSupported(context)
        Log.d(CLASS_NAME, "isSupported: $supported")
        return supported
    }

    override fun getTestActivity(): Class<*> {
        return PhoneSpeakerTestActivity::class.java
    }

    /**
     * Does nothing here; no measurement is made in this class.
     */
    override fun run(context: Context) { }
}
