/*
 * Declares the string identifiers used to look up licensed features and their properties, as
 * top-level compile-time constants shared by the whole package. Feature identifiers are hyphenated
 * UUID-shaped strings. Property identifiers (the PID_ names, plus FID_FeatureDeviceCheckPropId)
 * have a second shape: a feature's 32 hex digits written as two 16-digit halves joined by a
 * hyphen, then a dot and an 8-digit hex index. Several feature values appear twice under different
 * names, so either name matches the same feature. As const val, each value is inlined into the
 * code that reads it at compile time.
 */
package com.syneto.licenseservice

const val COMMON = "ddff4276-dfc0-48cd-a290-4bf78cefff44"
/**
 * Holds the same value as FID_PiceaDiagnostics, so a lookup made with either name matches the
 * other; editing only one of the pair would make them silently diverge.
 */
const val DIAGNOSTICS = "48464dc9-7847-07fc-64fb-9ab2241fc083"
const val DIAGNOSTICS_CALL_CENTER = "89aff37b-e3e5-43d4-b720-cac0a1defdaf"
const val DIAGNOSTICS_SELF_SERVICE = "57397922-5770-42a9-aa0f-3d1e621c0ff8"
/**
 * Same value as FID_PiceaEraser; keep the pair equal.
 */
const val ERASER = "e545f1e0-f672-4e49-686a-b09796052186"
const val FID_CustomFieldSettings = "3535af37-4df8-411c-9490-d60a4a85db5a"
const val FID_FeatureAskIdNumber = "134ea6dc-e0e1-8dd7-f8c0-755129b9768b"
const val FID_FeatureAutoDriverUpdate = "fb7bab42-4ad8-4cf0-b0cd-d554747ea5b7"
const val FID_FeatureAutoUpdateRestart = "a4e3dd62-dd54-43dc-ab94-b247899d49b0"
const val FID_FeatureBackup = "b54d8bb3-8184-9ccd-e2c4-92de6d51ab97"
const val FID_FeatureCloudSupport = "3340c910-ca18-b03e-6e1b-8397e71ed091"
const val FID_FeatureConfigurationApi = "5bf8895a-2bc1-4a61-8448-e3da9d1b746f"
const val FID_FeatureCustomerContactNumber = "9140951f-6a38-b090-38bf-69af5f6f6985"
const val FID_FeatureCustomerReporting = "78472611-6d90-8dfe-ca8f-d6cea71d2d87"
const val FID_FeatureCustomization = "ad434097-0ea8-e33d-c173-b050cc6a5dae"
const val FID_FeatureDeliveryServer = "3a840fe1-feea-48df-b185-4268e4bdb154"
const val FID_FeatureDeviceCheck = "69b931cb-74ab-45ba-a489-5023a6eda734"
/**
 * Despite its FID_ prefix, it has the property shape and is keyed under FID_FeatureDeviceCheck:
 * 69b931cb-74ab-45ba-a489-5023a6eda734 loses its hyphens and is cut into 69b931cb74ab45ba and
 * a4895023a6eda734, then .00000003 is appended.
 */
const val FID_FeatureDeviceCheckPropId = "69b931cb74ab45ba-a4895023a6eda734.00000003"
const val FID_FeatureDeviceCloning = "974a9519-e437-42a8-a153-bb45d5ab7d65"
const val FID_FeatureDeviceHistory = "8c5395e3-e129-4ccf-a275-ce50c1382d12"
const val FID_FeatureDgsProfiles = "57409423-237f-cb8a-a27f-ca8d94ceff92"
const val FID_FeatureDiagnostics_OTF_SelfService = "fb18f398-5988-474d-a2d3-9ae81f4314af"
const val FID_FeatureDisableUpdates = "924cca6a-be6e-6c01-4ae2-4ef2cbbf5b84"
const val FID_FeatureDisconnectDevice = "df451eb3-091c-bd76-9bd5-da59ce4f0b91"
const val FID_FeatureEmailReport = "4f437b23-d7b3-6ced-1d76-3328b549b9a0"
const val FID_FeatureErasureProfiles = "7c4a9585-19cf-b125-c4d1-0625f00e2aaf"
const val FID_FeatureFailureReporting = "4a178044-90f3-458b-88b7-1f7e244d0cde"
const val FID_FeatureFastSwitch = "5a8efe70-3940-43b9-8310-c88c592bcd42"
const val FID_FeatureFullScreen = "6d6b742f-e2be-467b-ae10-0479deec7b46"
const val FID_FeatureIosSetupTimeouts = "5affa95f-868d-4b8d-a92e-67050d96f5e0"
const val FID_FeatureLocalReportingServer = "a01d56ae-e97e-4e97-afeb-b6923fcea5ff"
/**
 * Written in uppercase hex, unlike most identifiers here; Kotlin's == on strings is
 * case-sensitive, so it equals only a key spelled in the same case unless the comparison ignores
 * case.
 */
