/*
 * Turns verification check types, check statuses and error codes into localized text from the
 * app's string resources, and asks the Play Store whether an update can be installed. getCheckName
 * and getCheckDescription screen out a null context or type and return an empty string; otherwise
 * they call the per-type switches. The status and resolution methods switch on their arguments
 * directly, so their switch keys must not be null. Resolution hints collect in a new list in a
 * fixed order, so one call can return none, one or several strings. The update check runs
 * asynchronously: checkUpdateAvailabilityAsync gets the update-info task and passes it to
 * checkUpdateAvailabilityTask, whose listeners report a boolean to the caller's callback.
 */
package com.syneto.piceaconnector;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.VerifyConstants.CheckStatus;
import com.syneto.helpermodule.constants.VerifyConstants.CheckType;
import com.syneto.helpermodule.constants.VerifyConstants.ErrorCode;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Helpers for VERIFY check strings and Play Store update checks
 */
public class OnTheFlyUtils {
    /**
     * Passed as the first argument of every log call in this class, so all of its log lines carry
     * the same tag.
     */
    private static final String TAG = "OnTheFlyUtils";

    private static final boolean FAKE_APP_UPDATE = false;

    /**
     * Get title string for given check type
     *
     * @param checkType The VERIFY check type
     *
     * @return The state check name string related to check type
     */
    @NonNull
    public static String getCheckName(Context context, CheckType checkType) {

        // Both checks are needed because getVerifyCheckName switches on checkType and calls
        // getString on context, and a null in either would throw a NullPointerException there.
        if ((context != null) && (checkType != null)) {
            return getVerifyCheckName(context, checkType);
        }

        // The empty string keeps the @NonNull promise when either argument is null, so callers can
        // show the result without a null check.
        return "";
    }

    /**
     * Get description string for given check type
     *
     * @param checkType The VERIFY check types
     *
     * @return The state check description string related to check type
     */
    @NonNull
    public static String getCheckDescription(Context context, CheckType checkType) {
        // Same guard as in getCheckName, so a null type or context never reaches the description
        // switch.
        if ((context != null) && (checkType != null)) {
            return getVerifyCheckDescription(context, checkType);
        }

        return "";
    }

    /**
     * Get VERIFY check name string for given check type
     */
    public static String getVerifyCheckName(Context context, CheckType checkType) {
        String verifyCheckName;

        // Switching on a null checkType throws a NullPointerException, so direct callers must pass
        // a non-null type; getCheckName screens for this. Each case reads one string resource
        // through the given context, so the text follows that context's locale.
        switch (checkType) {
            case SECURITY_LOCK:
                verifyCheckName = context.getString(R.string.verify_check_security_lock_name);
                break;
            case MEMORY_CARD:
                verifyCheckName = context.getString(R.string.verify_check_memory_card_name);
                break;
            case SIM_CARD:
                verifyCheckName = context.getString(R.string.verify_check_sim_card_name);
                break;
            case GOOGLE_PROTECTION:
                verifyCheckName = context.getString(R.string.verify_check_google_protection_name);
                break;
            case FIND_MY:
                verifyCheckName = context.getString(R.string.verify_check_find_my_name);
                break;
            case STOLEN_CHECK:
                verifyCheckName = context.getString(R.string.verify_check_gsma_device_check_name);
                break;
            case ACCOUNTS:
                verifyCheckName = context.getString(R.string.verify_check_accounts_name);
                break;
            case ROOTED:
                verifyCheckName = context.getString(R.string.verify_check_rooted_device_name);
                break;
            case GENUINENESS:
                verifyCheckName = context.getString(R.string.verify_check_genuineness_name);
                break;
            case ESIM:
                verifyCheckName = context.getString(R.string.verify_check_esim_name);
                break;
            case GOOGLE_ACCOUNT:
                verifyCheckName = context.getString(R.string.verify_check_google_account_name);
                break;
            case SAMSUNG_ACCOUNT:
                verifyCheckName = context.getString(R.string.verify_check_samsung_account_name);
                break;
            case HUAWEI_ACCOUNT:
                verifyCheckName = context.getString(R.string.verify_check_huawei_account_name);
                break;
            // These seven types have no name of their own and share the generic unknown name; for
            // example, WARRANTY and XIAOMI_ACCOUNT give the same text as UNKNOWN.
            case CARRIER_LOCK:
            case WARRANTY:
            case BATTERY_GENUINENESS:
            case DEP:
            case JAILBREAK:
            case XIAOMI_ACCOUNT:
            case UNKNOWN:
                verifyCheckName = context.getString(R.string.verify_check_unknown_name);
                break;
            // Reached only by enum constants that no case above lists, and yields an empty name
            // instead of an exception.
            default:
                verifyCheckName = "";
        }

        return verifyCheckName;
    }

