package com.samsung.android.sdk.penremote;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.sdk.SsdkVendorCheck;

/**
 * The SpenRemote class manages the connection between S Pen Devices Framework service and an application.
 * Before using the SDK functions, you should create an instance of the SpenRemote class and connect the SDK to S Pen Devices Framework.
 */
public class SpenRemote {

    /**
     * A set of values for connection state of the SDK
     */
    public static class State {
        /**
         * S Pen Devices Framework is successfully connected to the SDK
         */
        public static final int CONNECTED = 0;

        /**
         * The SDK is disconnected from S Pen Devices Framework, or connection fails.
         */
        public static final int DISCONNECTED = -1;

        /**
         * The SDK is disconnected from S Pen Devices Framework by unknown reason.
         */
        public static final int DISCONNECTED_BY_UNKNOWN_REASON = -2;

        /**
         * @hide
         */
        private State() {}
    }

    /**
     * Defines an error code for the SDK
     */
    public static class Error {
        /**
         * Unknown reason.
         */
        public static final int UNKNOWN = -100;

        /**
         * The device does not support S Pen Remote.
         */
        public static final int UNSUPPORTED_DEVICE = -1;

        /**
         * Connection fails.
         */
        public static final int CONNECTION_FAILED = -2;

        /**
         * @hide
         */
        private Error() {}
    }

    /**
     * A button feature.
     */
    public static final int FEATURE_TYPE_BUTTON = 0;

    /**
     * An air motion feature.
     */
    public static final int FEATURE_TYPE_AIR_MOTION = 1;

    /**
     * @hide
     */
    private static final String TAG = "SM_SDK";

    /**
     * Sent to the service as the client version, and must stay in step with the "1.0.1" returned
     * by getVersionName.
     */
    private static final int SDK_VERSION = 0x01000001;
    private static final int BINDER_TYPE_AIDL_3RD_PARTY = 2;
    private static final String FEATURE_BUTTON = "button";
    private static final String FEATURE_AIR_MOTION = "airmotion";
    private static final String EXTRA_BINDER_TYPE = "binderType";
    private static final String EXTRA_CLIENT_VERSION = "clientVersion";
    private static final String EXTRA_CLIENT_PACKAGE_NAME = "clientPackageName";
    private static final String BIND_COMPONENT_NAME = "com.samsung.android.service.aircommand.remotespen.external.RemoteSpenBindingService";
    private static final String BIND_PACKAGE_NAME = "com.samsung.android.service.aircommand";

    /**
     * A listener interface to observe a connection change of S Pen Devices Framework.
     * This interface implement should be placed before this class is connected, and only one listener can be registered.
     */
    public interface ConnectionStateChangeListener {

        /**
         * Notify the SDK that there is a connection change of S Pen Devices Framework.
         *
         * @param connectionState The connection state of the SDK. Refer to {@link State} class.
         */
        void onChange(int connectionState);
    }

    private ISPenRemoteService mSpenRemoteService;
    private ConnectionStateChangeListener mConnectionStateChangeListener;
    private ConnectionResultCallback mConnectionResultCallback;
    /**
     * Null means the features could not be read; otherwise it is indexed by the FEATURE_TYPE
     * constants.
     */
    private boolean[] mSupportedFeature;
    private boolean mIsFeaturesChecked = false;
    private boolean mShouldUnbind = false;
    /**
     * Created on the thread that first loads this class, so callbacks posted through it run on
     * that thread's looper.
     */
    private Handler mHandler = new Handler();

    /**
     * To use the SDK, your application should ensure S Pen Devices Framework exists in a phone and connect.
     * The application will be connected to the framework via available Context.
     */
    public interface ConnectionResultCallback {
        /**
         * This method will be called when the application have been successfully connected to S Pen Devices Framework.
         *
         * @param spenUnitManager The entry of S Pen's units.
         */
        void onSuccess(SpenUnitManager spenUnitManager);

        /**
         * This method will be called when connection cannot be established to the framework.
         *
         * @param errorCode The error code. Refer to {@link Error} class.
         */
        void onFailure(int errorCode);
    }

    /**
     * The holder class defers creation until first use, and class initialization makes that
     * creation thread-safe without locking.
     */
    private static class SingletonHelper {
        private static final SpenRemote INSTANCE = new SpenRemote();
    }

