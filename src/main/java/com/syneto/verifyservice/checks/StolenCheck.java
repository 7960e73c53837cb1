/*
 * Looks up the device's IMEIs in the GSMA stolen-device register through LICService and maps the
 * answer to a check status. IMEIs come from DeviceInformation, with values held by VerifyService
 * as fallback. Without a product id, the license features are fetched first and the older lookup
 * is used; otherwise the newer lookup is called with the product id. Answers arrive through
 * callbacks, so run waits on a CountDownLatch that each path counts down once before checkFinished
 * reports the result.
 */
package com.syneto.verifyservice.checks;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.syneto.helpermodule.constants.VerifyConstants.CheckStatus;
import com.syneto.helpermodule.constants.VerifyConstants.CheckType;
import com.syneto.helpermodule.constants.VerifyConstants.ErrorCode;
import com.syneto.licenseservice.LICService;
import com.syneto.licenseservice.statuses.StolenCheckStatus;
import com.syneto.mmrservice.DeviceInformation;
import com.syneto.verifyservice.VerifyService;

import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;

public final class StolenCheck extends VerifyCheck {

    private static final String CLASS_NAME = "StolenCheck";

    /**
     * This is volatile because the callbacks that count it down may run on a thread other than
     * run's. run replaces it each time, since a latch that has reached zero cannot be reused.
     */
    private volatile CountDownLatch mRequestLatch = new CountDownLatch(1);

    public StolenCheck(Context iContext, VerifyCheckListener iVerifyCheckListener){
        super(iContext, iVerifyCheckListener);

        CHECK = CheckType.STOLEN_CHECK;
        NEEDED_PERMISSIONS = new String[]{
                Manifest.permission.READ_PHONE_STATE
        };
    }

    @Override
    public void run() {
        mRequestLatch = new CountDownLatch(1);
        checkStarted();

        String iImei1 = DeviceInformation.getInstance(mContext).getIMEI();
        String iImei2 = DeviceInformation.getInstance(mContext).getIMEI2();
        // Empty IMEIs from the device are replaced with the ones stored on VerifyService. Calling
        // isEmpty here requires DeviceInformation to return non-null strings.
        if (iImei1.isEmpty())
            iImei1 = VerifyService.getInstance(mContext).mImei1;
        if (iImei2.isEmpty())
            iImei2 = VerifyService.getInstance(mContext).mImei2;
        String iProductId = VerifyService.getInstance(mContext).mProductId;
        if (iProductId == null || iProductId.isEmpty()) {
            // Without a product id, first check whether the license has the GSMA Stolen Check feature.
            final String iFinalImei1 = iImei1;
            final String iFinalImei2 = iImei2;
            LICService.getFeatures(mContext,(error, features) -> {
                // Branches follow the callback's boolean as written. True leads to the feature
                // test, and false is reported as UNKNOWN with EVERIFY_NETWORK_REQUEST_FAILED.
                if (error) {
                    // Membership is tested against an exact identifier string. Without it, the
                    // status becomes UNKNOWN with EVERIFY_NO_FEATURE.
                    if (features.contains("b24b1579-d7a9-6ea7-ed94-9a5192a8e6a8")) {
                        // Only IMEI 1 must be present. IMEI 2 may be empty and is passed on as it
                        // is.
                        if (!iFinalImei1.isEmpty()) {
                            LICService.getGSMAStolenCheckStatus(mContext, iFinalImei1, iFinalImei2, (error1, gsmaStolenCheckStatus, credit) -> { processStolenCheckResult(error1, gsmaStolenCheckStatus, credit); return null;});
                            // The latch is released once the result is processed.
                            return null;
                        } else {
                            verifyCheckStatus.setCheckStatus(CheckStatus.DEVICE_IMEI_NEEDED);
                        }
                    } else {
                        // If the license doesn't support the Stolen Check feature.
                        verifyCheckStatus.setCheckStatus(CheckStatus.UNKNOWN);
                        verifyCheckStatus.setErrorCode(ErrorCode.toInteger(ErrorCode.EVERIFY_NO_FEATURE));
                    }
                } else {
                    // In case of failure.
                    verifyCheckStatus.setCheckStatus(CheckStatus.UNKNOWN);
                    verifyCheckStatus.setErrorCode(ErrorCode.toInteger(ErrorCode.EVERIFY_NETWORK_REQUEST_FAILED));
                }
                // Every path of this callback reaches this line except the one that starts the
                // lookup. That path returns early so the latch is not released before its result
                // exists.
                mRequestLatch.countDown();

                return null;
            });
        } else {
            if (iImei1.isEmpty()) {
                // In case IMEI is not provided.
                verifyCheckStatus.setCheckStatus(CheckStatus.DEVICE_IMEI_NEEDED);
                // No request is made in this branch, so the latch is released at once and run does
                // not block.
                mRequestLatch.countDown();
            } else {
                LICService.getGSMAStolenCheckStatusNew(mContext, iImei1, iImei2, iProductId, (error, gsmaStolenCheckStatus, credit) -> { processStolenCheckResult(error, gsmaStolenCheckStatus, credit); return null;});
            }
        }

        // Block the execution until the network response is received.
        try {
            // An interrupt ends the wait early, and checkFinished then reports whatever status has
            // been set so far.
            mRequestLatch.await();
        } catch (InterruptedException e) { }

        checkFinished();
    }