const val FID_FeatureMarkingBatteryReplacement = "255D72F2-0621-45B5-B562-1506053C1143"
const val FID_FeatureNewSwitch = "e366be2a-c0db-4e35-9ea5-df992097617a"
const val FID_FeatureOffline = "8b4aa38d-29e8-b8f7-c200-fc50a53f60b5"
const val FID_FeatureOnline = "7146bce0-9431-f977-4bf7-a621d843b691"
const val FID_FeatureOperatorLockCheck = "74d091a7-1450-44b9-9e1f-476d72d3f5a1"
const val FID_FeatureOperatorName = "854f3015-5659-aeca-f282-f60f1cb92bbe"
/**
 * Also uppercase hex, with the same case-sensitivity rule as FID_FeatureMarkingBatteryReplacement.
 */
const val FID_FeaturePiceaOneInstallMethod = "3DD4CD59-98B3-4DCD-B2F5-9D48DDD93225"
const val FID_FeaturePreselectContent = "ec44dac8-09fe-1b1d-b004-bc401d4c3682"
const val FID_FeatureReleaseLicense = "528e22e7-f072-4ae0-ac66-cb1269749955"
const val FID_FeatureSoftwareUpdate = "728101e2-70d2-4daa-a9c3-366222a1cd35"
const val FID_FeatureStolenCheck = "b24b1579-d7a9-6ea7-ed94-9a5192a8e6a8"
const val FID_FeatureSupportedDevices = "7c4fc51f-105b-65b1-53ab-88794a5926af"
const val FID_FeatureSwitchOnTheFly = "36499ebb-8d04-5e6e-cfac-d7ed0763bda6"
const val FID_FeatureTimedDownload = "181f150c-4a80-4713-85b3-d8ce7f4a9486"
const val FID_FeatureUninstallConnector = "96494cbb-4b2c-2716-87b0-23dec3e85c8e"
const val FID_FeatureUseBucket = "904a5c53-8876-3a0c-4c16-2dd525241398"
const val FID_FeatureWarrantyCheck = "311403a3-9c3f-45d2-82d0-a162d7f76e8c"
/**
 * Parent feature of PID_AIPoweredScreenGrading.
 */
const val FID_Feature_AIPoweredGrading = "d326f1d5-2e98-4a3a-9c8e-bf321c0bc75e"
const val FID_Feature_AutomaticDeviceActivation = "d0b30130-efb6-4e8d-a807-b873527af3a5"
const val FID_Feature_CleanupAppleLockdown = "8106cafd-72a5-4a7c-b5e9-adefd8a1b05e"
const val FID_Feature_HelperApp = "0ea8ded3-56d6-44e8-9f6b-17d25a6df0f2"
const val FID_Feature_SwitchAutomaticDeviceActivation = "c6fb5ff7-d80a-4538-8109-ad385ed601fa"
const val FID_Feature_UseCustomGrades = "8b984652-4e9e-498d-9f54-4d1905dd0641"
const val FID_GradingSettings = "41ee4964-9112-41c1-89df-29da292c6697"
const val FID_IOSAppTrustAssistance = "d4625fbc-9d33-4e58-9400-1019d844b8d1"
const val FID_LocalReportSaveSettings = "479ea238-c174-427c-a8c2-9a2aff05535a"
const val FID_PaymentUsePayPerTransaction = "df4bb162-119b-170f-d278-0927aac89aa5"
const val FID_PaymentVoucher = "0c46d99b-4e35-13c7-e420-775b48289fbf"
/**
 * FID_PiceaDiagnostics, FID_PiceaEraser, FID_PiceaHistory, FID_PiceaSwitch, FID_PiceaTradeIn,
 * FID_PiceaVerify and FID_PiceaVolume hold the same values as DIAGNOSTICS, ERASER, HISTORY,
 * SWITCH, TRADEIN, VERIFY and VOLUME respectively. The two names in each pair are interchangeable
 * and must be changed together.
 */
