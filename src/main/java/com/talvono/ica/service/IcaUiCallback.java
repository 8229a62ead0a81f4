package com.talvono.ica.service;

import android.os.RemoteException;

import com.talvono.ica.service.model.event.IcaUiFsmEvent;

/**
 * Callback through which the call state machine hands UI FSM events to the in-call UI. Kept in the
 * shape of an AIDL interface (see csi.client.ICsi3Listener); both ends live in the app process.
 */
public interface IcaUiCallback {

    /**
     * Runs on whichever thread notifies the registry. A RemoteException here is caught and logged
     * for this callback only.
     */
    void onEventUpdate(IcaUiFsmEvent event) throws RemoteException;

    /**
     * Base for listeners; a subclass implements onEventUpdate.
     */
    public static abstract class Stub implements IcaUiCallback {
    }
}
