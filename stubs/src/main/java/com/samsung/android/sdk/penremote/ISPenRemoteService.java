// Stand-in for the AIDL interface of Samsung's S Pen framework service (com.samsung.android.sdk.penremote, not
// served): the service is a part of the device, so only a local binder that implements the interface is taken.
package com.samsung.android.sdk.penremote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISPenRemoteService extends IInterface {
    void registerSpenEventListener(int type, ISpenEventListener listener) throws RemoteException;

    void unregisterSpenEventListener(int type, ISpenEventListener listener) throws RemoteException;

    abstract class Stub extends Binder implements ISPenRemoteService {
        public static ISPenRemoteService asInterface(IBinder binder) {
            // Remote binders give null here; AIDL stubs return a proxy.
            return binder instanceof ISPenRemoteService ? (ISPenRemoteService) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
