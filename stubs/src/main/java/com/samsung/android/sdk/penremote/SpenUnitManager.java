// Stand-in for the S Pen Remote SDK's unit manager (com.samsung.android.sdk.penremote, not served): hands out the
// units of the connected S Pen framework service and (un)registers their event listeners.
package com.samsung.android.sdk.penremote;

import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpenUnitManager {
    private static final String TAG = "SM_SDK";
    private static final SpenUnitManager INSTANCE = new SpenUnitManager();
    private ISPenRemoteService spenRemoteService;
    private final Map<Integer, SpenUnit> units = new HashMap<>();

    static SpenUnitManager getInstance() {
        return INSTANCE;
    }

    synchronized void setSpenRemoteService(ISPenRemoteService service) {
        spenRemoteService = service;
        units.clear();
    }

    /** The unit of the given type (SpenUnit.TYPE_*), or null while no service is connected. */
    public synchronized SpenUnit getUnit(int type) {
        if (spenRemoteService == null) {
            return null;
        }
        SpenUnit unit = units.get(type);
        if (unit == null) {
            unit = new SpenUnit(type, spenRemoteService);
            units.put(type, unit);
        }
        return unit;
    }

    public void registerSpenEventListener(SpenEventListener listener, SpenUnit unit) {
        try {
            unit.setSpenEventListener(listener);
        } catch (RemoteException e) {
            Log.e(TAG, "registerSpenEventListener: " + e);
        }
    }

    public void unregisterSpenEventListener(SpenUnit unit) {
        unit.removeSpenEventListener();
    }

    synchronized void unregisterSpenEventListeners() {
        for (SpenUnit unit : units.values()) {
            unit.removeSpenEventListener();
        }
    }
}
