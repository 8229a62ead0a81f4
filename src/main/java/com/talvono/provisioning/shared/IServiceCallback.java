/*
 * Carries sign-in progress events over Binder in the standard AIDL layout. A service gets its
 * IServiceCallback through Stub.asInterface. In the same process that is the implementing Stub
 * itself; otherwise it is a Proxy that writes the interface token and the arguments into a Parcel
 * and makes a synchronous transact call. On the receiving side, Stub.onTransact checks the token,
 * reads the arguments back in the same order and calls the matching abstract method. The
 * transaction codes and argument order are the wire contract both sides must share.
 */
package com.talvono.provisioning.shared;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which ProvisioningService reports sign-in progress to a bound client.
 */
public interface IServiceCallback extends android.os.IInterface {
    /**
     * Written first into every call Parcel and checked by enforceInterface when the call is
     * received, so both ends must use the same string.
     */
    java.lang.String DESCRIPTOR = "com.talvono.provisioning.shared.IServiceCallback";

    public static abstract class Stub extends android.os.Binder implements IServiceCallback {

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it when caller and callee share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IServiceCallback interface, generating a proxy if needed.
         */
        public static IServiceCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A local binder gives back the implementation itself, so calls skip parceling; any
            // other binder is wrapped in a Proxy, and a null binder stays null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IServiceCallback))) {
                return ((IServiceCallback) iin);
            }
            return new IServiceCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only the application call range carries an interface token; system codes such as
            // INTERFACE_TRANSACTION are handled without checking it.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onAuthenticationSuccess: {
                    // Booleans travel as ints, 1 for true and 0 for false, matching writeInt in
                    // the Proxy; any non-zero value reads as true.
                    boolean arg0 = (0 != data.readInt());
                    boolean arg1 = (0 != data.readInt());
                    this.onAuthenticationSuccess(arg0, arg1);
                    // Marks the reply as carrying no exception, which readException in the Proxy
                    // expects to find before it returns.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAuthenticationFailed: {
                    int arg0 = data.readInt();
                    String arg1 = data.readString();
                    this.onAuthenticationFailed(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAuthenticationInvalid: {
                    int arg0 = data.readInt();
                    String arg1 = data.readString();
                    this.onAuthenticationInvalid(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRequestSentSuccess: {
                    String arg0 = data.readString();
                    this.onRequestSentSuccess(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRequestSentFailed: {
                    int arg0 = data.readInt();
                    String arg1 = data.readString();
                    this.onRequestSentFailed(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                // Codes outside this interface go to Binder's own handling.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client-side wrapper for a binder in another process; each method turns its call into one
         * transaction on mRemote.
         */
        private static class Proxy implements IServiceCallback {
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
            public void onAuthenticationSuccess(boolean isMigrate, boolean remoteAccountRemoved) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isMigrate ? 1 : 0);
                    _data.writeInt(remoteAccountRemoved ? 1 : 0);
                    // Flags 0 makes the call synchronous: transact waits until the remote
                    // onTransact has finished and filled _reply.
                    mRemote.transact(Stub.TRANSACTION_onAuthenticationSuccess, _data, _reply, 0);
                    // Rethrows in this process an exception that the remote side wrote into the
                    // reply.
                    _reply.readException();
                } finally {
                    // Both parcels come from the pool through obtain and go back to it here, even
                    // when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAuthenticationFailed(int errorId, String errorReason) throws RemoteException {
                // The failed, invalid and send-failed reports share one wire layout, an int
                // followed by a String, so they reuse transactIntString with different codes.
                transactIntString(Stub.TRANSACTION_onAuthenticationFailed, errorId, errorReason);
            }

            @Override
            public void onAuthenticationInvalid(int errorId, String errorReason) throws RemoteException {
                transactIntString(Stub.TRANSACTION_onAuthenticationInvalid, errorId, errorReason);
            }

            @Override
            public void onRequestSentSuccess(String phoneNumber) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(phoneNumber);
                    mRemote.transact(Stub.TRANSACTION_onRequestSentSuccess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRequestSentFailed(int errorId, String errorReason) throws RemoteException {
                transactIntString(Stub.TRANSACTION_onRequestSentFailed, errorId, errorReason);
            }

            private void transactIntString(int code, int errorId, String errorReason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorId);
                    _data.writeString(errorReason);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION in declaration order; reordering
         * them or inserting one changes which method the other side runs for a given code.
         */
        static final int TRANSACTION_onAuthenticationSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onAuthenticationFailed = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onAuthenticationInvalid = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onRequestSentSuccess = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onRequestSentFailed = IBinder.FIRST_CALL_TRANSACTION + 4;
    }

    void onAuthenticationSuccess(boolean isMigrate, boolean remoteAccountRemoved) throws RemoteException;

    void onAuthenticationFailed(int errorId, String errorReason) throws RemoteException;

    void onAuthenticationInvalid(int errorId, String errorReason) throws RemoteException;

    void onRequestSentSuccess(String phoneNumber) throws RemoteException;

    void onRequestSentFailed(int errorId, String errorReason) throws RemoteException;
}