const val FID_PiceaDiagnostics = "48464dc9-7847-07fc-64fb-9ab2241fc083"
/**
 * No other constant shares this value, unlike FID_PiceaDiagnostics.
 */
const val FID_PiceaDiagnosticsOnTheFly = "2e4431d1-98c7-d9f7-f3fc-ccd3a6054680"
const val FID_PiceaEraser = "e545f1e0-f672-4e49-686a-b09796052186"
const val FID_PiceaHistory = "499d7dba-4bb5-4a00-a3a1-bd69b965f82f"
const val FID_PiceaSwitch = "009f2218-2d0d-4f98-bf66-c5341773f84c"
const val FID_PiceaTradeIn = "604b3d98-028c-4f0e-b27f-b0ee20bd7fb7"
const val FID_PiceaVerify = "a442911b-cbf2-bf2d-e559-4000577649aa"
/**
 * No other constant shares this value, unlike FID_PiceaVerify.
 */
const val FID_PiceaVerifyOnTheFly = "ab4070a2-7f40-1191-2090-f0ae217bab8d"
const val FID_PiceaVolume = "5b4d874a-dd0b-4508-1ad1-49a4482fc2bb"
const val FID_SettingsAuthenticationKey = "6cd0c49e-47cd-456a-8647-daa6f27b2d30"
const val FID_SwitchContentLoading = "98260560-f35c-4e14-b615-e32a98ddbaf5"
const val FID_SwitchContentPreloading = "274bf1db-1f5a-0244-c17a-6b5ee50e7eab"
const val GRADING = "a9484a94-1c19-405f-b7b1-32004fe8a4a1"
const val HISTORY = "499d7dba-4bb5-4a00-a3a1-bd69b965f82f"
const val MOBILE = "497cae54-f4b3-4bae-9bac-057301105308"
const val ONLINE = "a5f53ab3-d011-411c-9db5-a2bf42ab390d"
const val OTF = "dc83a87d-2c5f-4edf-bb15-4064483cc786"
/**
 * Worked example of the property shape: FID_Feature_AIPoweredGrading,
 * d326f1d5-2e98-4a3a-9c8e-bf321c0bc75e, becomes d326f1d52e984a3a plus 9c8ebf321c0bc75e, joined by
 * a hyphen and followed by index .00000001.
 */
const val PID_AIPoweredScreenGrading = "d326f1d52e984a3a-9c8ebf321c0bc75e.00000001"
/**
 * This constant and many later PID_ values share the prefix 91aa93617a56418e-916215946854d4ae,
 * which matches no feature constant declared here. They differ only in the 8-digit hex index, such
 * as 00000001, 0000008c or 0000012e, so two properties under this prefix stay distinct only while
 * their indexes differ.
 */
const val PID_ApplicationIcon = "91aa93617a56418e-916215946854d4ae.00000001"
const val PID_Backup_DisableLocal = "91aa93617a56418e-916215946854d4ae.000000dc"
const val PID_Backup_DisableUSB = "91aa93617a56418e-916215946854d4ae.000000dd"
/**
 * Keyed under FID_FeatureBackup: b54d8bb3-8184-9ccd-e2c4-92de6d51ab97 gives
 * b54d8bb381849ccd-e2c492de6d51ab97. The two Backup_Disable properties above use the shared prefix
 * instead.
 */
const val PID_Backup_USB_ForcePassword = "b54d8bb381849ccd-e2c492de6d51ab97.00000001"
const val PID_BrandingPackage = "91aa93617a56418e-916215946854d4ae.0000008c"
const val PID_BucketEmptyNotification = "91aa93617a56418e-916215946854d4ae.00000039"
const val PID_BucketEndAction = "91aa93617a56418e-916215946854d4ae.00000037"
const val PID_BucketExpiryNotification = "91aa93617a56418e-916215946854d4ae.00000038"
const val PID_CloudServiceDropBox = "91aa93617a56418e-916215946854d4ae.000000c0"
const val PID_CloudServiceGoogleDrive = "91aa93617a56418e-916215946854d4ae.000000be"
const val PID_CloudServiceJottaCloud = "91aa93617a56418e-916215946854d4ae.000000c1"
const val PID_CloudServiceOneDrive = "91aa93617a56418e-916215946854d4ae.000000bf"
/**
 * The ConfigurationApi properties all sit under FID_FeatureConfigurationApi, with indexes 00000001
 * to 00000007 plus a separate 00000099 for the API type.
 */
