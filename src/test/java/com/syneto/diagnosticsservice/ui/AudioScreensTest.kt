/*
 * Walks the speaker, record-and-play and headset screens of one ScreenRun in that order, pressing
 * buttons as a user would. ShadowMediaPlayer makes every sound 1000 ms long, and ShadowAudioRecord
 * supplies microphone samples from a shared read counter. Each screen is fetched only after the
 * previous case's result has been read. The idle calls give the fake clock time for playback and
 * recording to end.
 */
package com.syneto.diagnosticsservice.ui

import android.app.Application
import android.content.Intent
import android.media.AudioRecord
import android.view.View
import com.syneto.diagnosticsservice.R
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestDataType
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer

/** The speaker, record and play, and headset screens, answered as the user hears and does. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioScreensTest {

    @Test
    fun speakerRecordingAndHeadsetAreJudgedByTheUser() {
        // Every sound plays for one second; the microphone hears quiet, then three claps.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // One counter is shared by every AudioRecord the screens open. Reads 1 to 10 return level
        // 100, and every later read returns 8000.
        val reads = AtomicInteger()
        ShadowAudioRecord.setSourceProvider { _: AudioRecord ->
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInShortArray(buffer: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                    val level = if (reads.incrementAndGet() <= 10) 100 else 8000
                    // Alternating signs give a square wave, such as 8000, -8000, 8000. The 20 ms
                    // sleep means the ten quiet reads last about 200 ms.
                    for (i in offset until offset + size) buffer[i] = (if (i % 2 == 0) level else -level).toShort()
                    Thread.sleep(20)
                    return size
                }
            }
        }
        val run = ScreenRun(TestCase.TC_SPEAKER, TestCase.TC_RECORD_PLAY, TestCase.TC_HEADSET)

        // Right speaker heard, left speaker not.
        val speaker = run.screen(SpeakerTestActivity::class.java).get()
        speaker.findViewById<View>(R.id.btn_image_pass).performClick()
        // 1600 ms covers more than one 1000 ms sound before the second answer, so the first click
        // answers the first speaker and the second click answers the other.
        run.idle(1600)
        speaker.findViewById<View>(R.id.btn_image_failure).performClick()
        val speakers = run.result(TestCase.TC_SPEAKER)
        assertEquals(TestCaseResult.TCR_FAILURE, speakers.testCaseResult)
        // single() also asserts that exactly one issue was reported.
        assertEquals(TestIssue.TI_DEVICE_LEFT_SPEAKER_BROKEN, speakers.issues.single().getIssue())

        // Record, stop, play back, and the recording sounded right: the clip goes with the result.
        val recorder = run.screen(RecordAndPlayTestActivity::class.java).get()
        val record = recorder.findViewById<View>(R.id.record_and_play_record_button)
        // The first click starts recording and the second stops it.
        record.performClick()
        record.performClick()
        run.idle(600)
        recorder.findViewById<View>(R.id.record_and_play_play_button).performClick()
        // 1100 ms lets the 1000 ms playback finish before the pass button is pressed.
        run.idle(1100)
        recorder.findViewById<View>(R.id.btn_image_pass).performClick()
        val recorded = run.result(TestCase.TC_RECORD_PLAY)
        assertEquals(TestCaseResult.TCR_PASSED, recorded.testCaseResult)
        // Exactly one data item is attached, and it is a file.
        assertEquals(TestDataType.toInteger(TestDataType.EXTERNAL_FILE), recorded.data.single().type)

        // A headset without buttons is plugged in; both speakers are heard, the microphone hears the claps.
        val headset = run.screen(HeadsetTestActivity::class.java).get()
        // state 1 with microphone 1 announces a plugged headset that has a microphone.
        headset.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1))
        run.idle(100)
        // The zero-button choice is what yields TI_HEADSET_NO_BUTTONS below.
        headset.findViewById<View>(R.id.headset_button_count_tv0).performClick()
        val pass = headset.findViewById<View>(R.id.btn_image_pass)
        run.idle(600)
        // The two passes, 600 ms apart, answer the successive listening steps. By then the read
        // counter is past 10, so the microphone hears the loud samples.
        pass.performClick()
        run.idle(600)
        pass.performClick()
        val heard = run.result(TestCase.TC_HEADSET)
        assertEquals(TestCaseResult.TCR_PASSED, heard.testCaseResult)
        assertEquals(TestIssue.TI_HEADSET_NO_BUTTONS, heard.issues.single().getIssue())
    }
}
