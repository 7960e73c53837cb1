/*
 * Keeps its own copies of a configuration's required "license" object and optional
 * "device_database" object. The constructors and getters copy each object by turning it into a
 * string and parsing it again, so callers and this instance never share a JSONObject.
 */
package com.syneto.mmrservice;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInformationConfig {
    public static final String JSONTagConfigurationLicense = "license";
    public static final String JSONTagConfigurationDeviceDatabase = "device_database";
    private JSONObject mLicenseInformation;
    private JSONObject mDeviceDatabaseInformation;
    // Copy constructor

    public DeviceInformationConfig(DeviceInformationConfig obj) {
        // Empty defaults keep both fields non-null. If the license copy succeeds and the second
        // copy throws, the device database stays empty and only a stack trace is printed.
        mLicenseInformation = new JSONObject();
        mDeviceDatabaseInformation = new JSONObject();
        try {
            this.mLicenseInformation = new JSONObject(obj.mLicenseInformation.toString());
            this.mDeviceDatabaseInformation = new JSONObject(obj.mDeviceDatabaseInformation.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public DeviceInformationConfig(JSONObject jsonObject) throws IllegalArgumentException {
        mLicenseInformation = new JSONObject();
        mDeviceDatabaseInformation = new JSONObject();
        try {
            // getJSONObject throws when "license" is missing or not an object, which makes it
            // required. optJSONObject returns null instead, so a missing device database simply
            // leaves the empty default in place.
            JSONObject obtainedLicenseObject = jsonObject.getJSONObject(JSONTagConfigurationLicense);
            mLicenseInformation = new JSONObject(obtainedLicenseObject.toString());

            // To get device database information
            obtainedLicenseObject = jsonObject.optJSONObject(JSONTagConfigurationDeviceDatabase);
            if (obtainedLicenseObject != null) {
                mDeviceDatabaseInformation = new JSONObject(obtainedLicenseObject.toString());
            }
        } catch (JSONException | IllegalArgumentException err) {
            err.printStackTrace();
            // Both kinds of failure are rethrown as IllegalArgumentException with the original as
            // the cause, so callers only need to handle one exception type.
            throw new IllegalArgumentException(err);
        }
    }

    public JSONObject getLicenseInformation() {
        // Returns a fresh copy each call, so changes made by the caller don't affect this object.
        // The empty object is returned only if parsing fails.
        JSONObject licenseInfo = new JSONObject();
        try {
            licenseInfo = new JSONObject(mLicenseInformation.toString());
        } catch (JSONException ignore) {

        }
        return licenseInfo;
    }

    public JSONObject getDeviceDatabaseInformation() {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo = new JSONObject(mDeviceDatabaseInformation.toString());
        } catch (JSONException ignore) {

        }
        return deviceInfo;
    }
}
