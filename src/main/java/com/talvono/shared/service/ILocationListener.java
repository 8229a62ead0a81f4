/*
 * Binder interface with one call, onLocationChanged, which takes no arguments and returns nothing.
 * The caller gets an ILocationListener through Stub.asInterface: the local object itself when the
 * binder lives in the same process, otherwise a Proxy. Proxy writes the descriptor token and sends
 * the call's transaction code; Stub.onTransact checks the token, runs the implementation and
 * writes a no-exception reply. Default is an implementation that does nothing.
 */
package com.talvono.shared.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILocationListener extends android.os.IInterface {
    /**
     * Written as the interface token by Proxy and checked by enforceInterface in Stub, so both
     * ends must use the same string.
     */
    java.lang.String DESCRIPTOR = "com.talvono.shared.service.ILocationListener";

    public static abstract class Stub extends android.os.Binder implements com.talvono.shared.service.ILocationListener {

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.talvono.shared.service.ILocationListener interface,
         * generating a proxy if needed.
         */
        public static ILocationListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder is a local Stub, which lets in-process calls skip
            // parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ILocationListener))) {
                return ((ILocationListener) iin);
            }
            return new com.talvono.shared.service.ILocationListener.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Only user call codes carry a token; system codes such as INTERFACE_TRANSACTION lie
            // outside this range and are not checked.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onLocationChanged: {
                    this.onLocationChanged();
                    // Lets the Proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.talvono.shared.service.ILocationListener {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onLocationChanged() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call synchronous, so it blocks until the Stub has replied.
                    mRemote.transact(Stub.TRANSACTION_onLocationChanged, _data, _reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The only call code defined here, the first user transaction code.
         */
        static final int TRANSACTION_onLocationChanged = IBinder.FIRST_CALL_TRANSACTION;
    }

     void onLocationChanged() throws android.os.RemoteException;

    class Default implements ILocationListener {

        @Override
        public IBinder asBinder() {
            // No binder exists behind Default, so asBinder gives null.
            return null;
        }

        @Override
        public void onLocationChanged() throws RemoteException {

        }
    }
}
