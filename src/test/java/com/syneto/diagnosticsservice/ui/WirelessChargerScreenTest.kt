package com.syneto.diagnosticsservice.ui

import android.content.Intent
import android.os.BatteryManager
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.ui.views.ActionView
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource
import com.syneto.piceaconnector.AppStandIns
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The wireless charger screen under the app (its support comes from the device-info stand-in's model table): the
 * cable unplugged, then the phone laid on a wireless charger, passes.
 */
@RunWith(RobolectricTestRunner::class)
class WirelessChargerScreenTest {
    companion object {
        @BeforeClass @JvmStatic
        fun pointAppAtStandIns() {
            AppStandIns.pointAppAtStandIns()
        }
    }

    /**
     * The broadcast is sticky, so a receiver that registers later still gets the latest plugged
     * state.
     */
    private fun charger(plugged: Int) = RuntimeEnvironment.getApplication()
        .sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged))

    @Test
    fun wirelessChargingAfterTheCableIsUnpluggedPasses() {
        charger(BatteryManager.BATTERY_PLUGGED_USB)
        val run = ScreenRun(TestCase.TC_WIRELESS_CHARGER)

        val screen = run.screen(WirelessChargerTestActivity::class.java).get()
        assertEquals(screen.getString(R.string.action_disconnect_usb_cable), screen.findViewById<ActionView>(R.id.action_view_layout).actionText)
        // Plugged 0 means no power source. It is sent before the wireless state, so the screen
        // sees the cable leave first.
        charger(0)
        charger(BatteryManager.BATTERY_PLUGGED_WIRELESS)
        val wireless = run.result(TestCase.TC_WIRELESS_CHARGER)
        assertEquals(TestCaseResult.TCR_PASSED, wireless.testCaseResult)
        assertEquals(TestResultSource.SERVICE, wireless.resultSource)
    }
}
