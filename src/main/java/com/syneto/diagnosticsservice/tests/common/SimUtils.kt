/*
 * Reads SIM information from the Android telephony services for SIM-related diagnostic tests. The
 * three methods chain naturally: pick a slot, read the state of that slot, then pack that state
 * with country and carrier details into result data. The object keeps no state between calls. Each
 * method queries the system services afresh and branches on the API level, using slot-aware calls
 * only from Android O upward.
 */
package com.syneto.diagnosticsservice.tests.common

import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.status.TestCaseData
import org.json.JSONObject

object SimUtils {
    private const val CLASS_NAME = "SimUtils"

    /**
     * Selects the active Sim card slot from all the connected slots.
     */
    fun getActiveSimSlotIndex(context: Context): Int {
        Log.d(CLASS_NAME, "getActiveSimSlotIndex()", "Getting Active Sim slot index...")
        // Below Android O no per-slot lookup is done, so slot 0 is reported; getSimCardState also
        // ignores the slot on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return 0
        }

        // A missing service, or one that is not a SubscriptionManager, falls back to slot 0
        // instead of throwing.
        val subscriptionManager = context
            .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager
            ?: return 0
        // The active slot is taken to be the one whose subscription carries default mobile data,
        // which need not be the one used for calls or SMS.
        val activeDataSubscriptionId = SubscriptionManager.getDefaultDataSubscriptionId()
        // A null list or no matching subscription both yield slot 0. Example: a default data
        // subscription id of 3 that sits in slot 1 returns 1.
        return subscriptionManager.activeSubscriptionInfoList
            ?.firstOrNull { it.subscriptionId == activeDataSubscriptionId }
            ?.simSlotIndex ?: 0
    }

    fun getSimCardState(telephonyManager: TelephonyManager, slotIndex: Int): Int {
        Log.d(
            CLASS_NAME,
            "getSimCardState()",
            "Getting sim card state for slot index: $slotIndex"
        )
        // Before O the device-wide state is returned and slotIndex appears only in the log, so
        // every slot gets the same value.
        val state = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            telephonyManager.getSimState(slotIndex)
        } else {
            telephonyManager.simState
        }
        Log.d(
            CLASS_NAME,
            "getSimCardState()",
            "SIM state is $state for slot index: $slotIndex"
        )
        return state
    }

    fun createSimStateRelatedTestData(
        context: Context,
        telephonyManager: TelephonyManager,
        slotIndex: Int,
        simState: Int
    ): TestCaseData {
        Log.d(CLASS_NAME, "createSimStateRelatedTestData()", "Creating SIM state test data...")
        // sim_state and slot_index are always present; the country and carrier keys are added only
        // when a source for them is found below.
        val resultDetails = JSONObject()

        resultDetails.put("sim_state", simState)
        resultDetails.put("slot_index", slotIndex)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val subscriptionManager = (context
                .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)) as SubscriptionManager
            // Each active subscription in the requested slot writes the same three keys, so with
            // several matches the last one wins. With no match, or a null list, the JSON keeps
            // only the state and slot.
            subscriptionManager.activeSubscriptionInfoList?.let { activeList ->
                for (info in activeList) {
                    if (info.simSlotIndex == slotIndex) {
                        // A manager bound to that subscription's id makes the country and carrier
                        // values describe the SIM in this slot rather than the default
                        // subscription.
                        val anotherTelephony: TelephonyManager? =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                telephonyManager.createForSubscriptionId(info.subscriptionId)
                            } else {
                                telephonyManager
                            }

                        resultDetails.put(
                            "mobile_country_code",
                            anotherTelephony?.networkCountryIso
                        )
                        resultDetails.put(
                            "iso_country_code",
                            anotherTelephony?.simCountryIso
                        )
                        resultDetails.put(
                            "carrier_name",
                            anotherTelephony?.networkOperatorName
                        )
                    }
                }
            }
        } else {
            // Pre-O values come straight from the passed manager with no slot filtering, so
            // slotIndex has no effect on them.
            resultDetails.put(
                "mobile_country_code",
                telephonyManager.networkCountryIso
            )
            resultDetails.put(
                "iso_country_code",
                telephonyManager.simCountryIso
            )
            resultDetails.put(
                "carrier_name",
                telephonyManager.networkOperatorName
            )
        }
        Log.d(
            CLASS_NAME,
            "createSimStateRelatedTestData()",
            "Created SIM state test data $resultDetails"
        )
        // The JSON is wrapped as TestCaseData typed RESULT_JSON.
        return TestCaseData.constructJsonData(DiagnosticsConstants.TestDataType.RESULT_JSON, resultDetails)
    }
}
