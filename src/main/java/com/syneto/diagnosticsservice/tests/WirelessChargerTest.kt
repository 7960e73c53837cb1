/*
 * Defines an interactive diagnostics test for wireless charging. Support is decided by a
 * model-info request to a device repository, falling back to the locally known device capability
 * on a validation error. The companion keeps one shared instance, created lazily by getInstance or
 * assigned by the init block, and exposes the test's static metadata. isSupported blocks the
 * caller with runBlocking while the lookup runs on the IO dispatcher.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.WirelessChargerTestActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.helpermodule.network.common.NetworkUtils
import com.syneto.helpermodule.network.common.ResultError
import com.syneto.helpermodule.network.data.request.ModelInfoRequest
import com.syneto.mmrservice.DeviceInformation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking

class WirelessChargerTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) :
    BaseTest(cx, sessionConfiguration) {

    companion object {
        private const val CLASS_NAME = "WirelessChargerTest"
        private var instance: WirelessChargerTest? = null

        fun getInstance(): WirelessChargerTest? = instance
        fun setInstance(test : WirelessChargerTest?) { instance = test }
        /**
         * If an instance already exists, it is returned and the given context and configuration
         * are ignored. Otherwise the constructor's init block assigns instance itself, so the !!
         * below sees a non-null value.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (getInstance() == null) {
                setInstance(WirelessChargerTest(context, sessionConfiguration))
            }
            return getInstance()!!
        }

        fun getTestCaseName(context: Context): String = context.getString(R.string.tc_wireless_charger_name)
        fun getTestCaseDescription(context: Context): String = context.getString(R.string.tc_wireless_charger_description)
        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType = DiagnosticsConstants.TestType.TT_INTERACTIVE
        /**
         * Blocks the calling thread until the network lookup finishes.
         */
        fun isTestSupported(context: Context): Boolean = runBlocking { fetchData(context) }
        suspend fun fetchData(context: Context): Boolean = coroutineScope {
            async(Dispatchers.IO) {
                getWirelessSupport(context)
            }.await()
        }

        /**
         * Returns true only when the request succeeds, status is 0 and wirelessCharging is true; a
         * nonzero status or a null flag gives false. On failure, a validation error defers to
         * DeviceInformation's local flag, and any other error gives false.
         */
        suspend fun getWirelessSupport(context: Context): Boolean {
            val modelInfoRequestData = getModelInfoRequestData()
            val deviceRepository = NetworkUtils.getDeviceRepository(context)
            val apiResponse = deviceRepository.getModelInfo(modelInfoRequestData)

            return if (apiResponse.isSuccess) {
                Log.d(CLASS_NAME, "getWirelessSupport()", "API response: $apiResponse")
                val data = apiResponse.getOrNull()!!
                if (data.status == 0)
                    data.wirelessCharging ?: false
                else false
            } else when (apiResponse.exceptionOrNull()) {
                // On a validation error, fall back to the locally known device capabilities
                ResultError.validationError -> DeviceInformation.getInstance(context).isWirelessChargingSupported
                else -> false
            }
        }

        /**
         * The model code is sent twice, as modelCode and as modelNameOrCode.
         */
        private fun getModelInfoRequestData(): ModelInfoRequest = ModelInfoRequest(
            manufacturer = DeviceInformation.getManufacturer(),
            modelCode = DeviceInformation.getModelCode(),
            hwId = DeviceInformation.getHardwareID(),
            modelNameOrCode = DeviceInformation.getModelCode()
        )

        fun getNeededPermissions(): Array<String> = arrayOf()
    }

    /**
     * Constructing this class directly also replaces the shared instance, so a later getInstance
     * returns the newest object.
     */
    init {
        instance = this
        CLASS_NAME = Companion.CLASS_NAME
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_WIRELESS_CHARGER
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
    }

    /**
     * Nothing is cached, so each call repeats the network request.
     */
    override fun isSupported(): Boolean {
        return isTestSupported(context).also {
            Log.d(CLASS_NAME, "isSupported", "isSupported: $it")
        }
    }

    override fun getTestActivity(): Class<*> = WirelessChargerTestActivity::class.java

    override fun run(context: Context) {
    }

}