    /**
     * Get VERIFY check description string for given check type
     */
    public static String getVerifyCheckDescription(Context context, CheckType checkType) {
        String verifyCheckDescription;

        // Same null rule as the name switch. This switch has no case for SAMSUNG_ACCOUNT or
        // HUAWEI_ACCOUNT, so those two types reach the default and give an empty description,
        // although they do have names.
        switch (checkType) {
            case SECURITY_LOCK:
                verifyCheckDescription = context.getString(R.string.verify_check_security_lock_description);
                break;
            case MEMORY_CARD:
                verifyCheckDescription = context.getString(R.string.verify_check_memory_card_description);
                break;
            case SIM_CARD:
                verifyCheckDescription = context.getString(R.string.verify_check_sim_card_description);
                break;
            case GOOGLE_PROTECTION:
                verifyCheckDescription = context.getString(R.string.verify_check_google_protection_description);
                break;
            case FIND_MY:
                verifyCheckDescription = context.getString(R.string.verify_check_find_my_description);
                break;
            case STOLEN_CHECK:
                verifyCheckDescription = context.getString(R.string.verify_check_gsma_device_check_description);
                break;
            case ACCOUNTS:
                verifyCheckDescription = context.getString(R.string.verify_check_accounts_description);
                break;
            case ROOTED:
                verifyCheckDescription = context.getString(R.string.verify_check_rooted_device_description);
                break;
            case GENUINENESS:
                verifyCheckDescription = context.getString(R.string.verify_check_genuineness_description);
                break;
            case ESIM:
                verifyCheckDescription = context.getString(R.string.verify_check_esim_description);
                break;
            case GOOGLE_ACCOUNT:
                verifyCheckDescription = context.getString(R.string.verify_check_google_account_description);
                break;
            // These types share the generic unknown description, in the same grouping as the name
            // switch.
            case CARRIER_LOCK:
            case WARRANTY:
            case BATTERY_GENUINENESS:
            case DEP:
            case JAILBREAK:
            case XIAOMI_ACCOUNT:
            case UNKNOWN:
                verifyCheckDescription = context.getString(R.string.verify_check_unknown_description);
                break;
            default:
                verifyCheckDescription = "";
        }

        return verifyCheckDescription;
    }

