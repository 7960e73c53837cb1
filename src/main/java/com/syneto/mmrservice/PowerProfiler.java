/*
 * Reads the device's power figures through reflection on the platform PowerProfile class and
 * serves them, with fallbacks, for power estimates. The constructor builds one PowerProfile
 * instance and snapshots every scalar key into mProfile and every array key into mArrayProfile.
 * Later lookups read those snapshots, while the per-cluster CPU arrays are read from the live
 * instance on each call. getPowerProfileValue and getPowerProfileArrayValue replace missing or
 * implausible device figures with the built-in estimates and clamp them to the min/max tables.
 * getCPUPowerConsumption picks the closest profiled speed and sums the currents, and getAsJSON
 * exports the raw, unclamped snapshot.
 */
package com.syneto.mmrservice;

import android.content.Context;
import android.os.BatteryManager;

import com.syneto.helpermodule.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to handle the power profile provided in the device.
 */
public final class PowerProfiler {

    private static final String CLASS_NAME = "PowerProfiler";
    /**
     * Hidden platform class, reached only by reflection; if it cannot be loaded or built, every
     * search below returns 0.0 or an empty array.
     */
    private static final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

    // Arrays with all the possible profile define in the device XML file
    private static final List<String> mArguments = Arrays.asList(
            "screen.on",
            "screen.full",
            "wifi.on",
            "wifi.active",
            "wifi.scan",
            "dsp.audio",
            "dsp.video",
            "camera.avg",
            "camera.flashlight",
            "gps.on",
            "radio.active",
            "radio.scanning",
            "radio.on",
            "bluetooth.active",
            "bluetooth.on",
            "bluetooth.controller.idle",
            "bluetooth.controller.rx",
            "bluetooth.controller.tx",
            "modem.controller.idle",
            "modem.controller.rx",
            "modem.controller.tx",
            "wifi.controller.idle",
            "wifi.controller.rx",
            "wifi.controller.tx",
            "cpu.idle",
            "cpu.awake",
            "cpu.clusters.cores",
            "battery.capacity");

    /**
     * Keys read index by index through getAveragePower(String, int). They are the only non-cluster
     * keys searchPowerProfileArrayValue accepts, and they appear as arrays in the JSON export.
     */
    private static final List<String> mArrayArguments = Arrays.asList(
            "cpu.speeds",
            "cpu.active"
    );

    // Estimated CPU speeds (kHz)
    private static final List<Double> mEstimatedCpuSpeeds = Arrays.asList(
            500000.0,
            1000000.0,
            2000000.0
    );

    // Estimated CPU consumptions (mA) for each estimated speed
    private static final List<Double> mEstimatedCpuConsumptions = Arrays.asList(
            70.0, 100.0, 200.0
    );

    // Estimated power consumption for each argument
    private static final Map<String, Double> mEstimatedPowerConsumptions;

