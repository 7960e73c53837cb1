// Stand-in for the S Pen Remote SDK's AIDL event listener (com.samsung.android.sdk.penremote, not served): a local
// binder only, as Samsung's S Pen framework service is a part of the device.
package com.samsung.android.sdk.penremote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISpenEventListener extends IInterface {
    void onEvent(SpenEvent spenEvent) throws RemoteException;

    abstract class Stub extends Binder implements ISpenEventListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
