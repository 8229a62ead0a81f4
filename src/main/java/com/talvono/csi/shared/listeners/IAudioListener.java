/*
 * Declares the Binder interface for audio notifications tied to an int call session: a status flag
 * change and a named event string. Default does nothing, Stub unpacks incoming Parcels and
 * dispatches to its subclass, and Proxy packs the session id and payload and sends them one-way.
 * The boolean status travels as an int.
 */
package com.talvono.csi.shared.listeners;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * All listeners should be oneway
 * */
public interface IAudioListener extends android.os.IInterface {
    /**
     * Checked against the interface token of every incoming user call; both processes must use
     * this exact string.
     */
    String DESCRIPTOR = "com.talvono.csi.shared.listeners.IAudioListener";

    //audio
    public void onAudioStatusChanged(int audioCallSession, boolean status) throws RemoteException;
    /**
     * event is passed through as written; Parcel carries a null string as null.
     */
    public void onAudioEvent(int audioCallSession, String event)throws RemoteException;

    /**
     * Default implementation for IAudioListener.
     */
    public static class Default implements IAudioListener {
        @Override
        public void onAudioStatusChanged(int audioCallSession, boolean status)
                throws RemoteException {
        }
        @Override
        public void onAudioEvent(int audioCallSession, String event)throws RemoteException{
        }
        /**
         * Returns null since a Default object has no Binder and cannot cross processes.
         */
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IAudioListener {
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Lets queryLocalInterface find this Stub, so callers in the same process get it
            // directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.talvono.csi.shared.listeners.IAudioListener interface,
         * generating a proxy if needed.
         */
        public static IAudioListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A local Stub is returned as is; any other binder is wrapped in a new Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAudioListener))) {
                return ((IAudioListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                                  int flags) throws android.os.RemoteException {
            String descriptor = DESCRIPTOR;
            // Only codes in the user range are token-checked; a mismatched token makes
            // enforceInterface throw.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            switch (code) {
                case TRANSACTION_onAudioStatusChanged: {
                    int audioCallSession = data.readInt();
                    // Any nonzero int counts as true, so the 1 or 0 written by
                    // Proxy.onAudioStatusChanged maps back to the original flag.
                    boolean status = data.readInt() != 0;
                    this.onAudioStatusChanged(audioCallSession, status);
                    return true;
                }
                // The session int is read before the event string, the same order
                // Proxy.onAudioEvent writes them.
                case TRANSACTION_onAudioEvent: {
                    int audioCallSession = data.readInt();
                    String event = data.readString();
                    this.onAudioEvent(audioCallSession, event);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAudioListener {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onAudioStatusChanged(int audioCallSession, boolean status)
                    throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(audioCallSession);
                    // Example: onAudioStatusChanged(3, true) sends the ints 3 and 1, and the Stub
                    // rebuilds (3, true).
                    data.writeInt(((status) ? (1) : (0)));
                    // One-way with no reply Parcel: the call returns without waiting, and failures
                    // inside the listener are not reported back.
                    mRemote.transact(Stub.TRANSACTION_onAudioStatusChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the pooled Parcel even when transact throws.
                    data.recycle();
                }
            }

            @Override
            public void onAudioEvent(int audioCallSession, String event)
                    throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(audioCallSession);
                    data.writeString(event);
                    mRemote.transact(Stub.TRANSACTION_onAudioEvent, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * These offsets from FIRST_CALL_TRANSACTION must match on sender and receiver.
         */
        static final int TRANSACTION_onAudioStatusChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onAudioEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }
}
