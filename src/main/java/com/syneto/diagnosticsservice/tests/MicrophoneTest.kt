package com.syneto.diagnosticsservice.tests

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.view.View

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.TestBaseActivity
import com.syneto.diagnosticsservice.ui.TestCaseActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

import kotlin.math.sqrt

/**
 * Device microphone test on the generic test case screen. When the user is ready, the microphone records; the first
 * half second gives the room's level, and the test passes when three sounds (each at least a second apart) are louder
 * than three times that level. The fail button fails the test; a recorder that does not record fails it too.
 */
class MicrophoneTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration),
    TestBaseActivity.ResultButtonListener {
    private var recordingThread: Thread? = null

    init {
        instance = this
        CLASS_NAME = "MicrophoneTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_MICROPHONE
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        REQUIRED_PERMISSIONS = getNeededPermissions()
        instructions = context.getString(R.string.tc_microphone_instructions)
        action = context.getString(R.string.action_fail_if_component_malfunction)
        progressBarVisibility = View.INVISIBLE
        listenToResultButtons = true
        retryButtonEnabled = false
        failureButtonEnabled = true
        passedButtonEnabled = false
        resultButtonListener = this
        initCastStatus()
    }

    override fun isSupported(): Boolean {
        return isTestSupported()
    }

    override fun getTestActivity(): Class<*>? {
        return TestCaseActivity::class.java
    }

    override fun run(context: Context) {
        testCaseStarted(-1)
        startRecording()
    }

    override fun setUserReady(isReady: Boolean) {
        if (isReady) {
            startRecording()
        }
    }

    @SuppressLint("MissingPermission")
    private fun startRecording() {
        if (recordingThread != null) {
            return
        }
        Log.d(CLASS_NAME, "startRecording()", "Start '$TEST_NAME' for device")
        val bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        recordingThread = Thread {
            val recorder = try {
                AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize)
            } catch (e: Exception) {
                Log.e(CLASS_NAME, "startRecording()", "AudioRecord: $e")
                null
            }
            try {
                recorder?.startRecording()
                if (recorder == null || recorder.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                    addIssue(DiagnosticsConstants.TestIssue.TI_DEVICE_MICROPHONE_NOT_TESTED, DiagnosticsConstants.TestIssueSeverity.MAJOR)
                    finish(DiagnosticsConstants.TestCaseResult.TCR_FAILURE, R.string.test_case_result_general_TCR_FAILURE)
                } else {
                    countPeaks(recorder, bufferSize)
                }
            } finally {
                recorder?.release()
            }
        }
        recordingThread!!.start()
    }

    /** Returns when three peaks are heard (the test passes) or when the thread is interrupted. */
    private fun countPeaks(recorder: AudioRecord, bufferSize: Int) {
        val buffer = ShortArray(bufferSize)
        var calibrationSum = 0L
        var calibrationReads = 0
        val calibrationEnd = System.currentTimeMillis() + CALIBRATION_MS
        while (System.currentTimeMillis() < calibrationEnd && !Thread.currentThread().isInterrupted) {
            val read = recorder.read(buffer, 0, bufferSize)
            if (read > 0) {
                calibrationSum += rms(buffer, read)
                calibrationReads++
            }
        }
        val threshold = 3 * (if (calibrationReads > 0) calibrationSum / calibrationReads else 0L)
        Log.d(CLASS_NAME, "countPeaks()", "Threshold: $threshold")
        var peakCount = 0
        var peakTime = 0L
        mActivity?.updateAction(context.getString(R.string.tc_microphone_peak_count, peakCount, PEAKS))
        while (peakCount < PEAKS) {
            if (Thread.currentThread().isInterrupted) {
                return
            }
            val read = recorder.read(buffer, 0, bufferSize)
            if (read > 0 && rms(buffer, read) > threshold && System.currentTimeMillis() - peakTime > 1000) {
                peakTime = System.currentTimeMillis()
                peakCount++
                mActivity?.updateAction(context.getString(R.string.tc_microphone_peak_count, peakCount, PEAKS))
            }
        }
        finish(DiagnosticsConstants.TestCaseResult.TCR_PASSED, R.string.test_case_result_general_TCR_PASSED)
    }

    private fun rms(buffer: ShortArray, length: Int): Long {
        var sum = 0.0
        for (i in 0 until length) {
            sum += buffer[i] * buffer[i]
        }
        return sqrt(sum / length).toLong()
    }

    private fun finish(result: DiagnosticsConstants.TestCaseResult, message: Int) {
        testCaseFinished(result, context.getString(message, TEST_NAME), DiagnosticsConstants.TestResultSource.SERVICE,
            DiagnosticsConstants.ErrorCode.EDGS_OK, "")
    }

    override fun onFailButtonClicked() {
        Log.e(CLASS_NAME, "onFailButtonClicked()", "User clicked on the fail button")
        recordingThread?.interrupt()
        addIssue(DiagnosticsConstants.TestIssue.TI_DEVICE_MICROPHONE_BROKEN, DiagnosticsConstants.TestIssueSeverity.MAJOR)
        finish(DiagnosticsConstants.TestCaseResult.TCR_FAILURE, R.string.test_case_result_general_TCR_FAILURE)
    }

    override fun onPassButtonClicked() {}

    override fun onRetryButtonClicked() {}

    override fun onActivityFinished() {
        super.onActivityFinished()
        recordingThread?.interrupt()
    }

    companion object {
        private const val SAMPLE_RATE = 44100
        private const val CALIBRATION_MS = 500L
        private const val PEAKS = 3
        private var instance: MicrophoneTest? = null

        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            instance = instance ?: MicrophoneTest(context, sessionConfiguration)
            return instance as BaseTest
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_microphone_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_microphone_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf(Manifest.permission.RECORD_AUDIO)
        }

        fun isTestSupported(): Boolean {
            return true
        }
    }
}