    private SpenRemote() {}

    /**
     * Retrieves a singleton instance of the SDK.
     */
    public static SpenRemote getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * Identifies whether the unit designated by the type of the parameter is supported.
     *
     * @param type The value of the feature. Refer to {@link SpenRemote} class.
     * @return true if the unit is supported, otherwise false
     */
    public boolean isFeatureEnabled(int type) {
        return isSupportedFeature(type);
    }

    private boolean isSupportedFeature(int feature) {
        loadSupportedFeatures();

        if (mSupportedFeature == null) {
            return false;
        }

        // Guards against indexes past the array; a negative feature still throws
        // ArrayIndexOutOfBoundsException.
        if (feature >= mSupportedFeature.length) {
            return false;
        }

        return mSupportedFeature[feature];
    }

    /**
     * Retrieves the SDK version.
     *
     * @return The SDK version in <majorVersion>.<minorVersion>.<patchVersion> format.
     */
    public String getVersionName() {
        return String.format("%d.%d.%d", 1, 0, 1);
    }

    /**
     * Retrieves the SDK version code.
     *
     * @return The SDK version code in int format.
     *
     * @hide
     */
    public int getVersionCode() {
        return SDK_VERSION;
    }

    /**
     * Connects the SDK to S Pen Devices Framework.
     * Null context is invalid.
     *
     * @param context The activity object
     * @param connectionResultCallback A callback that receives the result of the connection.
     * @throws IllegalArgumentException if context is null, or not an activity class.
     */
    public void connect(Context context, final ConnectionResultCallback connectionResultCallback) {
        Log.d(TAG, "SPen Remote SDK version : " + getVersionName());

        if (context == null) {
            throw new IllegalArgumentException("context is null.");
        }

        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Activity context is only allowed.");
        }

        // Set before the checks so that error results reach this callback
        mConnectionResultCallback = connectionResultCallback;

        // Every failure below is reported asynchronously through the handler, never by an
        // exception.
        if (!SsdkVendorCheck.isSamsungDevice()) {
            Log.e(TAG, "This is not Samsung device.");
            sendConnectionErrorResult(Error.UNSUPPORTED_DEVICE);
            return;
        }

        if (!isAirCommandExisted(context)) {
            Log.e(TAG, "This device does not support S Pen.");
            sendConnectionErrorResult(Error.UNSUPPORTED_DEVICE);
            return;
        }

        // A device needs the package and this feature flag, and must also report at least one
        // feature spec, before binding starts.
        if (!SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_COMMON_SUPPORT_BLE_SPEN")) {
            Log.e(TAG, "This device does not support SPen Remote.");
            sendConnectionErrorResult(Error.UNSUPPORTED_DEVICE);
            return;
        }

        loadSupportedFeatures();
        if (mSupportedFeature == null) {
            Log.e(TAG, "This device does not support SPen Remote features.");
            sendConnectionErrorResult(Error.UNSUPPORTED_DEVICE);
            return;
        }

