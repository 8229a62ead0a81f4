/*
 * Declares a two-method Binder callback that reports the outcome of an operation: onError with an
 * int code and a message, or onSuccess with no arguments. Default ignores both, Stub decodes
 * incoming Parcels and calls its subclass, and Proxy encodes calls and sends them one-way, so the
 * reporter does not wait for the listener.
 */
package com.talvono.csi.shared.listeners;

import android.os.IBinder;
import android.os.RemoteException;

public interface IResultListener extends android.os.IInterface  {
    /**
     * Sent as the interface token on each call and checked in Stub.onTransact; sender and receiver
     * must share it.
     */
    String DESCRIPTOR = "com.talvono.csi.shared.listeners.IResultListener";

    void onError(int errorCode, String errorMessage) throws RemoteException;

    void onSuccess() throws RemoteException;


    /**
     * Default implementation for IResultListener.
     */
    public static class Default implements IResultListener {
        @Override
        public void onError(int errorCode, String errorMessage) throws RemoteException {
        }

        @Override
        public void onSuccess() throws RemoteException {
        }

        /**
         * Returns null because this object is not a Binder and cannot be passed to another
         * process.
         */
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IResultListener {
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Makes queryLocalInterface return this Stub for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.talvono.csi.shared.listeners.IResultListener interface,
         * generating a proxy if needed.
         */
        public static IResultListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A same-process Stub is returned directly; a remote binder gets a new Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IResultListener))) {
                return ((IResultListener) iin);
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
            // The token check applies only to user-range codes; a wrong token makes
            // enforceInterface throw.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            switch (code) {
                // errorCode is read before errorMessage, matching the write order in
                // Proxy.onError, so (7, "busy") reaches the listener as the same pair.
                case TRANSACTION_onError: {
                    int errorCode = data.readInt();
                    String errorMessage = data.readString();
                    this.onError(errorCode, errorMessage);
                    return true;
                }
                // The onSuccess Parcel holds only the interface token, so nothing is read before
                // the call.
                case TRANSACTION_onSuccess: {
                    this.onSuccess();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Caller-side wrapper that turns each method into a transact on the remote binder.
         */
        private static class Proxy implements IResultListener {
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
            public void onError(int errorCode, String errorMessage) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    // FLAG_ONEWAY with a null reply returns at once, so exceptions thrown inside
                    // the listener do not come back here.
                    mRemote.transact(Stub.TRANSACTION_onError, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the pooled Parcel is returned even if transact
                    // throws.
                    data.recycle();
                }
            }

            @Override
            public void onSuccess() throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onSuccess, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Offsets from FIRST_CALL_TRANSACTION; both sides must use the same numbers for onError
         * and onSuccess.
         */
        static final int TRANSACTION_onError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onSuccess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }
}
