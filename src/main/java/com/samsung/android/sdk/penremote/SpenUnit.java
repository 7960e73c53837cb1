package com.samsung.android.sdk.penremote;

import android.os.RemoteException;

/**
 * SpenUnit represents a unit of S Pen, a physical button or IMU sensors located at the S Pen.
 */
public class SpenUnit {
    /**
     * A physical button on the S Pen.
     */
    public static final int TYPE_BUTTON = 0;

    /**
     * IMU(Inertial measurement unit) sensors at the S Pen.
     */
    public static final int TYPE_AIR_MOTION = 1;

    /**
     * @hide
     */
    private static final String TAG = "SM_SDK";

    private SpenEventListener mSpenEventListener;
    private int mType = -1;
    private ISPenRemoteService mSpenRemoteService;

    private ISpenEventListener mInternalSpenEventListener = new ISpenEventListener.Stub() {
        @Override
        public void onEvent(SpenEvent spenEvent) {
            // Called on a binder thread, not on the main thread.
            if (mSpenEventListener != null) {
                mSpenEventListener.onEvent(spenEvent);
            }
        }
    };

    /**
     * @hide
     */
    SpenUnit(int type, ISPenRemoteService spenRemoteService) {
        mType = type;
        mSpenRemoteService = spenRemoteService;
    }

    /**
     * @hide
     */
    void setSpenEventListener(SpenEventListener spenEventListener) throws RemoteException {
        // Throws if the unit was created without a service, leaving any earlier listener in place.
        if (mSpenRemoteService == null) {
            throw new RemoteException("SpenRemote is not connected.");
        }

        mSpenEventListener = spenEventListener;
        // Registers the same internal stub every time, so replacing the listener does not add a
        // second registration.
        mSpenRemoteService.registerSpenEventListener(mType, mInternalSpenEventListener);
    }

    /**
     * @hide
     */
    void removeSpenEventListener() {
        mSpenEventListener = null;
        if (mInternalSpenEventListener != null) {
            try {
                // If the service is null this throws NullPointerException, which is not caught
                // here; remote failures are ignored.
                mSpenRemoteService.unregisterSpenEventListener(mType, mInternalSpenEventListener);
            } catch (RemoteException e) {
                // Ignored.
            }
        }
    }
}