    /**
     * Fallback currents in mA, used when the device value is missing or below 1.0. This table
     * holds cpu.active and cpu.active.cluster, which are not in mArguments, but has no entry for
     * battery.capacity or cpu.clusters.cores, so those fall back to 0.0.
     */
    static
    {
        mEstimatedPowerConsumptions = new HashMap<>();
        mEstimatedPowerConsumptions.put("screen.on", 100.0);
        mEstimatedPowerConsumptions.put("screen.full", 220.0);
        mEstimatedPowerConsumptions.put("wifi.on", 1.0);
        mEstimatedPowerConsumptions.put("wifi.active", 150.0);
        mEstimatedPowerConsumptions.put("wifi.scan", 100.0);
        mEstimatedPowerConsumptions.put("dsp.audio", 150.0);
        mEstimatedPowerConsumptions.put("dsp.video", 200.0);
        mEstimatedPowerConsumptions.put("camera.avg", 300.0);
        mEstimatedPowerConsumptions.put("camera.flashlight", 30.0);
        mEstimatedPowerConsumptions.put("gps.on", 55.0);
        mEstimatedPowerConsumptions.put("radio.active", 150.0);
        mEstimatedPowerConsumptions.put("radio.scanning", 90.0);
        mEstimatedPowerConsumptions.put("radio.on", 3.0);
        mEstimatedPowerConsumptions.put("bluetooth.active", 70.0);
        mEstimatedPowerConsumptions.put("bluetooth.on", 1.0);
        mEstimatedPowerConsumptions.put("bluetooth.controller.idle", 0.0);
        mEstimatedPowerConsumptions.put("bluetooth.controller.rx", 0.0);
        mEstimatedPowerConsumptions.put("bluetooth.controller.tx", 0.0);
        mEstimatedPowerConsumptions.put("modem.controller.idle", 0.0);
        mEstimatedPowerConsumptions.put("modem.controller.rx", 0.0);
        mEstimatedPowerConsumptions.put("modem.controller.tx", 0.0);
        mEstimatedPowerConsumptions.put("wifi.controller.idle", 0.0);
        mEstimatedPowerConsumptions.put("wifi.controller.rx", 0.0);
        mEstimatedPowerConsumptions.put("wifi.controller.tx", 0.0);
        mEstimatedPowerConsumptions.put("cpu.idle", 7.0);
        mEstimatedPowerConsumptions.put("cpu.awake", 50.0);
        mEstimatedPowerConsumptions.put("cpu.active", 200.0);
        mEstimatedPowerConsumptions.put("cpu.active.cluster", 300.0);
    }

    // Max power values for each item in the profiler
    private static final Map<String, Double> mMaxPowerConsumptions;

    /**
     * Upper clamp for getPowerProfileValue, and the upper bound on the largest cpu.active entry in
     * getPowerProfileArrayValue; keys absent here are not capped.
     */
    static
    {
        mMaxPowerConsumptions = new HashMap<>();
        mMaxPowerConsumptions.put("screen.on", 200.0);
        mMaxPowerConsumptions.put("screen.full", 440.0);
        mMaxPowerConsumptions.put("wifi.on", 30.0);
        mMaxPowerConsumptions.put("wifi.active", 300.0);
        mMaxPowerConsumptions.put("wifi.scan", 200.0);
        mMaxPowerConsumptions.put("dsp.audio", 300.0);
        mMaxPowerConsumptions.put("dsp.video", 400.0);
        mMaxPowerConsumptions.put("camera.avg", 600.0);
        mMaxPowerConsumptions.put("camera.flashlight", 60.0);
        mMaxPowerConsumptions.put("gps.on", 110.0);
        mMaxPowerConsumptions.put("radio.active", 300.0);
        mMaxPowerConsumptions.put("radio.scanning", 180.0);
        mMaxPowerConsumptions.put("radio.on", 30.0);
        mMaxPowerConsumptions.put("bluetooth.active", 140.0);
        mMaxPowerConsumptions.put("bluetooth.on", 100.0);
        mMaxPowerConsumptions.put("bluetooth.controller.idle", 20.0);
        mMaxPowerConsumptions.put("bluetooth.controller.rx", 20.0);
        mMaxPowerConsumptions.put("bluetooth.controller.tx", 20.0);
        mMaxPowerConsumptions.put("modem.controller.idle", 20.0);
        mMaxPowerConsumptions.put("modem.controller.rx", 20.0);
        mMaxPowerConsumptions.put("modem.controller.tx", 20.0);
        mMaxPowerConsumptions.put("wifi.controller.idle", 20.0);
        mMaxPowerConsumptions.put("wifi.controller.rx", 20.0);
        mMaxPowerConsumptions.put("wifi.controller.tx", 20.0);
        mMaxPowerConsumptions.put("cpu.idle", 50.0);
        mMaxPowerConsumptions.put("cpu.awake", 100.0);
        mMaxPowerConsumptions.put("cpu.active", 400.0);
    }

