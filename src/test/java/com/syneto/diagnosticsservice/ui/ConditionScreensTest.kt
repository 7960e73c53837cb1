/*
 * Drives the device-grade and free-text screens of one ScreenRun in the order the service opens
 * them. Each screen is answered through its widgets and the pass button, and then the test checks
 * the status the service reported for that case.
 */
package com.syneto.diagnosticsservice.ui

import android.app.Application
import android.widget.EditText
import android.widget.NumberPicker
import com.syneto.diagnosticsservice.R
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Visual condition and free text screens, opened by their tests and answered by the user. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConditionScreensTest {

    @Test
    fun gradeAndTextReachTheService() {
        val run = ScreenRun(TestCase.TC_DEVICE_GRADE, TestCase.TC_FREE_TEXT)

        val grade = run.screen(VisualConditionTestActivity::class.java).get()
        // The test expects picker position 2 to come back as grade 4, with "B+" in the result
        // message.
        grade.findViewById<NumberPicker>(R.id.visual_condition_test_number_picker).value = 2
        grade.findViewById<android.view.View>(R.id.btn_image_pass).performClick()
        val graded = run.result(TestCase.TC_DEVICE_GRADE)
        assertEquals(TestCaseResult.TCR_PASSED, graded.testCaseResult)
        assertEquals(4, graded.data.single().value.json!!.get("grade").asInt)
        assertTrue(graded.resultMessage.contains("B+"))

        // screen() asserts that the next started intent names this activity, so the text screen
        // must be the one opened after the grade case.
        val text = run.screen(FreeTextTestActivity::class.java).get()
        text.findViewById<EditText>(R.id.free_text_test_edit_text).setText("scratch on the back")
        text.findViewById<android.view.View>(R.id.btn_image_pass).performClick()
        val written = run.result(TestCase.TC_FREE_TEXT)
        assertEquals(TestCaseResult.TCR_PASSED, written.testCaseResult)
        // The typed text is expected back unchanged under the "text" key of the single data entry.
        assertEquals("scratch on the back", written.data.single().value.json!!.get("text").asString)
    }
}
