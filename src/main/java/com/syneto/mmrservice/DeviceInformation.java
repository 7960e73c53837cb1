package com.syneto.mmrservice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.euicc.EuiccManager;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.preference.PreferenceManager;

import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.model.workflowConfig.DeviceInfoConfig;
import com.syneto.helpermodule.network.common.NetworkUtils;
import com.syneto.helpermodule.network.data.request.DeviceData;
import com.syneto.helpermodule.network.data.request.Model;
import com.syneto.helpermodule.network.data.request.ModelInfoRequest;
import com.syneto.helpermodule.network.data.request.Referrer;
import com.syneto.helpermodule.network.data.request.RegisterDevice;
import com.syneto.helpermodule.network.data.request.RegisterDeviceInfoRequest;
import com.syneto.helpermodule.network.data.request.Variant;
import com.syneto.helpermodule.network.data.response.DeviceInfo;
import com.syneto.helpermodule.network.data.response.DeviceInfoVariant;
import com.syneto.helpermodule.network.data.response.ModelInfoResponse;
import com.syneto.helpermodule.network.data.response.RegisterDeviceInfoResponse;
import com.syneto.helpermodule.utils.Utilities;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInformation {
    private static final String CLASS_NAME = "DeviceInformation";

    private static final String DEVICE_FID_ANDROID_STR = "Android";
    private static final String DEVICE_FID_ANDROID = "F6163FAF-D76D-4864-96E1-303D4A605200";
    private static final String DEVICE_TID = "0C28446F-85D3-43A6-A5EB-E3A2D42AC75A";
    private static final String DEVICE_TID_STR = "Mobile device";
    private static volatile DeviceInformation mInstance;

    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE
    };

    //***********************
    // Devices whose identifiers override the key-based hardware checks
    //***********************
    private static final String[] CAMERA_BUTTON_EXCEPTION_IDENTIFIERS = {
            "y530-u00", "505", "bird77_a_cu_ics2", "micromax", "s5222", "ghost_verizon", "6055p",
            "capricorn", "rne-l22", "tit-al00", "ghost", "victara", "cun-l21", "ta-1196",
            "6055k", "sailfish", "marlin", "birdy", "bbb100", "bbe100", "6055u",
            "xp8800", "xt2061-3", "s70", "bbf100", "griffin", "asus_x00pd", "lg-h873", "lenovotb-x705f", "s8073b",
            "asus_x00td", "t91eu", "w_c800s", "s61", "z826", "p5l", "c5",
            "huawei p6-u06", "vivo 1723", "t799b", "redmi note 5", "redmi note 7s", "doro_8020x", "starxtrem5",
            "intex_cloud_style_4g", "mi note 10 pro", "umi", "raphael", "venus", "tit-l01",
            "ta-1075", "pyxis", "w-v851", "x30", "op4c41l1", "op4ba2l1", "op4f0bl1", "wvr_sprout",
            "orange dive 30", "blade a410", "iggy", "lg-k120", "huawei cun-l01",
            "xt1524", "monet", "star", "tucana",
            "payton", "lavender",
            "cph2139", "cph2135", "op4b80l1",
            "gluog", "g8vou", "cph2173", "peem00", "cph2185",
            "xt2052-1", "t810h", "t810s", "t773O",
            "gb7n6", "glu0g", "oce-an10", "noh-al00", "ocl-al50", "cph2065",
            "le2113", "le2111", "le2110", "le2117", "le2115",
            "ta-1288", "ta-1285", "ta-1283",
            "2109119dg", "2107119dc", "2109119di", "cph2293",
            "pixel 7", "pixel 6a", "GB7N6, G9S9B16", "GX7AS", "GB62Z", "G1AZG",
            "pixel 7a", "GWKK3", "GHL1X", "G0DZQ", "G82U8", "GVU6C", "GQML3",
            "pixel 8", "GKWS6", "G9BQD",
            "pixel 8 pro", "GC3VE", "G1MNW",
            "PFFM10", "CPH2307", "CPH2043", "PJD110", "CPH2573", "CPH2581",
            "PCKM70", "PCKT00", "PCKM00", "CPH1945", "CPH1951", "PCKM80",
            "23129RN51X", "XT2341-1", "XT2341-2", "XT2341-3", "XT2341-4",
            "GKV4X", "G6GPR", "G8HHN", "G576D", "pixel 8a",
            "CPH2161", "CPH2269"
    };

    private static final String[] MENU_BUTTON_EXCEPTION_IDENTIFIERS = {"220733SI", "220733SG", "220733SL", "220743FI", "220733SH",
            "ELE-L29",
    };

    private static final String[] MUTE_BUTTON_EXCEPTION_IDENTIFIERS = {
            "h60-l04",
            "p2-6011",
            "hiaeuhl_00401",
            "mt7-l09",
            "htc one_m8",
            "sailfish", "marlin",
            "sm-n910",
            "htc_asia_hk",
            "griffin",
            "sm-j530", "sm-a320fl", "sm-a320f",
            "mar-lx1a",
            "lio-l09", "lio-l29", "lio-al00", "lio-tl00",
            "m1903f11i",
            "SM-G780F",
            "SM-G780F/DSM",
            "SM-G780G",
            "SM-G991B",
            "SM-G991B/DS",
            "SM-G991U",
            "SM-G991U1",
            "SM-G991W",
            "SM-G991N",
            "SM-G9910",
            "SM-G991Q",
            "SCG09"
    };

    // Devices that have a mute key even though the key check may say otherwise
    private static final String[] HAS_MUTE_EXCEPTION_IDENTIFIERS = {
            "PJD110",
            "CPH2573",
            "CPH2581"
    };

    private static final String[] HOME_BUTTON_EXCEPTION_IDENTIFIERS = {
            "AGS3-L09", "AGS3-W09", "220733SI", "220733SG", "220733SL", "220743FI", "220733SH",
            "ELE-L29",
    };

    private static final String[] BACK_BUTTON_EXCEPTION_IDENTIFIERS = {
            "AGS3-L09", "AGS3-W09", "220733SI", "220733SG", "220733SL", "220743FI", "220733SH",
            "ELE-L29",
    };

    private static final String[] FACE_ID_EXCEPTION_IDENTIFIERS = {
            "XT2363-2",
            "TB328FU",
            "TB328XU",
            "8496G",
            "RMX3231",
            "RMX2185"
    };

    private static final String[] FINGERPRINT_EXCEPTION_IDENTIFIERS = {
            "SM-X200",
            "SM-X205",
            "RMX3231",
            "RMX2185",
            "Tab 16"
    };

    private static final String[] HAS_FINGERPRINT_EXCEPTION_IDENTIFIERS = {
            "2201117TG",
            "2201117TI",
            "2201117TY",
            "2201117TL",
    };

    private static final String[] HEADPHONE_JACK_EXCEPTION_IDENTIFIERS = {
            "cph1921",
            "SM-A546V",
            "SM-A546U",
            "SM-A546U1",
            "SM-A546B",
            "SM-A546B/DS",
            "SM-A546E",
            "SM-A546E/DS",
            "SM-A5460",
            "SM-A546M",
            "SM-A546M/DS",
            "SM-S918B",
            "SM-S918B/DS",
            "SM-S918U",
            "SM-S918U1",
            "SM-S918W",
            "SM-S918N",
            "SM-S9180",
            "SM-S918E",
            "SM-S918E/DS",
            "22081283G",
            "Tab 16"
    };

    private static final String[] PHYSICAL_DUAL_SIM_IDENTIFIERS = {
            "2211133C",
            "2211133G"
    };

    private static final Object mDeviceInformationListenersLock = new Object();

    private static final Object mInstanceLock = new Object();

    private final String APP_ID = "APP_ID";

    public enum NavigationMode {
        THREE_BUTTON_NAVIGATION,         // Default mode, classic on-screen navigation buttons.
        TWO_BUTTON_NAVIGATION,           // Two-button navigation.
        GESTURE_NAVIGATION               // Gesture navigation.
    }

    /**
     * The type of cellular technology of the device.
     * In case a device has both cellular technology - i.e. GSM and CDMA - is it classified as Both
     */
    public enum CellularTechnology {
        UNKNOWN(0x00),
        NONE(0x01),
        GSM(0x02),
        CDMA(0x03),
        BOTH(0x04);

        private final int hexVal;

        CellularTechnology(int hexVal) {
            this.hexVal = hexVal;
        }

        /**
         * Transforms native enum to integer
         *
         * @param level A state as CellularTechnology.
         * @return A state as integer.
         */
        public static int toInteger(CellularTechnology level) {
            return level.hexVal;
        }

        /**
         * Transforms integer to enum
         *
         * @param state A state as integer.
         * @return A state as {@link CellularTechnology}.
         */
        @NonNull
        public static CellularTechnology fromInteger(int state) {
            // Values not in the table fall back to UNKNOWN rather than throwing.
            for (CellularTechnology s : CellularTechnology.values()) {
                if (s.hexVal == state) return s;
            }
            return UNKNOWN;
        }
    }

    private static final class DeviceInfoApiStatusCode {
        static final int SUCCESS = 0;
        // The API returned an error
        static final int SIGNATURE_ERROR = 1000;
        static final int AUTHENTICATION_ERROR = 1001;
        static final int INVALID_PARAMETERS = 1002;
        static final int DATABASE_ERROR = 1003;
        static final int UNKNOWN_COMMAND = 1004;
        static final int INVALID_REQUEST_CONTENT = 1005;
        static final int INTERNAL_ERROR = -1;
        // The API returned the model of the device, but not a unique variant identifier
        static final int ONLY_MODEL_FOUND = 1113;
        // The API did not return model or variant information
        static final int NOTHING_FOUND = 1100;
    }

    public enum ESimSupportState {
        /**
         * No eSIM support detected, or the Android version has no API to check it.
         */
        UNSUPPORTED(0x00),

        /**
         * The eUICC system feature is declared, but the eUICC manager is not enabled.
         */
        SYSTEM_FEATURE_ONLY(0x01),

        /**
         * The eUICC manager is enabled.
         */
        FULL_SUPPORT(0x02);


        private final int hexVal;

        ESimSupportState(int hexVal) {
            this.hexVal = hexVal;
        }

        public static int toInteger(ESimSupportState level) {
            return level.hexVal;
        }

        @NonNull
        public static ESimSupportState fromInteger(int state) {
            // Values not in the table fall back to UNSUPPORTED.
            for (ESimSupportState s : ESimSupportState.values()) {
                if (s.hexVal == state) return s;
            }
            return UNSUPPORTED;
        }
    }

    /**
     * Performs a check for whether or not the value is a valid IMEI.
     *
     * @param imei is the {@link String} to be checked.
     * @return Returns true if the value has the format of a valid international mobile equipment id (IMEI).
     * @note It is not a check whether a real device exists with the given imei.
     */
    public static boolean isValidIMEI(String imei) {
        return isValidIMEI(imei, "");
    }

    /**
     * Performs a check for whether or not the value is a valid IMEI.
     *
     * @param imei   is the {@link String} to be checked.
     * @param prefix is a prefix that must be correctly set for the value to be accepted.
     * @return Returns true if the value has the format of a valid international mobile equipment id (IMEI).
     * @note It is not a check whether a real device exists with the given imei.
     */
    public static boolean isValidIMEI(String imei, String prefix) {
        // The prefix must match before the format check, and an empty prefix accepts any value.
        // Only 14 or 15 ASCII digits pass the regex; letters, separators and other lengths return
        // false.
        if (imei.startsWith(prefix) && imei.matches("^\\d{14,15}$")) {
            int length = imei.length();
            // A 14-digit value has no check digit to verify, so it is accepted on format alone.
            if (length == 14) {
                // There might be no check digit at all on some ROMs
                return true;
            } else {
                // The check digit is recomputed from the first 14 digits and compared with the
                // 15th. The Character result is unboxed for the == comparison with a char.
                String substring = imei.substring(0, 14);
                Character checkDigit = calculateCheckDigit(substring);
                return checkDigit == imei.charAt(imei.length() - 1);
            }
        } else {
            return false;
        }
    }
    
    /////////////////////////////////////////////////
    // Instance
    /////////////////////////////////////////////////

    private final Context mContext;

    private boolean mIsManualIMEI;
    private String mIMEI;
    private boolean mIsManualIMEI2;
    private String mIMEI2;
    private boolean mIsManualMEID;
    private String mMEID;
    private String mIMSI;
    private String mICCID;
    private String mOperator;
    private CellularTechnology mCellularTechnology;
    private String mBrandName;
    private String mModelName;
    private DeviceInfoConfig mDeviceInformationConfig;

    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<DeviceInformationListener> mDeviceInformationListeners = new ArrayList<>();

    private Bitmap mDeviceImage;
    private String mModelID;
    private String mVariantID;
    private boolean mModelInfoFetched;
    private JSONObject mLegacyJSON;
    private Boolean hasGSM = null;
    private Boolean hasEuicc = null;
    private URL mDeviceImageURL;
    private List<ModelInfoResponse> alternateModelsArray;

    // just alternative model name from server response
    private String mSelectedAlternativeModelName = "";

    // contains all Alternative model names and model name from server response
    private List<String> mAlternativeModelNames = new ArrayList<>();

    // contains all Alternative manufacture names from server response
    private List<String> mAlternativeManufacturerNames = new ArrayList<>();


    private static String mManufacturer;
    private boolean mWirelessChargingSupported;
    private String mSDCardSupported = null;
    private String mNFCSupported = null;
    private String mDeviceID;
    private String mRemoteDeviceId = null;
    private boolean mRegistered;
    private String mKey = "";
    private String mClientID = "";

    private static String mSerial;
    private static boolean mIsManualSerial;


    /**
     * The application context is kept so this long-lived singleton never holds an Activity. The
     * hardware identifiers are read first; any that come back empty are replaced from the manual
     * values stored in shared preferences.
     */
    private DeviceInformation(@NonNull Context context) {
        mContext = context.getApplicationContext();
        updateTelephonyInfo();

        mIMEI = getIMEI();
        // The manual flag means only "the device gave no value". The stored manual value may still
        // be null, in which case the getter returns "" and triggers another telephony read.
        mIsManualIMEI = mIMEI.isEmpty();
        if (mIsManualIMEI) {
            mIMEI = readStringFromSharedPreferences("manual_imei", null);
        }

        mIMEI2 = getIMEI2();
        mIsManualIMEI2 = mIMEI2.isEmpty();
        if (mIsManualIMEI2) {
            mIMEI2 = readStringFromSharedPreferences("manual_imei2", null);
        }

        mMEID = getMEID();
        mIsManualMEID = mMEID.isEmpty();
        if (mIsManualMEID) {
            mMEID = readStringFromSharedPreferences("manual_meid", null);
        }

        mSerial = getSerialNumber();
        // The serial uses null, not empty, as its "not found" signal, matching the return contract
        // of getSerialNumber.
        mIsManualSerial = mSerial == null;
        if (mIsManualSerial) {
            mSerial = readStringFromSharedPreferences("manual_serial", null);
        }

        mDeviceImageURL = getDeviceImageURL();

        // Listeners registered at this point are none, but this call also attempts device
        // registration, which only proceeds once a configuration has been set.
        notifyDeviceInformationUpdated();
        // The eUICC check runs on a worker thread and writes hasEuicc on the main thread later.
        // Until then getHasEuicc returns null.
        checkHasEuicc(hasEuicc -> {
            this.hasEuicc = hasEuicc;
        });
    }


    /**
     * The caller must ensure that Context is application context.
     *
     * @param context Context is Singleton so Context initialization does not hold an Activity context.
     * @return the instance.
     * @throws IllegalArgumentException if the context is null.
     */
    @NonNull
    public static DeviceInformation getInstance(@NonNull Context context) throws IllegalArgumentException {
        // The @NonNull annotation is not enforced at runtime, so a null is rejected explicitly.
        if (context == null) {
            Log.e(CLASS_NAME, "getInstance()", "Context is null.");
            throw new IllegalArgumentException("Context is not allowed to be null.");
        }
        // Double-checked locking: mInstance is volatile, so a thread that sees it non-null also
        // sees the constructor's writes. Only the first caller's context is used; later contexts
        // are ignored.
        if (mInstance == null) {
            synchronized (mInstanceLock) {
                if (mInstance == null) {
                    mInstance = new DeviceInformation(context);
                }
            }
        }
        return mInstance;
    }

    ///////////

    public List<ModelInfoResponse> getAlternativeModelArray() {
        return alternateModelsArray == null ? new ArrayList<>() : alternateModelsArray;
    }


    /**
     * Interface for listeners that want to be notified of updates to the device information
     * (device name, model name, IMEI numbers, hardware ID etc).
     */
    public interface DeviceInformationListener {
        /**
         * This callback method will be called whenever the device information is updated.
         *
         * @param deviceInformation The updated device information.
         */
        void onDeviceInformationUpdated(DeviceInformation deviceInformation);

        /**
         * This callback method will be called whenever DeviceInformation needs the user to grant
         * permission to use a restricted API.
         * <p>
         * Showing the permission request dialog and invoking the callback is up to the listener.
         *
         * @param permissions The required permissions.
         * @param callback    The callback when the permissions has successfully been obtained.
         */
        void onPermissionsNeeded(String[] permissions, PermissionsCallback callback);
    }

    /**
     * Adds a new listener to the device information.
     *
     * @param deviceInformationListener The listener.
     */
    public void registerDeviceInformationListener(DeviceInformationListener deviceInformationListener) {
        Log.d(CLASS_NAME, "registerDeviceInformationListener()", "Registering new DeviceInformationListener: " + deviceInformationListener);
        synchronized (mDeviceInformationListenersLock) {
            // Registering the same listener twice has no effect, so it is notified only once per
            // event.
            if (!mDeviceInformationListeners.contains(deviceInformationListener)) {
                mDeviceInformationListeners.add(deviceInformationListener);
                Log.d(CLASS_NAME, "registerDeviceInformationListener()", "Added listener: " + deviceInformationListener);
            }
        }
    }

    /**
     * Removes a previously added listener from the device information.
     *
     * @param deviceInformationListener The listener.
     */
    public void unregisterDeviceInformationListener(DeviceInformationListener deviceInformationListener) {
        Log.d(CLASS_NAME, "unregisterServiceListener()", "Unregistering DeviceInformationListener: " + deviceInformationListener);
        synchronized (mDeviceInformationListenersLock) {
            mDeviceInformationListeners.remove(deviceInformationListener);
            Log.d(CLASS_NAME, "unregisterServiceListener()", "Removed listener: " + deviceInformationListener);
        }
    }

    /**
     * Updates the device information. This method can be called to ensure the device information is up-to-date externally,
     * as it is only manually updated internally.
     */
    public void update() {
        Log.d(CLASS_NAME, "update()", "Updating device information");
        // Runs on a new thread because the telephony queries can block. Listeners are still called
        // on the main thread, through runOnMainThread.
        new Thread(() -> {
            // Check permissions
            List<String> missingPermissions = checkMissingPermissions();
            notifyMissingPermissions(missingPermissions);
            // Update device info
            updateTelephonyInfo();
            notifyDeviceInformationUpdated();
        }).start();
    }

    /**
     * Checks if all required permissions are granted by the user.
     *
     * @return true if all needed permissions are given, false otherwise.
     */
    public boolean hasRequiredPermissions() {
        return checkMissingPermissions().isEmpty();
    }

    /**
     * Checks which permissions are missing.
     *
     * @return The permissions that are missing.
     */
    private List<String> checkMissingPermissions() {
        List<String> missingPermissions = new ArrayList<>();
        int targetSdkVersion = mContext.getApplicationInfo().targetSdkVersion;
        for (String permission : REQUIRED_PERMISSIONS) {
            // Apps targeting M or later use runtime permission checks. Older targets go through
            // PermissionChecker, which also reflects app-op denial for install-time permissions.
            if ((targetSdkVersion >= Build.VERSION_CODES.M
                    && ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED)
                    || (targetSdkVersion < Build.VERSION_CODES.M
                    && PermissionChecker.checkSelfPermission(mContext, permission) != PermissionChecker.PERMISSION_GRANTED)) {
                missingPermissions.add(permission);
            }
        }
        return missingPermissions;
    }

    /**
     * Notifies the listeners about the missing permissions.
     *
     * @param permissions The permissions that are missing.
     */
    private void notifyMissingPermissions(List<String> permissions) {
        if (!permissions.isEmpty()) {
            // The callback passed to listeners re-reads telephony data on a new thread once the
            // permission request is handled, whatever its outcome.
            notifyPermissionsNeeded(permissions.toArray(new String[0]), () -> new Thread(() -> {
                updateTelephonyInfo();
                // Having new permissions to DI is like having a new object
                // re-fetch its info.
                if (hasRequiredPermissions()) {
                    // Clearing the static serial cache forces getSerialNumber to query again now
                    // that READ_PHONE_STATE may be granted. The return value is discarded because
                    // the call repopulates mSerial itself.
                    mSerial = null;
                    getSerialNumber();
                }
                notifyDeviceInformationUpdated();
            }).start());
        }
    }

    ////////////////////////////////////////////////
    // Device identification
    ////////////////////////////////////////////////

    /**
     * Returns the Android ID of the device.
     *
     * @return the public id, or an empty String if it is not available.
     */
    @NonNull
    public String getPublicID() {
        // ANDROID_ID is cached after the first non-null read. A null read is retried on the next
        // call.
        if (mDeviceID == null) {
            String androidId = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            mDeviceID = androidId;
        }
        return mDeviceID != null ? mDeviceID : "";
    }

    /**
     * Get the device id returned by the device database.
     * This value will be available only after the device has been registered.
     *
     * @return a token.
     */
    @NonNull
    public String getPiceaId() {
        return mRemoteDeviceId != null ? mRemoteDeviceId : "";
    }

    /**
     * Generated identifier of the device, stored in the shared preferences.
     * Independent from imei/meid/serial number to have an identifier 100% of the time.
     *
     * @return an UUID.
     */
    @NonNull
    public String getGeneratedDeviceId() {
        // The UUID is created on first use and persisted, so it stays stable until the preferences
        // are cleared with clearSharedPrefs or the app data is removed.
        String DeviceId = readStringFromSharedPreferences("generated_device_id", null);
        if (DeviceId == null) {
            Log.d(CLASS_NAME, "getGeneratedDeviceId", "generate new device Id");
            UUID uuid = UUID.randomUUID();
            DeviceId = uuid.toString();
            writeStringToSharedPreferences("generated_device_id", DeviceId);
        }
        Log.d(CLASS_NAME, "getGeneratedDeviceId", "Getting device Id : " + DeviceId);
        return DeviceId;
    }

    /**
     * Clear all shared preferences stored by DeviceInformation.
     */
    public void clearSharedPrefs() {
        // The "manual_*", "device_image", "generated_device_id" and "APP_ID" entries all live in
        // this file, so clearing it also resets the generated IDs and manual identifiers. The
        // in-memory fields keep their values until they are reloaded.
        SharedPreferences prefs = mContext.getSharedPreferences("DeviceInformation", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();

    }

    /**
     * Get the universal device type id
     *
     * @return Returns the universal device type id
     */
    @NonNull
    public static String getDeviceTid() {
        return DEVICE_TID;
    }

    /**
     * Get the universal device family id for Android
     *
     * @return the universal device family id for Android
     */
    @NonNull
    public static String getDeviceFidAndroid() {
        return DEVICE_FID_ANDROID;
    }

    /**
     * Gets the hardware ID for the device.
     *
     * @return the hardware id -
     */
    @NonNull
    public static String getHardwareID() {
        // Four fields joined by ';', for example "board;device;MODELCODE;product". The model part
        // comes from getModelCode and is upper-case, while the other parts are raw Build values.
        return Build.BOARD + ";" + Build.DEVICE + ";" + getModelCode() + ";" + Build.PRODUCT;
    }

    /**
     * Gets ICCID of the SIM card for the given subscription.
     *
     * @param slot is the subscription id.
     * @return the ICCID (Integrated circuit card identification), or an empty String.
     */
    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public String getICCID(int slot) {
        // The argument is a subscription id, not a physical slot index. An inactive id yields "".
        SubscriptionManager subscriptionManager = (SubscriptionManager) mContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfo(slot);
        if (subscriptionInfo != null) {
            return subscriptionInfo.getIccId();
        } else {
            return "";
        }

    }

    /**
     * Gets MobileCountryCode and MobileNetworkCode of the SIM card for the given subscription.
     *
     * @param slot is the subscription id.
     * @return A number to identify the network, e.g 23420 - 5 digits long.
     * The first 3 digits is a Mobile Country Code (MCC), the last two digits are Mobile Network Code (MNC). If no sim card is present the value is set to null.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Integer getMCCMNC(int slot) {
        String mccmnc;
        SubscriptionManager subscriptionManager = (SubscriptionManager) mContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfo(slot);
        try {
            // From Q, MCC and MNC are read as strings. Before Q, they are zero-padded to 3 and 2
            // digits. For example, MCC 234 and MNC 20 give "23420", which becomes 23420. The
            // Integer cannot keep leading zeros of the combined string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mccmnc = subscriptionInfo.getMccString() + subscriptionInfo.getMncString();
            } else {
                mccmnc = String.format(Locale.ROOT, "%03d", subscriptionInfo.getMcc()) + String.format(Locale.ROOT, "%02d", subscriptionInfo.getMnc());
            }
            return Integer.parseInt(mccmnc);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Check whether the device has SD card slot (removable storage)
     *
     * @param context Context is Singleton so Context initialization does not hold an Activity context.
     * @return true if the device has SD card slot, otherwise false
     */
    public static boolean hasSDCardSlot(Context context) {
        final String state = Environment.getExternalStorageState();
        // Neither mounted nor read-only mounted means no usable external storage, so no removable
        // media is reported.
        if (!Environment.MEDIA_MOUNTED.equals(state)
                && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // Device has either no SD card or one in non mounted state
            Log.d(CLASS_NAME, "hasSDCardSlot()", "SD card state: " + state);
            return false;
        } else {
            // The app-specific external directories include one per mounted volume. A removable
            // one proves there is a card slot in use.
            File[] externalDirs = ContextCompat.getExternalFilesDirs(context, null);
            for (File dir : externalDirs) {
                if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                    Log.d(CLASS_NAME, "hasSDCardSlot()", "found external Dir: " + dir);
                    return true;
                }
            }
            // From N, all storage volumes are listed, which also reveals removable volumes that
            // have no app directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                List<StorageVolume> volumes = storageManager.getStorageVolumes();
                for (StorageVolume volume : volumes) {
                    if (volume.isRemovable()) {
                        Log.d(CLASS_NAME, "hasSDCardSlot()", "found removable volume: " + volume);
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Gets the ICCID for the SIM card on the default phone slot.
     *
     * @return the ICCID (Integrated circuit card identification) for the default phone service.
     */
    @NonNull
    @SuppressLint("MissingPermission")
    public String getICCID() {
        // The ICCID is cached once read. A SecurityException leaves it null so a later call can
        // retry after permission is granted.
        if (mICCID == null) {
            final TelephonyManager telephonyManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                try {
                    mICCID = telephonyManager.getSimSerialNumber();
                } catch (SecurityException e) {
                    // Corresponding permissions not available (they're missing or they were not granted yet)!
                }
            }
        }
        return mICCID != null ? mICCID : "";
    }

    /**
     * Returns the unique subscriber ID, for example, the IMSI for a GSM phone.
     *
     * @return the IMSI (International mobile subscription identifier) for the default phone service, or an empty String.
     */
    @NonNull
    @SuppressLint("MissingPermission")
    public String getIMSI() {
        // The IMSI is cached the same way as the ICCID, with retry while it is still null.
        if (mIMSI == null) {
            final TelephonyManager telephonyManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                try {
                    mIMSI = telephonyManager.getSubscriberId();
                } catch (SecurityException e) {
                    // Corresponding permissions not available (they're missing or they were not granted yet)!
                }
            }
        }
        return mIMSI != null ? mIMSI : "";
    }

    /**
     * Gets the IMEI TAC code for the default phone.
     *
     * @return the IMEI TAC code.
     */
    @NonNull
    public String getTacCode() {
        @SuppressLint("HardwareIds") final TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String result = null;
        // From Q, the platform supplies the TAC directly. Otherwise the first 8 digits of the
        // IMEI, or of the MEID when there is no IMEI, are used. For example, IMEI 490154203237518
        // gives TAC 49015420.
        if (telephonyManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            result = telephonyManager.getTypeAllocationCode();
        }

        if (result == null) {
            @NonNull final String imei = getIMEI();
            if (!imei.isEmpty()) {
                // getIMEI returns only empty strings or validated 14- or 15-character values, so
                // substring(0, 8) cannot go out of range.
                result = imei.substring(0, 8);
            } else {
                /* Alternative MEID present? */
                @NonNull final String meid = getMEID();
                if (!meid.isEmpty()) {
                    result = meid.substring(0, 8);
                } else {
                    result = "";
                }
            }
        }

        return result;
    }

    /**
     * Gets the IMEI 2 TAC code for the default phone.
     *
     * @return the IMEI 2 TAC code.
     */
    @NonNull
    public String getTacCode2() {
        @SuppressLint("HardwareIds") final TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String result = null;
        if (telephonyManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // TAC for slot 1. It falls back to the first 8 characters of IMEI 2, or "" when there
            // is no IMEI 2.
            result = telephonyManager.getTypeAllocationCode(1);
        }

        if (result == null) {
            @NonNull final String imei = getIMEI2();
            if (!imei.isEmpty()) {
                result = imei.substring(0, 8);
            } else {
                result = "";
            }
        }

        return result;
    }

    /**
     * Returns the unique subscriber ID (IMSI) for the given subscription.
     *
     * @param slot is the subscription id.
     * @return the IMSI (International mobile subscription identifier) for the specific sim card on hand -
     */
    public String getIMSI(int slot) {
        @NonNull final TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        @Nullable String result = "";
        // From N, a subscription-specific TelephonyManager is used. Earlier releases only have the
        // hidden getSubscriberId(int), which is reached through reflection; any failure leaves "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getIMSIfromTelephony(slot);
        } else {
            try {
                @NonNull final Class<?> telephonyManagerCls
                        = Class.forName(TelephonyManager.class.getName());
                @NonNull final Method getSubscriberIdMethod = telephonyManagerCls.getMethod(
                        "getSubscriberId", new Class[]{int.class}
                );
                result = (String) getSubscriberIdMethod.invoke(telephonyManager, slot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result != null ? result : "";
    }

    /**
     * Returns the unique subscriber ID (IMSI) for the given subscription, read via a
     * subscription-specific TelephonyManager. Only available up to Android P.
     *
     * @param slot is the subscription id.
     * @return the IMSI (International mobile subscription identifier) for the specific sim card on hand -
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getIMSIfromTelephony(int slot) {
        @NonNull final TelephonyManager telephonyManager = ((TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE)).createForSubscriptionId(slot);

        String result = "";
        // From Q, getSubscriberId is not available to ordinary apps, so the result stays "".
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            result = telephonyManager.getSubscriberId();
        }

        return result;
    }

    /**
     * Set device's IMEI manually
     *
     * @param imei is a string with length 14 or 15.
     */
    public void setIMEI(@NonNull String imei) {
        // Null and empty input are ignored, so manual values can only be replaced, not cleared,
        // through this setter.
        if (imei != null && !imei.isEmpty()) {
            // A 14-digit value gets its Luhn digit appended before it is stored. For example,
            // "49015420323751" is stored as "490154203237518". Other lengths are stored unchanged.
            if (imei.length() == 14) {
                imei += calculateCheckDigit(imei);
            }
            mIMEI = imei;
            mIsManualIMEI = true;
            writeStringToSharedPreferences("manual_imei", imei);
            notifyDeviceInformationUpdated();
        }
    }

    /**
     * Returns the IMEI for the default phone service.
     *
     * @return a IMEI, a String - 15 digits long if a check digit is present, 14 digits otherwise
     * If the device does not have an IMEI, an empty String is returned.
     */
    @NonNull
    public String getIMEI() {
        // A null IMEI triggers a fresh telephony read on each call until a value is found or set
        // manually.
        if (mIMEI == null) {
            updateTelephonyInfo();
        }
        return (mIMEI != null) ? mIMEI : "";
    }

    /**
     * Returns state of SIM card for the default phone.
     * No permission needed
     * <p> The Status codes values are:<br>
     * <ul>
     * <li>0 - SIM_STATE_UNKNOWN</li>
     * <li> 1 - SIM_STATE_ABSENT</li>
     * <li>  2 - SIM_STATE_PIN_REQUIRED</li>
     * <li>  3 - SIM_STATE_PUK_REQUIRED</li>
     * <li>  4 - SIM_STATE_NETWORK_LOCKED</li>
     * <li>   5 - SIM_STATE_READY</li>
     * <li>   6 - SIM_STATE_NOT_READY</li>
     * <li>   7 - SIM_STATE_PERM_DISABLED</li>
     * <li>   8 - SIM_STATE_CARD_IO_ERROR</li>
     * <li> 9 - SIM_STATE_CARD_RESTRICTED</li>
     * </ul>
     *
     * @return sim status
     */
    public int getSimStatus() {
        @NonNull final TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimState();
    }

    /**
     * Returns state of SIM card for the given subscription.
     * No permission needed
     * <p> The Status codes values are:<br>
     * <ul>
     * <li>0 - SIM_STATE_UNKNOWN</li>
     * <li> 1 - SIM_STATE_ABSENT</li>
     * <li>  2 - SIM_STATE_PIN_REQUIRED</li>
     * <li>  3 - SIM_STATE_PUK_REQUIRED</li>
     * <li>  4 - SIM_STATE_NETWORK_LOCKED</li>
     * <li>   5 - SIM_STATE_READY</li>
     * <li>   6 - SIM_STATE_NOT_READY</li>
     * <li>   7 - SIM_STATE_PERM_DISABLED</li>
     * <li>   8 - SIM_STATE_CARD_IO_ERROR</li>
     * <li> 9 - SIM_STATE_CARD_RESTRICTED</li>
     * </ul>
     *
     * @param subscriptionId is the subscription id.
     * @return sim status, or -1 if it could not be read
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int getSimStatus(int subscriptionId) {
        @NonNull final TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        int simState;
        // Before N, the subscription is mapped to its physical slot index, and the hidden
        // getSimState(int) is called by reflection. -1 signals that the state could not be read or
        // the subscription is inactive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return telephonyManager.createForSubscriptionId(subscriptionId).getSimState();
        } else {
            final SubscriptionManager subscriptionManager = (SubscriptionManager)
                    mContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfo(subscriptionId);

            if (subscriptionInfo != null) {
                int slotIndex = subscriptionManager.getActiveSubscriptionInfo(subscriptionId).getSimSlotIndex();

                try {
                    @NonNull final Class<?> telephonyManagerCls
                            = Class.forName(TelephonyManager.class.getName());
                    @NonNull final Method getSimStateMethod = telephonyManagerCls.getMethod(
                            "getSimState", new Class[]{int.class}
                    );
                    simState = (Integer) getSimStateMethod.invoke(telephonyManager, slotIndex);
                    return simState;
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Returns a value indicating the current data connection state for the default phone.
     * <p> The values are:<br>
     * <ul>
     * <li>0 - unknown</li>
     * <li>1 - disconnected</li>
     * <li>2 - connecting</li>
     * <li>3 - connected</li>
     * <li>4 - suspended</li>
     * </ul>
     *
     * @return User data connection state.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int getDataState() {
        @NonNull final TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        return resolveDataState(telephonyManager.getDataState());
    }

    /**
     * Returns a value indicating the current data connection state for the given subscription.
     * See {@link #getDataState()} for the values.
     *
     * @param subscriptionId is the subscription id.
     * @return User data connection state.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int getDataState(int subscriptionId) {
        int algoState;
        @NonNull final TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return resolveDataState(telephonyManager.createForSubscriptionId(subscriptionId).getDataState());
        } else {
            // Before N there is no per-subscription data state. The default-phone state is
            // reported only when the subscription's IMSI matches the default IMSI; otherwise -1 is
            // passed, which resolves to 0 (unknown).
            @Nullable String callerIMSI = getIMSI();
            @Nullable String simSlotIMSI = getIMSI(subscriptionId);

            if (callerIMSI.equals(simSlotIMSI)) {
                algoState = telephonyManager.getDataState();
            } else {
                algoState = -1;
            }
            return resolveDataState(algoState);
        }
    }

    /**
     * Returns the IMEI of the SIM slot used by the given subscription.
     * null is returned if the subscription is not active or its slot is neither 0 nor 1.
     *
     * @param slot is the subscription id
     * @return the IMEI of the given phone
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public String getIMEI(int slot) {
        // The argument is a subscription id. Its slot index 0 maps to IMEI 1 and slot index 1 maps
        // to IMEI 2; other slots, or an inactive id, give null.
        updateTelephonyInfo();
        String imei = null;
        final SubscriptionManager subscriptionManager = (SubscriptionManager)
                mContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        SubscriptionInfo info = subscriptionManager.getActiveSubscriptionInfo(slot);
        if (info != null) {
            int subId = info.getSimSlotIndex();
            if (subId == 0) {
                imei = mIMEI;
            } else if (subId == 1) {
                imei = mIMEI2;
            }
        }
        return imei;
    }

    /**
     * Returns the radio technology (network type) currently in use on the device, mapped by
     * {@link #resolveNetworkType(int)}.
     * Requires Permission: READ_PHONE_STATE.
     *
     * @return the resolved radio technology
     */
    public int getNetworkType() {
        // Without READ_PHONE_STATE, getNetworkType would throw, so "unknown" is reported instead,
        // which resolves to 0.
        if (hasRequiredPermissions()) {
            @NonNull final TelephonyManager telephonyManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return resolveNetworkType(telephonyManager.getNetworkType());

        } else {
            return resolveNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        }
    }

    /**
     * Requires Permission: READ_PHONE_STATE
     * Returns the radio technology (network type) currently in use for the given subscription, mapped by
     * {@link #resolveNetworkType(int)}.
     *
     * @param subId is the SubId for which the NetworkType needs to be returned.
     * @return the resolved radio technology
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int getNetworkType(int subId) {
        @NonNull final TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        int level;
        // Before N, the hidden getNetworkType(int) is used by reflection. A failure yields -1,
        // which resolves to 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            level = telephonyManager.createForSubscriptionId(subId).getNetworkType();
        } else {
            try {
                @NonNull final Class<?> telephonyManagerCls
                        = Class.forName(TelephonyManager.class.getName());
                @NonNull final Method getNetworkTypeMethod = telephonyManagerCls.getMethod(
                        "getNetworkType", new Class[]{int.class}
                );
                level = (Integer) getNetworkTypeMethod.invoke(telephonyManager, subId);
            } catch (Exception e) {
                e.printStackTrace();
                level = -1;
            }
        }
        return resolveNetworkType(level);
    }

    /**
     * Returns MobileNetworkCode and MobileCountryCode of SIM cards(s) on a device.
     * The first 3 digits is a Mobile Country Code (MCC)
     * The last two digits are Mobile Network Code (MNC).
     * If no sim card is present the value is set to null.
     *
     * @return A number to identify the network, e.g 23420 - 5 digits long
     */
    @Nullable
    public Integer getMCCMNC() {
        String mccmnc;
        final TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // This reads the registered network's MCC+MNC, not the SIM's. It is "" when not
        // registered, which fails to parse and returns null.
        mccmnc = telephonyManager.getNetworkOperator();
        if (mccmnc != null) {
            try {
                Integer mccmncInt = Integer.parseInt(mccmnc);
                return mccmncInt;
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            return null;
        }
    }


    /**
     * Returns if IMEI has been set manually
     *
     * @return true if IMEI has been set manually.
     */
    public boolean isManualIMEI() {
        return mIsManualIMEI;
    }

    /**
     * Set device's IMEI 2 manually.
     *
     * @param imei is a string with length 14 or 15.
     */
    public void setIMEI2(@NonNull String imei) {
        if (imei != null && !imei.isEmpty()) {
            if (imei.length() == 14) {
                imei += calculateCheckDigit(imei);
            }
            mIMEI2 = imei;
            mIsManualIMEI2 = true;
            writeStringToSharedPreferences("manual_imei2", imei);
            notifyDeviceInformationUpdated();
        }
    }

    /**
     * Returns the IMEI 2, which is the IMEI for slot 1.
     * <p>
     * If the device does not have an IMEI 2, an empty String is returned.
     */
    @NonNull
    public String getIMEI2() {
        if (mIMEI2 == null) {
            updateTelephonyInfo();
        }
        return mIMEI2 != null ? mIMEI2 : "";
    }

    /**
     * Returns if IMEI 2 has been set manually
     *
     * @return true if IMEI 2 has been set manually.
     */
    public boolean isManualIMEI2() {
        return mIsManualIMEI2;
    }

    /**
     * Set device's MEID manually.
     *
     * @param meid is a string (max. 15 digits long).
     */
    public void setMEID(@NonNull String meid) {
        if (meid != null && !meid.isEmpty()) {
            mMEID = meid;
            mIsManualMEID = true;
            writeStringToSharedPreferences("manual_meid", meid);
            notifyDeviceInformationUpdated();
        }
    }

    /**
     * Get the MEID.
     * <p>
     * If the device does not have an MEID, an empty String is returned.
     */
    @NonNull
    public String getMEID() {
        if (mMEID == null) {
            updateTelephonyInfo();
        }
        return mMEID != null ? mMEID : "";
    }

    /**
     * Returns if MEID has been set manually
     *
     * @return true if MEID has been set manually.
     */
    public boolean isManualMEID() {
        return mIsManualMEID;
    }

    /**
     * Gets the manufacturer of this Android device. Uses the manufacturer from the server response
     * if available, otherwise a harmonized Build.MANUFACTURER.
     *
     * @return the manufacturer.
     */
    @NonNull
    public static String getManufacturer() {
        // mManufacturer is static and set from the server response, so once set it overrides the
        // local Build value for all callers.
        if (mManufacturer != null) {
            return mManufacturer;
        } else {
            // Harmonize manufacturer names
            String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
            if (manufacturer.equals("lge") || manufacturer.equals("lg")) {
                manufacturer = "LG";
            } else if (manufacturer.equals("tct") || manufacturer.equals("tcl")) {
                manufacturer = "Alcatel";
            } else if (manufacturer.equals("agm")) {
                manufacturer = "AGM";
            } else if (manufacturer.equals("htc")) {
                manufacturer = "HTC";
            } else if (manufacturer.equals("mls")) {
                manufacturer = "MLS";
            } else if (manufacturer.equals("oneplus")) {
                manufacturer = "OnePlus";
            } else if (manufacturer.equals("blackberry")) {
                manufacturer = "BlackBerry";
            } else if (!manufacturer.isEmpty()) {
                manufacturer = Utils.capitalize(manufacturer);
            }
            return manufacturer;
        }
    }

    /**
     * Returns the brand name according to the server or manufacturer name
     *
     * @return the brand name
     */
    public String getBrandName() {
        return mBrandName != null ? mBrandName : getManufacturer();
    }

    /**
     * Gets the model name of this Android device, as set or received from the server.
     *
     * @return the model name, or an empty String.
     */
    @NonNull
    public String getModelName() {
        return mModelName != null ? mModelName : "";
    }

    /**
     * Set the model name
     */
    public void setModelName(String modelName) {
        this.mModelName = modelName;
    }

    /**
     * Gets the user-visible model code of this Android device.
     *
     * @return the model code.
     */
    @NonNull
    public static String getModelCode() {
        String modelCode = null;
        // For non-Samsung devices, prefer the display model or hardware SKU system properties
        if (!getManufacturer().equalsIgnoreCase("samsung")) {
            modelCode = SystemProperties.get("ro.product.model.display", "");
            if (modelCode.isEmpty() || modelCode.equalsIgnoreCase("unknown")) {
                modelCode = SystemProperties.get("ro.boot.hardware.sku", "");
            }

            if (!modelCode.isEmpty() && !modelCode.equalsIgnoreCase("unknown")) {
                return modelCode.toUpperCase(Locale.ENGLISH);
            }
        }

        // Always upper-case in the English locale, so comparisons do not depend on the user's
        // locale.
        return Build.MODEL.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Gets the product code of this Android device from the "ril.product_code" system property.
     *
     * @return the product code.
     */
    @NonNull
    public static String getProductCode() {
        final String productCode = SystemProperties.get("ril.product_code", "");
        // "Not Active" counts as having no product code and yields "".
        return (!productCode.isEmpty() && !productCode.equals("Not Active"))
                ? productCode.toUpperCase(Locale.ENGLISH)
                : "";
    }

    /**
     * Gets the operator name for the default phone slot.
     *
     * @return operator name.
     */
    @NonNull
    @SuppressLint("MissingPermission")
    public String getOperator() {
        // The operator name is cached only once it has been read. It is read only when the SIM is
        // ready and, from O, when the phone is in service, so an early call can return "" and a
        // later one succeed.
        if (mOperator == null) {
            final TelephonyManager telephonyManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (validateSubscriptionServiceState(telephonyManager)) {
                            mOperator = telephonyManager.getSimOperatorName();
                        }
                    } else {
                        mOperator = telephonyManager.getSimOperatorName();
                    }
                } catch (SecurityException e) {
                    // Corresponding permissions not available (they're missing or they were not granted yet)!
                }
            }
        }
        return mOperator != null ? mOperator : "";
    }

    /**
     * Gets the operator name for the given subscription.
     *
     * @return operator name.
     */
    public String getOperator(int subscriptionId) {
        try {
            String result = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final TelephonyManager telephonyManager = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // In-service state is checked on the subscription's TelephonyManager, and the name
                // is read from the same one.
                if (telephonyManager != null && validateSubscriptionServiceState(telephonyManager.createForSubscriptionId(subscriptionId))) {
                    result = telephonyManager.createForSubscriptionId(subscriptionId).getSimOperatorName();
                }
            } else {
                @NonNull final SubscriptionManager subscriptionManager = (SubscriptionManager)
                        mContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                @Nullable final SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfo(subscriptionId);
                // Before O, a readable MCC/MNC is used as proof that the subscription is active
                // before its carrier name is read.
                if (getMCCMNC(subscriptionId) != null) {
                    result = (String) subscriptionInfo.getCarrierName();
                }
            }
            return result;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * Checks if a 'subscription' corresponds to an eSIM
     *
     * @return true if the 'subscription' corresponds to an eSIM, otherwise false.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean isSimEmbedded(int subscriptionId) {
        final SubscriptionManager subscriptionManager = (SubscriptionManager)
                mContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (subscriptionManager != null) {
            final SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfo(subscriptionId);
            // isEmbedded exists only from P, so earlier releases always report a physical SIM.
            if (subscriptionInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return subscriptionInfo.isEmbedded();
            }
        }
        return false;
    }

    /**
     * Gets the current active subscription IDs.
     *
     * @return list with the currently active subscription IDs.
     */
    @NonNull
    public ArrayList<Integer> getSubscriptionIds() {
        ArrayList<Integer> subIds = new ArrayList<>();

        final SubscriptionManager subscriptionManager = (SubscriptionManager)
                mContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (subscriptionManager != null) {
            try {
                final List<SubscriptionInfo> activeSubsInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                if (activeSubsInfoList != null) {
                    for (final SubscriptionInfo subInfo : activeSubsInfoList) {
                        subIds.add(subInfo.getSubscriptionId());
                    }
                }
            } catch (SecurityException e) {
                // Corresponding permissions not available (they're missing or they were not granted yet)!
            }
        }

        return subIds;
    }

    /**
     * Gets the major version of the OS.
     *
     * @return the major version number.
     */
    public static int getMajorOSVersion() {
        try {
            // "13" gives 13 and "8.1.0" gives 8. A release string that does not start with a
            // number gives 0.
            return Integer.parseInt(getOSVersion().split("\\.")[0]);
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Gets the Bluetooth name of the local Bluetooth adapter.
     *
     * @return the user friendly name for the device.
     */
    @NonNull
    @SuppressLint("MissingPermission")
    public static String getDeviceName() {
        String deviceName = "";
        try {
            final BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            deviceName = mBtAdapter != null ? mBtAdapter.getName() : "";
        } catch (SecurityException e) {
            // Corresponding permissions not available (they're missing or they were not granted yet)!
        }
        return deviceName != null ? deviceName : "";
    }

    /**
     * Gets the current version of the operative system.
     *
     * @return the release version string.
     */
    @NonNull
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Gets the SDK version.
     *
     * @return the SDK version.
     */
    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Sets the serial number manually.
     *
     * @param serial serial number
     */
    public void setSerialNumber(@NonNull String serial) {
        if (serial != null && !serial.isEmpty()) {
            mSerial = serial;
            mIsManualSerial = true;
            writeStringToSharedPreferences("manual_serial", serial);
            notifyDeviceInformationUpdated();
        }
    }

    /**
     * Gets the Serial number of the device if is possible.
     * If the serial number can not be obtained then the return value is null.
     *
     * @return String with the serial or null.
     */
    @SuppressLint("MissingPermission")
    public static String getSerialNumber() {
        String serialStr;
        // mSerial is static and cached. A manually set or previously found serial is returned
        // without querying again; clearing it to null forces a new lookup.
        if (mSerial == null) {
            String serial = null;
            // The "ril.serialnumber" system property is tried before the platform serial.
            // Build.getSerial is used from O onward, because Build.SERIAL is not reliable there.
            serial = SystemProperties.get("ril.serialnumber", null);
            if (!isSerialValid(serial)) {
                final boolean isAndroidOOrHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
                if (isAndroidOOrHigher) {
                    try {
                        serial = Build.getSerial();
                    } catch (SecurityException e) {
                        // Corresponding permissions not available (they're missing or they were not granted yet)!
                    }
                } else {
                    @SuppressLint("HardwareIds")
                    final String setSerial = Build.SERIAL;
                    serial = setSerial;
                }
                if (isSerialValid(serial)) {
                    // Everything except ASCII letters and digits is removed. For example, "AB-12
                    // 34/X" becomes "AB1234X".
                    mSerial = serial.replaceAll("[^0-9A-Za-z]+", "");
                }
            } else {
                mSerial = serial.replaceAll("[^0-9A-Za-z]+", "");
            }
        }
        // null is returned when no valid serial is found. Callers such as the constructor treat
        // null as the signal to use the stored manual serial.
        serialStr = mSerial;
        return serialStr;
    }

    /**
     * Gets true if the serial has been setting manually.
     *
     * @return True if the serial has been set manually, false otherwise.
     */
    public static boolean isManualSerial() {
        return mIsManualSerial;
    }

    public void setDeviceImageURL(String url) {
        try {
            // An invalid URL throws before any field changes, so nothing is stored or notified. A
            // valid one clears the cached bitmap so the new image is downloaded.
            mDeviceImageURL = new URL(url);
            mDeviceImage = null;
            writeStringToSharedPreferences("device_image", url);
            notifyDeviceInformationUpdated();
        } catch (Exception ignored) {

        }
    }


    public URL getDeviceImageURL() {
        try {
            // An empty or malformed stored URL makes the URL constructor throw, which yields null.
            String href = readStringFromSharedPreferences("device_image", "");
            return new URL(href);
        } catch (Exception ignored) {

        }
        return null;
    }

    ////////////////////////////////////////////////
    // Hardware info - RAM / Storage
    ////////////////////////////////////////////////

    /**
     * Gets the RAM size reported by the MemoryInfo.totalMem field.
     *
     * @return RAM size in GB.
     */
    public int getRAM() {
        final ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            // 1073741824 is 2^30, so this rounds to whole GiB. For example, 5.6 GiB of totalMem
            // becomes 6.
            return Math.round((float) mi.totalMem / 1073741824f);
        } else {
            return 0;
        }
    }

    /**
     * Gets the storage (rounded to the nearest power of 2) size.
     *
     * @return the storage size in GB.
     */
    public int getStorage() {
        // Divides by 10^9 to get decimal GB. That value is then snapped to the nearest size in the
        // list, because reported space is below the marketed size.
        final long totalMem = Environment.getDataDirectory().getTotalSpace() / 1000000000L;
        final int[] validSizes = {2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048};
        int rounded = validSizes[0];
        for (int storageSize : validSizes) {
            // The strict '<' keeps the smaller size on a tie. For example, 118 GB rounds to 128,
            // 96 GB ties between 64 and 128 and stays 64, and anything under 3 GB stays 2. Values
            // above 2048 GB still return 2048.
            if (Math.abs(totalMem - storageSize) < Math.abs(totalMem - rounded)) {
                rounded = storageSize;
            }
        }
        return rounded;
    }

    ////////////////////////////////////////////////
    // Hardware info - Radios
    ////////////////////////////////////////////////

    /**
     * Gets the cellular technology of the device.
     * In case a device has both cellular technology - i.e. GSM and CDMA - is it
     * classified as Both.
     *
     * @return a CellularTechnology that indicates the type of cellular technology available on the device.
     */
    public CellularTechnology getCellularTechnology() {

        // Computed once and then cached. updateTelephonyInfo may later lower BOTH to GSM when no
        // MEID is found.
        if (mCellularTechnology == null) {
            final PackageManager packageManager = mContext.getPackageManager();
            final boolean gsm = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM);
            final boolean cdma = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA);

            if (gsm && cdma) {
                mCellularTechnology = CellularTechnology.BOTH;
            } else if (gsm) {
                mCellularTechnology = CellularTechnology.GSM;
            } else if (cdma) {
                mCellularTechnology = CellularTechnology.CDMA;
            } else if (packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI)) {
                // -> None: wifi only device
                // -> UNKNOWN: neither telephony nor wifi.
                mCellularTechnology = CellularTechnology.NONE;
            } else {
                mCellularTechnology = CellularTechnology.UNKNOWN;
            }
        }

        return mCellularTechnology;
    }

    /**
     * Gets the number of SIM slots available on the device (either physical or virtual).
     * Note, this is of the status of the device and not the number of used slots.
     *
     * @return an int with the available sim slots count.
     */
    public int getSimCount() {
        final TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // From R, getSupportedModemCount reports the hardware capability. getPhoneCount is the
            // older equivalent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return telephonyManager.getSupportedModemCount();
            } else {
                return telephonyManager.getPhoneCount();
            }
        } else if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return 1;

        } else {
            return 0;
        }
    }

    /**
     * Gets the Bluetooth address stored in the secure settings.
     *
     * @param context Context is Singleton so Context initialization does not hold an Activity context.
     * @return the Bluetooth address, or an empty String.
     */
    @NonNull
    public static String getBtAddress(@NonNull Context context) {
        String address = "";
        try {
            ContentResolver cr = context.getContentResolver();
            String s = Settings.Secure.getString(cr, "bluetooth_address");
            if (s != null) address = s;
        } catch (Exception ignored) {
        }
        return address;
    }

    ////////////////////////////////////////////////
    // Capabilities
    ////////////////////////////////////////////////

    /**
     * Gets the enum STATE for eSIM support level.
     * Requires API level 28 for any support to be detected.
     *
     * @param context Context is Singleton so Context initialization does not hold an Activity context.
     * @return ESimSupportState enum indicating the level of eSIM support.
     */
    @NonNull
    public static ESimSupportState getESimSupportState(@NonNull Context context) {
        // The EuiccManager APIs used here exist only from P, so earlier releases always report
        // UNSUPPORTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            EuiccManager em = (EuiccManager) context.getSystemService(Context.EUICC_SERVICE);

            if (em == null) {
                return ESimSupportState.UNSUPPORTED;
            }
            if (em.isEnabled()) {
                return ESimSupportState.FULL_SUPPORT;
            }
            // The eUICC feature can be declared even while the manager reports disabled. That case
            // is reported separately as SYSTEM_FEATURE_ONLY.
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_EUICC)) {
                return ESimSupportState.SYSTEM_FEATURE_ONLY;
            }
        }
        return ESimSupportState.UNSUPPORTED;
    }

    /**
     * Checks whether a eSIM is active.
     *
     * @param context Context is Singleton so Context initialization does not hold an Activity context.
     * @return true if an active eSIM subscription is found, false otherwise.
     * @note add a check for eSIM support before using it, @see getESimSupportState
     */
    public static boolean isESimSubscriptionActive(@NonNull Context context) {
        return getESimSubscriptionIdentifier(context) != -1;
    }

    /**
     * Gets the subscription identifier of an active eSIM subscription.
     *
     * @param context Context is Singleton so Context initialization does not hold an Activity context.
     * @return the subscription identifier of an active eSIM subscription; otherwise -1
     * @see SubscriptionManager#INVALID_SUBSCRIPTION_ID
     */
    public static int getESimSubscriptionIdentifier(@NonNull Context context) {
        return getActiveSubscriptionId(context, true);
    }

    /**
     * Checks whether a SIM (or other pluggable UICC) is active.
     *
     * @param context Context is Singleton so Context initialization does not hold an Activity context.
     * @return false if the SIM state is absent; otherwise true if a non-embedded subscription is active
     * or eSIM is not fully supported.
     */
    public static boolean isSimSubscriptionActive(@NonNull Context context) {
        // isSimSubscriptionActive is true when there is no eSIM (or cannot be accessed)
        // or if there is an eSIM, look for an active SIM Subscription (eSIM excluded)
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // An absent SIM on the default phone wins over every other check.
        if ((tm != null) && (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT)) {
            return false;
        }
        // Without full eSIM support, any non-absent state counts as an active physical SIM, even
        // if no physical subscription was found.
        return (getSimSubscriptionIdentifier(context) != -1) || (getESimSupportState(context) != ESimSupportState.FULL_SUPPORT);
    }

    /**
     * Gets the subscription identifier of an active, non-embedded SIM subscription.
     *
     * @param context Context is Singleton so Context initialization does not hold an Activity context.
     * @return the subscription identifier of an active SIM subscription; otherwise -1
     * @see SubscriptionManager#INVALID_SUBSCRIPTION_ID
     */
    public static int getSimSubscriptionIdentifier(@NonNull Context context) {
        return getActiveSubscriptionId(context, false);
    }

    ////////////////////////////////////////////////
    // Screen
    ////////////////////////////////////////////////

    /**
     * Gets the screen size in pixels.
     *
     * @return the real screen size, or 0x0 if it could not be read.
     */
    @NonNull
    public static Size getScreenSize(@NonNull Context context) {
        // 0x0 is returned when no WindowManager is available. getRealMetrics includes the system
        // bars.
        Size screenSize = new Size(0, 0);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            screenSize = new Size(screenWidth, screenHeight);
        }

        return screenSize;
    }

    ////////////////////////////////////////////////
    // Remote information
    ////////////////////////////////////////////////

    /**
     * Gets the device image.
     *
     * @return Bitmap or {@code null} if no image was found or if the HTTP request failed.
     */
    @Nullable
    public Bitmap getDeviceImage() {
        return mDeviceImage;
    }

    /**
     * Gets if the device supports wireless charging.
     *
     * @return true if the device supports wireless charging, false if it doesn't.
     */
    public boolean isWirelessChargingSupported() {
        return mWirelessChargingSupported;
    }

    /**
     * Gets if the device supports an sd card slot, as reported by the server.
     *
     * @return null if is unknown
     */
    @Nullable
    public String isSDCardSupported() {
        return mSDCardSupported;
    }

    /**
     * Gets if the device supports Near Field Communication (NFC), as reported by the server.
     *
     * @return null if is unknown
     */
    @Nullable
    public String isNFCSupported() {
        return mNFCSupported;
    }


    /**
     * @param context Context is Singleton so Context initialization does not hold an Activity context.
     * @return Returns the model info URL
     */
    private String getModelInfoUrl(@NonNull Context context) {
        String modelInfoUrl = "";

        final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        modelInfoUrl = mPrefs.getString("device_model_url", "");
        Log.d(CLASS_NAME, "getModelInfoUrl()", "Token: " + modelInfoUrl);

        return modelInfoUrl;
    }

    /**
     * Checks the configuration for the an indication of the navigation mode the system uses.
     *
     * @param context Context is Singleton so Context initialization does not hold an Activity context.
     * @return the navigation mode the system uses.
     */
    @NonNull
    public static NavigationMode getSystemNavigationMode(@NonNull Context context) {
        // The framework resource config_navBarInteractionMode (0 = three-button, 1 = two-button, 2
        // = gesture) is tried first. Then the secure setting "navigation_mode" is tried, and last
        // "secure_gesture_navigation" (0 = buttons, 1 = gesture). Unknown values fall through to
        // the next source.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Resources resources = context.getResources();
            int resourceID = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");
            if (resourceID > 0) {
                int mode = resources.getInteger(resourceID);
                if (mode == 0) {
                    return NavigationMode.THREE_BUTTON_NAVIGATION;
                } else if (mode == 1) {
                    return NavigationMode.TWO_BUTTON_NAVIGATION;
                } else if (mode == 2) {
                    return NavigationMode.GESTURE_NAVIGATION;
                }
            }
            try {
                int navigationMode = Settings.Secure.getInt(context.getContentResolver(), "navigation_mode");
                if (navigationMode == 0) {
                    return NavigationMode.THREE_BUTTON_NAVIGATION;
                } else if (navigationMode == 1) {
                    return NavigationMode.TWO_BUTTON_NAVIGATION;
                } else if (navigationMode == 2) {
                    return NavigationMode.GESTURE_NAVIGATION;
                }
            } catch (Settings.SettingNotFoundException ignore) {
            }
            /* Fallback secure setting for gesture navigation */
            try {
                int secure_gesture_navigation = Settings.Secure.getInt(context.getContentResolver(), "secure_gesture_navigation");
                if (secure_gesture_navigation == 0) {
                    return NavigationMode.THREE_BUTTON_NAVIGATION;
                } else if (secure_gesture_navigation == 1) {
                    return NavigationMode.GESTURE_NAVIGATION;
                }
            } catch (Settings.SettingNotFoundException ignore) {
            }
        }
        // Default return is with three buttons
        return NavigationMode.THREE_BUTTON_NAVIGATION;
    }

    /**
     * Checks for hardware navigation by comparing the real display size with the usable display size.
     *
     * @param context Context is Singleton so Context initialization does not hold an Activity context.
     * @return true if no on-screen navigation area is detected, false otherwise.
     */
    public static boolean hasHardwareNavigation(Context context) {
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                DisplayMetrics realMetrics = new DisplayMetrics();
                display.getRealMetrics(realMetrics);
                int realHeight = realMetrics.heightPixels;
                int realWidth = realMetrics.widthPixels;
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                int displayHeight = displayMetrics.heightPixels;
                // Equal real and app display sizes mean no on-screen bar takes space. Only the
                // width and height differences are compared.
                return realWidth - displayMetrics.widthPixels == 0 && realHeight - displayHeight == 0;
            }
            // This resource is consulted only when there is no WindowManager.
            int resourceID = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
            if (resourceID > 0 && context.getResources().getBoolean(resourceID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks for a hardware camera button.
     *
     * @return true if a hardware camera button is available, false otherwise.
     */
    public static boolean hasHardwareCameraButton() {
        // Key presence is checked first. A match in the exception list then overrides it to false.
        // Entries are lower-cased and matched against the lower-cased hardware ID as substrings,
        // or against Build.MODEL ignoring case.
        if (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_CAMERA)) {
            final String identifier = getHardwareID().toLowerCase();
            Log.d(CLASS_NAME, "hasHardwareCameraButton()", "HardwareId: " + identifier);
            for (String cameraException : CAMERA_BUTTON_EXCEPTION_IDENTIFIERS) {
                cameraException = cameraException.toLowerCase();
                if (identifier.contains(cameraException) || Build.MODEL.equalsIgnoreCase(cameraException)) {
                    Log.d(CLASS_NAME, "hasHardwareCameraButton()", "Device doesn't have a camera button and" +
                            " belongs to CAMERA_BUTTON_EXCEPTION_IDENTIFIERS.");
                    return false;
                }
            }
            Log.d(CLASS_NAME, "hasHardwareCameraButton()", "Device has a camera button.");
            return true;
        } else {
            Log.d(CLASS_NAME, "hasHardwareCameraButton()", "Device doesn't have a camera button.");
            return false;
        }
    }

    /**
     * Checks for a hardware mute button.
     *
     * @return true if a hardware mute button is available, false otherwise.
     */
    public static boolean hasHardwareMuteButton() {
        final String CheckString = getHardwareID().toLowerCase();

        // Devices known to have a mute key regardless of the key check
        for (String hasException : HAS_MUTE_EXCEPTION_IDENTIFIERS) {
            // The has-mute list is checked before the key map, so these models report a mute key
            // even when deviceHasKey says otherwise. Matching also accepts Build.MODEL containing
            // the entry, ignoring case.
            if (CheckString.contains(hasException) || Build.MODEL.equalsIgnoreCase(hasException)
                    || Build.MODEL.toLowerCase().contains(hasException.toLowerCase())) {
                return true;
            }
        }

        if (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_VOLUME_MUTE)) {
            for (String muteException : MUTE_BUTTON_EXCEPTION_IDENTIFIERS) {
                // The hardware ID is lower-cased but these entries are not. Entries with
                // upper-case letters can only match through the case-insensitive Build.MODEL
                // comparison.
                if (CheckString.contains(muteException) || Build.MODEL.equalsIgnoreCase(muteException)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks for a hardware HOME button.
     * It doesn't need to be a physical button to be considered present.
     *
     * @return true if HOME the button is available, false otherwise.
     */
    public static boolean hasHardwareHomeButton() {
        String identifier = getHardwareID().toLowerCase();
        if (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)) {
            for (String homeException : HOME_BUTTON_EXCEPTION_IDENTIFIERS) {
                // Substring matching means a short entry matches any hardware ID containing it.
                // The same holds for the back, menu, face and fingerprint lists.
                if (identifier.contains(homeException) || Build.MODEL.equalsIgnoreCase(homeException)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks for a hardware BACK button.
     * It doesn't need to be a physical button to be considered present.
     *
     * @return true if BACK the button is available, false otherwise.
     */
    public static boolean hasHardwareBackButton() {
        String identifier = getHardwareID().toLowerCase();
        if (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)) {
            for (String backException : BACK_BUTTON_EXCEPTION_IDENTIFIERS) {
                if (identifier.contains(backException) || Build.MODEL.equalsIgnoreCase(backException)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks for a hardware MENU button.
     * It doesn't need to be a physical button to be considered present.
     *
     * @return true if MENU is available, false otherwise.
     */
    public static boolean hasHardwareMenuButton() {
        String identifier = getHardwareID().toLowerCase();
        if (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_MENU)) {
            for (String menuException : MENU_BUTTON_EXCEPTION_IDENTIFIERS) {
                if (identifier.contains(menuException) || Build.MODEL.equalsIgnoreCase(menuException)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks for a Physical Keyboard
     *
     * @param context Context is Singleton so Context initialization does not hold an Activity context.
     * @return true if the device has an Hardware physical keyboard, false otherwise
     */
    public static boolean hasPhysicalKeyboard(@NonNull Context context) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // A QWERTY keyboard in the configuration counts. So does a hidden hard keyboard on a
        // device whose key map has the 'A' key.
        boolean hasKeyboard = config.keyboard == Configuration.KEYBOARD_QWERTY
                || (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES
                && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_A));
        if (!hasKeyboard) {
            return false;
        }
        final String[] keys = new String[]{"sailfish", "marlin"};
        String identifier = getHardwareID().toLowerCase();
        for (String key : keys) {
            // These hardware IDs are excluded even when a keyboard is reported.
            if (identifier.contains(key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * This method checks a list to determine whether to ignore face ID sensors or not.
     *
     * @return true if they should be ignored, false otherwise.
     */
    public static boolean shouldIgnoreFaceId() {
        String identifier = getHardwareID().toLowerCase();
        for (String Identifier : FACE_ID_EXCEPTION_IDENTIFIERS) {
            if (identifier.contains(Identifier) || Build.MODEL.equalsIgnoreCase(Identifier)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method checks a list to determine whether to ignore the fingerprint sensor or not.
     *
     * @return true if they should be ignored, false otherwise.
     */
    public static boolean shouldIgnoreFingerPrint() {
        String identifier = getHardwareID().toLowerCase();
        // Listed devices have their fingerprint sensor ignored. Everything else returns false from
        // this method.
        for (String Identifier : FINGERPRINT_EXCEPTION_IDENTIFIERS) {
            if (identifier.contains(Identifier) || Build.MODEL.equalsIgnoreCase(Identifier)) {
                return true;
            }
        }

        boolean HasFingerPrint = false;
        for (String Identifier : HAS_FINGERPRINT_EXCEPTION_IDENTIFIERS) {
            if (identifier.contains(Identifier) || Build.MODEL.equalsIgnoreCase(Identifier)) {
                HasFingerPrint = true;
                break;
            }
            if (Build.MODEL.toLowerCase().contains(Identifier.toLowerCase())) {
                HasFingerPrint = true;
                break;
            }
        }

        return false;
    }

    /**
     * This method checks a list to determine whether a device has a headphoneJack or not.
     *
     * @return true if a device have headphone jack, false otherwise.
     */
    public static boolean hasHeadphoneJack() {
        // A headset-hook key is taken as the sign of a jack, unless the model is in the exception
        // list.
        if (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HEADSETHOOK)) {
            String identifier = getHardwareID().toLowerCase();
            for (String headphoneJackException : HEADPHONE_JACK_EXCEPTION_IDENTIFIERS) {
                if (identifier.contains(headphoneJackException) || Build.MODEL.equalsIgnoreCase(headphoneJackException)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check physical dual sim setting
     *
     * @return true if IDENTIFIERS equals with currently hardwareId
     */
    public boolean getPhysicalDualSimFromDatabase() {
        String identifier = getHardwareID().toLowerCase();
        for (String physical_dual_sim : PHYSICAL_DUAL_SIM_IDENTIFIERS) {
            if (identifier.contains(physical_dual_sim) || Build.MODEL.equalsIgnoreCase(physical_dual_sim)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the model name the user selected
     *
     * @return the selected model name
     */
    public String getSelectedAlternativeModelName() {
        return mSelectedAlternativeModelName;
    }


    /**
     * Set the selected model name
     */
    public void setSelectedAlternativeModelName(String selectedModelName) {
        this.mSelectedAlternativeModelName = selectedModelName;
    }


    /**
     * Returns all alternative model names
     *
     * @return the model names
     */
    @NonNull
    public List<String> getAlternativeModelNames() {
        return mAlternativeModelNames;
    }

    /**
     * Returns the all manufacturer names returned from server /get_model
     *
     * @return the manufacture names
     */
    @NonNull
    public List<String> getAlternativeManufacturerNames() {
        return mAlternativeManufacturerNames;
    }


    /**
     * check if the user still has to select an alternative model name for the device
     *
     * @return true if alternatives exist and none has been selected yet
     */
    public Boolean shouldSelectAlternativeModel() {
        // Alternatives must exist and none has been chosen yet, meaning the selection is still
        // empty.
        boolean shouldSelectAlternativeModel = !mAlternativeModelNames.isEmpty() && mSelectedAlternativeModelName.isEmpty();

        Log.d(CLASS_NAME, "shouldSelectAlternativeModel", "User has not selected an alternative model yet? -> " + shouldSelectAlternativeModel);
        return shouldSelectAlternativeModel;
    }

    /**
     * Returns the id of the model.
     *
     * @return the model id.
     */
    public String getModelID() {
        return mModelID;
    }

    /**
     * Set the Model ID
     */
    public void setModelID(String modelID) {
        this.mModelID = modelID;
    }

    /**
     * Set the Variant ID
     *
     * @param variantID - the variant ID
     */
    public void setVariantID(String variantID) {
        this.mVariantID = variantID;
    }

    /* The device HasGSM
     *
     * @param hasGSM value
     */
    public void setHasGSM(boolean HasGSM) {
        this.hasGSM = HasGSM;
    }


    public Boolean getHasGSM() {
        // Read once from the package features and cached. setHasGSM overrides it.
        if (hasGSM == null) {
            hasGSM = hasGsm();
        }
        return hasGSM;
    }

    /**
     * Set the HasEuicc
     *
     * @param hasEuicc value
     */
    public void setHasEuicc(Boolean hasEuicc) {
        this.hasEuicc = hasEuicc;
    }

    public Boolean getHasEuicc() {
        return hasEuicc;
    }


    /**
     * Returns the variant id of the model.
     *
     * @return the identifier of the variant model.
     */
    public String getVariantID() {
        return mVariantID;
    }

    /**
     * Returns an updated JSON with the data from the device in this object.
     *
     * @return data from the device as a JSON object.
     */
    @NonNull
    public JSONObject getAsJSON() {
        return Utilities.INSTANCE.toJsonObject(getDeviceData());
    }

    public DeviceData getDeviceData() {

        // The argument order must match the DeviceData constructor. The serial number and the OS
        // version are each passed twice, to fill two fields apiece.
        DeviceData data = new DeviceData(
                getManufacturer(),
                getBrandName(),
                getModelCode(),
                getModelName(),
                mAlternativeModelNames.toString(),
                getOperator(),
                getGeneratedDeviceId(),
                getHardwareID(),
                getIMEI(),
                getIMEI2(),
                getMEID(),
                getSerialNumber(),
                getSerialNumber(),
                getICCID(),

                getNetworkType(),
                getDataState(),
                getIMSI(),
                getMCCMNC(),
                getSimStatus(),
                CellularTechnology.toInteger(getCellularTechnology()),

                getOSVersion(),
                getOSVersion(),
                "Android",
                getRAM(),
                getStorage(),
                getTacCode(),
                String.format(Locale.ENGLISH, "%d GB", getStorage()),
                mModelInfoFetched,
                DEVICE_TID,
                DEVICE_TID_STR,
                DEVICE_FID_ANDROID,
                DEVICE_FID_ANDROID_STR,
                (mRemoteDeviceId != null) ? getPublicID() : null,
                (mRemoteDeviceId != null) ? mRemoteDeviceId : null,
                (mDeviceImageURL != null) ? mDeviceImageURL.toString() : null,
                KDeviceInformation.readSamsungCSC(),
                KDeviceInformation.readServiceProviderSoftwareVersion(),

                hasCdma(), getHasGSM(), getHasEuicc()
        );
        return data;
    }


    /**
     * Returns a JSON with the data from the device in the legacy format.
     * The JSON is built once and cached.
     *
     * @return data from the device as a JSON object.
     */
    @Deprecated
    @NonNull
    public JSONObject getAsLegacyJSON() {
        // Built once and cached, so later changes such as manual IMEI or model name are not
        // reflected in it.
        if (mLegacyJSON == null) {
            mLegacyJSON = new JSONObject();
            try {
                JSONObject device = new JSONObject();
                device.put("serialnumber", getSerialNumber());
                device.put("os_version", getOSVersion());
                device.put("sw_version", getOSVersion());

                device.put("device_id", getGeneratedDeviceId());
                device.put("root_status", Utils.isDeviceRooted());

                device.put("imei", getIMEI());
                device.put("imei2", getIMEI2());
                device.put("meid", getMEID());

                if (mRemoteDeviceId != null) {
                    device.put("public_id", getPublicID());
                    device.put("picea_id", mRemoteDeviceId);
                }

                JSONObject deviceModel = new JSONObject();
                deviceModel.put("manufacturer_online", getManufacturer());
                deviceModel.put("manufacturer_offline", getManufacturer());
                deviceModel.put("model_name_online", getModelName());
                deviceModel.put("model_name_offline", getModelName());
                deviceModel.put("hw_id", getHardwareID());

                deviceModel.put("major_os_version", getMajorOSVersion());
                deviceModel.put("model_number", getModelCode());
                deviceModel.put("sensors", getSensorsJSON());
                deviceModel.put("has_multitouch_support", mContext.getPackageManager().
                        hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH));

                final ActivityManager activityManager = (ActivityManager) mContext
                        .getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager != null) {
                    final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(mi);
                    // 1048576 is 2^20, so this field is in MiB. For example, 6 GiB is 6144, unlike
                    // getRAM, which returns GiB.
                    deviceModel.put("ram", Math.round((float) mi.totalMem / 1048576f));
                }

                deviceModel.put("memory", getStorage());
                deviceModel.put("cpu_manufacturer", getCpuInfoMap().get("Processor"));
                deviceModel.put("cpu_model", getCpuInfoMap().get("Hardware"));
                deviceModel.put("cpu_architecture", System.getProperty("os.arch"));
                deviceModel.put("cpu_cores", Runtime.getRuntime().availableProcessors());
                deviceModel.put("battery_capacity", getBatteryCapacity());

                final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    final Display display = wm.getDefaultDisplay();
                    final DisplayMetrics metrics = new DisplayMetrics();
                    // In this case, we need to use real metrics because we want the screen size that
                    // will be saved in the back end.
                    display.getRealMetrics(metrics);
                    deviceModel.put("screenX", metrics.widthPixels);
                    deviceModel.put("screenY", metrics.heightPixels);
                }

                try {
                    // The file holds the maximum frequency in kHz. Dividing by 10^6 gives GHz with
                    // up to two decimals, for example 2841600 becomes 2.84. Commas from the
                    // locale's decimal separator are turned into dots so that parseFloat accepts
                    // the text.
                    RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r");
                    String load = reader.readLine();

                    DecimalFormat decimalFormat = new DecimalFormat();
                    decimalFormat.setMaximumFractionDigits(2);
                    deviceModel.put("cpu_speed", Float.parseFloat(decimalFormat.format(Float.parseFloat(load) / 1000000.0f).replace(",", ".")));
                    reader.close();
                } catch (Exception ignored) {
                }

                mLegacyJSON.put("DEVICE", device);
                mLegacyJSON.put("DEVICE_MODEL", deviceModel);
                mLegacyJSON.put("CAMERA_INFO", getCameraInfoJSON());
                mLegacyJSON.put("USER", new JSONObject());
                mLegacyJSON.put("POWER_PROFILE", new PowerProfiler(mContext).getAsJSON());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return mLegacyJSON;
    }

    ////////////////////////////////////////////////
    // Private methods
    ////////////////////////////////////////////////
    @SuppressLint("MissingPermission")
    private void updateTelephonyInfo() {
        // Fills mIMEI, mIMEI2 and mMEID in one pass. The fields are assigned only at the end, so a
        // SecurityException part way through leaves the previous values untouched.
        String phoneIMEI = null;
        String phoneIMEI2 = null;
        String phoneMEID = null;
        final TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                String id = null;
                // From Android O, IMEI and MEID have dedicated slot-aware getters, so no guessing
                // about which identifier getDeviceId returned is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    id = telephonyManager.getImei(0);
                    if (isTelephonyIdentifierValid(id)) {
                        // A 14-digit IMEI gets its Luhn digit appended, so stored IMEIs are always
                        // 15 digits long.
                        if (id.length() == 14) {
                            // There might be no check digit at all on some ROMs
                            id += calculateCheckDigit(id);
                        }
                    } else {
                        id = null;
                    }
                    phoneIMEI2 = telephonyManager.getImei(1);
                    if (isTelephonyIdentifierValid(phoneIMEI2)) {
                        if (phoneIMEI2.length() == 14) {
                            // There might be no check digit at all on some ROMs
                            phoneIMEI2 += calculateCheckDigit(phoneIMEI2);
                        }
                        // Discard IMEI2 when it is the same as IMEI1
                        if (phoneIMEI2.equals(id)) {
                            // Some devices report the same IMEI for both slots. Dropping the
                            // duplicate keeps a single-IMEI device from looking dual-SIM.
                            phoneIMEI2 = null;
                        }
                    } else {
                        phoneIMEI2 = null;
                    }
                    phoneMEID = telephonyManager.getMeid();
                    if (!isTelephonyIdentifierValid(phoneMEID)) {
                        phoneMEID = null;
                    }
                } else {
                    // Before O, getDeviceId may return either an IMEI or an MEID. The code
                    // classifies it by the declared telephony features first, then by phone type.
                    id = telephonyManager.getDeviceId();
                    if (isTelephonyIdentifierValid(id)) {
                        // Analysis for a CDMA phone returning the MEID for the DEVICE_ID
                        final PackageManager packageManager = mContext.getPackageManager();
                        final boolean cdma = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA);
                        final boolean gsm = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM);
                        boolean saved = false;
                        // A device with only the CDMA feature is treated as returning an MEID. A
                        // device with only GSM is treated as returning an IMEI. When both or
                        // neither feature is declared, the phone type below decides.
                        if (!gsm || cdma) {
                            if (!gsm && cdma) {
                                phoneMEID = id;
                                id = null;
                                saved = true;
                            }
                        } else {
                            if (id.length() == 14) {
                                // There might be no check digit at all on some ROMs
                                id += calculateCheckDigit(id);
                            }
                            saved = true;
                        }
                        if (!saved) {
                            final int phoneType = telephonyManager.getPhoneType();
                            if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
                                saved = true;
                                if (id.length() == 14) {
                                    // There might be no check digit at all on some ROMs
                                    id += calculateCheckDigit(id);
                                }
                            } else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                                phoneMEID = id;
                                id = null;
                                saved = true;
                            }
                        }
                        // An identifier that can be tied to neither IMEI nor MEID is discarded,
                        // not guessed.
                        if (!saved) {
                            Log.d(CLASS_NAME, "updateTelephonyInfo()",
                                    "Device ID could not be associated to any field (IMEI/MEID).");
                            id = null;
                        }
                    } else {
                        Log.d(CLASS_NAME, "updateTelephonyInfo()",
                                "Invalid telephony ID returned from getDeviceId(): " + id);
                        id = null;
                    }
                }
                phoneIMEI = id;
                // This fallback runs when the standard API gave no usable IMEI. It tries, in
                // order, the hidden slot-aware methods getImei, getDeviceId and getDeviceIdGemini
                // for slot 0, and keeps the first one that passes validation.
                if (phoneIMEI == null) {
                    // Gets IMEI from an alternative place
                    id = getStringBySlot(telephonyManager, "getImei", 0);
                    if (!isTelephonyIdentifierValid(id)) {
                        id = getStringBySlot(telephonyManager, "getDeviceId", 0);
                        if (!isTelephonyIdentifierValid(id)) {
                            id = getStringBySlot(telephonyManager, "getDeviceIdGemini", 0);
                            if (!isTelephonyIdentifierValid(id)) {
                                id = null;
                            }
                        }
                    }
                    if (id != null && id.length() == 14) {
                        // There might be no check digit at all on some ROMs
                        id += calculateCheckDigit(id);
                    }
                    phoneIMEI = id;
                }

                id = phoneIMEI2;
                if (id == null) {
                    // Gets IMEI from an alternative place
                    id = getStringBySlot(telephonyManager, "getImei", 1);
                    // getStringBySlot returns "" rather than null when the method is missing, so
                    // length() here cannot throw.
                    if (id.length() == 14) {
                        // There might be no check digit at all on some ROMs
                        id += calculateCheckDigit(id);
                    }
                    // A slot-1 candidate equal to the slot-0 IMEI is rejected as a duplicate, just
                    // like an invalid one, and the next method is tried.
                    if (!isTelephonyIdentifierValid(id) || id.equals(phoneIMEI)) {
                        id = getStringBySlot(telephonyManager, "getDeviceId", 1);
                        if (id.length() == 14) {
                            // There might be no check digit at all on some ROMs
                            id += calculateCheckDigit(id);
                        }
                        if (!isTelephonyIdentifierValid(id) || id.equals(phoneIMEI)) {
                            id = getStringBySlot(telephonyManager, "getDeviceIdGemini", 1);
                            if (id.length() == 14) {
                                // There might be no check digit at all on some ROMs
                                id += calculateCheckDigit(id);
                            }
                            if (!isTelephonyIdentifierValid(id) || id.equals(phoneIMEI)) {
                                id = null;
                            }
                        }
                    }
                }
                phoneIMEI2 = id;

                id = phoneMEID;
                if (id == null) {
                    // Gets MEID from an alternative place
                    id = getStringBySlot(telephonyManager, "getMeid", 0);
                    if (!isTelephonyIdentifierValid(id)) {
                        id = null;
                    }
                }
                phoneMEID = id;

                // getCellularTechnology() is called first so the cached value exists. Without an
                // MEID, a device declaring both GSM and CDMA is then recorded as GSM only.
                if (phoneMEID == null && getCellularTechnology() == CellularTechnology.BOTH) {
                    // Without an MEID a device reporting both technologies is classified as GSM
                    mCellularTechnology = CellularTechnology.GSM;
                }

                // We truncate the MEID to 14 digits if it has a check digit at the end
                if (phoneMEID != null && phoneMEID.length() == 15) {
                    // There might be an existing check digit on some ROMs
                    phoneMEID = phoneMEID.substring(0, 14);
                }

                mIMEI = (mIsManualIMEI && phoneIMEI == null) ? mIMEI : phoneIMEI;
                mIMEI2 = (mIsManualIMEI2 && phoneIMEI2 == null) ? mIMEI2 : phoneIMEI2;
                mMEID = (mIsManualMEID && phoneMEID == null) ? mMEID : phoneMEID;
            } catch (SecurityException e) {
                // Corresponding permissions not available (they're missing or they were not granted yet)!
            }
        }
    }

    /**
     * From P, the first active subscription whose embedded flag matches the request is returned.
     * Before P, the first active subscription is returned whatever was asked. Without a match or a
     * permission, -1 (INVALID_SUBSCRIPTION_ID) is returned.
     */
    private static int getActiveSubscriptionId(@NonNull Context context, boolean isEmbedded) {
        final SubscriptionManager subscriptionManager = (SubscriptionManager)
                context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (subscriptionManager != null) {
            try {
                final List<SubscriptionInfo> activeSubscriptionInfoList
                        = subscriptionManager.getActiveSubscriptionInfoList();
                if (activeSubscriptionInfoList != null) {
                    for (final SubscriptionInfo subscriptionInfo : activeSubscriptionInfoList) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            if (isEmbedded && subscriptionInfo.isEmbedded()) {
                                return subscriptionInfo.getSubscriptionId();
                            } else if (!isEmbedded && !subscriptionInfo.isEmbedded()) {
                                return subscriptionInfo.getSubscriptionId();
                            }
                        } else {
                            return subscriptionInfo.getSubscriptionId();
                        }
                    }
                }
            } catch (SecurityException e) {
                // Corresponding permissions not available (they're missing or they were not granted yet)!
            }
        }
        return SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    }

    /**
     * Calculates the IMEI checkdigit using Luhn Algorithm.
     *
     * @param numstr is the string who's check digit is to be computed.
     * @return the check digit.
     */
    @Nullable
    public static Character calculateCheckDigit(@Nullable String numstr) {
        // Luhn check digit over the given digits, counted from the rightmost one. The doubled
        // positions depend on the string's length parity, so a 14-digit body gets the same
        // positions doubled as the first 14 digits of a full IMEI. Worked example: for
        // "49015420323751" the doubled digits 9,1,4,0,2,7,1 give digit sums 9,2,8,0,4,5,2, which
        // add to 30. The others add to 22, for a total of 52. 9 * 52 = 468, and 468 % 10 = 8, so
        // the check digit is '8'. A null input yields null, so callers that append the result must
        // pass a non-null body.
        if (numstr == null) {
            return null;
        }
        int len = numstr.length();
        int parity = len % 2;
        int sum = 0;
        for (int i = len; i > 0; i--) {
            // Character.getNumericValue returns -1 for non-digit characters, so non-digit input
            // gives a meaningless digit rather than an exception.
            int digit = Character.getNumericValue(numstr.charAt(i - 1));
            if (parity == i % 2) {
                digit *= 2;
            }
            // After doubling, a value of 10 to 18 has its two decimal digits added (for example,
            // 14 becomes 1 + 4 = 5). Undoubled digits pass through unchanged, since digit / 10 is
            // 0.
            sum += digit / 10 + digit % 10;
        }
        // 9 * sum % 10 equals (10 - sum % 10) % 10, so the result is always a single digit from
        // '0' to '9'.
        return String.valueOf(9 * sum % 10).charAt(0);
    }

    private void fetchDeviceImage() {
        // A cached bitmap is not downloaded again; listeners are only notified. Otherwise the
        // stored image URL is used, or a get_image query is built with either model_name or, when
        // no model name exists, model_code.
        if (mDeviceImage == null) {
            try {
                String url;

                if (mDeviceImageURL != null) {
                    url = mDeviceImageURL.toString();
                } else {
                    String displaySuffix = getModelName().isEmpty() ?
                            String.format("manufacturer=%s&model_code=%s",
                                    URLEncoder.encode(getManufacturer(), "UTF-8"),
                                    URLEncoder.encode(getModelCode(), "UTF-8")) :
                            String.format("manufacturer=%s&model_name=%s",
                                    URLEncoder.encode(getManufacturer(), "UTF-8"),
                                    URLEncoder.encode(getModelName(), "UTF-8"));
                    url = String.format("%s%s?%s", getDeviceInfoApiURL(), "get_image", displaySuffix);
                }

                // The download result arrives in a callback, which stores the bitmap and notifies
                // listeners only on success.
                NetworkUtils.INSTANCE.getGeneralRepository(mContext).downloadBitmapInJava(url, bitmap -> {
                    if (bitmap != null) {
                        mDeviceImage = bitmap;
                        notifyDeviceInformationUpdated();
                    } else
                        Log.e(CLASS_NAME, "fetchDeviceImage()", "Error downloading image");
                    return null;
                });
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        } else {
            notifyDeviceInformationUpdated();
        }
    }

    @NonNull
    private JSONObject getCameraInfoJSON() {
        JSONObject cameraInfo = new JSONObject();
        try {
            cameraInfo.put("has_rear_camera", false);
            cameraInfo.put("has_front_camera", false);
            // Each camera is opened only to read its parameters and is released right away. A
            // camera held by another app throws a RuntimeException, which ends the loop and keeps
            // only the entries gathered so far.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo camInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, camInfo);
                Camera camera = Camera.open(i);

                if (camera != null) {
                    Camera.Parameters param = camera.getParameters();
                    camera.release();

                    if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        cameraInfo.put("has_rear_camera", true);
                        cameraInfo.put("rear_camera_focal_length", param.getFocalLength());
                        cameraInfo.put("rear_camera_megapixels", calculateCameraResolution(param));
                        cameraInfo.put("has_video_stabilizer", param.isVideoStabilizationSupported());
                        cameraInfo.put("has_rear_camera_zoom_support", param.isZoomSupported());
                    } else if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        cameraInfo.put("has_front_camera", true);
                        cameraInfo.put("front_camera_focal_length", param.getFocalLength());
                        cameraInfo.put("front_camera_megapixels", calculateCameraResolution(param));
                        cameraInfo.put("has_front_camera_zoom_support", param.isZoomSupported());
                    }
                }
            }
        } catch (RuntimeException | JSONException e) {
            e.printStackTrace();
        }
        return cameraInfo;
    }

    private int calculateCameraResolution(Camera.Parameters param) {
        long maxResolution = -1;
        int megaPixels = -1;
        for (int i = 0; i < param.getSupportedPictureSizes().size(); i++) {
            // Among the supported picture sizes, the largest pixel count is divided by 1,024,000.
            // For example, 4000 x 3000 = 12,000,000 gives 11.72, which rounds to 12. -1 means no
            // sizes were listed.
            long resolution = param.getSupportedPictureSizes().get(i).width *
                    param.getSupportedPictureSizes().get(i).height;

            if (resolution > maxResolution) {
                megaPixels = Math.round(((float) resolution / 1024000f));
                maxResolution = resolution;
            }
        }

        return megaPixels;
    }

    @NonNull
    private JSONArray getSensorsJSON() {
        JSONArray sensors = new JSONArray();
        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
                sensors.put(sensor.getName());
            }
        }
        return sensors;
    }

    @NonNull
    private Map<String, String> getCpuInfoMap() {
        Map<String, String> map = new HashMap<>();
        try {
            Scanner s = new Scanner(new File("/proc/cpuinfo"));
            while (s.hasNextLine()) {
                // Only lines of the form "key: value" are kept. A later duplicate key overwrites
                // the earlier one.
                String[] vals = s.nextLine().split(": ");
                if (vals.length > 1) map.put(vals[0].trim(), vals[1].trim());
            }
        } catch (Exception ignored) {
        }
        return map;
    }

    private int getBatteryCapacity() {
        double mPowerProfile = 0;
        try {
            // PowerProfile is a hidden framework class reached by reflection. "battery.capacity"
            // is in mAh, the fraction is dropped, and any failure gives 0.
            Class<?> mClass = Class.forName("com.android.internal.os.PowerProfile");
            Object mInstance = mClass.getConstructor(Context.class).newInstance(mContext);
            mPowerProfile = (double) mClass.getMethod("getAveragePower", String.class).invoke(mInstance, "battery.capacity");
        } catch (Exception ignored) {
        }
        return (int) mPowerProfile;
    }

    @NonNull
    private static String getStringBySlot(TelephonyManager telephonyManager,
                                          String methodName,
                                          int slot) {
        String result = "";
        final Object obj = getObjBySlot(telephonyManager, methodName, slot);
        if (obj != null) {
            result = obj.toString();
        }
        return result;
    }

    @Nullable
    private static Object getObjBySlot(TelephonyManager telephonyManager,
                                       String methodName,
                                       int slot) {
        // Returns null when the method is missing, inaccessible or throws.
        Object result = null;
        try {
            final Class<?> telephonyManagerClass = Class.forName(telephonyManager.getClass().getName());
            Method method = null;
            try {
                // Vendors declare some slot methods with an int parameter and others with a long,
                // so both signatures are tried.
                method = telephonyManagerClass.getMethod(methodName, new Class[]{int.class});
            } catch (NoSuchMethodException nsme) {
                method = telephonyManagerClass.getMethod(methodName, new Class[]{long.class});
            }
            result = method.invoke(telephonyManager, slot);
        } catch (Exception e) {
        }
        return result;
    }

    private String getDeviceInfoApiURL() {
        String url = getModelInfoUrl(this.mContext);
        return url;
    }

    private String getAppVersion() {
        PackageManager packageManager = mContext.getPackageManager();
        try {
            return packageManager.getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Stores the configuration and registers the device to the device database.
     * Registration only happens below Android Q, with the required permissions granted and
     * if no configuration has been set yet.
     */
    public void registerDeviceToDeviceDatabase(DeviceInfoConfig deviceInfoConfig) {
        // Registration happens only below Q, with READ_PHONE_STATE granted, and only for the first
        // configuration. Later calls are ignored once a configuration is stored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && hasRequiredPermissions() && mDeviceInformationConfig == null) {
            mDeviceInformationConfig = deviceInfoConfig;
            mKey = deviceInfoConfig.getDeviceDatabase().getKey();
            mClientID = mDeviceInformationConfig.getDeviceDatabase().getClientId();
            registerDeviceToDeviceDatabase();
        }
    }

    /**
     * Sends the registration request to the device database, unless the device is already registered.
     */
    private void registerDeviceToDeviceDatabase() {
        // The flag is checked again under the lock. mRegistered becomes true only when a SUCCESS
        // response arrives.
        if (!mRegistered && mDeviceInformationConfig != null) {
            synchronized (this) {
                if (!mRegistered) {
                    NetworkUtils.INSTANCE.getDeviceRepository(mContext).registerDeviceInfoFromJava(
                            getRegistrationObject(),
                            response -> {
                                processDeviceRegisterResponse(response);
                                return null;
                            },
                            error -> {
                                Log.e(CLASS_NAME, "registerDeviceToDeviceDatabase", "Failed to send device info to server! Exception: " + error.toString());
                                return null;
                            }
                    );
                }
            }
        }
    }

    public RegisterDeviceInfoRequest getRegistrationObject() {
        RegisterDevice device = new RegisterDevice(
                getIMEI().isEmpty() ? null : getIMEI(),
                getIMEI2().isEmpty() ? null : getIMEI2(),
                getMEID().isEmpty() ? null : getMEID(),
                getBtAddress(mContext).isEmpty() ? null : getBtAddress(mContext),
                getSerialNumber(),
                getPublicID().isEmpty() ? null : getPublicID(),
                getDeviceName().isEmpty() ? null : getDeviceName(),
                getStorage(),
                getSDKVersion(),
                getHardwareID(),
                getModelCode(),
                getProductCode(),
                getOSVersion(),
                getTacCode(),
                getAppId(),
                hasCdma(),
                hasGsm(),
                getHasEuicc(),
                KDeviceInformation.readServiceProviderSoftwareVersion()
        );

        Variant variant = new Variant(
                getModelCode(),
                getStorage()
        );

        Model model = new Model(
                getManufacturer(), // make
                getModelName().isEmpty() ? null : getModelName(), // name
                getRAM() // ram
        );

        // The referrer's product and customer IDs come from the stored configuration. The
        // registration path only builds this object after a configuration has been set.
        Referrer referrer = new Referrer(
                "PiceaOne", // origin
                !getAppVersion().isEmpty() ? getAppVersion() : null, // originVersion
                mClientID, // clientId
                mDeviceInformationConfig.getLicense().getProductId(), // productId
                mDeviceInformationConfig.getLicense().getCustomerId() // customerId
        );

        RegisterDeviceInfoRequest registrationRequest = new RegisterDeviceInfoRequest(device, variant, model, referrer);
        return registrationRequest;
    }

    private void processDeviceRegisterResponse(RegisterDeviceInfoResponse registerDeviceInfoResponse) {
        switch (registerDeviceInfoResponse.getStatus()) {
            case DeviceInfoApiStatusCode.SUCCESS:
                Log.d(CLASS_NAME, "processDeviceRegisterResponse()", "Device registered successfully");
                // Only SUCCESS marks the device as registered. Every other status is logged
                // together with the error details, so a later notification tries again.
                mRegistered = true;
                parseDeviceInfoApiResponseObject(registerDeviceInfoResponse);
                return;
            case DeviceInfoApiStatusCode.INTERNAL_ERROR:
                Log.e(CLASS_NAME, "processDeviceRegisterResponse()", "Failed to register! Error: INTERNAL_ERROR");
                break;
            case DeviceInfoApiStatusCode.ONLY_MODEL_FOUND:
                Log.e(CLASS_NAME, "processDeviceRegisterResponse()", "Failed to register! Error: ONLY_MODEL_FOUND");
                break;
            case DeviceInfoApiStatusCode.NOTHING_FOUND:
                Log.e(CLASS_NAME, "processDeviceRegisterResponse()", "Failed to register! Error: NOTHING_FOUND");
                break;
            case DeviceInfoApiStatusCode.SIGNATURE_ERROR:
                Log.e(CLASS_NAME, "processDeviceRegisterResponse()", "Failed to register! Error: SIGNATURE_ERROR");
                break;
            case DeviceInfoApiStatusCode.AUTHENTICATION_ERROR:
                Log.e(CLASS_NAME, "processDeviceRegisterResponse()", "Failed to register! Error: AUTHENTICATION_ERROR");
                break;
            case DeviceInfoApiStatusCode.INVALID_PARAMETERS:
                Log.e(CLASS_NAME, "processDeviceRegisterResponse()", "Failed to register! Error: INVALID_PARAMETERS");
                break;
            case DeviceInfoApiStatusCode.DATABASE_ERROR:
                Log.e(CLASS_NAME, "processDeviceRegisterResponse()", "Failed to register! Error: DATABASE_ERROR");
                break;
            case DeviceInfoApiStatusCode.UNKNOWN_COMMAND:
                Log.e(CLASS_NAME, "processDeviceRegisterResponse()", "Failed to register! Error: UNKNOWN_COMMAND");
                break;
            case DeviceInfoApiStatusCode.INVALID_REQUEST_CONTENT:
                Log.e(CLASS_NAME, "processDeviceRegisterResponse()", "Failed to register! Error: INVALID_REQUEST_CONTENT");
                break;

        }
        Log.e(CLASS_NAME, "processDeviceRegisterResponse()", "Error details: " + registerDeviceInfoResponse.getErrorDetails());
    }

    public void parseDeviceInfoApiResponseObject(@NonNull RegisterDeviceInfoResponse deviceDatabaseResponse) {

        if (deviceDatabaseResponse != null) {
            DeviceInfo deviceInfo = deviceDatabaseResponse.getDeviceInfo();
            if (deviceInfo != null) {
                if (deviceInfo.getDevice() != null) {
                    mRemoteDeviceId = deviceInfo.getDevice().getDeviceId();

                }
                DeviceInfoVariant variant = deviceInfo.getVariant();
                ModelInfoResponse model = deviceInfo.getModel();

                // Variant-level values take priority over model-level ones. When neither is
                // present, the previous value is kept for wireless charging. For the SD card and
                // NFC, the model's value, possibly null, is still applied.
                if (variant != null && variant.getWirelessCharging() != null) {
                    mWirelessChargingSupported = variant.getWirelessCharging();
                } else if (model != null && model.wirelessCharging != null) {
                    mWirelessChargingSupported = model.wirelessCharging;
                }

                if (variant != null && variant.getMemoryCard() != null) {
                    mSDCardSupported = variant.getMemoryCard();
                } else if (model != null) {
                    mSDCardSupported = model.memoryCard;
                }

                if (variant != null && variant.getNfc() != null) {
                    mNFCSupported = variant.getNfc();
                } else if (model != null) {
                    mNFCSupported = model.nfc;
                }

                Log.d(CLASS_NAME, "parseDeviceInfoApiResponse", "deviceInfoJSON: " + deviceInfo);

            }

        }
    }

    @NonNull
    private String getAppId() {
        Log.d(CLASS_NAME, "getAppId() {()", "Getting App Id..");
        // An empty stored value counts as missing and leads to a new UUID being persisted.
        String appId = readStringFromSharedPreferences("APP_ID", "");

        if (appId.length() == 0) {
            Log.d(CLASS_NAME, "getAppId() {()", "Generating App Id..");
            appId = UUID.randomUUID().toString();
            writeStringToSharedPreferences("APP_ID", appId);
        }
        Log.d(CLASS_NAME, "getAppId() {()", "Returning App Id: " + appId);
        return appId;
    }

    /**
     * @return true - if access to CDMA Network
     */
    public boolean hasCdma() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA);
    }

    /* @return true - if access to GSM Network */
    public boolean hasGsm() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM);
    }

    public void checkHasEuicc(final EuiccCallback callback) {
        // Runs off the calling thread, and the result is always delivered on the main thread. Any
        // exception reports false.
        Executors.newSingleThreadExecutor().execute(() -> {
            boolean hasEuicc = false;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    EuiccManager euiccManager = (EuiccManager) mContext.getSystemService(Context.EUICC_SERVICE);
                    // All three conditions must hold: the manager exists, it is enabled, and it
                    // returns eUICC info.
                    if (euiccManager != null && euiccManager.isEnabled() && euiccManager.getEuiccInfo() != null) {
                        hasEuicc = true;
                    }
                }
            } catch (Exception e) {
                Log.w("TAG", "Error checking eUICC", e.toString());
            }
            final boolean result = hasEuicc;
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        });
    }

    public interface EuiccCallback {
        void onResult(boolean result);
    }

    ////////////////////////////////////////////////
    // SharedPreferences methods
    ////////////////////////////////////////////////

    private void writeStringToSharedPreferences(@NonNull String key, @Nullable String value) {
        final SharedPreferences prefs = mContext.getSharedPreferences("DeviceInformation", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void removeStringFromSharedPreferences(@NonNull String key) {
        SharedPreferences prefs = mContext.getSharedPreferences("DeviceInformation", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    @Nullable
    private String readStringFromSharedPreferences(@NonNull String key, @Nullable String defaultValue) {
        final SharedPreferences prefs = mContext.getSharedPreferences("DeviceInformation", Context.MODE_PRIVATE);

        return prefs.getString(key, defaultValue);
    }

    ////////////////////////////////////////////////
    // Listener notifications
    ////////////////////////////////////////////////

    private void notifyPermissionsNeeded(@NonNull final String[] permissions, @NonNull final PermissionsCallback callback) {
        Log.d(CLASS_NAME, "notifyPermissionsNeeded()", "Permissions needed");
        runOnMainThread(() -> {
            synchronized (mDeviceInformationListenersLock) {
                if (!mDeviceInformationListeners.isEmpty()) {
                    Log.d(CLASS_NAME, "notifyPermissionsNeeded()", "Notifying permissions needed for all listeners" +
                            " (" + mDeviceInformationListeners.size() + ")");
                    for (DeviceInformationListener listener : mDeviceInformationListeners) {
                        listener.onPermissionsNeeded(permissions, callback);
                    }
                }
            }
        });
    }

    /**
     * Registers the device if needed and notifies the listeners on the main thread.
     */
    public void notifyDeviceInformationUpdated() {
        Log.d(CLASS_NAME, "notifyDeviceInformationUpdated()", "Device information updated");
        // Every update notification also attempts registration. The attempt does nothing until a
        // configuration is set or after registration has succeeded.
        registerDeviceToDeviceDatabase();
        runOnMainThread(() -> {
            // Listeners are called on the main thread while the lock is held, so a listener that
            // registers or unregisters from within its callback runs on the same thread and
            // re-enters the lock.
            synchronized (mDeviceInformationListenersLock) {
                if (!mDeviceInformationListeners.isEmpty()) {
                    Log.d(CLASS_NAME, "notifyDeviceInformationUpdated()", "Notifying device information updated" +
                            " for all listeners (" + mDeviceInformationListeners.size() + ")");
                    for (DeviceInformationListener listener : new ArrayList<>(mDeviceInformationListeners)) {
                        listener.onDeviceInformationUpdated(this);
                    }
                }
            }
        });
    }

    private void runOnMainThread(Runnable runnable) {
        mMainThreadHandler.post(runnable);
    }

    /**
     * Creates the data required to request the model information from the API.
     *
     * @return the request data.
     */
    public ModelInfoRequest createModelInfoRequestData() {
        String serial = "";
        String hwId = "";

        // If manufacture is Xiaomi, leave serial and hardwareID empty
        if (!Objects.equals("xiaomi", getManufacturer().toLowerCase(Locale.ROOT))) {
            serial = Build.DEVICE;
            hwId = getHardwareID();
        }

        final Size screenSize = getScreenSize(mContext);
        return new ModelInfoRequest(
                getManufacturer(),
                getModelCode(),
                hwId,
                null,
                serial,
                getStorage(),
                getRAM(),
                screenSize.getWidth(),
                screenSize.getHeight(),
                isNFCSupported(mContext),
                getBatteryCapacity(),
                getScreenDPI(mContext),
                getProductCode(),
                getTacCode()
        );

    }

    public void updateModelInformation(@NonNull ModelInfoResponse data) {
        if (data.modelName != null) {
            mModelName = data.modelName;
        }

        // The current model name is appended to the server's list after any server-supplied name
        // has been applied.
        if (data.aca != null) {
            data.aca.add(mModelName);
        }

        if (data.alternativeModels != null) {
            alternateModelsArray = data.alternativeModels;
            mAlternativeModelNames = getAlternateModelNames(data.alternativeModels);
            // The list of names always ends with the primary model name, so it is never empty once
            // alternatives have been received.
            mAlternativeModelNames.add(mModelName);

        }

        if (data.manufacturer != null) {
            mManufacturer = data.manufacturer;
        }
        if (data.brandName != null && !data.brandName.isEmpty()) {
            mBrandName = data.brandName;
        }
        if (data.modelUid != null && !data.modelUid.isEmpty()) {
            mModelID = data.modelUid;
        }
        if (data.wirelessCharging != null) {
            mWirelessChargingSupported = data.wirelessCharging;
        }
        if (data.memoryCard != null && !data.memoryCard.isEmpty()) {
            mSDCardSupported = data.memoryCard;
        }
        if (data.nfc != null && !data.nfc.isEmpty()) {
            mNFCSupported = data.nfc;
        }

        if (data.variant != null) {
            String variantUid = data.variant.variantUid;
            if (variantUid != null && !variantUid.isEmpty()) {
                mVariantID = variantUid;
            }
        }

        // A null or malformed image URL makes setDeviceImageURL return without changing anything,
        // so the previous URL stays.
        setDeviceImageURL(data.imageUrl);
        mModelInfoFetched = true;

        notifyDeviceInformationUpdated();
        // The image is fetched after the update notification, so listeners see the new model data
        // first and the image in a later notification.
        fetchDeviceImage();
    }


    private List<String> getAlternateModelNames(@NonNull List<ModelInfoResponse> alternateModels) {
        List<String> models = new ArrayList<>();
        try {
            for (int index = 0; index < alternateModels.size(); ++index) {
                models.add(alternateModels.get(index).modelName);
            }
        } catch (Exception e) {
            Log.e(CLASS_NAME, "getAlternateModelNames()", "failed to get alternate model names error: " + e, e);
        }
        Log.i(CLASS_NAME, "getAlternateModelNames()", "found alternate model names: " + models);
        return models;
    }

    /**
     * Checks if the serial number is a valid format.
     *
     * @param serial The serial number string.
     * @return True when the serial number is valid, false otherwise.
     */
    private static boolean isSerialValid(@Nullable String serial) {
        // "unknown" in any case is rejected along with null, empty and single-character repeats.
        // The short-circuit guarantees serial is non-null before equalsIgnoreCase runs.
        return isNonRepetitiveValue(serial) && !serial.equalsIgnoreCase("unknown");
    }

    /**
     * Checks if the telephony identifier is a valid format: not a single repeated character
     * and 14 or 15 characters long.
     *
     * @param IMEI The IMEI string.
     * @return True when the IMEI is valid, false otherwise.
     */
    private static boolean isTelephonyIdentifierValid(@Nullable String IMEI) {
        // Besides the length rule, nothing here requires digits, so 14 or 15 mixed characters
        // pass. A value made of one repeated character, such as "000000000000000", is rejected.
        return isNonRepetitiveValue(IMEI) && (IMEI.length() == 14 || IMEI.length() == 15);
    }

    /**
     * Check if a value is not empty,
     * and does not consist only of one repeating character.
     *
     * @param input the value
     * @return true if the value is not empty and not made of a single repeated character
     */
    public static boolean isNonRepetitiveValue(@Nullable String input) {
        // Null and empty values are rejected. "1111" is rejected because removing every '1' leaves
        // nothing, while "1211" is accepted.
        if (input == null || input.isEmpty()) {
            return false;
        } else {
            final String characterA = String.valueOf(input.charAt(0));
            // Remove all occurrences of the first character A on the string
            // If the resulting string is empty the string is only made of A and we should discard it
            return !input.replace(characterA, "").isEmpty();
        }
    }

    public static int getScreenDPI(@NonNull Context context) {
        //get screen DPI
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            return metrics.densityDpi;
        }
        return 0;
    }

    /**
     * Gets if the device support Near Field Communication (NFC)
     *
     * @param context Context is Singleton so Context initialization does not hold an Activity context.
     * @return true if the device has NFC feature.
     */
    public static boolean isNFCSupported(@NonNull Context context) {
        //get device NFC
        NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        // Support means an NFC adapter exists. Whether NFC is switched on is not checked.
        NfcAdapter adapter = manager != null ? manager.getDefaultAdapter() : null;
        return adapter != null;
    }

    private boolean validateSubscriptionServiceState(@NonNull TelephonyManager telephonyManager) {
        // True only when the SIM is ready and the phone is in service. A null service state counts
        // as not in service.
        if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            ServiceState telephonyServiceState = telephonyManager.getServiceState();
            if (telephonyServiceState != null && telephonyServiceState.getState() == ServiceState.STATE_IN_SERVICE) {
                return true;
            }
        }

        return false;
    }

    ////////////////////////////////////////////////
    // Value mapping
    ////////////////////////////////////////////////

    public int resolveDataState(int state) {
        // Platform data states 0 to 3 (disconnected, connecting, connected, suspended) are shifted
        // up by one so that 0 can mean unknown. For example, connected (2) becomes 3.
        switch (state) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            default:
                return 0;
        }

    }

    /**
     * Platform network types are translated into this app's own numbering; for example, LTE (13)
     * becomes 11. Unlisted or newer types, and -1 from failed reads, all become 0.
     */
    public int resolveNetworkType(int level) {
        switch (level) {
            case /*TelephonyManager.NETWORK_TYPE_GPRS*/ 1:
                return 1;
            case /*TelephonyManager.NETWORK_TYPE_EDGE*/ 2:
                return 2;
            case /*TelephonyManager.NETWORK_TYPE_UMTS*/ 3:
                return 3;
            case /*TelephonyManager.NETWORK_TYPE_CDMA*/ 4:
                return 8;
            case /*TelephonyManager.NETWORK_TYPE_EVDO_0*/ 5:
                return 13;
            case /*TelephonyManager.NETWORK_TYPE_EVDO_A*/ 6:
                return 14;
            case /*TelephonyManager.NETWORK_TYPE_1xRTT*/ 7:
                return 9;
            case /*TelephonyManager.NETWORK_TYPE_HSDPA*/ 8:
                return 5;
            case /*TelephonyManager.NETWORK_TYPE_HSUPA*/ 9:
                return 7;
            case /*TelephonyManager.NETWORK_TYPE_HSPA*/ 10:
                return 4;
            case /*TelephonyManager.NETWORK_TYPE_IDEN*/ 11:
                return 10;
            case /*TelephonyManager.NETWORK_TYPE_EVDO_B*/ 12:
                return 15;
            case /*TelephonyManager.NETWORK_TYPE_LTE*/ 13:
                return 11;
            case /*TelephonyManager.NETWORK_TYPE_EHRPD*/ 14:
                return 12;
            case /*TelephonyManager.NETWORK_TYPE_HSPAP*/ 15:
                return 6;
            default:
                return 0;
        }
    }

    public interface PermissionsCallback {
        void permissionsRequestHandled();
    }


}