    // Min power values for each item in the profiler
    private static final Map<String, Double> mMinPowerConsumptions;

    /**
     * Lower clamp, applied before the upper one. Each key listed has a minimum no higher than its
     * maximum, so clamping cannot invert; a bluetooth.controller.rx estimate of 0.0, for example,
     * ends up as 1.0.
     */
    static
    {
        mMinPowerConsumptions = new HashMap<>();
        mMinPowerConsumptions.put("screen.on", 50.0);
        mMinPowerConsumptions.put("screen.full", 150.0);
        mMinPowerConsumptions.put("wifi.on", 1.0);
        mMinPowerConsumptions.put("wifi.active", 20.0);
        mMinPowerConsumptions.put("wifi.scan", 20.0);
        mMinPowerConsumptions.put("dsp.audio", 50.0);
        mMinPowerConsumptions.put("dsp.video", 50.0);
        mMinPowerConsumptions.put("camera.avg", 150.0);
        mMinPowerConsumptions.put("camera.flashlight", 10.0);
        mMinPowerConsumptions.put("gps.on", 30.0);
        mMinPowerConsumptions.put("radio.active", 50.0);
        mMinPowerConsumptions.put("radio.scanning", 30.0);
        mMinPowerConsumptions.put("radio.on", 3.0);
        mMinPowerConsumptions.put("bluetooth.active", 30.0);
        mMinPowerConsumptions.put("bluetooth.on", 1.0);
        mMinPowerConsumptions.put("bluetooth.controller.idle", 1.0);
        mMinPowerConsumptions.put("bluetooth.controller.rx", 1.0);
        mMinPowerConsumptions.put("bluetooth.controller.tx", 1.0);
        mMinPowerConsumptions.put("modem.controller.idle", 1.0);
        mMinPowerConsumptions.put("modem.controller.rx", 1.0);
        mMinPowerConsumptions.put("modem.controller.tx", 1.0);
        mMinPowerConsumptions.put("wifi.controller.idle", 1.0);
        mMinPowerConsumptions.put("wifi.controller.rx", 1.0);
        mMinPowerConsumptions.put("wifi.controller.tx", 1.0);
        mMinPowerConsumptions.put("cpu.idle", 5.0);
        mMinPowerConsumptions.put("cpu.awake", 20.0);
        mMinPowerConsumptions.put("cpu.active", 100.0);
    }

    /**
     * Scalar snapshot filled once in the constructor, with one entry per mArguments key and 0.0
     * where the device gave nothing.
     */
    private final Map<String, Double> mProfile;
    /**
     * Reflected PowerProfile instance; null when construction failed, and replaced by each
     * successful getBatteryCapacityLegacy call.
     */
    private Object mPowerProfile;
    /**
     * Array snapshot per mArrayArguments key, each sorted ascending with duplicates removed.
     */
    private final Map<String, Double[]> mArrayProfile;

    /**
     * Built lazily by getAsJSON and then reused, so every later call returns the same object.
     */
    private JSONObject mJSONObject;