const val PID_ConfigurationApiUrl = "5bf8895a2bc14a61-8448e3da9d1b746f.00000001"
const val PID_ConfigurationApi_ApiType = "5bf8895a2bc14a61-8448e3da9d1b746f.00000099"
const val PID_ConfigurationApi_Campaigns = "5bf8895a2bc14a61-8448e3da9d1b746f.00000006"
const val PID_ConfigurationApi_ClientId = "5bf8895a2bc14a61-8448e3da9d1b746f.00000002"
const val PID_ConfigurationApi_HoldbackValue = "5bf8895a2bc14a61-8448e3da9d1b746f.00000007"
const val PID_ConfigurationApi_Key = "5bf8895a2bc14a61-8448e3da9d1b746f.00000003"
const val PID_ConfigurationApi_Metadata = "5bf8895a2bc14a61-8448e3da9d1b746f.00000004"
const val PID_ConfigurationApi_OperationConfig = "5bf8895a2bc14a61-8448e3da9d1b746f.00000005"
const val PID_ContentLoadingUrl = "91aa93617a56418e-916215946854d4ae.00000032"
const val PID_ContentPreloadingUrl = "91aa93617a56418e-916215946854d4ae.00000033"
/**
 * Keyed under FID_CustomFieldSettings.
 */
const val PID_CustomFieldsJson = "3535af374df8411c-9490d60a4a85db5a.00000001"
const val PID_CustomerLogo = "91aa93617a56418e-916215946854d4ae.00000045"
const val PID_DgsEnableResolutionApi = "91aa93617a56418e-916215946854d4ae.00000066"
const val PID_DgsPhoneNumber = "91aa93617a56418e-916215946854d4ae.00000064"
const val PID_DisableDeleteContent = "91aa93617a56418e-916215946854d4ae.00000053"
const val PID_DisableSelectContent = "91aa93617a56418e-916215946854d4ae.00000052"
const val PID_DisableUpdates_Drivers = "91aa93617a56418e-916215946854d4ae.000000e7"
const val PID_DisableUpdates_Product = "91aa93617a56418e-916215946854d4ae.000000e6"
const val PID_EraseAllowErasingStolenDevices = "91aa93617a56418e-916215946854d4ae.00000079"
const val PID_EraseMaxDeviceCount = "91aa93617a56418e-916215946854d4ae.00000041"
/**
 * Keyed under FID_FeatureFailureReporting.
 */
const val PID_FailureReport_DriverInstallLogs = "4a17804490f3458b-88b71f7e244d0cde.00000001"
const val PID_FeatureIsMandatory = "91aa93617a56418e-916215946854d4ae.00000047"
const val PID_FeatureUrl = "91aa93617a56418e-916215946854d4ae.0000003a"
/**
 * The four grade properties are keyed under FID_Feature_UseCustomGrades with indexes 00000001 to
 * 00000004. They are declared alphabetically, not in index order.
 */
const val PID_Grade_BackCover = "8b9846524e9e498d-9f544d1905dd0641.00000003"
const val PID_Grade_BodyShape = "8b9846524e9e498d-9f544d1905dd0641.00000002"
const val PID_Grade_Device = "8b9846524e9e498d-9f544d1905dd0641.00000004"
const val PID_Grade_ScreenCondition = "8b9846524e9e498d-9f544d1905dd0641.00000001"
/**
 * Uses the shared prefix, while the next constant, also about history data, is keyed under
 * FID_FeatureDeviceHistory.
 */
const val PID_HistoryDataCustomerId = "91aa93617a56418e-916215946854d4ae.00000104"
const val PID_HistoryDataSearchLength = "8c5395e3e1294ccf-a275ce50c1382d12.00000001"
/**
 * Keyed under HISTORY (equal to FID_PiceaHistory), not under FID_FeatureDeviceHistory.
 */
