/*
 * Maps each diagnostics TestCase constant to the test class that implements it and forwards one
 * kind of request to that class. The requests are: getting an instance, reading its name,
 * description or execution type, asking whether the device supports it, and listing the
 * permissions it needs. Six methods each hold their own when table over the same TestCase
 * constants in the same order. Adding, removing or remapping a test therefore means editing all
 * six tables together, because a constant left out of one table falls into that method's else
 * branch. The object keeps no state beyond its log tag, so its methods may be called in any order.
 * A null TestCase gives null or false without logging, while an unmatched constant is passed to
 * Log.w before null, false or an empty array is returned.
 */
package com.syneto.diagnosticsservice.tests.common

import android.content.Context

import com.syneto.diagnosticsservice.tests.AccelerometerTest
import com.syneto.diagnosticsservice.tests.ApplePencilTest
import com.syneto.diagnosticsservice.tests.ApplicationsTest
import com.syneto.diagnosticsservice.tests.BackCoverTest
import com.syneto.diagnosticsservice.tests.BatteryOptimizationTest
import com.syneto.diagnosticsservice.tests.BatteryStressTest
import com.syneto.diagnosticsservice.tests.BatteryTest
import com.syneto.diagnosticsservice.tests.BluetoothTest
import com.syneto.diagnosticsservice.tests.BodyShapeTest
import com.syneto.diagnosticsservice.tests.CPUSpeedTest
import com.syneto.diagnosticsservice.tests.CallTest
import com.syneto.diagnosticsservice.tests.CameraFlashTest
import com.syneto.diagnosticsservice.tests.CameraFrontAutoFocusTest
import com.syneto.diagnosticsservice.tests.CameraFrontTest
import com.syneto.diagnosticsservice.tests.CameraFrontVideoTest
import com.syneto.diagnosticsservice.tests.CameraRearAutoFocusTest
import com.syneto.diagnosticsservice.tests.CameraRearTest
import com.syneto.diagnosticsservice.tests.CameraRearVideoTest
import com.syneto.diagnosticsservice.tests.CameraTrueDepthTest
import com.syneto.diagnosticsservice.tests.ChargerChipTest
import com.syneto.diagnosticsservice.tests.ChargerPortTest
import com.syneto.diagnosticsservice.tests.ChargerTest
import com.syneto.diagnosticsservice.tests.ChipTest
import com.syneto.diagnosticsservice.tests.DeviceGradeTest
import com.syneto.diagnosticsservice.tests.DeviceStatusTest
import com.syneto.diagnosticsservice.tests.DisplayBadPixelTest
import com.syneto.diagnosticsservice.tests.DisplayBurnedTest
import com.syneto.diagnosticsservice.tests.DisplayColorsTest
import com.syneto.diagnosticsservice.tests.DisplayForceTouchTest
import com.syneto.diagnosticsservice.tests.DisplayMultitouchTest
import com.syneto.diagnosticsservice.tests.DisplayPinchTest
import com.syneto.diagnosticsservice.tests.DisplayTouchTest
import com.syneto.diagnosticsservice.tests.ESimTest
import com.syneto.diagnosticsservice.tests.ExternalStorageSpeedTest
import com.syneto.diagnosticsservice.tests.FMITest
import com.syneto.diagnosticsservice.tests.FaceIdTest
import com.syneto.diagnosticsservice.tests.FingerprintChipTest
import com.syneto.diagnosticsservice.tests.FingerprintTest
import com.syneto.diagnosticsservice.tests.FlashChipTest
import com.syneto.diagnosticsservice.tests.FreeTextTest
import com.syneto.diagnosticsservice.tests.FrontCameraChipTest
import com.syneto.diagnosticsservice.tests.GeneralAutoTest
import com.syneto.diagnosticsservice.tests.GeneralManualTest
import com.syneto.diagnosticsservice.tests.GeneralTest
import com.syneto.diagnosticsservice.tests.GpsTest
import com.syneto.diagnosticsservice.tests.GyroscopeTest
import com.syneto.diagnosticsservice.tests.HWBtnBackTest
import com.syneto.diagnosticsservice.tests.HWBtnCameraTest
import com.syneto.diagnosticsservice.tests.HWBtnHomeTest
import com.syneto.diagnosticsservice.tests.HWBtnMenuTest
import com.syneto.diagnosticsservice.tests.HWBtnMuteTest
import com.syneto.diagnosticsservice.tests.HWBtnPowerTest
import com.syneto.diagnosticsservice.tests.HWBtnQwertyTest
import com.syneto.diagnosticsservice.tests.HWBtnVolumeDownTest
import com.syneto.diagnosticsservice.tests.HWBtnVolumeUpTest
import com.syneto.diagnosticsservice.tests.HeadsetPortTest
import com.syneto.diagnosticsservice.tests.HeadsetTest
import com.syneto.diagnosticsservice.tests.InternalStorageSpeedTest
import com.syneto.diagnosticsservice.tests.LightSensorTest
import com.syneto.diagnosticsservice.tests.MagneticSensorTest
import com.syneto.diagnosticsservice.tests.MalwareTest
import com.syneto.diagnosticsservice.tests.ManualTest
import com.syneto.diagnosticsservice.tests.MemorySpeedTest
import com.syneto.diagnosticsservice.tests.MicrophoneChipTest
import com.syneto.diagnosticsservice.tests.MicrophoneTest
import com.syneto.diagnosticsservice.tests.MobileDataTest
import com.syneto.diagnosticsservice.tests.NetworkSpeedTest
import com.syneto.diagnosticsservice.tests.NetworkTest
import com.syneto.diagnosticsservice.tests.NfcChipTest
import com.syneto.diagnosticsservice.tests.NfcTest
import com.syneto.diagnosticsservice.tests.PhoneSpeakerTest
import com.syneto.diagnosticsservice.tests.PressureSensorTest
import com.syneto.diagnosticsservice.tests.ProximitySensorTest
import com.syneto.diagnosticsservice.tests.RAMTest
import com.syneto.diagnosticsservice.tests.RearCameraChipTest
import com.syneto.diagnosticsservice.tests.RecordAndPlayTest
import com.syneto.diagnosticsservice.tests.RootedCheckTest
import com.syneto.diagnosticsservice.tests.SDCardPortTest
import com.syneto.diagnosticsservice.tests.SDCardTest
import com.syneto.diagnosticsservice.tests.SPenTest
import com.syneto.diagnosticsservice.tests.SalesBoxContentTest
import com.syneto.diagnosticsservice.tests.ScreenConditionTest
import com.syneto.diagnosticsservice.tests.ScreenScratchTest
import com.syneto.diagnosticsservice.tests.SecurityUpdateTest
import com.syneto.diagnosticsservice.tests.SettingsTest
import com.syneto.diagnosticsservice.tests.SimCardTest
import com.syneto.diagnosticsservice.tests.SimToolTest
import com.syneto.diagnosticsservice.tests.SleepTimeTest
import com.syneto.diagnosticsservice.tests.SoftwareCrashesTest
import com.syneto.diagnosticsservice.tests.SoftwareUpdateTest
import com.syneto.diagnosticsservice.tests.SpeakerTest
import com.syneto.diagnosticsservice.tests.StolenCheckTest
import com.syneto.diagnosticsservice.tests.StorageTest
import com.syneto.diagnosticsservice.tests.SystemCrashesTest
import com.syneto.diagnosticsservice.tests.USBPortTest
import com.syneto.diagnosticsservice.tests.USBTest
import com.syneto.diagnosticsservice.tests.UptimeTest
import com.syneto.diagnosticsservice.tests.UserAccountsTest
import com.syneto.diagnosticsservice.tests.VibrateTest
import com.syneto.diagnosticsservice.tests.WDITest
import com.syneto.diagnosticsservice.tests.WarrantyBitTest
import com.syneto.diagnosticsservice.tests.WifiTest
import com.syneto.diagnosticsservice.tests.WirelessChargerTest
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

/**
 * Test case utils class.
 */
object TestCaseUtils {
    // Class name
    private const val CLASS_NAME = "TestCaseUtils"

