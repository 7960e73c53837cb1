/*
 * Drives the battery stress screen through ScreenRun under Robolectric. The first test makes the
 * battery read 30 of 100, waits for the warning dialog and presses its cancel button. It then
 * reads the result recorded for the battery stress case, which must be a skip made by the user.
 * The second test builds the screen and feeds its analyze list directly, then counts the rows the
 * list view shows.
 */
package com.syneto.diagnosticsservice.ui

import android.app.Application
import android.content.Intent
import android.os.BatteryManager
import android.view.View
import android.widget.ListView
import com.syneto.diagnosticsservice.R
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The battery stress screen warns of a low battery; the user skips the test. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BatteryStressScreenTest {

    @Test
    fun lowBatteryWarningSkipsTheTest() {
        val app: Application = RuntimeEnvironment.getApplication()
        // A sticky ACTION_BATTERY_CHANGED broadcast stays with the system after it is sent, so a
        // later registration for that action gets level 30 of scale 100, that is 30 percent, as
        // the current charge.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 100))
        val run = ScreenRun(TestCase.TC_BATTERY_STRESS)

        run.screen(BatteryStressTestActivity::class.java)
        // The charge is set before the screen opens, so the warning can be the first dialog shown.
        val warning = run.waitFor("the low battery warning") { ShadowDialog.getLatestDialog() }
        // Cancelling the warning, not any outcome of the stress run itself, is what must record
        // the case as skipped with USER as its source.
        warning.findViewById<View>(R.id.action_cancel).performClick()
        val skipped = run.result(TestCase.TC_BATTERY_STRESS)
        assertEquals(TestCaseResult.TCR_SKIPPED, skipped.testCaseResult)
        assertEquals(TestResultSource.USER, skipped.resultSource)
    }

    @Test
    fun analyzeListShowsTheRowsItWasGiven() {
        // No battery broadcast is sent here; get() hands back the activity so its list can be
        // filled by hand.
        val screen = ScreenRun(TestCase.TC_BATTERY_STRESS).screen(BatteryStressTestActivity::class.java).get()
        screen.setAnalyzeListData("", 80)
        // The warning row and the start level
        assertEquals(2, screen.findViewById<ListView>(R.id.analyze_list_view).count)
    }
}