const val PID_History_FilterKey = "499d7dba4bb54a00-a3a1bd69b965f82f.00000001"
/**
 * Keyed under FID_IOSAppTrustAssistance.
 */
const val PID_IOSAppTrustAssistanceToken = "d4625fbc9d334e58-94001019d844b8d1.00000001"
/**
 * Keyed under FID_FeatureIosSetupTimeouts. PID_SetupTimeout_WiFi has a similar name but a
 * different parent feature.
 */
const val PID_IosSetupTimeout_WiFi = "5affa95f868d4b8d-a92e67050d96f5e0.00000001"
/**
 * Keyed under FID_FeatureOnline (7146bce0-…), not under ONLINE, which holds a different value.
 */
const val PID_OnlineDefaultLanguage = "7146bce09431f977-4bf7a621d843b691.00000001"
const val PID_PaymentTerms = "91aa93617a56418e-916215946854d4ae.000000ae"
const val PID_PaymentUrl = "91aa93617a56418e-916215946854d4ae.000000ab"
const val PID_PaymentUrlOpenAs = "91aa93617a56418e-916215946854d4ae.000000ad"
const val PID_PaymentValidation = "91aa93617a56418e-916215946854d4ae.000000ac"
const val PID_PosActivationCode = "91aa93617a56418e-916215946854d4ae.0000009a"
const val PID_PosDomainFilter = "91aa93617a56418e-916215946854d4ae.00000098"
const val PID_PosIPFilter = "91aa93617a56418e-916215946854d4ae.00000099"
const val PID_PosJsonValidationUrl = "91aa93617a56418e-916215946854d4ae.0000009b"
const val PID_PosTerminationUrl = "91aa93617a56418e-916215946854d4ae.00000097"
const val PID_PosValidationUrl = "91aa93617a56418e-916215946854d4ae.00000096"
/**
 * Uses the shared prefix, while PID_ReportingConfDataPath below is keyed under
 * FID_FeatureLocalReportingServer.
 */
const val PID_ReportingConfData = "91aa93617a56418e-916215946854d4ae.0000010f"
const val PID_ReportingConfDataPath = "a01d56aee97e4e97-afebb6923fcea5ff.00000001"
const val PID_ReportingDisableSending = "91aa93617a56418e-916215946854d4ae.000000ba"
const val PID_ReportingPluginId = "91aa93617a56418e-916215946854d4ae.0000010e"
const val PID_ReportingUrlDgs = "91aa93617a56418e-916215946854d4ae.000000b6"
const val PID_ReportingUrlErase = "91aa93617a56418e-916215946854d4ae.000000b7"
const val PID_ReportingUrlJson = "91aa93617a56418e-916215946854d4ae.000000b9"
const val PID_ReportingUrlSwitch = "91aa93617a56418e-916215946854d4ae.000000b5"
const val PID_ReportingUrlVerify = "91aa93617a56418e-916215946854d4ae.000000b8"
/**
 * Both local report formats are keyed under FID_FeatureCustomerReporting, as indexes 00000001 and
 * 00000002.
 */
const val PID_Reporting_LocalJsonReport = "784726116d908dfe-ca8fd6cea71d2d87.00000001"
const val PID_Reporting_LocalXmlReport = "784726116d908dfe-ca8fd6cea71d2d87.00000002"
const val PID_SOTF_MinContentSize = "91aa93617a56418e-916215946854d4ae.000000c8"
/**
 * Both local PDF report properties are keyed under FID_LocalReportSaveSettings.
 */
const val PID_SaveLocalPdfReport = "479ea238c174427c-a8c29a2aff05535a.00000001"
const val PID_SaveLocalPdfReportVolume = "479ea238c174427c-a8c29a2aff05535a.00000002"
/**
 * Both service-provider properties are keyed under FID_FeatureOperatorLockCheck.
 */
const val PID_ServiceProvider = "74d091a7145044b9-9e1f476d72d3f5a1.00000001"
const val PID_ServiceProvider_ApiKey = "74d091a7145044b9-9e1f476d72d3f5a1.00000002"
/**
 * Keyed under SWITCH (equal to FID_PiceaSwitch).
 */
const val PID_ServiceVisibleName = "009f22182d0d4f98-bf66c5341773f84c.00000001"
/**
 * Keyed under FID_SettingsAuthenticationKey, whose name differs only in its prefix.
 */
