/*
 * Runs VerifyService checks on a Robolectric phone whose accounts, SIM, keyguard, storage,
 * manufacturer and subscriptions are set through shadows. Before each test the service's singleton
 * is reset by reflection, and the account and phone-state permissions are granted. verify opens a
 * fresh session and starts one operation of the given checks, with a listener that handles any
 * permission request at once. It runs the main looper until the operation finishes and returns
 * each check's final status; statusOf narrows that to one check. A few tests build VerifyOperation
 * or a single check directly instead.
 */
package com.syneto.verifyservice

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.app.Application
import android.app.KeyguardManager
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.telephony.euicc.EuiccManager
import com.syneto.helpermodule.constants.VerifyConstants.CheckStatus
import com.syneto.helpermodule.constants.VerifyConstants.CheckType
import com.syneto.helpermodule.constants.VerifyConstants.ErrorCode
import com.syneto.helpermodule.constants.VerifyConstants.OperationStatus
import com.syneto.helpermodule.model.workflowConfig.CheckConfig
import com.syneto.helpermodule.model.workflowConfig.OperationConfiguration
import com.syneto.helpermodule.model.workflowConfig.operation.FlowType
import com.syneto.helpermodule.model.workflowConfig.operation.OperationConfigurationDetails
import com.syneto.verifyservice.configs.VerifySessionConfig
import com.syneto.verifyservice.statuses.VerifyCheckStatus
import com.syneto.verifyservice.statuses.VerifyOperationStatus
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

