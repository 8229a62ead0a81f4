/*
 * Defines a two-method binder contract together with its Proxy and Stub. Proxy writes the
 * interface token and any arguments, then blocks on a synchronous transact, and Stub.onTransact
 * checks the token, reads the arguments in the same order and runs the method. Neither method
 * returns a value, so each reply holds only the status word from writeNoException.
 */
package com.talvono.csi.service.auxillary;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Control binder of the native host services (CsiMcService, CsiProtoService): they take no
 * commands beyond logging settings and stop.
 */
public interface IEmptyInterface extends android.os.IInterface {
    String DESCRIPTOR = "com.talvono.csi.service.auxillary.IEmptyInterface";

    void updateD2Log(boolean writeToFile, boolean enabled) throws RemoteException;

    void stopService() throws RemoteException;

    public static abstract class Stub extends android.os.Binder implements IEmptyInterface {
        /**
         * updateD2Log takes FIRST_CALL_TRANSACTION and stopService the next code, the reverse of
         * IAudioService. Codes must not be reused across the two interfaces.
         */
        static final int TRANSACTION_updateD2Log = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_stopService = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object itself when it lives in this process, otherwise a proxy.
         */
        public static IEmptyInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IEmptyInterface) {
                return (IEmptyInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Method codes must carry DESCRIPTOR as their token, which Proxy writes before any
            // argument. enforceInterface throws on a mismatch.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_updateD2Log: {
                    boolean writeToFile = data.readInt() != 0;
                    this.updateD2Log(writeToFile, data.readInt() != 0);
                    // Each case writes its own success status after the method returns, and
                    // Proxy.call reads it with readException. If the method throws, no status is
                    // written here.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopService: {
                    this.stopService();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IEmptyInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 blocks the caller until the service has run the method, and
                    // readException rethrows any exception the service reported.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    // The caller's data parcel is recycled here as well, so callers hand it over
                    // and must not reuse it.
                    data.recycle();
                }
            }

            @Override
            public void updateD2Log(boolean writeToFile, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                // The token goes first, then writeToFile and enabled as 1 or 0, in the order Stub
                // reads them.
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(writeToFile ? 1 : 0);
                data.writeInt(enabled ? 1 : 0);
                call(TRANSACTION_updateD2Log, data);
            }

            @Override
            public void stopService() throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                call(TRANSACTION_stopService, data);
            }
        }
    }
}
