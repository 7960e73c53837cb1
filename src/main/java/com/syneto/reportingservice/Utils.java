/*
 * Provides static helpers for reporting: UTC timestamp formatting and parsing in one fixed
 * pattern, the local UTC offset, lowercase hex encoding of bytes, and assembly of a Device request
 * object from DeviceInformation. getDeviceObject passes each SIM value through the private
 * validateValue overloads, which turn empty strings and -1 into null.
 */
package com.syneto.reportingservice;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syneto.helpermodule.network.data.request.Device;
import com.syneto.helpermodule.network.data.request.NetworkSim;
import com.syneto.mmrservice.DeviceInformation;
import com.syneto.mmrservice.KDeviceInformation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** @suppress */
public final class Utils {
    @NonNull
    public static String getTimestamp() {
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        // A new SimpleDateFormat is created on each call, so no formatter state is shared between
        // callers. The quoted Z is literal text, which is correct only because the zone is then
        // set to UTC.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        formatter.setTimeZone(timeZone);
        return formatter.format(new Date());
    }

    /** @noinspection unused*/
    @NonNull
    public static String getTimestampForDate(@NonNull final Date date) {
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        formatter.setTimeZone(timeZone);
        return formatter.format(date);
    }

    /**
     * Parses the same pattern that getTimestamp writes, so its output round-trips to epoch
     * milliseconds truncated to whole seconds. Input that fails to parse prints a stack trace and
     * yields 0, which callers cannot tell apart from the epoch itself.
     */
    @NonNull
    public static Long getTimestampToMilli(@NonNull final String inputString) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            final Date date = formatter.parse(inputString);
            if (date != null) {
                return date.getTime();
            }
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return (long) 0;
    }

    /** @noinspection unused*/
    public static int getUTCOffsetInSeconds() {
        TimeZone tz = TimeZone.getDefault();
        // getOffset at the current instant includes daylight saving, so the result can change
        // during the year; for a zone two hours ahead, 7,200,000 ms becomes 7200.
        long ms = tz.getOffset(new Date().getTime());

        return (int) (ms / 1000);
    }

    public static String bytesToHex(@NonNull final byte[] bytes) {
        final int unsignBitMask = 0xFF;
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : bytes) {
            // Adding 0x100 forces three hex digits, so substring(1) keeps exactly two digits with
            // any leading zero. For example, 0x0A gives 266, "10a", then "0a", and -1 masks to
            // 255, giving 511, "1ff", then "ff".
            stringBuilder.append(Integer.toString((b & unsignBitMask) + 0x100, 16).substring(1));
        }
        return stringBuilder.toString();
    }

    /**
     * Both a null and an empty string reach NetworkSim as null.
     */
    private static String validateValue(@Nullable final String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        return value;
    }

    // -1 marks a value that is not available
    private static Integer validateValue(@Nullable final Integer value) {
        if (value == null || value == -1) {
            return null;
        }
        return value;
    }

    private Utils() {
    }

    public static Device getDeviceObject(final Context context) {
        DeviceInformation deviceInfo = DeviceInformation.getInstance(context);
        ArrayList<NetworkSim> simArrayList = null;
        // With no SIM the list stays null rather than empty. Otherwise one NetworkSim is built per
        // subscription ID, in the order getSubscriptionIds returns them.
        if (deviceInfo.getSimCount() != 0) {
            simArrayList = new ArrayList<>();
            for (Integer subscriptionId: deviceInfo.getSubscriptionIds()) {
                simArrayList.add(new NetworkSim(
                        Utils.validateValue(deviceInfo.getOperator(subscriptionId)),
                        Utils.validateValue(deviceInfo.getICCID(subscriptionId)),
                        Utils.validateValue(deviceInfo.getIMSI(subscriptionId)),
                        Utils.validateValue(deviceInfo.getSimStatus(subscriptionId)),
                        Utils.validateValue(deviceInfo.getMCCMNC(subscriptionId)),
                        false,
                        Utils.validateValue(deviceInfo.getNetworkType(subscriptionId)),
                        Utils.validateValue(deviceInfo.getDataState(subscriptionId)),
                        Utils.validateValue(deviceInfo.getIMEI(subscriptionId))
                ));
            }
        }

        // The arguments are positional: fixed literal identifiers and labels, values from
        // DeviceInformation, and nulls. The OS version and the storage are each passed to two
        // consecutive parameters.
        Device deviceInformation = new Device(deviceInfo.getGeneratedDeviceId(),
                "0C28446F-85D3-43A6-A5EB-E3A2D42AC75A", "Mobile device",
                "F6163FAF-D76D-4864-96E1-303D4A605200",
                "Android", DeviceInformation.getDeviceName(), DeviceInformation.getManufacturer(),
                deviceInfo.getModelName(), DeviceInformation.getModelCode(),
                DeviceInformation.getSerialNumber(), DeviceInformation.getProductCode(),
                null, null, null, null, null, null,
                Build.DEVICE, DeviceInformation.getHardwareID(), DeviceInformation.getOSVersion(), DeviceInformation.getOSVersion(),
                deviceInfo.getStorage(), deviceInfo.getStorage(),
                "Android",
                deviceInfo.getModelID(),
                deviceInfo.getVariantID(),
                simArrayList, null, null,
                deviceInfo.hasCdma(), deviceInfo.getHasGSM(), deviceInfo.getHasEuicc(),
                null, null);

        // publicId and piceaId are assigned only as a pair, and only when getPiceaId is non-empty.
        if (!deviceInfo.getPiceaId().isEmpty()) {
            deviceInformation.publicId = deviceInfo.getPublicID();
            deviceInformation.piceaId = deviceInfo.getPiceaId();
        }

        // Each identifier below is copied only when it is non-empty, so an empty string never
        // overwrites the value the constructor left.
        final String imei = deviceInfo.getIMEI();
        if (!imei.isEmpty()) {
            deviceInformation.imei = imei;
        }

        final String imei2 = deviceInfo.getIMEI2();
        if (!imei2.isEmpty()) {
            deviceInformation.imei2 = imei2;
        }

        final String meid = deviceInfo.getMEID();
        if (!meid.isEmpty()) {
            deviceInformation.meid = meid;
        }

        final String tacCode = deviceInfo.getTacCode();
        if (!tacCode.isEmpty()) {
            deviceInformation.tac = tacCode;
        }

        // Samsung CSC information
        final String csc = KDeviceInformation.readSamsungCSC();
        // Unlike the identifiers above, these two values are checked only for null, so an empty
        // string would still be stored.
        if (csc != null) {
            deviceInformation.samsungcsc = csc;
        }

        final String spSoftwareVersion = KDeviceInformation.readServiceProviderSoftwareVersion();
        if (spSoftwareVersion != null) {
            deviceInformation.samsungSpsv = spSoftwareVersion;
        }

        return deviceInformation;
    }
}