        // Success is reported later, from onServiceConnected, not from this method.
        startServiceBind(context);
    }

    private boolean isAirCommandExisted(Context context) {
        boolean result;

        try {
            context.getPackageManager().getPackageInfo(BIND_PACKAGE_NAME, PackageManager.GET_META_DATA);
            result = true;
        } catch (PackageManager.NameNotFoundException ex) {
            result = false;
            Log.d(TAG, "Could not find S Pen Framework");
        }

        return result;
    }

    private void startServiceBind(Context context) {
        Log.d(TAG, "bind SpenRemoteService");

        try {
            Intent intent = new Intent();
            intent.setClassName(BIND_PACKAGE_NAME, BIND_COMPONENT_NAME);
            intent.putExtra(EXTRA_BINDER_TYPE, BINDER_TYPE_AIDL_3RD_PARTY);
            intent.putExtra(EXTRA_CLIENT_VERSION, SDK_VERSION);
            intent.putExtra(EXTRA_CLIENT_PACKAGE_NAME, context.getPackageName());
            // The unbind flag is set even if bindService returns false, so isConnected can report
            // true without a live connection.
            context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            mShouldUnbind = true;
        } catch (SecurityException e) {
            // On a missing permission the callback is never called.
            Log.e(TAG, "Add com.samsung.android.sdk.penremote.BIND_SPEN_REMOTE permission");
        }
    }

    /**
     * Registers {@link ConnectionStateChangeListener}, which will observe the connection change of S Pen Devices Framework.
     * Only one listener is kept; a new one replaces the previous one.
     *
     * @param listener A listener interface to observe a connection change of S Pen Devices Framework. Refer to {@link ConnectionStateChangeListener}.
     */
    public void setConnectionStateChangeListener(ConnectionStateChangeListener listener) {
        mConnectionStateChangeListener = listener;
    }

    private void loadSupportedFeatures() {
        if (!mIsFeaturesChecked) {
            // Set first, so the spec is read only once per process even if parsing yields nothing.
            mIsFeaturesChecked = true;

            String featureArray = SemFloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_COMMON_CONFIG_BLE_SPEN_SPEC", "");
            // String.split never returns an empty array for an empty input, because "" splits to
            // [""]; the zero-length check below therefore does not trigger for an empty spec.
            final String[] features = featureArray.split(",");

            if (features.length == 0) {
                mSupportedFeature = null;
                return;
            }

            // The array covers every FEATURE_TYPE index, whatever the number of spec entries.
            mSupportedFeature = new boolean[FEATURE_TYPE_AIR_MOTION + 1];
            for (String feature : features) {
                if (FEATURE_BUTTON.equals(feature)) {
                    mSupportedFeature[FEATURE_TYPE_BUTTON] = true;
                } else if (FEATURE_AIR_MOTION.equals(feature)) {
                    mSupportedFeature[FEATURE_TYPE_AIR_MOTION] = true;
                }
            }
        }
    }

    /**
     * Disconnects the SDK from S Pen Devices Framework.
     *
     * @param context The activity object
     */
    public void disconnect(Context context) {
        stopServiceBind(context);
    }

    /**
     * Checks whether the SDK is connected to S Pen Devices Framework.
     *
     * @return true if connected, otherwise false.
     */
    public boolean isConnected() {
        // Reflects only whether a bind was requested and not yet undone, not whether the service
        // is currently attached.
        return mShouldUnbind;
    }

    private void stopServiceBind(Context context) {
        if (mShouldUnbind) {
            Log.d(TAG, "unbind SpenRemoteService");
            // Listeners are unregistered before unbinding, while the service binder may still be
            // reachable.
            SpenUnitManager.getInstance().unregisterSpenEventListeners();
            context.unbindService(mConnection);
            mShouldUnbind = false;
            sendConnectionState(State.DISCONNECTED);
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d(TAG, "SpenRemoteService : Connected!");

            // A null binder is reported as CONNECTION_FAILED and no state change is sent.
            if (binder != null) {
                mSpenRemoteService = ISPenRemoteService.Stub.asInterface(binder);
                SpenUnitManager spenUnitManager = SpenUnitManager.getInstance();
                spenUnitManager.setSpenRemoteService(mSpenRemoteService);
                if (mConnectionResultCallback != null) {
                    mConnectionResultCallback.onSuccess(spenUnitManager);
                }
                sendConnectionState(State.CONNECTED);
            } else {
                if (mConnectionResultCallback != null) {
                    mConnectionResultCallback.onFailure(Error.CONNECTION_FAILED);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays requested, so isConnected keeps returning true and the system may
            // reconnect later.
            mSpenRemoteService = null;
            SpenUnitManager.getInstance().setSpenRemoteService(null);

            Log.d(TAG, "SpenRemoteService : Disconnected!");
            sendConnectionState(State.DISCONNECTED_BY_UNKNOWN_REASON);
        }
    };

    private void sendConnectionErrorResult(final int errorCode) {
        // Posting keeps the failure callback asynchronous, so it never runs inside connect.
        mHandler.post(new Runnable() {
            public void run() {
                if (mConnectionResultCallback != null) {
                    mConnectionResultCallback.onFailure(errorCode);
                }
            }
        });
    }

    private void sendConnectionState(final int connectionState) {
        mHandler.post(new Runnable() {
            public void run() {
                if (mConnectionStateChangeListener != null) {
                    mConnectionStateChangeListener.onChange(connectionState);
                }
            }
        });
    }
}