    /**
     * Constructor
     *
     * @param context the application context
     */
    public PowerProfiler(Context context) {
        mProfile = new HashMap<>();
        mArrayProfile = new HashMap<>();
        try {
            // A construction failure leaves mPowerProfile null, which the search helpers treat as
            // an empty profile, so both maps below are still filled.
            mPowerProfile = Class.forName(POWER_PROFILE_CLASS).getConstructor(Context.class)
                    .newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The snapshot is taken once; profile changes after construction are not seen through
        // mProfile or mArrayProfile.
        for (String s : mArguments) {
            mProfile.put(s, searchPowerProfileValue(s));
        }
        for (String s : mArrayArguments) {
            mArrayProfile.put(s, searchPowerProfileArrayValue(s));
        }
    }

    /**
     * Print the power profile provided by the device
     */
    public void printPowerProfile() {
        int numCpus = Runtime.getRuntime().availableProcessors();
        // Never null here: the constructor stores a value for every mArguments key, including this
        // one.
        int coresPerCluster = mProfile.get("cpu.clusters.cores").intValue();

        Log.d(CLASS_NAME, "printPowerProfile()", "POWER PROFILE: ************************************");
        for (String s : mArguments) {
            if (s.equals("cpu.clusters.cores")) {
                Log.d(CLASS_NAME, "printPowerProfile()", s + ": " + mProfile.get(s).intValue() + " cores per cluster");
            } else {
                Log.d(CLASS_NAME, "printPowerProfile()", s + ": " + mProfile.get(s) + " mA");
            }
        }
        for (String s : mArrayArguments) {
            for (int j = 0; j < mArrayProfile.get(s).length; j++) {
                if (s.equals("cpu.speeds")) {
                    Log.d(CLASS_NAME, "printPowerProfile()", s + ": [" + j + "] " + mArrayProfile.get(s)[j] + " kHz");
                } else {
                    Log.d(CLASS_NAME, "printPowerProfile()", s + ": [" + j + "] " + mArrayProfile.get(s)[j] + " mA");
                }
            }
        }
        // A zero core count means the profile has no cluster layout, so the per-cluster listing is
        // skipped; this also keeps the division below from dividing by zero.
        if (coresPerCluster != 0) {
            int numClusters = numCpus / coresPerCluster;
            for (int i = 0; i < numClusters; i++) {
                // Cluster arrays are read live from the PowerProfile instance, not from the
                // snapshot.
                Double[] cpuActive = searchPowerProfileArrayValue("cpu.active.cluster" + i);
                Double[] cpuSpeeds = searchPowerProfileArrayValue("cpu.speeds.cluster" + i);
                for (double j : cpuSpeeds) {
                    Log.d(CLASS_NAME, "printPowerProfile()", "cpu.speeds.cluster: [" + i + "] " + j + " kHz");
                }
                for (double j : cpuActive) {
                    Log.d(CLASS_NAME, "printPowerProfile()", "cpu.active.cluster: [" + i + "] " + j + " mA");
                }
            }
        }
        Log.d(CLASS_NAME, "printPowerProfile()", "POWER PROFILE: ************************************");
    }

    /**
     * Get the battery capacity using the mAh formula
     *
     * @param mContext the application context
     * @return the battery capacity
     */
    public Double getBatteryCapacityLong(Context mContext) {
        BatteryManager mBatteryManager = (BatteryManager) mContext.getSystemService(Context.BATTERY_SERVICE);
        Long energyCounter = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
        Long capacity = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        double convertToMores =  0.1;
        // Guards the division: a zero or negative reading, as returned when a property is not
        // supported, yields 0.0.
        if (energyCounter <= 0 || capacity <= 0) {
            return 0.0;
        }
        // The charge counter is reported in microampere-hours and the capacity as remaining
        // percent, so counter / percent × 0.1 gives the full capacity in mAh. For example, a
        // counter of 2000000 at 50 gives 40000 × 0.1 = 4000.
        double mAhCounterValue = (double)energyCounter / (double)capacity;
        double batteryCapacity = mAhCounterValue * convertToMores;
        // The cast truncates toward zero rather than rounding, so 3999.7 becomes 3999.
        int roundedCapacityValue = (int)batteryCapacity;
        Log.d(CLASS_NAME,"getBatteryCapacityLong",
                "Returning battery capacity - long: "+batteryCapacity+" || Rounded capacity: "+roundedCapacityValue);
        return (double) roundedCapacityValue;
    }

    /**
     * Get the battery capacity using Reflection
     * @param mContext The context used to get the battery capacity.
     * @return The battery capacity (invalid values return 0).
     */
    public double getBatteryCapacityLegacy (Context mContext) {
        double returnValue = 0;
        try {
            // Rebuilds the PowerProfile and replaces the instance made by the constructor. If
            // building throws, the query is skipped, 0 is returned and the old instance stays.
            mPowerProfile = Class.forName(POWER_PROFILE_CLASS).getConstructor(Context.class)
                    .newInstance(mContext);
            returnValue = (double) Class.forName(POWER_PROFILE_CLASS)
                    .getMethod("getAveragePower", String.class)
                    .invoke(this.mPowerProfile, "battery.capacity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(CLASS_NAME,"getBatteryCapacityLegacy",
                "Returning battery capacity legacy: "+returnValue);
        return returnValue;
    }

    /**
     * Get a specific value from the power profile using the name of the property.
     *
     * @param powerProfileName The name of the property to get the power profile.
     * @return The double value associated with the specific power profile property.
     * If the property does not exist it will return 0.
     */
    public Double getPowerProfileValue(String powerProfileName) {

        Double powerProfileValue;
        // A device value counts only if present and at least 1.0; otherwise the estimate is used,
        // or 0.0 when none exists. For example, wifi.on read as 0.5 falls back to 1.0.
        if (mProfile.get(powerProfileName) != null && !(mProfile.get(powerProfileName) < 1.0)) {
            powerProfileValue = mProfile.get(powerProfileName);
        } else {
            powerProfileValue = getEstimatedPowerProfileValue(powerProfileName);
        }
        // Clamping applies only where bounds exist: screen.full read as 500 becomes 440, while
        // battery.capacity has no bounds and passes through unchanged.
        if (mMinPowerConsumptions.get(powerProfileName) != null &&
                powerProfileValue < mMinPowerConsumptions.get(powerProfileName)) {
            powerProfileValue = mMinPowerConsumptions.get(powerProfileName);
        }
        if (mMaxPowerConsumptions.get(powerProfileName) != null &&
                powerProfileValue > mMaxPowerConsumptions.get(powerProfileName)) {
            powerProfileValue = mMaxPowerConsumptions.get(powerProfileName);
        }
        Log.d(CLASS_NAME,"getPowerProfileValue", "Power profile value: "+powerProfileValue);
        return powerProfileValue;
    }

    /**
     * Get a power profile array values from a specific item. Falls back to the estimated
     * values when the device profile is missing, too short or out of range.
     *
     * @param powerProfileName The name of the power profile item
     * @return An array with all the power profile array values
     */
    public Double[] getPowerProfileArrayValue(String powerProfileName) {
        // The estimated arrays are prepared first as the fallback, and any other key falls back to
        // an empty array.
        Double[] powerProfileArrayValues;
        switch (powerProfileName) {
            case "cpu.speeds":
                powerProfileArrayValues = mEstimatedCpuSpeeds.toArray(new Double[0]);
                break;
            case "cpu.active":
                powerProfileArrayValues = mEstimatedCpuConsumptions.toArray(new Double[0]);
                break;
            default:
                powerProfileArrayValues = new Double[0];
                break;
        }
        // A device array is used only if it has at least two entries. For cpu.active, its last
        // entry, which is the largest because the snapshot is sorted, must also lie within 100 to
        // 400 mA, or the estimates are returned. Keys outside mArrayArguments are never in the
        // snapshot, so they get the fallback.
        if (mArrayProfile.get(powerProfileName) != null && mArrayProfile.get(powerProfileName).length >= 2) {
            if (powerProfileName.equals("cpu.active") &&
                    (mArrayProfile.get(powerProfileName)[mArrayProfile.get(powerProfileName).length-1] <
                            mMinPowerConsumptions.get(powerProfileName) ||
                            mArrayProfile.get(powerProfileName)[mArrayProfile.get(powerProfileName).length-1] >
                                    mMaxPowerConsumptions.get(powerProfileName))) {
                return powerProfileArrayValues;
            }
            return mArrayProfile.get(powerProfileName);
        } else {
            return powerProfileArrayValues;
        }
    }

    /**
     * Built once from the raw snapshot, without the fallback or clamping of the getters. A
     * JSONException leaves the object without power_profile_values, and that object is still
     * cached and returned.
     */
    public JSONObject getAsJSON() {
        if (mJSONObject == null) {
            mJSONObject = new JSONObject();
            try {
                JSONObject profile = new JSONObject();
                for (String s : mArguments) {
                    profile.put(s, mProfile.get(s));
                }
                for (String s : mArrayArguments){
                    Double[] values = mArrayProfile.get(s);
                    if (values != null) {
                        JSONArray arrayJSON = new JSONArray();
                        for (Double value: values){
                            arrayJSON.put(value);
                        }
                        profile.put(s, arrayJSON);
                    }
                }
                mJSONObject.put("power_profile_values", profile);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mJSONObject;
    }

    /**
     * Returns the built-in estimate for a key, or 0.0 when none exists, and never null.
     */
    public Double getEstimatedPowerProfileValue(String powerProfileName) {
        Double value = mEstimatedPowerConsumptions.get(powerProfileName);
        if (value == null) {
            return 0.0;
        } else {
            return value;
        }
    }

    /**
     * Search a power profile value using its name.
     *
     * @param key the name of the value
     * @return the value
     */
    private Double searchPowerProfileValue(String key) {
        // Stays 0.0 both when there is no PowerProfile instance and when the reflective call
        // throws.
        double powerProfileValue = 0.0;
        if (mPowerProfile != null) {
            try {
                powerProfileValue = (double) Class.forName(POWER_PROFILE_CLASS)
                        .getMethod("getAveragePower", String.class).invoke(mPowerProfile, key);
            } catch (Exception e) {
                Log.e(CLASS_NAME, "getPowerProfileValue()", "Exception when receiving power profile value: " + e.toString());
            }
        }
        return powerProfileValue;
    }

    /**
     * Search the power profile value for a specific item inside an array using its name and the position in the array
     *
     * @param key the name of the value
     * @return An array with the values
     */
    private Double[] searchPowerProfileArrayValue(String key) {
        // We use tree set to get ordered list of elements.
        Set<Double> set = new TreeSet<>();
        // Only cluster keys and mArrayArguments keys are read; any other key, or a missing
        // instance, yields an empty array.
        if ((key.contains("cpu.active.cluster") || key.contains("cpu.speeds.cluster") || mArrayArguments.contains(key)) && mPowerProfile != null) {
            int i = 0;
            // Reads indices 0, 1, 2 and onward until a call throws or 20 values have been read.
            // The TreeSet sorts the values ascending and drops duplicates, so reads of 300, 100,
            // 100 come back as [100, 300], which can be shorter than the number of indices read.
            while (i < 20){
                try {
                    double d = (double) Class.forName(POWER_PROFILE_CLASS)
                            .getMethod("getAveragePower", String.class, int.class).invoke(mPowerProfile,
                                    key, i);
                    set.add(d);
                    i += 1;
                } catch (Exception e) {
                    Log.e(CLASS_NAME, "getPowerProfileValue()", "Exception when receiving power profile value: " + e.toString());
                    break;
                }
            }
        }
        return set.toArray(new Double[0]);
    }

    /**
     * This method will return the power consumption for the given CPU speed.
     *
     * @param cpuSpeedForProfile The speed to search in the Power Profile.
     * @return The power consumption in mA for the given CPU speed, limited to 800.
     * A speed of 0 returns 600.
     */
    public double getCPUPowerConsumption(int cpuSpeedForProfile) {
        float powerConsumption = 0;
        // A speed of 0 returns a fixed 600 without consulting the profile.
        if (cpuSpeedForProfile == 0) {
            return 600;
        }
        int numCpus = Runtime.getRuntime().availableProcessors();
        // Assumes that all clusters have the same amount of cores.
        int coresPerCluster = mProfile.get("cpu.clusters.cores").intValue();
        if (coresPerCluster != 0) {
            // Integer division: 8 processors at 4 cores per cluster give 2 clusters, and 6 at 4
            // give 1, so leftover cores are not counted.
            int numClusters = numCpus / coresPerCluster;
            for (int i = 0; i < numClusters; i++) {
                Double[] cpuActive = searchPowerProfileArrayValue("cpu.active.cluster" + i);
                Double[] cpuSpeeds = searchPowerProfileArrayValue("cpu.speeds.cluster" + i);
                int speedIndex = 0;
                // We use the speed that is close to the value to use in the profile
                int speedClosest = Integer.MAX_VALUE;
                // A cluster without profiled speeds or currents contributes the 300 mA cluster
                // estimate.
                if (cpuSpeeds.length == 0 || cpuActive.length == 0) {
                    powerConsumption += (getEstimatedPowerProfileValue("cpu.active.cluster"));
                    continue;
                }
                // Speeds are in kHz, so dividing by 1000 compares them in MHz with the argument.
                // For speeds 500000, 1000000 and 2000000 and an argument of 1200, the distances
                // are 700, 200 and 800, so index 1 is chosen. Only indices that also exist in
                // cpuActive can win, and ties keep the earlier index.
                for (int j = 0; j < cpuSpeeds.length; j++) {
                    int actualSpeed = (int) Math.abs((cpuSpeeds[j] / 1000) - cpuSpeedForProfile);
                    if (actualSpeed < speedClosest && j < cpuActive.length) {
                        speedClosest = actualSpeed;
                        speedIndex = j;
                    }
                }
                Log.d(CLASS_NAME, "getCPUSpeedPowerProfileValue()", "Cluster CPU speed closest to given speed: " +
                        cpuSpeeds[speedIndex] + " kHz");
                Log.d(CLASS_NAME, "getCPUSpeedPowerProfileValue()", "Cluster current value for the given speed: " +
                        cpuActive[speedIndex] + " mA");
                // When we have a calculated final cluster power consumption, we add it to the total power consumption
                if (cpuActive[speedIndex] <= 1) {
                    powerConsumption += (getEstimatedPowerProfileValue("cpu.active.cluster"));
                } else {
                    powerConsumption += cpuActive[speedIndex];
                }
            }
        } else {
            // For these keys the getters always return at least two entries, so the index lookups
            // below stay in range.
            Double[] cpuActive = getPowerProfileArrayValue("cpu.active");
            Double[] cpuSpeeds = getPowerProfileArrayValue("cpu.speeds");
            int speedIndex = 0;
            // We use the speed that is close to the value to use in the profile
            int speedClosest = Integer.MAX_VALUE;
            for (int j = 0; j < cpuSpeeds.length; j++) {
                int actualSpeed = (int) Math.abs((cpuSpeeds[j] / 1000) - cpuSpeedForProfile);
                if (actualSpeed < speedClosest && j < cpuSpeeds.length && j < cpuActive.length) {
                    speedClosest = actualSpeed;
                    speedIndex = j;
                }
            }
            Log.d(CLASS_NAME, "getCPUSpeedPowerProfileValue()", "CPU speed closest to given speed: " +
                    cpuSpeeds[speedIndex] + " kHz");
            Log.d(CLASS_NAME, "getCPUSpeedPowerProfileValue()", "Current value for the given speed: " +
                    cpuActive[speedIndex] + " mA");
            // Without clusters, the chosen current counts per processor. With the estimated
            // tables, an argument of 1200 picks 100 mA, which times 4 processors gives 400; a
            // value of 1 mA or less uses the 200 mA estimate instead.
            if (cpuActive[speedIndex] <= 1) {
                powerConsumption = (getEstimatedPowerProfileValue("cpu.active").floatValue() * numCpus);
            } else  {
                powerConsumption =  (cpuActive[speedIndex].floatValue() * numCpus);
            }
        }
        // Hard limit for the CPU power consumption
        if (powerConsumption > 800) {
            // The total is capped, so two clusters drawing 300 and 600 return 800 instead of 900.
            return 800;
        }
        return powerConsumption;
    }

}