    /**
     * Maps a lookup answer to a status when the flag is true. LEGAL gives PASSED, and STOLEN and
     * WARNING give their stolen statuses. Exhausted credits or operations and an expired counter
     * give UNKNOWN with their own error codes, and anything else gives UNKNOWN. The credit array
     * is stored in every true case, and a false flag counts as a failed request. The latch is
     * always counted down, which lets run continue.
     */
    private void processStolenCheckResult(Boolean error, StolenCheckStatus gsmaStolenCheckStatus, JSONArray credit) {
        if (error) {
            if (gsmaStolenCheckStatus == StolenCheckStatus.LEGAL) {
                verifyCheckStatus.setCheckStatus(CheckStatus.PASSED);
            } else if (gsmaStolenCheckStatus == StolenCheckStatus.STOLEN) {
                verifyCheckStatus.setCheckStatus(CheckStatus.DEVICE_STOLEN);
            } else if (gsmaStolenCheckStatus == StolenCheckStatus.WARNING) {
                verifyCheckStatus.setCheckStatus(CheckStatus.DEVICE_STOLEN_WARNING);
            } else if (gsmaStolenCheckStatus == StolenCheckStatus.NO_CREDITS || gsmaStolenCheckStatus == StolenCheckStatus.NO_OPERATIONS_LEFT) {
                verifyCheckStatus.setCheckStatus(CheckStatus.UNKNOWN);
                verifyCheckStatus.setErrorCode(ErrorCode.toInteger(ErrorCode.EVERIFY_NO_CREDITS));
            } else if (gsmaStolenCheckStatus == StolenCheckStatus.COUNTER_EXPIRED) {
                verifyCheckStatus.setCheckStatus(CheckStatus.UNKNOWN);
                verifyCheckStatus.setErrorCode(ErrorCode.toInteger(ErrorCode.EVERIFY_GSMA_BUNDLE_EXPIRED));
            } else {
                verifyCheckStatus.setCheckStatus(CheckStatus.UNKNOWN);
            }
            verifyCheckStatus.setData(credit, 4);
        } else {
            verifyCheckStatus.setCheckStatus(CheckStatus.UNKNOWN);
            verifyCheckStatus.setErrorCode(ErrorCode.toInteger(ErrorCode.EVERIFY_NETWORK_REQUEST_FAILED));
        }
        mRequestLatch.countDown();
    }

    @Override
    public boolean isSupported() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM) ;
    }
}