const val PID_SettingsAuthenticationKey = "6cd0c49e47cd456a-8647daa6f27b2d30.00000001"
/**
 * Keyed under FID_Feature_AutomaticDeviceActivation, not FID_FeatureIosSetupTimeouts.
 */
const val PID_SetupTimeout_WiFi = "d0b30130efb64e8d-a807b873527af3a5.00000001"
const val PID_SourceDevices = "91aa93617a56418e-916215946854d4ae.00000035"
const val PID_SourceManufacturers = "91aa93617a56418e-916215946854d4ae.0000003b"
const val PID_SourceModelCodes = "91aa93617a56418e-916215946854d4ae.0000003f"
const val PID_SourceModels = "91aa93617a56418e-916215946854d4ae.0000003d"
/**
 * Keyed under FID_FeatureStolenCheck.
 */
const val PID_StolenCheck_IsOptional = "b24b1579d7a96ea7-ed949a5192a8e6a8.00000001"
const val PID_SwitchBackupContent = "91aa93617a56418e-916215946854d4ae.00000055"
const val PID_SwitchDisableSummaryDetails = "91aa93617a56418e-916215946854d4ae.00000057"
const val PID_SwitchMaxContentSize = "91aa93617a56418e-916215946854d4ae.00000056"
const val PID_SwitchOptions = "91aa93617a56418e-916215946854d4ae.00000042"
const val PID_TargetDevices = "91aa93617a56418e-916215946854d4ae.00000036"
const val PID_TargetManufacturers = "91aa93617a56418e-916215946854d4ae.0000003c"
const val PID_TargetModelCodes = "91aa93617a56418e-916215946854d4ae.00000040"
const val PID_TargetModels = "91aa93617a56418e-916215946854d4ae.0000003e"
/**
 * The five timed-download properties are keyed under FID_FeatureTimedDownload: start is 00000001,
 * end is 00000002, and the iPhone, iPad and iPod entries are 00000003 to 00000005.
 */
const val PID_TimedDownloadEnd = "181f150c4a804713-85b3d8ce7f4a9486.00000002"
const val PID_TimedDownloadStart = "181f150c4a804713-85b3d8ce7f4a9486.00000001"
const val PID_TimedDownload_iPad = "181f150c4a804713-85b3d8ce7f4a9486.00000004"
const val PID_TimedDownload_iPhone = "181f150c4a804713-85b3d8ce7f4a9486.00000003"
const val PID_TimedDownload_iPod = "181f150c4a804713-85b3d8ce7f4a9486.00000005"
/**
 * The two price-drop properties are keyed under TRADEIN. The TradeIn_ properties that follow use
 * the shared prefix.
 */
const val PID_TradeInPriceDrop_Persentage = "604b3d98028c4f0e-b27fb0ee20bd7fb7.00000002"
const val PID_TradeInPriceDrop_Value = "604b3d98028c4f0e-b27fb0ee20bd7fb7.00000001"
const val PID_TradeIn_Currency = "91aa93617a56418e-916215946854d4ae.0000012e"
const val PID_TradeIn_HideVendorInfo = "91aa93617a56418e-916215946854d4ae.0000012d"
const val PID_TradeIn_SkipEstimate = "91aa93617a56418e-916215946854d4ae.0000012c"
const val PID_UserConsent = "91aa93617a56418e-916215946854d4ae.00000048"
const val PID_WorkFlow_DisableDiagnostics = "91aa93617a56418e-916215946854d4ae.000000f1"
const val PID_WorkFlow_DisableErase = "91aa93617a56418e-916215946854d4ae.000000f2"
const val PID_WorkFlow_DisableVerify = "91aa93617a56418e-916215946854d4ae.000000f0"
const val POS = "a4d8ab3a-65b3-4d7b-b2cd-35032c8df6f3"
const val SWITCH = "009f2218-2d0d-4f98-bf66-c5341773f84c"
const val TRADEIN = "604b3d98-028c-4f0e-b27f-b0ee20bd7fb7"
const val VERIFY = "a442911b-cbf2-bf2d-e559-4000577649aa"
const val VOLUME = "5b4d874a-dd0b-4508-1ad1-49a4482fc2bb"