    /**
     * Get VERIFY status string for given check status and type
     */
    public static String getVerifyStatusString(Context context, CheckStatus checkStatus, ErrorCode errorCode, CheckType checkType) {
        String verifyStatusString;

        // The outer switch is on status, so a null checkStatus throws a NullPointerException.
        // errorCode is only compared with ==, so a null error code just matches no comparison.
        switch (checkStatus) {
            case PASSED:
                // Only a pass is worded per type. SAMSUNG_ACCOUNT and HUAWEI_ACCOUNT get their own
                // passed text, and every other type, such as SIM_CARD, gets the generic passed
                // string. This inner switch throws a NullPointerException on a null checkType, but
                // only when the status is PASSED.
                switch (checkType) {
                    case SAMSUNG_ACCOUNT:
                        verifyStatusString = context.getString(R.string.verify_check_status_VerifyStatus_Passed_SamsungAccountsNotDetected);
                        break;
                    case HUAWEI_ACCOUNT:
                        verifyStatusString = context.getString(R.string.verify_check_status_VerifyStatus_Passed_HuaweiAccountsNotDetected);
                        break;
                    default:
                        verifyStatusString = context.getString(R.string.verify_check_status_VerifyStatus_Passed);
                        break;
                }
                break;

            case NOT_SUPPORTED:
                verifyStatusString = context.getString(R.string.verify_check_status_VerifyStatus_NotSupported);
                break;

            case LOCK_CODE_ENABLED:
                verifyStatusString = context.getString(R.string.verify_check_status_VerifyStatus_SecurityLockEnabled);
                break;

            case MEMORY_CARD_INSERTED:
                verifyStatusString = context.getString(R.string.verify_check_status_VerifyStatus_MemoryCardInserted);
                break;

            case SIM_CARD_INSERTED:
                verifyStatusString = context.getString(R.string.verify_check_status_VerifyStatus_SIMCardInserted);
                break;

            case GOOGLE_PROTECTION_ENABLED:
                verifyStatusString = context.getString(R.string.verify_check_status_VerifyStatus_GoogleProtectionEnabled);
                break;

            case DEVICE_STOLEN:
                verifyStatusString = context.getString(R.string.verify_check_status_VerifyStatus_DeviceStolen);
                break;

            case ACCOUNTS_FOUND:
                verifyStatusString = context.getString(R.string.verify_check_status_VerifyStatus_AccountsFound);
                break;

            case DEVICE_STOLEN_WARNING:
                verifyStatusString = context.getString(R.string.verify_check_status_VerifyStatus_DeviceStolenWarning);
                break;

            case DEVICE_ROOTED:
                verifyStatusString = context.getString(R.string.verify_check_status_VerifyStatus_DeviceRooted);
                break;

            case DEVICE_IS_NOT_GENUINE:
                verifyStatusString = context.getString(R.string.verify_check_status_VerifyStatus_DeviceIsNotGenuine);
                break;

            case DEVICE_ESIM_ACTIVATED:
                verifyStatusString = context.getString(R.string.verify_check_status_VerifyStatus_DeviceESimActivated);
                break;

            case DEVICE_IMEI_NEEDED:
                verifyStatusString = context.getString(R.string.verify_check_status_VerifyStatus_DeviceIMEINeeded);
                break;

            case GOOGLE_ACCOUNT_FOUND:
                verifyStatusString = context.getString(R.string.verify_check_status_VerifyStatus_GoogleAccountFound);
                break;

            case UNEXECUTED_CHECK:
            case ESIM_SUPPORTED:
            case FIND_MY_ENABLED:
            case XIAOMI_MI_ACCOUNT_ENABLED:
            case SAMSUNG_ACCOUNT_ENABLED:
                verifyStatusString = context.getString(R.string.verify_check_status_VerifyStatus_SamsungAccountEnabled);
                break;

            case HUAWEI_ACCOUNT_ENABLED:
                verifyStatusString = context.getString(R.string.verify_check_status_VerifyStatus_HuaweiAccountEnabled);
                break;

            // None of these statuses has a text of its own, so the error code picks between the
            // failed and the unknown text.
            case DEVICE_CARRIER_LOCKED:
            case DEVICE_BATTERY_NOT_GENUINE:
            case STOLEN_CHECK_FAILURE:
            case MDM_PROFILE_INSTALL_NEEDED:
            case WARRANTY_PERIOD_OVER:
            case DEVICE_DEP_ENABLED:
            case DEVICE_JAILBROKEN:
            case UNKNOWN:

                // Example: UNKNOWN with EVERIFY_NO_CREDITS gives the check-failed string. UNKNOWN
                // with EVERIFY_NO_PERMISSIONS, or with a null error code, gives the unknown
                // string.
                if (
                    (errorCode == ErrorCode.EVERIFY_NETWORK_REQUEST_FAILED)
                    || (errorCode == ErrorCode.EVERIFY_NO_CREDITS)
                    || (errorCode == ErrorCode.EVERIFY_NO_FEATURE)
                ) {
                    verifyStatusString = context.getString(R.string.verify_check_status_VerifyStatus_CheckFailed);
                } else {
                    verifyStatusString = context.getString(R.string.verify_check_status_VerifyStatus_Unknown);
                }

                break;

            // Any status that no case above lists falls back to the unknown text, whatever the
            // error code is.
            default:
                verifyStatusString = context.getString(R.string.verify_check_status_VerifyStatus_Unknown);
                break;
        }

        return verifyStatusString;
    }