/** Each verify check, run by VerifyService as a workflow's verify step runs it, on a Robolectric phone. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VerifyServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun freshService() {
        // The service keeps the first test's Application; each test has its own phone.
        VerifyService::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        // Granted by default; tests that need a permission missing deny it afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE)
    }

    /**
     * A do-nothing base, so each test overrides only the callbacks it needs.
     */
    private open class Listener : VerifyService.VerifyOperationListener {
        override fun onOperationStarted(id: UUID, status: VerifyOperationStatus) {}
        override fun onOperationProgress(id: UUID, status: VerifyOperationStatus) {}
        override fun onOperationFinished(id: UUID, status: VerifyOperationStatus) {}
        override fun onPermissionsNeeded(permissions: Array<String>, callback: VerifyService.PermissionsCallback) {}
        override fun onCheckStarted(uuid: UUID, status: VerifyCheckStatus) {}
        override fun onCheckProgress(uuid: UUID, status: VerifyCheckStatus) {}
        override fun onCheckFinished(uuid: UUID, status: VerifyCheckStatus) {}
    }

    /** Runs the checks as one verify operation and returns each check's final status. */
    private fun verify(vararg types: CheckType): Map<CheckType, VerifyCheckStatus> {
        val service = VerifyService.getInstance(app)
        // Closes any session left open by an earlier call, so each run starts its own session.
        service.closeSession()
        assertEquals(ErrorCode.EVERIFY_OK, service.startSession(VerifySessionConfig(UUID.randomUUID()), "product"))
        val operation = operationOf(*types)
        val results = HashMap<CheckType, VerifyCheckStatus>()
        var finished = false
        service.registerOperationListener(operation.id, object : Listener() {
            // Results are keyed by check type, so if a type reported twice only its last status
            // would be kept.
            override fun onCheckFinished(uuid: UUID, status: VerifyCheckStatus) { results[status.checkType] = status }
            override fun onOperationFinished(id: UUID, status: VerifyOperationStatus) { finished = true }
            // Handling the request straight away lets checks that need a permission go on without
            // a dialog; a permission that is still denied stays denied.
            override fun onPermissionsNeeded(permissions: Array<String>, callback: VerifyService.PermissionsCallback) =
                callback.permissionsRequestHandled()
        })
        assertEquals(ErrorCode.EVERIFY_OK, service.startOperation(operation))
        idleUntil { finished }
        // idleUntil does not fail on timeout, so this is where a check that never reported shows
        // up, as a missing key.
        assertEquals(types.toSet(), results.keys)
        return results
    }

    /**
     * Each CheckConfig carries only the check's numeric ID; the rest of the operation
     * configuration keeps its defaults.
     */
    private fun operationOf(vararg types: CheckType) = OperationConfigurationDetails(FlowType.VERIFY, OperationConfiguration())
        .apply { checks = types.map { CheckConfig(CheckType.toInteger(it)) }.toMutableList() }

    /** Runs the main looper, where the service delivers its events, until [done] or 10 s have passed. */
    private fun idleUntil(done: () -> Boolean) {
        // Returns quietly after 10 seconds; callers must assert the outcome themselves.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Runs one check and unwraps its status; the !! fails the test if the check reported nothing.
     */
    private fun statusOf(type: CheckType) = verify(type)[type]!!.checkStatus

    @Test
    fun checksThatCannotApplyToAnAndroidPhoneAreNotSupported() {
        val types = arrayOf(CheckType.FIND_MY, CheckType.CARRIER_LOCK, CheckType.GENUINENESS, CheckType.BATTERY_GENUINENESS,
            CheckType.WARRANTY, CheckType.DEP, CheckType.JAILBREAK, CheckType.XIAOMI_ACCOUNT)
        // Every one of these must report NOT_SUPPORTED and none may be in the service's supported
        // checks; the type's name labels any failure.
        verify(*types).values.forEach { assertEquals(it.checkType.name, CheckStatus.NOT_SUPPORTED, it.checkStatus) }
        assertEquals(false, VerifyService.getInstance(app).supportedChecks.any { it in types })
    }

    @Test
    fun securityLockIsFoundFromTheKeyguard() {
        assertEquals(CheckStatus.PASSED, statusOf(CheckType.SECURITY_LOCK))
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        // A secure keyguard turns the same check from PASSED into LOCK_CODE_ENABLED.
        assertEquals(CheckStatus.LOCK_CODE_ENABLED, statusOf(CheckType.SECURITY_LOCK))
    }

    @Test
    fun simCardIsFoundFromTheSimState() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT)
        assertEquals(CheckStatus.PASSED, statusOf(CheckType.SIM_CARD))
        telephony.setSimState(TelephonyManager.SIM_STATE_READY)
        // An absent SIM passes and a ready SIM is reported as inserted, both with the telephony
        // feature declared.
        assertEquals(CheckStatus.SIM_CARD_INSERTED, statusOf(CheckType.SIM_CARD))
    }

    @Test
    fun aCheckWithoutItsPermissionEndsWithTheNoPermissionsError() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        // Denied after freshService granted it, so the SIM check runs without READ_PHONE_STATE
        // even though the listener handles the request.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        val status = verify(CheckType.SIM_CARD)[CheckType.SIM_CARD]!!
        // The status stores the error code as an integer, so the expected enum is converted before
        // comparing.
        assertEquals(ErrorCode.toInteger(ErrorCode.EVERIFY_NO_PERMISSIONS), status.errorCode)
    }

    @Test
    fun anOperationFinishesWhenItsPermissionRequestIsHandledAtOnce() {
        shadowOf(app).denyPermissions(Manifest.permission.GET_ACCOUNTS)
        var status: VerifyOperationStatus? = null
        // Built directly, without the service or a session, and with GET_ACCOUNTS denied; the
        // request is handled at once and the operation must still succeed.
        VerifyOperation(app, object : VerifyOperation.OperationListener {
            override fun onOperationStarted(verifyOperationStatus: VerifyOperationStatus) {}
            override fun onOperationProgress(verifyOperationStatus: VerifyOperationStatus) {}
            override fun onOperationFinished(verifyOperationStatus: VerifyOperationStatus) { status = verifyOperationStatus }
            override fun onPermissionsNeeded(sessionID: UUID, permissions: Array<String>, callback: VerifyService.PermissionsCallback) =
                callback.permissionsRequestHandled()
        }, UUID.randomUUID(), operationOf(CheckType.ACCOUNTS), null).execute()
        idleUntil { status != null }
        assertEquals(OperationStatus.SUCCEEDED, status?.operationStatus)
    }

    @Test
    fun anOperationCancelledWhileWaitingForPermissionsIsReportedAsFailed() {
        shadowOf(app).denyPermissions(Manifest.permission.GET_ACCOUNTS)
        val service = VerifyService.getInstance(app)
        service.startSession(VerifySessionConfig(UUID.randomUUID()), "product")
        val operation = operationOf(CheckType.ACCOUNTS)
        var status: VerifyOperationStatus? = null
        service.registerOperationListener(operation.id, object : Listener() {
            override fun onPermissionsNeeded(permissions: Array<String>, callback: VerifyService.PermissionsCallback) {
                // Cancels from inside the permission callback without answering the request; the
                // operation must then finish as FAILED.
                service.cancelOperation(operation.id)
            }
            override fun onOperationFinished(id: UUID, finished: VerifyOperationStatus) { status = finished }
        })
        assertEquals(ErrorCode.EVERIFY_OK, service.startOperation(operation))
        idleUntil { status != null }
        assertEquals(OperationStatus.FAILED, status?.operationStatus)
    }

    @Test
    fun stolenCheckNeedsAnImei() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM, true)
        // With only the GSM feature declared, the stolen check stops at DEVICE_IMEI_NEEDED.
        assertEquals(CheckStatus.DEVICE_IMEI_NEEDED, statusOf(CheckType.STOLEN_CHECK))
    }

    @Test
    fun googleAccountsAreFoundAndTurnOnFactoryResetProtection() {
        val accounts = arrayOf(CheckType.ACCOUNTS, CheckType.GOOGLE_ACCOUNT, CheckType.GOOGLE_PROTECTION)
        // With no accounts all three checks pass; one account of type com.google then moves each
        // to its found or enabled status.
        verify(*accounts).values.forEach { assertEquals(CheckStatus.PASSED, it.checkStatus) }
        shadowOf(AccountManager.get(app)).addAccount(Account("user@example.com", "com.google"))
        val found = verify(*accounts)
        assertEquals(CheckStatus.ACCOUNTS_FOUND, found[CheckType.ACCOUNTS]!!.checkStatus)
        assertEquals(CheckStatus.GOOGLE_ACCOUNT_FOUND, found[CheckType.GOOGLE_ACCOUNT]!!.checkStatus)
        assertEquals(CheckStatus.GOOGLE_PROTECTION_ENABLED, found[CheckType.GOOGLE_PROTECTION]!!.checkStatus)
    }

    @Test
    fun vendorAccountsAreCheckedOnTheVendorsPhonesOnly() {
        // The account is added while the manufacturer is unset, so the first result shows the
        // manufacturer, not the account, decides whether the check applies.
        shadowOf(AccountManager.get(app)).addAccount(Account("user", "com.osp.app.signin"))
        assertEquals(CheckStatus.NOT_SUPPORTED, statusOf(CheckType.SAMSUNG_ACCOUNT))
        ShadowBuild.setManufacturer("samsung")
        assertEquals(CheckStatus.SAMSUNG_ACCOUNT_ENABLED, statusOf(CheckType.SAMSUNG_ACCOUNT))
        ShadowBuild.setManufacturer("HUAWEI")
        // On the second manufacturer the check passes until that vendor's account type is added.
        assertEquals(CheckStatus.PASSED, statusOf(CheckType.HUAWEI_ACCOUNT))
        shadowOf(AccountManager.get(app)).addAccount(Account("user", "com.huawei.hwid"))
        assertEquals(CheckStatus.HUAWEI_ACCOUNT_ENABLED, statusOf(CheckType.HUAWEI_ACCOUNT))
    }

    @Test
    fun anUnrootedPhonePassesTheRootCheck() {
        assertEquals(CheckStatus.PASSED, statusOf(CheckType.ROOTED))
    }

    @Test
    fun aListenerMayUnregisterItselfWhenTheOperationFinishes() {
        val service = VerifyService.getInstance(app)
        service.registerOperationListener(null, object : Listener() {
            // A listener registered with a null ID removes itself from inside its own callback;
            // the operation must still complete and the check report PASSED.
            override fun onOperationFinished(id: UUID, status: VerifyOperationStatus) = service.unregisterOperationListener(null, this)
        })
        assertEquals(CheckStatus.PASSED, statusOf(CheckType.ROOTED))
    }

    @Test
    fun aMountedRemovableVolumeIsAMemoryCard() {
        assertEquals(CheckStatus.PASSED, statusOf(CheckType.MEMORY_CARD))
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Both the mounted state and the removable flag on the app's external files directory are
        // set before the check reports a card.
        ShadowEnvironment.setExternalStorageRemovable(app.getExternalFilesDir(null), true)
        assertEquals(CheckStatus.MEMORY_CARD_INSERTED, statusOf(CheckType.MEMORY_CARD))
    }

    @Test
    fun anActiveEmbeddedSubscriptionIsAnActivatedEsim() {
        // A verify operation leaves the eSIM check out, so it runs as the service builds it.
        fun esim(): VerifyCheckStatus {
            // Registers a listener under a new ID, runs the ESIM check with that ID and idles the
            // main looper until the check reports; unlike idleUntil this loop has no time limit.
            val id = UUID.randomUUID()
            var result: VerifyCheckStatus? = null
            val service = VerifyService.getInstance(app)
            service.registerOperationListener(id, object : Listener() {
                override fun onCheckFinished(uuid: UUID, status: VerifyCheckStatus) { result = status }
            })
            service.getVerifyCheck(CheckType.ESIM).execute(id)
            while (result == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
            return result!!
        }
        // Three stages on one phone: with eUICC off the check is NOT_SUPPORTED, once enabled it
        // passes, and one active embedded subscription makes it DEVICE_ESIM_ACTIVATED.
        assertEquals(CheckStatus.NOT_SUPPORTED, esim().checkStatus)
        shadowOf(app.getSystemService(EuiccManager::class.java)).setIsEnabled(true)
        assertEquals(CheckStatus.PASSED, esim().checkStatus)
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setId(7).setIsEmbedded(true).buildSubscriptionInfo())
        assertEquals(CheckStatus.DEVICE_ESIM_ACTIVATED, esim().checkStatus)
    }
}