    /**
     * This method is used to get a test case instance defined by its test case type.
     *
     * @param testCase test case type parameter
     * @param context Context parameter
     * @param sessionConfiguration session configuration parameter
     * @return test case instance defined by the received test case type
     */
    fun getNewTestCaseByType(testCase: TestCase?, context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest? {
        // Picks the implementing class by matching testCase against each constant and returns
        // whatever that class's getInstance yields for the given context and session
        // configuration. The result is typed BaseTest?, so every class listed here must have a
        // getInstance whose result fits BaseTest. This method does no caching or checking of its
        // own; whether the instance is fresh, shared or null is up to each class. For example,
        // TC_WIFI goes straight to WifiTest.getInstance(context, sessionConfiguration) and that
        // value is returned unchanged.
        return when (testCase) {
            // The general and device-status constants come first. Their order here is the order
            // used by the five tables below, which keeps the tables easy to compare row by row
            // when one of them is edited.
            TestCase.TC_GENERAL -> GeneralTest.getInstance(context, sessionConfiguration)
            TestCase.TC_STOLEN_CHECK -> StolenCheckTest.getInstance(context, sessionConfiguration)
            TestCase.TC_ROOTED_CHECK -> RootedCheckTest.getInstance(context, sessionConfiguration)
            // TC_GENERAL_AUTO and TC_GENERAL_MANUAL each have their own class, separate from
            // TC_GENERAL, so choosing one of the three builds only that class and not the others.
            TestCase.TC_GENERAL_AUTO -> GeneralAutoTest.getInstance(context, sessionConfiguration)
            TestCase.TC_GENERAL_MANUAL -> GeneralManualTest.getInstance(context, sessionConfiguration)
            TestCase.TC_WARRANTY_BIT -> WarrantyBitTest.getInstance(context, sessionConfiguration)
            TestCase.TC_DEVICE_STATUS -> DeviceStatusTest.getInstance(context, sessionConfiguration)
            // TC_FMI maps to FMITest. The constant and the class share the same letters, so any
            // rename has to touch both the enum and all six rows for this constant.
            TestCase.TC_FMI -> FMITest.getInstance(context, sessionConfiguration)
            TestCase.TC_CHIP -> ChipTest.getInstance(context, sessionConfiguration)
            TestCase.TC_USER_ACCOUNTS -> UserAccountsTest.getInstance(context, sessionConfiguration)
            // The audio constants start here. TC_SPEAKER and TC_PHONE_SPEAKER are separate
            // constants with separate classes, so they must not be merged when rows are reordered.
            TestCase.TC_SPEAKER -> SpeakerTest.getInstance(context, sessionConfiguration)
            TestCase.TC_MICROPHONE -> MicrophoneTest.getInstance(context, sessionConfiguration)
            TestCase.TC_PHONE_SPEAKER -> PhoneSpeakerTest.getInstance(context, sessionConfiguration)
            // TC_RECORD_PLAY is served by RecordAndPlayTest. The class name does not follow the
            // constant name, so a search for the constant text alone will not find the
            // implementing class.
            TestCase.TC_RECORD_PLAY -> RecordAndPlayTest.getInstance(context, sessionConfiguration)
            // The camera constants start here. Front and rear each have separate still, auto-focus
            // and video classes, so TC_FRONT_CAMERA builds only CameraFrontTest and never the
            // video or auto-focus variants.
            TestCase.TC_FRONT_CAMERA -> CameraFrontTest.getInstance(context, sessionConfiguration)
            TestCase.TC_REAR_CAMERA -> CameraRearTest.getInstance(context, sessionConfiguration)
            TestCase.TC_FRONT_CAMERA_AUTO_FOCUS -> CameraFrontAutoFocusTest.getInstance(context, sessionConfiguration)
            TestCase.TC_REAR_CAMERA_AUTO_FOCUS -> CameraRearAutoFocusTest.getInstance(context, sessionConfiguration)
            // TC_FLASH is served by CameraFlashTest, not by FlashChipTest. FlashChipTest is
            // reached only through TC_CHIPSET_FLASH further down.
            TestCase.TC_FLASH -> CameraFlashTest.getInstance(context, sessionConfiguration)
            TestCase.TC_FRONT_CAMERA_VIDEO -> CameraFrontVideoTest.getInstance(context, sessionConfiguration)
            TestCase.TC_REAR_CAMERA_VIDEO -> CameraRearVideoTest.getInstance(context, sessionConfiguration)
            // TC_TRUEDEPTH_CAMERA maps to CameraTrueDepthTest. In the support table below, this is
            // the only camera row whose check is called without the context.
            TestCase.TC_TRUEDEPTH_CAMERA -> CameraTrueDepthTest.getInstance(context, sessionConfiguration)
            // The display constants start here. Each touch, color, burn-in, bad-pixel, force-touch
            // and pinch check is its own class, chosen by the constant alone.
            TestCase.TC_DISPLAY_MULTITOUCH -> DisplayMultitouchTest.getInstance(context, sessionConfiguration)
            TestCase.TC_DISPLAY_TOUCH -> DisplayTouchTest.getInstance(context, sessionConfiguration)
            TestCase.TC_DISPLAY_COLORS -> DisplayColorsTest.getInstance(context, sessionConfiguration)
            TestCase.TC_DISPLAY_BURNED -> DisplayBurnedTest.getInstance(context, sessionConfiguration)
            // TC_DISPLAY_BAD_PIXELS is served by DisplayBadPixelTest, whose name is singular while
            // the constant is plural. Keep this pairing in mind when searching across the tables.
            TestCase.TC_DISPLAY_BAD_PIXELS -> DisplayBadPixelTest.getInstance(context, sessionConfiguration)
            TestCase.TC_DISPLAY_FORCE_TOUCH -> DisplayForceTouchTest.getInstance(context, sessionConfiguration)
            TestCase.TC_DISPLAY_PINCH -> DisplayPinchTest.getInstance(context, sessionConfiguration)
            // The hardware button constants start here. Each physical key has its own constant and
            // class, so a missing key row would make only that key fall to the else branch and
            // give null.
            TestCase.TC_HWBTN_BACK -> HWBtnBackTest.getInstance(context, sessionConfiguration)
            TestCase.TC_HWBTN_VOLUME_UP -> HWBtnVolumeUpTest.getInstance(context, sessionConfiguration)
            TestCase.TC_HWBTN_VOLUME_DOWN -> HWBtnVolumeDownTest.getInstance(context, sessionConfiguration)
            TestCase.TC_HWBTN_MUTE -> HWBtnMuteTest.getInstance(context, sessionConfiguration)
            TestCase.TC_HWBTN_MENU -> HWBtnMenuTest.getInstance(context, sessionConfiguration)
            TestCase.TC_HWBTN_POWER -> HWBtnPowerTest.getInstance(context, sessionConfiguration)
            TestCase.TC_HWBTN_HOME -> HWBtnHomeTest.getInstance(context, sessionConfiguration)
            TestCase.TC_HWBTN_CAMERA -> HWBtnCameraTest.getInstance(context, sessionConfiguration)
            TestCase.TC_HWBTN_QWERTY -> HWBtnQwertyTest.getInstance(context, sessionConfiguration)
            // The connectivity constants start here: network, radios, SIM, Wi-Fi, calling, mobile
            // data and eSIM. Each maps to exactly one class.
            TestCase.TC_NETWORK -> NetworkTest.getInstance(context, sessionConfiguration)
            TestCase.TC_BLUETOOTH -> BluetoothTest.getInstance(context, sessionConfiguration)
            TestCase.TC_GPS -> GpsTest.getInstance(context, sessionConfiguration)
            TestCase.TC_NFC -> NfcTest.getInstance(context, sessionConfiguration)
            // TC_SIM is served by SimCardTest. This is different from TC_SIM_TOOL, which maps to
            // SimToolTest near the end of the table.
            TestCase.TC_SIM -> SimCardTest.getInstance(context, sessionConfiguration)
            TestCase.TC_WIFI -> WifiTest.getInstance(context, sessionConfiguration)
            TestCase.TC_CALL -> CallTest.getInstance(context, sessionConfiguration)
            TestCase.TC_MOBILE_DATA -> MobileDataTest.getInstance(context, sessionConfiguration)
            TestCase.TC_ESIM -> ESimTest.getInstance(context, sessionConfiguration)
            // The sensor constants start here. The pressure constant is TC_PRESSURE, with no
            // SENSOR suffix, yet it maps to PressureSensorTest.
            TestCase.TC_LIGHT_SENSOR -> LightSensorTest.getInstance(context, sessionConfiguration)
            TestCase.TC_MAGNETIC_SENSOR -> MagneticSensorTest.getInstance(context, sessionConfiguration)
            TestCase.TC_ACCELEROMETER -> AccelerometerTest.getInstance(context, sessionConfiguration)
            TestCase.TC_GYROSCOPE -> GyroscopeTest.getInstance(context, sessionConfiguration)
            TestCase.TC_PROXIMITY_SENSOR -> ProximitySensorTest.getInstance(context, sessionConfiguration)
            TestCase.TC_PRESSURE -> PressureSensorTest.getInstance(context, sessionConfiguration)
            // Vibration, fingerprint and face constants follow the sensors. TC_FINGERPRINT maps to
            // FingerprintTest, while TC_CHIPSET_FINGERPRINT maps to FingerprintChipTest at the
            // end, so the two are separate tests.
            TestCase.TC_VIBRATE -> VibrateTest.getInstance(context, sessionConfiguration)
            TestCase.TC_FINGERPRINT -> FingerprintTest.getInstance(context, sessionConfiguration)
            TestCase.TC_FACE_ID -> FaceIdTest.getInstance(context, sessionConfiguration)
            // The port constants start here: USB, headset, SD card and charger ports. These are
            // separate from TC_USB, TC_HEADSET, TC_SDCARD and TC_CHARGER further down, which map
            // to different classes.
            TestCase.TC_USB_PORT -> USBPortTest.getInstance(context, sessionConfiguration)
            TestCase.TC_HEADSET_PORT -> HeadsetPortTest.getInstance(context, sessionConfiguration)
            TestCase.TC_SDCARD_PORT -> SDCardPortTest.getInstance(context, sessionConfiguration)
            TestCase.TC_CHARGER_PORT -> ChargerPortTest.getInstance(context, sessionConfiguration)
            // The software and system-state constants start here: updates, uptime, sleep time,
            // RAM, storage, applications, malware, crashes and settings.
            TestCase.TC_SOFTWARE_UPDATES -> SoftwareUpdateTest.getInstance(context, sessionConfiguration)
            TestCase.TC_SECURITY_UPDATE -> SecurityUpdateTest.getInstance(context, sessionConfiguration)
            TestCase.TC_UPTIME -> UptimeTest.getInstance(context, sessionConfiguration)
            TestCase.TC_SLEEPTIME -> SleepTimeTest.getInstance(context, sessionConfiguration)
            TestCase.TC_RAM -> RAMTest.getInstance(context, sessionConfiguration)
            TestCase.TC_STORAGE -> StorageTest.getInstance(context, sessionConfiguration)
            TestCase.TC_APPLICATIONS -> ApplicationsTest.getInstance(context, sessionConfiguration)
            TestCase.TC_MALWARE -> MalwareTest.getInstance(context, sessionConfiguration)
            // TC_APPLICATION_CRASHES is served by SoftwareCrashesTest. Its name differs from the
            // constant, while TC_SYSTEM_CRASHES two rows below maps to SystemCrashesTest.
            TestCase.TC_APPLICATION_CRASHES -> SoftwareCrashesTest.getInstance(context, sessionConfiguration)
            TestCase.TC_SETTINGS -> SettingsTest.getInstance(context, sessionConfiguration)
            TestCase.TC_SYSTEM_CRASHES -> SystemCrashesTest.getInstance(context, sessionConfiguration)
            // The battery constants start here. Plain, stress and optimization each have their own
            // class, so choosing one never runs the others.
            TestCase.TC_BATTERY -> BatteryTest.getInstance(context, sessionConfiguration)
            TestCase.TC_BATTERY_STRESS -> BatteryStressTest.getInstance(context, sessionConfiguration)
            TestCase.TC_BATTERY_OPTIMIZATION -> BatteryOptimizationTest.getInstance(context, sessionConfiguration)
            // The constants for back cover, screen condition, body shape, WDI, device grade, sales
            // box content and free text each map to a class of the same stem.
            TestCase.TC_BACK_COVER -> BackCoverTest.getInstance(context, sessionConfiguration)
            TestCase.TC_SCREEN_CONDITION -> ScreenConditionTest.getInstance(context, sessionConfiguration)
            TestCase.TC_BODY_SHAPE -> BodyShapeTest.getInstance(context, sessionConfiguration)
            TestCase.TC_WDI -> WDITest.getInstance(context, sessionConfiguration)
            TestCase.TC_DEVICE_GRADE -> DeviceGradeTest.getInstance(context, sessionConfiguration)
            TestCase.TC_SALES_BOX_CONTENT -> SalesBoxContentTest.getInstance(context, sessionConfiguration)
            TestCase.TC_FREE_TEXT -> FreeTextTest.getInstance(context, sessionConfiguration)
            // These four constants have no PORT suffix and map to USBTest, HeadsetTest, SDCardTest
            // and ChargerTest, which are distinct from the port classes above.
            TestCase.TC_USB -> USBTest.getInstance(context, sessionConfiguration)
            TestCase.TC_HEADSET -> HeadsetTest.getInstance(context, sessionConfiguration)
            TestCase.TC_SDCARD -> SDCardTest.getInstance(context, sessionConfiguration)
            TestCase.TC_CHARGER -> ChargerTest.getInstance(context, sessionConfiguration)
            // Apple Pencil, SIM tool, manual, wireless charger and S Pen constants each map to one
            // class. TC_MANUAL maps to ManualTest and is a separate constant from
            // TC_GENERAL_MANUAL.
            TestCase.TC_APPLE_PENCIL -> ApplePencilTest.getInstance(context, sessionConfiguration)
            TestCase.TC_SIM_TOOL -> SimToolTest.getInstance(context, sessionConfiguration)
            TestCase.TC_MANUAL -> ManualTest.getInstance(context, sessionConfiguration)
            TestCase.TC_WIRELESS_CHARGER -> WirelessChargerTest.getInstance(context, sessionConfiguration)
            TestCase.TC_SPEN -> SPenTest.getInstance(context, sessionConfiguration)
            // The speed constants start here: network, memory, internal storage, external storage
            // and CPU. Each builds its own class, and no row in this table measures anything
            // itself.
            TestCase.TC_NETWORK_SPEED -> NetworkSpeedTest.getInstance(context, sessionConfiguration)
            TestCase.TC_MEMORY_SPEED -> MemorySpeedTest.getInstance(context, sessionConfiguration)
            TestCase.TC_INTERNAL_STORAGE_SPEED -> InternalStorageSpeedTest.getInstance(context, sessionConfiguration)
            TestCase.TC_EXTERNAL_STORAGE_SPEED -> ExternalStorageSpeedTest.getInstance(context, sessionConfiguration)
            TestCase.TC_CPU_SPEED -> CPUSpeedTest.getInstance(context, sessionConfiguration)
            // The TC_CHIPSET_ constants start here and map to the classes ending in ChipTest.
            // These are separate from the same-named hardware tests earlier in the table, so
            // TC_CHIPSET_NFC and TC_NFC build different classes.
            TestCase.TC_CHIPSET_NFC -> NfcChipTest.getInstance(context, sessionConfiguration)
            TestCase.TC_CHIPSET_FRONT_CAMERA -> FrontCameraChipTest.getInstance(context, sessionConfiguration)
            // TC_CHIPSET_BACK_CAMERA is served by RearCameraChipTest. The constant says back while
            // the class says rear, so search for both words when tracing it.
            TestCase.TC_CHIPSET_BACK_CAMERA -> RearCameraChipTest.getInstance(context, sessionConfiguration)
            TestCase.TC_CHIPSET_FLASH -> FlashChipTest.getInstance(context, sessionConfiguration)
            TestCase.TC_CHIPSET_CHARGER -> ChargerChipTest.getInstance(context, sessionConfiguration)
            TestCase.TC_CHIPSET_MICROPHONE -> MicrophoneChipTest.getInstance(context, sessionConfiguration)
            TestCase.TC_CHIPSET_FINGERPRINT -> FingerprintChipTest.getInstance(context, sessionConfiguration)
            // This is the last named row. A new constant should be added here and at the same
            // place in the five tables below, ahead of the null branch, so that all six stay
            // aligned.
            TestCase.TC_SCREEN_SCRATCH -> ScreenScratchTest.getInstance(context, sessionConfiguration)
            // The subject is nullable, so null gets its own branch. This returns null without
            // logging and keeps a missing test case from reaching the warning in the else branch.
            null -> null
            else -> {
                // Reached only by a non-null constant that has no row above. The constant is put
                // into the message through string templating before being passed to Log.w with the
                // class tag and this method's label.
                Log.w(CLASS_NAME, "getNewTestCaseByType()", "Unknown test case ID: $testCase")
                // Returns null so the caller sees the same result for an unknown constant as for a
                // null one; only the log tells them apart.
                null
            }
        }
    }

    /**
     * Method used to get a test case name.
     *
     * @param testCase test case type parameter
     * @param context context parameter
     * @return test case name
     */
    fun getTestCaseName(testCase: TestCase?, context: Context): String? {
        // Looks up the display name by forwarding the context to the matching class's
        // getTestCaseName and returning its String? unchanged. No instance is created and the
        // session configuration is not involved. For example, TC_SIM calls
        // SimCardTest.getTestCaseName(context), and whatever string or null that gives is the
        // result.
        return when (testCase) {
            // The rows here must match the instance table above constant for constant. Otherwise a
            // test could be built but shown without a name, which this method reports as null.
            TestCase.TC_GENERAL -> GeneralTest.getTestCaseName(context)
            TestCase.TC_STOLEN_CHECK -> StolenCheckTest.getTestCaseName(context)
            TestCase.TC_ROOTED_CHECK -> RootedCheckTest.getTestCaseName(context)
            TestCase.TC_GENERAL_AUTO -> GeneralAutoTest.getTestCaseName(context)
            TestCase.TC_GENERAL_MANUAL -> GeneralManualTest.getTestCaseName(context)
            TestCase.TC_WARRANTY_BIT -> WarrantyBitTest.getTestCaseName(context)
            TestCase.TC_DEVICE_STATUS -> DeviceStatusTest.getTestCaseName(context)
            TestCase.TC_FMI -> FMITest.getTestCaseName(context)
            TestCase.TC_CHIP -> ChipTest.getTestCaseName(context)
            TestCase.TC_USER_ACCOUNTS -> UserAccountsTest.getTestCaseName(context)
            TestCase.TC_SPEAKER -> SpeakerTest.getTestCaseName(context)
            TestCase.TC_MICROPHONE -> MicrophoneTest.getTestCaseName(context)
            TestCase.TC_PHONE_SPEAKER -> PhoneSpeakerTest.getTestCaseName(context)
            // RecordAndPlayTest provides the name for TC_RECORD_PLAY here as well, so a rename of
            // that class must be made in every table.
            TestCase.TC_RECORD_PLAY -> RecordAndPlayTest.getTestCaseName(context)
            TestCase.TC_FRONT_CAMERA -> CameraFrontTest.getTestCaseName(context)
            TestCase.TC_REAR_CAMERA -> CameraRearTest.getTestCaseName(context)
            TestCase.TC_FRONT_CAMERA_AUTO_FOCUS -> CameraFrontAutoFocusTest.getTestCaseName(context)
            TestCase.TC_REAR_CAMERA_AUTO_FOCUS -> CameraRearAutoFocusTest.getTestCaseName(context)
            // CameraFlashTest provides the TC_FLASH name. The chipset flash name comes from
            // FlashChipTest at TC_CHIPSET_FLASH.
            TestCase.TC_FLASH -> CameraFlashTest.getTestCaseName(context)
            TestCase.TC_FRONT_CAMERA_VIDEO -> CameraFrontVideoTest.getTestCaseName(context)
            TestCase.TC_REAR_CAMERA_VIDEO -> CameraRearVideoTest.getTestCaseName(context)
            TestCase.TC_TRUEDEPTH_CAMERA -> CameraTrueDepthTest.getTestCaseName(context)
            TestCase.TC_DISPLAY_MULTITOUCH -> DisplayMultitouchTest.getTestCaseName(context)
            TestCase.TC_DISPLAY_TOUCH -> DisplayTouchTest.getTestCaseName(context)
            TestCase.TC_DISPLAY_COLORS -> DisplayColorsTest.getTestCaseName(context)
            TestCase.TC_DISPLAY_BURNED -> DisplayBurnedTest.getTestCaseName(context)
            TestCase.TC_DISPLAY_BAD_PIXELS -> DisplayBadPixelTest.getTestCaseName(context)
            TestCase.TC_DISPLAY_FORCE_TOUCH -> DisplayForceTouchTest.getTestCaseName(context)
            TestCase.TC_DISPLAY_PINCH -> DisplayPinchTest.getTestCaseName(context)
            TestCase.TC_HWBTN_BACK -> HWBtnBackTest.getTestCaseName(context)
            TestCase.TC_HWBTN_VOLUME_UP -> HWBtnVolumeUpTest.getTestCaseName(context)
            TestCase.TC_HWBTN_VOLUME_DOWN -> HWBtnVolumeDownTest.getTestCaseName(context)
            TestCase.TC_HWBTN_MUTE -> HWBtnMuteTest.getTestCaseName(context)
            TestCase.TC_HWBTN_MENU -> HWBtnMenuTest.getTestCaseName(context)
            TestCase.TC_HWBTN_POWER -> HWBtnPowerTest.getTestCaseName(context)
            TestCase.TC_HWBTN_HOME -> HWBtnHomeTest.getTestCaseName(context)
            TestCase.TC_HWBTN_CAMERA -> HWBtnCameraTest.getTestCaseName(context)
            TestCase.TC_HWBTN_QWERTY -> HWBtnQwertyTest.getTestCaseName(context)
            TestCase.TC_NETWORK -> NetworkTest.getTestCaseName(context)
            TestCase.TC_BLUETOOTH -> BluetoothTest.getTestCaseName(context)
            TestCase.TC_GPS -> GpsTest.getTestCaseName(context)
            TestCase.TC_NFC -> NfcTest.getTestCaseName(context)
            // SimCardTest provides the TC_SIM name, matching the instance table above.
            TestCase.TC_SIM -> SimCardTest.getTestCaseName(context)
            TestCase.TC_WIFI -> WifiTest.getTestCaseName(context)
            TestCase.TC_CALL -> CallTest.getTestCaseName(context)
            TestCase.TC_MOBILE_DATA -> MobileDataTest.getTestCaseName(context)
            TestCase.TC_ESIM -> ESimTest.getTestCaseName(context)
            TestCase.TC_LIGHT_SENSOR -> LightSensorTest.getTestCaseName(context)
            TestCase.TC_MAGNETIC_SENSOR -> MagneticSensorTest.getTestCaseName(context)
            TestCase.TC_ACCELEROMETER -> AccelerometerTest.getTestCaseName(context)
            TestCase.TC_GYROSCOPE -> GyroscopeTest.getTestCaseName(context)
            TestCase.TC_PROXIMITY_SENSOR -> ProximitySensorTest.getTestCaseName(context)
            TestCase.TC_PRESSURE -> PressureSensorTest.getTestCaseName(context)
            TestCase.TC_VIBRATE -> VibrateTest.getTestCaseName(context)
            TestCase.TC_FINGERPRINT -> FingerprintTest.getTestCaseName(context)
            TestCase.TC_FACE_ID -> FaceIdTest.getTestCaseName(context)
            TestCase.TC_USB_PORT -> USBPortTest.getTestCaseName(context)
            TestCase.TC_HEADSET_PORT -> HeadsetPortTest.getTestCaseName(context)
            TestCase.TC_SDCARD_PORT -> SDCardPortTest.getTestCaseName(context)
            TestCase.TC_CHARGER_PORT -> ChargerPortTest.getTestCaseName(context)
            TestCase.TC_SOFTWARE_UPDATES -> SoftwareUpdateTest.getTestCaseName(context)
            TestCase.TC_SECURITY_UPDATE -> SecurityUpdateTest.getTestCaseName(context)
            TestCase.TC_UPTIME -> UptimeTest.getTestCaseName(context)
            TestCase.TC_SLEEPTIME -> SleepTimeTest.getTestCaseName(context)
            TestCase.TC_RAM -> RAMTest.getTestCaseName(context)
            TestCase.TC_STORAGE -> StorageTest.getTestCaseName(context)
            TestCase.TC_APPLICATIONS -> ApplicationsTest.getTestCaseName(context)
            TestCase.TC_MALWARE -> MalwareTest.getTestCaseName(context)
            // SoftwareCrashesTest provides the name for TC_APPLICATION_CRASHES, matching the
            // pairing used in the instance table.
            TestCase.TC_APPLICATION_CRASHES -> SoftwareCrashesTest.getTestCaseName(context)
            TestCase.TC_SETTINGS -> SettingsTest.getTestCaseName(context)
            TestCase.TC_SYSTEM_CRASHES -> SystemCrashesTest.getTestCaseName(context)
            TestCase.TC_BATTERY -> BatteryTest.getTestCaseName(context)
            TestCase.TC_BATTERY_STRESS -> BatteryStressTest.getTestCaseName(context)
            TestCase.TC_BATTERY_OPTIMIZATION -> BatteryOptimizationTest.getTestCaseName(context)
            TestCase.TC_BACK_COVER -> BackCoverTest.getTestCaseName(context)
            TestCase.TC_SCREEN_CONDITION -> ScreenConditionTest.getTestCaseName(context)
            TestCase.TC_BODY_SHAPE -> BodyShapeTest.getTestCaseName(context)
            TestCase.TC_WDI -> WDITest.getTestCaseName(context)
            TestCase.TC_DEVICE_GRADE -> DeviceGradeTest.getTestCaseName(context)
            TestCase.TC_SALES_BOX_CONTENT -> SalesBoxContentTest.getTestCaseName(context)
            TestCase.TC_FREE_TEXT -> FreeTextTest.getTestCaseName(context)
            TestCase.TC_USB -> USBTest.getTestCaseName(context)
            TestCase.TC_HEADSET -> HeadsetTest.getTestCaseName(context)
            TestCase.TC_SDCARD -> SDCardTest.getTestCaseName(context)
            TestCase.TC_CHARGER -> ChargerTest.getTestCaseName(context)
            TestCase.TC_APPLE_PENCIL -> ApplePencilTest.getTestCaseName(context)
            TestCase.TC_SIM_TOOL -> SimToolTest.getTestCaseName(context)
            TestCase.TC_MANUAL -> ManualTest.getTestCaseName(context)
            TestCase.TC_WIRELESS_CHARGER -> WirelessChargerTest.getTestCaseName(context)
            TestCase.TC_SPEN -> SPenTest.getTestCaseName(context)
            TestCase.TC_NETWORK_SPEED -> NetworkSpeedTest.getTestCaseName(context)
            TestCase.TC_MEMORY_SPEED -> MemorySpeedTest.getTestCaseName(context)
            TestCase.TC_INTERNAL_STORAGE_SPEED -> InternalStorageSpeedTest.getTestCaseName(context)
            TestCase.TC_EXTERNAL_STORAGE_SPEED -> ExternalStorageSpeedTest.getTestCaseName(context)
            TestCase.TC_CPU_SPEED -> CPUSpeedTest.getTestCaseName(context)
            TestCase.TC_CHIPSET_NFC -> NfcChipTest.getTestCaseName(context)
            TestCase.TC_CHIPSET_FRONT_CAMERA -> FrontCameraChipTest.getTestCaseName(context)
            // RearCameraChipTest provides the TC_CHIPSET_BACK_CAMERA name, matching the pairing
            // used in the instance table.
            TestCase.TC_CHIPSET_BACK_CAMERA -> RearCameraChipTest.getTestCaseName(context)
            TestCase.TC_CHIPSET_FLASH -> FlashChipTest.getTestCaseName(context)
            TestCase.TC_CHIPSET_CHARGER -> ChargerChipTest.getTestCaseName(context)
            TestCase.TC_CHIPSET_MICROPHONE -> MicrophoneChipTest.getTestCaseName(context)
            TestCase.TC_CHIPSET_FINGERPRINT -> FingerprintChipTest.getTestCaseName(context)
            // This is the last named row of the name table. It must mirror the last row of the
            // other tables so that no constant is named in one place and missing in another.
            TestCase.TC_SCREEN_SCRATCH -> ScreenScratchTest.getTestCaseName(context)
            // A null test case yields a null name silently, so callers must handle a null result
            // even when they never pass an unknown constant.
            null -> null
            else -> {
                // Logs an unmatched non-null constant with the class tag and the name-lookup label
                // before the null return below.
                Log.w(CLASS_NAME, "getTestCaseName()", "Unknown test case ID: $testCase")
                // Gives null for an unknown constant, the same as for a null input.
                null
            }
        }
    }

    /**
     * Method used to get a test case description.
     *
     * @param testCase test case type parameter
     * @param context context parameter
     * @return test case description
     */
    fun getTestCaseDescription(testCase: TestCase?, context: Context): String? {
        // Looks up the description by forwarding the context to the matching class's
        // getTestCaseDescription and returning its String? unchanged. Like the name lookup, it
        // builds no instance and ignores the session configuration. For example, TC_GPS returns
        // GpsTest.getTestCaseDescription(context).
        return when (testCase) {
            // The rows here must track the name and instance tables one for one. A constant
            // present there but missing here would get a name but a null description.
            TestCase.TC_GENERAL -> GeneralTest.getTestCaseDescription(context)
            TestCase.TC_STOLEN_CHECK -> StolenCheckTest.getTestCaseDescription(context)
            TestCase.TC_ROOTED_CHECK -> RootedCheckTest.getTestCaseDescription(context)
            TestCase.TC_GENERAL_AUTO -> GeneralAutoTest.getTestCaseDescription(context)
            TestCase.TC_GENERAL_MANUAL -> GeneralManualTest.getTestCaseDescription(context)
            TestCase.TC_WARRANTY_BIT -> WarrantyBitTest.getTestCaseDescription(context)
            TestCase.TC_DEVICE_STATUS -> DeviceStatusTest.getTestCaseDescription(context)
            TestCase.TC_FMI -> FMITest.getTestCaseDescription(context)
            TestCase.TC_CHIP -> ChipTest.getTestCaseDescription(context)
            TestCase.TC_USER_ACCOUNTS -> UserAccountsTest.getTestCaseDescription(context)
            TestCase.TC_SPEAKER -> SpeakerTest.getTestCaseDescription(context)
            TestCase.TC_MICROPHONE -> MicrophoneTest.getTestCaseDescription(context)
            TestCase.TC_PHONE_SPEAKER -> PhoneSpeakerTest.getTestCaseDescription(context)
            // The description for TC_RECORD_PLAY comes from RecordAndPlayTest, the same class used
            // for its name and instance.
            TestCase.TC_RECORD_PLAY -> RecordAndPlayTest.getTestCaseDescription(context)
            TestCase.TC_FRONT_CAMERA -> CameraFrontTest.getTestCaseDescription(context)
            TestCase.TC_REAR_CAMERA -> CameraRearTest.getTestCaseDescription(context)
            TestCase.TC_FRONT_CAMERA_AUTO_FOCUS -> CameraFrontAutoFocusTest.getTestCaseDescription(context)
            TestCase.TC_REAR_CAMERA_AUTO_FOCUS -> CameraRearAutoFocusTest.getTestCaseDescription(context)
            TestCase.TC_FLASH -> CameraFlashTest.getTestCaseDescription(context)
            TestCase.TC_FRONT_CAMERA_VIDEO -> CameraFrontVideoTest.getTestCaseDescription(context)
            TestCase.TC_REAR_CAMERA_VIDEO -> CameraRearVideoTest.getTestCaseDescription(context)
            TestCase.TC_TRUEDEPTH_CAMERA -> CameraTrueDepthTest.getTestCaseDescription(context)
            TestCase.TC_DISPLAY_MULTITOUCH -> DisplayMultitouchTest.getTestCaseDescription(context)
            TestCase.TC_DISPLAY_TOUCH -> DisplayTouchTest.getTestCaseDescription(context)
            TestCase.TC_DISPLAY_COLORS -> DisplayColorsTest.getTestCaseDescription(context)
            TestCase.TC_DISPLAY_BURNED -> DisplayBurnedTest.getTestCaseDescription(context)
            TestCase.TC_DISPLAY_BAD_PIXELS -> DisplayBadPixelTest.getTestCaseDescription(context)
            TestCase.TC_DISPLAY_FORCE_TOUCH -> DisplayForceTouchTest.getTestCaseDescription(context)
            // The display rows end with TC_DISPLAY_PINCH, mirroring the instance and name tables.
            TestCase.TC_DISPLAY_PINCH -> DisplayPinchTest.getTestCaseDescription(context)
            TestCase.TC_HWBTN_BACK -> HWBtnBackTest.getTestCaseDescription(context)
            TestCase.TC_HWBTN_VOLUME_UP -> HWBtnVolumeUpTest.getTestCaseDescription(context)
            TestCase.TC_HWBTN_VOLUME_DOWN -> HWBtnVolumeDownTest.getTestCaseDescription(context)
            TestCase.TC_HWBTN_MUTE -> HWBtnMuteTest.getTestCaseDescription(context)
            TestCase.TC_HWBTN_MENU -> HWBtnMenuTest.getTestCaseDescription(context)
            TestCase.TC_HWBTN_POWER -> HWBtnPowerTest.getTestCaseDescription(context)
            TestCase.TC_HWBTN_HOME -> HWBtnHomeTest.getTestCaseDescription(context)
            TestCase.TC_HWBTN_CAMERA -> HWBtnCameraTest.getTestCaseDescription(context)
            TestCase.TC_HWBTN_QWERTY -> HWBtnQwertyTest.getTestCaseDescription(context)
            TestCase.TC_NETWORK -> NetworkTest.getTestCaseDescription(context)
            TestCase.TC_BLUETOOTH -> BluetoothTest.getTestCaseDescription(context)
            TestCase.TC_GPS -> GpsTest.getTestCaseDescription(context)
            TestCase.TC_NFC -> NfcTest.getTestCaseDescription(context)
            // SimCardTest provides the TC_SIM description, matching the pairing used in the
            // instance table.
            TestCase.TC_SIM -> SimCardTest.getTestCaseDescription(context)
            TestCase.TC_WIFI -> WifiTest.getTestCaseDescription(context)
            TestCase.TC_CALL -> CallTest.getTestCaseDescription(context)
            TestCase.TC_MOBILE_DATA -> MobileDataTest.getTestCaseDescription(context)
            TestCase.TC_ESIM -> ESimTest.getTestCaseDescription(context)
            TestCase.TC_LIGHT_SENSOR -> LightSensorTest.getTestCaseDescription(context)
            TestCase.TC_MAGNETIC_SENSOR -> MagneticSensorTest.getTestCaseDescription(context)
            TestCase.TC_ACCELEROMETER -> AccelerometerTest.getTestCaseDescription(context)
            TestCase.TC_GYROSCOPE -> GyroscopeTest.getTestCaseDescription(context)
            TestCase.TC_PROXIMITY_SENSOR -> ProximitySensorTest.getTestCaseDescription(context)
            TestCase.TC_PRESSURE -> PressureSensorTest.getTestCaseDescription(context)
            TestCase.TC_VIBRATE -> VibrateTest.getTestCaseDescription(context)
            TestCase.TC_FINGERPRINT -> FingerprintTest.getTestCaseDescription(context)
            TestCase.TC_FACE_ID -> FaceIdTest.getTestCaseDescription(context)
            TestCase.TC_USB_PORT -> USBPortTest.getTestCaseDescription(context)
            TestCase.TC_HEADSET_PORT -> HeadsetPortTest.getTestCaseDescription(context)
            TestCase.TC_SDCARD_PORT -> SDCardPortTest.getTestCaseDescription(context)
            TestCase.TC_CHARGER_PORT -> ChargerPortTest.getTestCaseDescription(context)
            TestCase.TC_SOFTWARE_UPDATES -> SoftwareUpdateTest.getTestCaseDescription(context)
            TestCase.TC_SECURITY_UPDATE -> SecurityUpdateTest.getTestCaseDescription(context)
            TestCase.TC_UPTIME -> UptimeTest.getTestCaseDescription(context)
            TestCase.TC_SLEEPTIME -> SleepTimeTest.getTestCaseDescription(context)
            TestCase.TC_RAM -> RAMTest.getTestCaseDescription(context)
            TestCase.TC_STORAGE -> StorageTest.getTestCaseDescription(context)
            TestCase.TC_APPLICATIONS -> ApplicationsTest.getTestCaseDescription(context)
            TestCase.TC_MALWARE -> MalwareTest.getTestCaseDescription(context)
            // SoftwareCrashesTest provides the TC_APPLICATION_CRASHES description, matching the
            // pairing used in the instance table.
            TestCase.TC_APPLICATION_CRASHES -> SoftwareCrashesTest.getTestCaseDescription(context)
            TestCase.TC_SETTINGS -> SettingsTest.getTestCaseDescription(context)
            TestCase.TC_SYSTEM_CRASHES -> SystemCrashesTest.getTestCaseDescription(context)
            TestCase.TC_BATTERY -> BatteryTest.getTestCaseDescription(context)
            TestCase.TC_BATTERY_STRESS -> BatteryStressTest.getTestCaseDescription(context)
            TestCase.TC_BATTERY_OPTIMIZATION -> BatteryOptimizationTest.getTestCaseDescription(context)
            TestCase.TC_BACK_COVER -> BackCoverTest.getTestCaseDescription(context)
            TestCase.TC_SCREEN_CONDITION -> ScreenConditionTest.getTestCaseDescription(context)
            TestCase.TC_BODY_SHAPE -> BodyShapeTest.getTestCaseDescription(context)
            TestCase.TC_WDI -> WDITest.getTestCaseDescription(context)
            TestCase.TC_DEVICE_GRADE -> DeviceGradeTest.getTestCaseDescription(context)
            TestCase.TC_SALES_BOX_CONTENT -> SalesBoxContentTest.getTestCaseDescription(context)
            TestCase.TC_FREE_TEXT -> FreeTextTest.getTestCaseDescription(context)
            TestCase.TC_USB -> USBTest.getTestCaseDescription(context)
            TestCase.TC_HEADSET -> HeadsetTest.getTestCaseDescription(context)
            TestCase.TC_SDCARD -> SDCardTest.getTestCaseDescription(context)
            TestCase.TC_CHARGER -> ChargerTest.getTestCaseDescription(context)
            TestCase.TC_APPLE_PENCIL -> ApplePencilTest.getTestCaseDescription(context)
            TestCase.TC_SIM_TOOL -> SimToolTest.getTestCaseDescription(context)
            TestCase.TC_MANUAL -> ManualTest.getTestCaseDescription(context)
            TestCase.TC_WIRELESS_CHARGER -> WirelessChargerTest.getTestCaseDescription(context)
            TestCase.TC_SPEN -> SPenTest.getTestCaseDescription(context)
            TestCase.TC_NETWORK_SPEED -> NetworkSpeedTest.getTestCaseDescription(context)
            TestCase.TC_MEMORY_SPEED -> MemorySpeedTest.getTestCaseDescription(context)
            TestCase.TC_INTERNAL_STORAGE_SPEED -> InternalStorageSpeedTest.getTestCaseDescription(context)
            TestCase.TC_EXTERNAL_STORAGE_SPEED -> ExternalStorageSpeedTest.getTestCaseDescription(context)
            TestCase.TC_CPU_SPEED -> CPUSpeedTest.getTestCaseDescription(context)
            TestCase.TC_CHIPSET_NFC -> NfcChipTest.getTestCaseDescription(context)
            TestCase.TC_CHIPSET_FRONT_CAMERA -> FrontCameraChipTest.getTestCaseDescription(context)
            TestCase.TC_CHIPSET_BACK_CAMERA -> RearCameraChipTest.getTestCaseDescription(context)
            TestCase.TC_CHIPSET_FLASH -> FlashChipTest.getTestCaseDescription(context)
            TestCase.TC_CHIPSET_CHARGER -> ChargerChipTest.getTestCaseDescription(context)
            TestCase.TC_CHIPSET_MICROPHONE -> MicrophoneChipTest.getTestCaseDescription(context)
            TestCase.TC_CHIPSET_FINGERPRINT -> FingerprintChipTest.getTestCaseDescription(context)
            // This is the last named description row. It is kept in the same position as in the
            // other tables so that the tables can be compared line by line.
            TestCase.TC_SCREEN_SCRATCH -> ScreenScratchTest.getTestCaseDescription(context)
            // A null test case gives a null description without a log entry.
            null -> null
            else -> {
                // Logs an unmatched non-null constant with the class tag and the
                // description-lookup label before returning null.
                Log.w(CLASS_NAME, "getTestCaseDescription()", "Unknown test case ID: $testCase")
                // Returns null, the same as the null branch, so callers cannot tell an unknown
                // constant from a null one without the log.
                null
            }
        }
    }

    /**
     * Method used to get a test case execution type
     *
     * @param testCase test case type parameter
     * @return test case execution type
     */
    fun getTestCaseExecutionType(testCase: TestCase?): TestType? {
        // Returns the TestType that the matching class declares through getTestCaseExecutionType.
        // No context or configuration is passed, so this lookup depends only on the constant. For
        // example, TC_BATTERY gives BatteryTest.getTestCaseExecutionType() unchanged.
        return when (testCase) {
            // The rows of the execution-type table mirror the instance table. A constant missing
            // here would give a null TestType even though the test can be built and named.
            TestCase.TC_GENERAL -> GeneralTest.getTestCaseExecutionType()
            TestCase.TC_STOLEN_CHECK -> StolenCheckTest.getTestCaseExecutionType()
            TestCase.TC_ROOTED_CHECK -> RootedCheckTest.getTestCaseExecutionType()
            TestCase.TC_GENERAL_AUTO -> GeneralAutoTest.getTestCaseExecutionType()
            TestCase.TC_GENERAL_MANUAL -> GeneralManualTest.getTestCaseExecutionType()
            TestCase.TC_WARRANTY_BIT -> WarrantyBitTest.getTestCaseExecutionType()
            TestCase.TC_DEVICE_STATUS -> DeviceStatusTest.getTestCaseExecutionType()
            TestCase.TC_FMI -> FMITest.getTestCaseExecutionType()
            TestCase.TC_CHIP -> ChipTest.getTestCaseExecutionType()
            TestCase.TC_USER_ACCOUNTS -> UserAccountsTest.getTestCaseExecutionType()
            TestCase.TC_SPEAKER -> SpeakerTest.getTestCaseExecutionType()
            TestCase.TC_MICROPHONE -> MicrophoneTest.getTestCaseExecutionType()
            TestCase.TC_PHONE_SPEAKER -> PhoneSpeakerTest.getTestCaseExecutionType()
            // RecordAndPlayTest supplies the execution type for TC_RECORD_PLAY, matching the
            // pairing used in the instance table.
            TestCase.TC_RECORD_PLAY -> RecordAndPlayTest.getTestCaseExecutionType()
            TestCase.TC_FRONT_CAMERA -> CameraFrontTest.getTestCaseExecutionType()
            TestCase.TC_REAR_CAMERA -> CameraRearTest.getTestCaseExecutionType()
            TestCase.TC_FRONT_CAMERA_AUTO_FOCUS -> CameraFrontAutoFocusTest.getTestCaseExecutionType()
            TestCase.TC_REAR_CAMERA_AUTO_FOCUS -> CameraRearAutoFocusTest.getTestCaseExecutionType()
            TestCase.TC_FLASH -> CameraFlashTest.getTestCaseExecutionType()
            TestCase.TC_FRONT_CAMERA_VIDEO -> CameraFrontVideoTest.getTestCaseExecutionType()
            TestCase.TC_REAR_CAMERA_VIDEO -> CameraRearVideoTest.getTestCaseExecutionType()
            TestCase.TC_TRUEDEPTH_CAMERA -> CameraTrueDepthTest.getTestCaseExecutionType()
            TestCase.TC_DISPLAY_MULTITOUCH -> DisplayMultitouchTest.getTestCaseExecutionType()
            TestCase.TC_DISPLAY_TOUCH -> DisplayTouchTest.getTestCaseExecutionType()
            TestCase.TC_DISPLAY_COLORS -> DisplayColorsTest.getTestCaseExecutionType()
            TestCase.TC_DISPLAY_BURNED -> DisplayBurnedTest.getTestCaseExecutionType()
            TestCase.TC_DISPLAY_BAD_PIXELS -> DisplayBadPixelTest.getTestCaseExecutionType()
            TestCase.TC_DISPLAY_FORCE_TOUCH -> DisplayForceTouchTest.getTestCaseExecutionType()
            TestCase.TC_DISPLAY_PINCH -> DisplayPinchTest.getTestCaseExecutionType()
            TestCase.TC_HWBTN_BACK -> HWBtnBackTest.getTestCaseExecutionType()
            TestCase.TC_HWBTN_VOLUME_UP -> HWBtnVolumeUpTest.getTestCaseExecutionType()
            TestCase.TC_HWBTN_VOLUME_DOWN -> HWBtnVolumeDownTest.getTestCaseExecutionType()
            TestCase.TC_HWBTN_MUTE -> HWBtnMuteTest.getTestCaseExecutionType()
            TestCase.TC_HWBTN_MENU -> HWBtnMenuTest.getTestCaseExecutionType()
            TestCase.TC_HWBTN_POWER -> HWBtnPowerTest.getTestCaseExecutionType()
            TestCase.TC_HWBTN_HOME -> HWBtnHomeTest.getTestCaseExecutionType()
            TestCase.TC_HWBTN_CAMERA -> HWBtnCameraTest.getTestCaseExecutionType()
            TestCase.TC_HWBTN_QWERTY -> HWBtnQwertyTest.getTestCaseExecutionType()
            TestCase.TC_NETWORK -> NetworkTest.getTestCaseExecutionType()
            TestCase.TC_BLUETOOTH -> BluetoothTest.getTestCaseExecutionType()
            TestCase.TC_GPS -> GpsTest.getTestCaseExecutionType()
            TestCase.TC_NFC -> NfcTest.getTestCaseExecutionType()
            // SimCardTest supplies the execution type for TC_SIM, matching the pairing used in the
            // instance table.
            TestCase.TC_SIM -> SimCardTest.getTestCaseExecutionType()
            TestCase.TC_WIFI -> WifiTest.getTestCaseExecutionType()
            TestCase.TC_CALL -> CallTest.getTestCaseExecutionType()
            TestCase.TC_MOBILE_DATA -> MobileDataTest.getTestCaseExecutionType()
            TestCase.TC_ESIM -> ESimTest.getTestCaseExecutionType()
            TestCase.TC_LIGHT_SENSOR -> LightSensorTest.getTestCaseExecutionType()
            TestCase.TC_MAGNETIC_SENSOR -> MagneticSensorTest.getTestCaseExecutionType()
            TestCase.TC_ACCELEROMETER -> AccelerometerTest.getTestCaseExecutionType()
            TestCase.TC_GYROSCOPE -> GyroscopeTest.getTestCaseExecutionType()
            TestCase.TC_PROXIMITY_SENSOR -> ProximitySensorTest.getTestCaseExecutionType()
            TestCase.TC_PRESSURE -> PressureSensorTest.getTestCaseExecutionType()
            TestCase.TC_VIBRATE -> VibrateTest.getTestCaseExecutionType()
            TestCase.TC_FINGERPRINT -> FingerprintTest.getTestCaseExecutionType()
            TestCase.TC_FACE_ID -> FaceIdTest.getTestCaseExecutionType()
            TestCase.TC_USB_PORT -> USBPortTest.getTestCaseExecutionType()
            TestCase.TC_HEADSET_PORT -> HeadsetPortTest.getTestCaseExecutionType()
            TestCase.TC_SDCARD_PORT -> SDCardPortTest.getTestCaseExecutionType()
            TestCase.TC_CHARGER_PORT -> ChargerPortTest.getTestCaseExecutionType()
            TestCase.TC_SOFTWARE_UPDATES -> SoftwareUpdateTest.getTestCaseExecutionType()
            TestCase.TC_SECURITY_UPDATE -> SecurityUpdateTest.getTestCaseExecutionType()
            TestCase.TC_UPTIME -> UptimeTest.getTestCaseExecutionType()
            TestCase.TC_SLEEPTIME -> SleepTimeTest.getTestCaseExecutionType()
            TestCase.TC_RAM -> RAMTest.getTestCaseExecutionType()
            TestCase.TC_STORAGE -> StorageTest.getTestCaseExecutionType()
            TestCase.TC_APPLICATIONS -> ApplicationsTest.getTestCaseExecutionType()
            TestCase.TC_MALWARE -> MalwareTest.getTestCaseExecutionType()
            // SoftwareCrashesTest supplies the execution type for TC_APPLICATION_CRASHES, matching
            // the pairing used in the instance table.
            TestCase.TC_APPLICATION_CRASHES -> SoftwareCrashesTest.getTestCaseExecutionType()
            TestCase.TC_SETTINGS -> SettingsTest.getTestCaseExecutionType()
            TestCase.TC_SYSTEM_CRASHES -> SystemCrashesTest.getTestCaseExecutionType()
            TestCase.TC_BATTERY -> BatteryTest.getTestCaseExecutionType()
            TestCase.TC_BATTERY_STRESS -> BatteryStressTest.getTestCaseExecutionType()
            TestCase.TC_BATTERY_OPTIMIZATION -> BatteryOptimizationTest.getTestCaseExecutionType()
            TestCase.TC_BACK_COVER -> BackCoverTest.getTestCaseExecutionType()
            TestCase.TC_SCREEN_CONDITION -> ScreenConditionTest.getTestCaseExecutionType()
            TestCase.TC_BODY_SHAPE -> BodyShapeTest.getTestCaseExecutionType()
            TestCase.TC_WDI -> WDITest.getTestCaseExecutionType()
            TestCase.TC_DEVICE_GRADE -> DeviceGradeTest.getTestCaseExecutionType()
            TestCase.TC_SALES_BOX_CONTENT -> SalesBoxContentTest.getTestCaseExecutionType()
            TestCase.TC_FREE_TEXT -> FreeTextTest.getTestCaseExecutionType()
            TestCase.TC_USB -> USBTest.getTestCaseExecutionType()
            TestCase.TC_HEADSET -> HeadsetTest.getTestCaseExecutionType()
            TestCase.TC_SDCARD -> SDCardTest.getTestCaseExecutionType()
            TestCase.TC_CHARGER -> ChargerTest.getTestCaseExecutionType()
            TestCase.TC_APPLE_PENCIL -> ApplePencilTest.getTestCaseExecutionType()
            TestCase.TC_SIM_TOOL -> SimToolTest.getTestCaseExecutionType()
            TestCase.TC_MANUAL -> ManualTest.getTestCaseExecutionType()
            TestCase.TC_WIRELESS_CHARGER -> WirelessChargerTest.getTestCaseExecutionType()
            TestCase.TC_SPEN -> SPenTest.getTestCaseExecutionType()
            TestCase.TC_NETWORK_SPEED -> NetworkSpeedTest.getTestCaseExecutionType()
            TestCase.TC_MEMORY_SPEED -> MemorySpeedTest.getTestCaseExecutionType()
            TestCase.TC_INTERNAL_STORAGE_SPEED -> InternalStorageSpeedTest.getTestCaseExecutionType()
            TestCase.TC_EXTERNAL_STORAGE_SPEED -> ExternalStorageSpeedTest.getTestCaseExecutionType()
            TestCase.TC_CPU_SPEED -> CPUSpeedTest.getTestCaseExecutionType()
            TestCase.TC_CHIPSET_NFC -> NfcChipTest.getTestCaseExecutionType()
            TestCase.TC_CHIPSET_FRONT_CAMERA -> FrontCameraChipTest.getTestCaseExecutionType()
            // RearCameraChipTest supplies the execution type for TC_CHIPSET_BACK_CAMERA, matching
            // the pairing used in the instance table.
            TestCase.TC_CHIPSET_BACK_CAMERA -> RearCameraChipTest.getTestCaseExecutionType()
            TestCase.TC_CHIPSET_FLASH -> FlashChipTest.getTestCaseExecutionType()
            TestCase.TC_CHIPSET_CHARGER -> ChargerChipTest.getTestCaseExecutionType()
            TestCase.TC_CHIPSET_MICROPHONE -> MicrophoneChipTest.getTestCaseExecutionType()
            TestCase.TC_CHIPSET_FINGERPRINT -> FingerprintChipTest.getTestCaseExecutionType()
            // This is the last named execution-type row. New constants go here, before the null
            // branch, in step with the other five tables.
            TestCase.TC_SCREEN_SCRATCH -> ScreenScratchTest.getTestCaseExecutionType()
            // A null test case gives a null TestType silently.
            null -> null
            else -> {
                // Logs an unmatched non-null constant through Log.w with the class tag before the
                // null return below.
                Log.w(CLASS_NAME, "getTestCaseDescription()", "Unknown test case ID: $testCase")
                // Returns null for an unknown constant, the same result as for a null one.
                null
            }
        }
    }

    /**
     * Method used to know if a test case is supported.
     *
     * @param testCase test case type parameter
     * @param context context parameter
     * @param sessionConfiguration session configuration parameter
     * @return true if the test case is supported, false otherwise
     */
    fun isTestCaseSupported(testCase: TestCase?, context: Context, sessionConfiguration: DiagnosticsSessionConfig?): Boolean {
        // Asks the matching class whether the test can run, passing only what that class's
        // isTestSupported accepts. Most classes take no argument, several take the context, and
        // one takes the session configuration. The Boolean is returned unchanged, so this method
        // adds no checks of its own. For example, TC_BLUETOOTH returns
        // BluetoothTest.isTestSupported(context).
        return when (testCase) {
            // The general and device-status checks are called with no argument, so their answer
            // cannot depend on the context or configuration given here.
            TestCase.TC_GENERAL -> GeneralTest.isTestSupported()
            TestCase.TC_STOLEN_CHECK -> StolenCheckTest.isTestSupported()
            TestCase.TC_ROOTED_CHECK -> RootedCheckTest.isTestSupported()
            TestCase.TC_GENERAL_AUTO -> GeneralAutoTest.isTestSupported()
            TestCase.TC_GENERAL_MANUAL -> GeneralManualTest.isTestSupported()
            TestCase.TC_WARRANTY_BIT -> WarrantyBitTest.isTestSupported()
            TestCase.TC_DEVICE_STATUS -> DeviceStatusTest.isTestSupported()
            TestCase.TC_FMI -> FMITest.isTestSupported()
            TestCase.TC_CHIP -> ChipTest.isTestSupported()
            TestCase.TC_USER_ACCOUNTS -> UserAccountsTest.isTestSupported()
            TestCase.TC_SPEAKER -> SpeakerTest.isTestSupported()
            TestCase.TC_MICROPHONE -> MicrophoneTest.isTestSupported()
            // TC_PHONE_SPEAKER is the only audio row that receives the context. TC_SPEAKER,
            // TC_MICROPHONE and TC_RECORD_PLAY are asked with no argument.
            TestCase.TC_PHONE_SPEAKER -> PhoneSpeakerTest.isTestSupported(context)
            TestCase.TC_RECORD_PLAY -> RecordAndPlayTest.isTestSupported()
            // The front and rear camera rows, their auto-focus and video variants, and the flash
            // row all receive the context for their support check.
            TestCase.TC_FRONT_CAMERA -> CameraFrontTest.isTestSupported(context)
            TestCase.TC_REAR_CAMERA -> CameraRearTest.isTestSupported(context)
            TestCase.TC_FRONT_CAMERA_AUTO_FOCUS -> CameraFrontAutoFocusTest.isTestSupported(context)
            TestCase.TC_REAR_CAMERA_AUTO_FOCUS -> CameraRearAutoFocusTest.isTestSupported(context)
            TestCase.TC_FLASH -> CameraFlashTest.isTestSupported(context)
            TestCase.TC_FRONT_CAMERA_VIDEO -> CameraFrontVideoTest.isTestSupported(context)
            TestCase.TC_REAR_CAMERA_VIDEO -> CameraRearVideoTest.isTestSupported(context)
            // TC_TRUEDEPTH_CAMERA is the one camera row asked without the context, so its answer
            // cannot depend on the context passed to this method.
            TestCase.TC_TRUEDEPTH_CAMERA -> CameraTrueDepthTest.isTestSupported()
            // TC_DISPLAY_MULTITOUCH is the only display row that receives the context. The
            // single-touch, color, burn-in, bad-pixel, force-touch and pinch rows take no
            // argument.
            TestCase.TC_DISPLAY_MULTITOUCH -> DisplayMultitouchTest.isTestSupported(context)
            TestCase.TC_DISPLAY_TOUCH -> DisplayTouchTest.isTestSupported()
            TestCase.TC_DISPLAY_COLORS -> DisplayColorsTest.isTestSupported()
            TestCase.TC_DISPLAY_BURNED -> DisplayBurnedTest.isTestSupported()
            TestCase.TC_DISPLAY_BAD_PIXELS -> DisplayBadPixelTest.isTestSupported()
            TestCase.TC_DISPLAY_FORCE_TOUCH -> DisplayForceTouchTest.isTestSupported()
            TestCase.TC_DISPLAY_PINCH -> DisplayPinchTest.isTestSupported()
            // Among the hardware buttons, back, menu, home and qwerty receive the context. Volume
            // up, volume down, mute, power and camera are asked with no argument.
            TestCase.TC_HWBTN_BACK -> HWBtnBackTest.isTestSupported(context)
            TestCase.TC_HWBTN_VOLUME_UP -> HWBtnVolumeUpTest.isTestSupported()
            TestCase.TC_HWBTN_VOLUME_DOWN -> HWBtnVolumeDownTest.isTestSupported()
            TestCase.TC_HWBTN_MUTE -> HWBtnMuteTest.isTestSupported()
            TestCase.TC_HWBTN_MENU -> HWBtnMenuTest.isTestSupported(context)
            TestCase.TC_HWBTN_POWER -> HWBtnPowerTest.isTestSupported()
            TestCase.TC_HWBTN_HOME -> HWBtnHomeTest.isTestSupported(context)
            TestCase.TC_HWBTN_CAMERA -> HWBtnCameraTest.isTestSupported()
            TestCase.TC_HWBTN_QWERTY -> HWBtnQwertyTest.isTestSupported(context)
            TestCase.TC_NETWORK -> NetworkTest.isTestSupported()
            // Bluetooth, GPS, NFC, SIM, call, mobile data and eSIM receive the context. TC_NETWORK
            // above and TC_WIFI below are asked with no argument.
            TestCase.TC_BLUETOOTH -> BluetoothTest.isTestSupported(context)
            TestCase.TC_GPS -> GpsTest.isTestSupported(context)
            TestCase.TC_NFC -> NfcTest.isTestSupported(context)
            TestCase.TC_SIM -> SimCardTest.isTestSupported(context)
            // TC_WIFI is asked without the context, unlike the radio rows around it.
            TestCase.TC_WIFI -> WifiTest.isTestSupported()
            TestCase.TC_CALL -> CallTest.isTestSupported(context)
            TestCase.TC_MOBILE_DATA -> MobileDataTest.isTestSupported(context)
            TestCase.TC_ESIM -> ESimTest.isTestSupported(context)
            // Every sensor row from light through pressure, and the vibrate and fingerprint rows
            // after them, receive the context for their check.
            TestCase.TC_LIGHT_SENSOR -> LightSensorTest.isTestSupported(context)
            TestCase.TC_MAGNETIC_SENSOR -> MagneticSensorTest.isTestSupported(context)
            TestCase.TC_ACCELEROMETER -> AccelerometerTest.isTestSupported(context)
            TestCase.TC_GYROSCOPE -> GyroscopeTest.isTestSupported(context)
            TestCase.TC_PROXIMITY_SENSOR -> ProximitySensorTest.isTestSupported(context)
            TestCase.TC_PRESSURE -> PressureSensorTest.isTestSupported(context)
            TestCase.TC_VIBRATE -> VibrateTest.isTestSupported(context)
            TestCase.TC_FINGERPRINT -> FingerprintTest.isTestSupported(context)
            // TC_FACE_ID is asked with no argument, unlike TC_FINGERPRINT just above, which
            // receives the context.
            TestCase.TC_FACE_ID -> FaceIdTest.isTestSupported()
            // The port rows and the software, system, battery and cosmetic rows that follow are
            // all asked with no argument, up to TC_HEADSET.
            TestCase.TC_USB_PORT -> USBPortTest.isTestSupported()
            TestCase.TC_HEADSET_PORT -> HeadsetPortTest.isTestSupported()
            TestCase.TC_SDCARD_PORT -> SDCardPortTest.isTestSupported()
            TestCase.TC_CHARGER_PORT -> ChargerPortTest.isTestSupported()
            TestCase.TC_SOFTWARE_UPDATES -> SoftwareUpdateTest.isTestSupported()
            TestCase.TC_SECURITY_UPDATE -> SecurityUpdateTest.isTestSupported()
            TestCase.TC_UPTIME -> UptimeTest.isTestSupported()
            TestCase.TC_SLEEPTIME -> SleepTimeTest.isTestSupported()
            TestCase.TC_RAM -> RAMTest.isTestSupported()
            TestCase.TC_STORAGE -> StorageTest.isTestSupported()
            TestCase.TC_APPLICATIONS -> ApplicationsTest.isTestSupported()
            TestCase.TC_MALWARE -> MalwareTest.isTestSupported()
            TestCase.TC_APPLICATION_CRASHES -> SoftwareCrashesTest.isTestSupported()
            TestCase.TC_SETTINGS -> SettingsTest.isTestSupported()
            TestCase.TC_SYSTEM_CRASHES -> SystemCrashesTest.isTestSupported()
            TestCase.TC_BATTERY -> BatteryTest.isTestSupported()
            TestCase.TC_BATTERY_STRESS -> BatteryStressTest.isTestSupported()
            TestCase.TC_BATTERY_OPTIMIZATION -> BatteryOptimizationTest.isTestSupported()
            TestCase.TC_BACK_COVER -> BackCoverTest.isTestSupported()
            TestCase.TC_SCREEN_CONDITION -> ScreenConditionTest.isTestSupported()
            TestCase.TC_BODY_SHAPE -> BodyShapeTest.isTestSupported()
            TestCase.TC_WDI -> WDITest.isTestSupported()
            TestCase.TC_DEVICE_GRADE -> DeviceGradeTest.isTestSupported()
            TestCase.TC_SALES_BOX_CONTENT -> SalesBoxContentTest.isTestSupported()
            TestCase.TC_FREE_TEXT -> FreeTextTest.isTestSupported()
            TestCase.TC_USB -> USBTest.isTestSupported()
            TestCase.TC_HEADSET -> HeadsetTest.isTestSupported()
            // TC_SDCARD receives the context, while its neighbours TC_USB, TC_HEADSET and
            // TC_CHARGER take no argument.
            TestCase.TC_SDCARD -> SDCardTest.isTestSupported(context)
            TestCase.TC_CHARGER -> ChargerTest.isTestSupported()
            TestCase.TC_APPLE_PENCIL -> ApplePencilTest.isTestSupported()
            TestCase.TC_SIM_TOOL -> SimToolTest.isTestSupported()
            TestCase.TC_MANUAL -> ManualTest.isTestSupported()
            // TC_WIRELESS_CHARGER receives the context, while TC_CHARGER above and the speed rows
            // below take no argument.
            TestCase.TC_WIRELESS_CHARGER -> WirelessChargerTest.isTestSupported(context)
            TestCase.TC_SPEN -> SPenTest.isTestSupported()
            TestCase.TC_NETWORK_SPEED -> NetworkSpeedTest.isTestSupported()
            TestCase.TC_MEMORY_SPEED -> MemorySpeedTest.isTestSupported()
            TestCase.TC_INTERNAL_STORAGE_SPEED -> InternalStorageSpeedTest.isTestSupported()
            TestCase.TC_EXTERNAL_STORAGE_SPEED -> ExternalStorageSpeedTest.isTestSupported()
            TestCase.TC_CPU_SPEED -> CPUSpeedTest.isTestSupported()
            // Among the chipset rows, only TC_CHIPSET_NFC and TC_CHIPSET_FINGERPRINT receive the
            // context. The front camera, back camera, flash, charger and microphone chip checks
            // take no argument.
            TestCase.TC_CHIPSET_NFC -> NfcChipTest.isTestSupported(context)
            TestCase.TC_CHIPSET_FRONT_CAMERA -> FrontCameraChipTest.isTestSupported()
            TestCase.TC_CHIPSET_BACK_CAMERA -> RearCameraChipTest.isTestSupported()
            TestCase.TC_CHIPSET_FLASH -> FlashChipTest.isTestSupported()
            TestCase.TC_CHIPSET_CHARGER -> ChargerChipTest.isTestSupported()
            TestCase.TC_CHIPSET_MICROPHONE -> MicrophoneChipTest.isTestSupported()
            TestCase.TC_CHIPSET_FINGERPRINT -> FingerprintChipTest.isTestSupported(context)
            // TC_SCREEN_SCRATCH is the only row that uses the sessionConfiguration parameter. A
            // null configuration is passed through as is, so ScreenScratchTest decides what null
            // means for support.
            TestCase.TC_SCREEN_SCRATCH -> ScreenScratchTest.isTestSupported(sessionConfiguration)
            // A null test case is reported as unsupported, with no log entry, so callers can
            // filter a list by this method without checking for null first.
            null -> false
            else -> {
                // Logs an unmatched non-null constant with the class tag before falling back to
                // false.
                Log.w(CLASS_NAME, "getTestCaseName()", "Unknown test case ID: $testCase")
                // Treats an unknown constant as unsupported, so it is excluded in the same way as
                // a test the device cannot run.
                false
            }
        }
    }

    /**
     * Method used to get a test case needed permissions list
     *
     * @param testCase test case type parameter
     * @return test case needed permissions list
     */
    fun getTestCaseNeededPermissions(testCase: TestCase): Array<String> {
        // Returns the permission strings the matching class lists through getNeededPermissions.
        // Unlike the other tables, the parameter is non-null, so there is no null branch. An
        // unmatched constant yields an empty array rather than null. For example, TC_CALL returns
        // CallTest.getNeededPermissions() unchanged.
        return when (testCase) {
            // The permission rows mirror the instance table constant for constant. A constant
            // missing here would run with no permissions requested on its behalf.
            TestCase.TC_GENERAL -> GeneralTest.getNeededPermissions()
            TestCase.TC_STOLEN_CHECK -> StolenCheckTest.getNeededPermissions()
            TestCase.TC_ROOTED_CHECK -> RootedCheckTest.getNeededPermissions()
            TestCase.TC_GENERAL_AUTO -> GeneralAutoTest.getNeededPermissions()
            TestCase.TC_GENERAL_MANUAL -> GeneralManualTest.getNeededPermissions()
            TestCase.TC_WARRANTY_BIT -> WarrantyBitTest.getNeededPermissions()
            TestCase.TC_DEVICE_STATUS -> DeviceStatusTest.getNeededPermissions()
            TestCase.TC_FMI -> FMITest.getNeededPermissions()
            TestCase.TC_CHIP -> ChipTest.getNeededPermissions()
            TestCase.TC_USER_ACCOUNTS -> UserAccountsTest.getNeededPermissions()
            TestCase.TC_SPEAKER -> SpeakerTest.getNeededPermissions()
            TestCase.TC_MICROPHONE -> MicrophoneTest.getNeededPermissions()
            TestCase.TC_PHONE_SPEAKER -> PhoneSpeakerTest.getNeededPermissions()
            // RecordAndPlayTest lists the permissions for TC_RECORD_PLAY, matching the pairing
            // used in the instance table.
            TestCase.TC_RECORD_PLAY -> RecordAndPlayTest.getNeededPermissions()
            TestCase.TC_FRONT_CAMERA -> CameraFrontTest.getNeededPermissions()
            TestCase.TC_REAR_CAMERA -> CameraRearTest.getNeededPermissions()
            TestCase.TC_FRONT_CAMERA_AUTO_FOCUS -> CameraFrontAutoFocusTest.getNeededPermissions()
            TestCase.TC_REAR_CAMERA_AUTO_FOCUS -> CameraRearAutoFocusTest.getNeededPermissions()
            TestCase.TC_FLASH -> CameraFlashTest.getNeededPermissions()
            TestCase.TC_FRONT_CAMERA_VIDEO -> CameraFrontVideoTest.getNeededPermissions()
            TestCase.TC_REAR_CAMERA_VIDEO -> CameraRearVideoTest.getNeededPermissions()
            TestCase.TC_TRUEDEPTH_CAMERA -> CameraTrueDepthTest.getNeededPermissions()
            TestCase.TC_DISPLAY_MULTITOUCH -> DisplayMultitouchTest.getNeededPermissions()
            TestCase.TC_DISPLAY_TOUCH -> DisplayTouchTest.getNeededPermissions()
            TestCase.TC_DISPLAY_COLORS -> DisplayColorsTest.getNeededPermissions()
            TestCase.TC_DISPLAY_BURNED -> DisplayBurnedTest.getNeededPermissions()
            TestCase.TC_DISPLAY_BAD_PIXELS -> DisplayBadPixelTest.getNeededPermissions()
            TestCase.TC_DISPLAY_FORCE_TOUCH -> DisplayForceTouchTest.getNeededPermissions()
            TestCase.TC_DISPLAY_PINCH -> DisplayPinchTest.getNeededPermissions()
            TestCase.TC_HWBTN_BACK -> HWBtnBackTest.getNeededPermissions()
            TestCase.TC_HWBTN_VOLUME_UP -> HWBtnVolumeUpTest.getNeededPermissions()
            TestCase.TC_HWBTN_VOLUME_DOWN -> HWBtnVolumeDownTest.getNeededPermissions()
            TestCase.TC_HWBTN_MUTE -> HWBtnMuteTest.getNeededPermissions()
            TestCase.TC_HWBTN_MENU -> HWBtnMenuTest.getNeededPermissions()
            TestCase.TC_HWBTN_POWER -> HWBtnPowerTest.getNeededPermissions()
            TestCase.TC_HWBTN_HOME -> HWBtnHomeTest.getNeededPermissions()
            TestCase.TC_HWBTN_CAMERA -> HWBtnCameraTest.getNeededPermissions()
            TestCase.TC_HWBTN_QWERTY -> HWBtnQwertyTest.getNeededPermissions()
            TestCase.TC_NETWORK -> NetworkTest.getNeededPermissions()
            TestCase.TC_BLUETOOTH -> BluetoothTest.getNeededPermissions()
            TestCase.TC_GPS -> GpsTest.getNeededPermissions()
            TestCase.TC_NFC -> NfcTest.getNeededPermissions()
            // SimCardTest lists the permissions for TC_SIM, matching the pairing used in the
            // instance table.
            TestCase.TC_SIM -> SimCardTest.getNeededPermissions()
            TestCase.TC_WIFI -> WifiTest.getNeededPermissions()
            TestCase.TC_CALL -> CallTest.getNeededPermissions()
            TestCase.TC_MOBILE_DATA -> MobileDataTest.getNeededPermissions()
            TestCase.TC_ESIM -> ESimTest.getNeededPermissions()
            TestCase.TC_LIGHT_SENSOR -> LightSensorTest.getNeededPermissions()
            TestCase.TC_MAGNETIC_SENSOR -> MagneticSensorTest.getNeededPermissions()
            TestCase.TC_ACCELEROMETER -> AccelerometerTest.getNeededPermissions()
            TestCase.TC_GYROSCOPE -> GyroscopeTest.getNeededPermissions()
            TestCase.TC_PROXIMITY_SENSOR -> ProximitySensorTest.getNeededPermissions()
            TestCase.TC_PRESSURE -> PressureSensorTest.getNeededPermissions()
            TestCase.TC_VIBRATE -> VibrateTest.getNeededPermissions()
            TestCase.TC_FINGERPRINT -> FingerprintTest.getNeededPermissions()
            TestCase.TC_FACE_ID -> FaceIdTest.getNeededPermissions()
            TestCase.TC_USB_PORT -> USBPortTest.getNeededPermissions()
            TestCase.TC_HEADSET_PORT -> HeadsetPortTest.getNeededPermissions()
            TestCase.TC_SDCARD_PORT -> SDCardPortTest.getNeededPermissions()
            TestCase.TC_CHARGER_PORT -> ChargerPortTest.getNeededPermissions()
            TestCase.TC_SOFTWARE_UPDATES -> SoftwareUpdateTest.getNeededPermissions()
            TestCase.TC_SECURITY_UPDATE -> SecurityUpdateTest.getNeededPermissions()
            TestCase.TC_UPTIME -> UptimeTest.getNeededPermissions()
            TestCase.TC_SLEEPTIME -> SleepTimeTest.getNeededPermissions()
            TestCase.TC_RAM -> RAMTest.getNeededPermissions()
            TestCase.TC_STORAGE -> StorageTest.getNeededPermissions()
            TestCase.TC_APPLICATIONS -> ApplicationsTest.getNeededPermissions()
            TestCase.TC_MALWARE -> MalwareTest.getNeededPermissions()
            // SoftwareCrashesTest lists the permissions for TC_APPLICATION_CRASHES, matching the
            // pairing used in the instance table.
            TestCase.TC_APPLICATION_CRASHES -> SoftwareCrashesTest.getNeededPermissions()
            TestCase.TC_SETTINGS -> SettingsTest.getNeededPermissions()
            TestCase.TC_SYSTEM_CRASHES -> SystemCrashesTest.getNeededPermissions()
            TestCase.TC_BATTERY -> BatteryTest.getNeededPermissions()
            TestCase.TC_BATTERY_STRESS -> BatteryStressTest.getNeededPermissions()
            TestCase.TC_BATTERY_OPTIMIZATION -> BatteryOptimizationTest.getNeededPermissions()
            TestCase.TC_BACK_COVER -> BackCoverTest.getNeededPermissions()
            TestCase.TC_SCREEN_CONDITION -> ScreenConditionTest.getNeededPermissions()
            TestCase.TC_BODY_SHAPE -> BodyShapeTest.getNeededPermissions()
            TestCase.TC_WDI -> WDITest.getNeededPermissions()
            TestCase.TC_DEVICE_GRADE -> DeviceGradeTest.getNeededPermissions()
            TestCase.TC_SALES_BOX_CONTENT -> SalesBoxContentTest.getNeededPermissions()
            TestCase.TC_FREE_TEXT -> FreeTextTest.getNeededPermissions()
            TestCase.TC_USB -> USBTest.getNeededPermissions()
            TestCase.TC_HEADSET -> HeadsetTest.getNeededPermissions()
            TestCase.TC_SDCARD -> SDCardTest.getNeededPermissions()
            TestCase.TC_CHARGER -> ChargerTest.getNeededPermissions()
            TestCase.TC_APPLE_PENCIL -> ApplePencilTest.getNeededPermissions()
            TestCase.TC_SIM_TOOL -> SimToolTest.getNeededPermissions()
            TestCase.TC_MANUAL -> ManualTest.getNeededPermissions()
            TestCase.TC_WIRELESS_CHARGER -> WirelessChargerTest.getNeededPermissions()
            TestCase.TC_SPEN -> SPenTest.getNeededPermissions()
            TestCase.TC_NETWORK_SPEED -> NetworkSpeedTest.getNeededPermissions()
            TestCase.TC_MEMORY_SPEED -> MemorySpeedTest.getNeededPermissions()
            TestCase.TC_INTERNAL_STORAGE_SPEED -> InternalStorageSpeedTest.getNeededPermissions()
            TestCase.TC_EXTERNAL_STORAGE_SPEED -> ExternalStorageSpeedTest.getNeededPermissions()
            TestCase.TC_CPU_SPEED -> CPUSpeedTest.getNeededPermissions()
            TestCase.TC_CHIPSET_NFC -> NfcChipTest.getNeededPermissions()
            TestCase.TC_CHIPSET_FRONT_CAMERA -> FrontCameraChipTest.getNeededPermissions()
            // RearCameraChipTest lists the permissions for TC_CHIPSET_BACK_CAMERA, matching the
            // pairing used in the instance table.
            TestCase.TC_CHIPSET_BACK_CAMERA -> RearCameraChipTest.getNeededPermissions()
            TestCase.TC_CHIPSET_FLASH -> FlashChipTest.getNeededPermissions()
            TestCase.TC_CHIPSET_CHARGER -> ChargerChipTest.getNeededPermissions()
            TestCase.TC_CHIPSET_MICROPHONE -> MicrophoneChipTest.getNeededPermissions()
            TestCase.TC_CHIPSET_FINGERPRINT -> FingerprintChipTest.getNeededPermissions()
            // This is the last named permission row. It must stay in step with the last row of the
            // other five tables.
            TestCase.TC_SCREEN_SCRATCH -> ScreenScratchTest.getNeededPermissions()
            else -> {
                // Reached only by a constant with no row above, since null cannot be passed here.
                // The constant is logged with the class tag and the permission-lookup label.
                Log.w(CLASS_NAME, "getTestCaseNeededPermissions()", "Unknown test case ID: $testCase")
                // Returns an empty array so callers can iterate the result or merge it with other
                // permission lists without a null check. As a result, nothing is requested for an
                // unknown test case.
                arrayOf()
            }
        }
    }
}
