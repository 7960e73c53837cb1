/*
 * Drives the hardware buttons screen and the keyboard screen in one ScreenRun. The "qwerty"
 * qualifier gives the device a hardware keyboard. Volume up is pressed through onKeyDown, and
 * volume down is failed through the failure button. Text is then typed into the keyboard screen
 * and that case is failed, with the text kept in its result.
 */
package com.syneto.diagnosticsservice.ui

import android.app.Application
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.syneto.diagnosticsservice.R
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The hardware buttons group screen and the keyboard screen, on a phone with a QWERTY keyboard. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "qwerty")
class ButtonsScreensTest {

    @Test
    fun pressedButtonsPassTheRestFailAndTheKeyboardIsJudged() {
        val run = ScreenRun(TestCase.TC_HWBTN_VOLUME_UP, TestCase.TC_HWBTN_VOLUME_DOWN, TestCase.TC_HWBTN_QWERTY)

        val buttons = run.screen(HWBtnTestActivity::class.java).get()
        // Calling onKeyDown directly skips key dispatch. The result is read without any pass
        // click, so the press alone passes the case.
        buttons.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        assertEquals(TestCaseResult.TCR_PASSED, run.result(TestCase.TC_HWBTN_VOLUME_UP).testCaseResult)
        // One failure click ends the volume-down case, which is still waiting.
        buttons.findViewById<View>(R.id.btn_image_failure).performClick()
        val down = run.result(TestCase.TC_HWBTN_VOLUME_DOWN)
        assertEquals(TestCaseResult.TCR_FAILURE, down.testCaseResult)
        assertEquals(TestIssue.TI_HARDWARE_BUTTON_PRESS_NOT_DETECTED, down.issues.single().getIssue())

        val keyboard = run.screen(QwertyTestActivity::class.java).get()
        keyboard.findViewById<EditText>(R.id.qwerty_test_edit_text).setText("qwerty")
        // Six typed characters, "qwerty", show as "6" in the counter.
        assertEquals("6", keyboard.findViewById<TextView>(R.id.qwerty_test_character_limit).text.toString())
        keyboard.findViewById<View>(R.id.btn_image_failure).performClick()
        val qwerty = run.result(TestCase.TC_HWBTN_QWERTY)
        assertEquals(TestCaseResult.TCR_FAILURE, qwerty.testCaseResult)
        assertEquals(TestIssue.TI_QWERTY_KEYBOARD_BROKEN, qwerty.issues.single().getIssue())
        // The typed text travels with the result as a JSON field named "text".
        assertEquals("qwerty", qwerty.data.single().value.json!!.get("text").asString)
    }
}