    /**
     * Get dynamic VERIFY resolution strings for given check status and type
     */
    public static List<String> getVerifyResolutionStrings(Context context, CheckType checkType, CheckStatus checkStatus, ErrorCode errorCode) {
        // A new list is built on each call and returned to the caller. It stays empty when no
        // branch matches; for example, SECURITY_LOCK with PASSED gives an empty list.
        List<String> verifyResolutionStrings = new ArrayList<>();

        // Switching on a null checkType throws a NullPointerException. checkStatus and errorCode
        // are only compared with == or !=, so a null in either just matches no equality test.
        switch (checkType) {
            case SECURITY_LOCK:
                if (checkStatus == CheckStatus.LOCK_CODE_ENABLED) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_check_security_lock_resolution_option_1));
                }
                break;

            case MEMORY_CARD:
                if (checkStatus == CheckStatus.MEMORY_CARD_INSERTED) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_check_memory_card_resolution_option_1));
                }

                // The permission hint does not depend on the status, so both hints can appear
                // together: MEMORY_CARD_INSERTED with EVERIFY_NO_PERMISSIONS gives two strings,
                // the card hint first.
                if (errorCode == ErrorCode.EVERIFY_NO_PERMISSIONS) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_error_code_no_permissions_description));
                }

                break;
            case SIM_CARD:
                if (checkStatus == CheckStatus.SIM_CARD_INSERTED) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_check_sim_card_resolution_option_1));
                }

                if (errorCode == ErrorCode.EVERIFY_NO_PERMISSIONS) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_error_code_no_permissions_description));
                }

                break;
            case GOOGLE_PROTECTION:
                if (checkStatus == CheckStatus.GOOGLE_PROTECTION_ENABLED) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_check_google_protection_resolution_option_1));
                }

                if (errorCode == ErrorCode.EVERIFY_NO_PERMISSIONS) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_error_code_no_permissions_description));
                }

                break;
            case FIND_MY:
                // FIND_MY has no permission-error branch, so EVERIFY_NO_PERMISSIONS adds nothing
                // for this type.
                if (checkStatus == CheckStatus.FIND_MY_ENABLED) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_check_find_my_resolution_option_1));
                }

                // An MDM profile need gives two hints, the find-my option first and then the
                // generic unknown option.
                if (checkStatus == CheckStatus.MDM_PROFILE_INSTALL_NEEDED) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_check_find_my_resolution_option_2));
                    verifyResolutionStrings.add(context.getString(R.string.verify_check_unknown_resolution_option_1));
                }
                break;
            case STOLEN_CHECK:
                // Example: DEVICE_STOLEN with EVERIFY_NO_PERMISSIONS adds the stolen hint, then
                // the generic unknown hint, then the permissions text, three strings in that
                // order. The error-code tests below are separate ifs, but errorCode holds one
                // value, so at most one of them adds a string.
                if ((checkStatus == CheckStatus.DEVICE_STOLEN) || (checkStatus == CheckStatus.DEVICE_STOLEN_WARNING)) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_check_gsma_device_check_resolution_option_1));
                    verifyResolutionStrings.add(context.getString(R.string.verify_check_unknown_resolution_option_1));
                }

                // An IMEI need adds only the generic hint, and any error-code text below follows
                // it.
                if (checkStatus == CheckStatus.DEVICE_IMEI_NEEDED) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_check_unknown_resolution_option_1));
                }

                if (errorCode == ErrorCode.EVERIFY_NETWORK_REQUEST_FAILED) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_error_code_network_request_failed_description));
                }

                if (errorCode == ErrorCode.EVERIFY_NO_FEATURE) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_error_code_no_feature_description));
                }

                if (errorCode == ErrorCode.EVERIFY_NO_CREDITS) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_error_code_no_credits_description));
                }

                if (errorCode == ErrorCode.EVERIFY_NO_PERMISSIONS) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_error_code_no_permissions_description));
                }

                break;
            case ACCOUNTS:
            case CARRIER_LOCK:
            case WARRANTY:
            case BATTERY_GENUINENESS:
            case DEP:

                // Any status except PASSED adds the generic hint, including NOT_SUPPORTED and a
                // null status, since null != PASSED. A PASSED status leaves the list empty.
                if (checkStatus != CheckStatus.PASSED) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_check_unknown_resolution_option_1));
                }

                break;
            case ROOTED:
                // A rooted device gives two type-specific hints in fixed order and no generic
                // hint.
                if (checkStatus == CheckStatus.DEVICE_ROOTED) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_check_rooted_resolution_option_1));
                    verifyResolutionStrings.add(context.getString(R.string.verify_check_rooted_resolution_option_2));
                }

                break;
            case GENUINENESS:
                // A non-genuine device gives the genuineness hint followed by the generic unknown
                // hint.
                if (checkStatus == CheckStatus.DEVICE_IS_NOT_GENUINE) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_check_genuineness_resolution_option_1));
                    verifyResolutionStrings.add(context.getString(R.string.verify_check_unknown_resolution_option_1));
                }

                break;
            case ESIM:

                if (checkStatus == CheckStatus.DEVICE_ESIM_ACTIVATED) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_check_esim_resolution_option_1));
                }

                if (errorCode == ErrorCode.EVERIFY_NO_PERMISSIONS) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_error_code_no_permissions_description));
                }

                break;
            case GOOGLE_ACCOUNT:
                if (checkStatus == CheckStatus.GOOGLE_ACCOUNT_FOUND) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_check_google_account_resolution_option_1));
                }

                if (errorCode == ErrorCode.EVERIFY_NO_PERMISSIONS) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_error_code_no_permissions_description));
                }

                break;
            case SAMSUNG_ACCOUNT:
                if (checkStatus == CheckStatus.SAMSUNG_ACCOUNT_ENABLED) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_check_samsung_account_resolution_option_1));
                }

                if (errorCode == ErrorCode.EVERIFY_NO_PERMISSIONS) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_error_code_no_permissions_description));
                }

                break;
            case HUAWEI_ACCOUNT:
                if (checkStatus == CheckStatus.HUAWEI_ACCOUNT_ENABLED) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_check_huawei_account_resolution_option_1));
                }

                if (errorCode == ErrorCode.EVERIFY_NO_PERMISSIONS) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_error_code_no_permissions_description));
                }

                break;
            case JAILBREAK:
                // JAILBREAK has no permission-error branch, so only the jailbroken status adds a
                // hint.
                if (checkStatus == CheckStatus.DEVICE_JAILBROKEN) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_check_jailbroken_resolution_option_1));
                }

                break;
            case XIAOMI_ACCOUNT:
                if (checkStatus == CheckStatus.XIAOMI_MI_ACCOUNT_ENABLED) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_check_xiaomi_account_resolution_option_1));
                }

                if (errorCode == ErrorCode.EVERIFY_NO_PERMISSIONS) {
                    verifyResolutionStrings.add(context.getString(R.string.verify_error_code_no_permissions_description));
                }

                break;
            // UNKNOWN, and any type no case above lists, always gets exactly one generic hint,
            // whatever the status or error code.
            case UNKNOWN:
            default:
                verifyResolutionStrings.add(context.getString(R.string.verify_check_unknown_resolution_option_1));
        }

        return verifyResolutionStrings;
    }

    /**
     * Check for update. It checks if is there an update need to be performed.
     *
     * @param updatePossibleUpdate invoked with whether an update is available
     */
    public static void checkUpdateAvailabilityAsync(@NonNull Context context, @NonNull Function1<Boolean, Unit> updatePossibleUpdate) {
        // Logged before any Play Store call is made, so the line appears even when the check later
        // fails.
        Log.d(TAG, "checkUpdateAvailabilityAsync()", "Checking for updates from Play Store");

        // A new manager and task are made on each call from the given context; no manager or
        // result is kept between calls.
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
        final Task<AppUpdateInfo> appUpdateInfo = appUpdateManager.getAppUpdateInfo();

        // Returns as soon as the listeners are attached. The callback runs later, when the task
        // finishes.
        checkUpdateAvailabilityTask(appUpdateInfo, updatePossibleUpdate);
    }

    /**
     * Private method. Check Task for update availability
     *
     * @param task                 task to be checked
     * @param updatePossibleUpdate invoked with whether an update is available
     */
    private static void checkUpdateAvailabilityTask(@NonNull Task<AppUpdateInfo> task, @NonNull Function1<Boolean, Unit> updatePossibleUpdate) {

        // When the task succeeds, the callback gets true only if both conditions below hold, and
        // false otherwise.
        task.addOnSuccessListener(appUpdateInfo -> {
            // The package name is used only in the log messages.
            String appId = appUpdateInfo.packageName();

            // Only an available immediate update counts
            if ((appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE)
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {


                // For example, an update that is available and allows the immediate type reports
                // true.
                Log.d(TAG, "checkUpdateAvailabilityTask()", "Update available for " + appId);
                updatePossibleUpdate.invoke(true);
            } else {
                // Also reached when an update exists but only the flexible type is allowed, and
                // when availability is not UPDATE_AVAILABLE.
                Log.d(TAG, "checkUpdateAvailabilityTask()", "No updates available for " + appId);
                updatePossibleUpdate.invoke(false);
            }
        }).addOnFailureListener(e -> {
            // Only the exception's class name is logged, not its message. The caller gets false,
            // just as when no update exists, so it cannot tell a failed check from an up-to-date
            // app.
            String className = e.getClass().getName();

            Log.d(TAG, "checkUpdateAvailabilityTask()", className + " occurred during update check");
            updatePossibleUpdate.invoke(false);
        });
    }

    /**
     * The private constructor stops instantiation; every member of this class is static.
     */
    private OnTheFlyUtils() {
    }
}
