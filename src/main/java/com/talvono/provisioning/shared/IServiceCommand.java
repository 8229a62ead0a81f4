package com.talvono.provisioning.shared;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of ProvisioningService: request an SMS code, verify it, and register for the
 * results.
 */
public interface IServiceCommand extends android.os.IInterface {
    java.lang.String DESCRIPTOR = "com.talvono.provisioning.shared.IServiceCommand";

    public static abstract class Stub extends android.os.Binder implements IServiceCommand {

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IServiceCommand interface, generating a proxy if needed.
         */
        public static IServiceCommand asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IServiceCommand))) {
                return ((IServiceCommand) iin);
            }
            return new IServiceCommand.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerListener: {
                    IServiceCallback arg0 = IServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterListener: {
                    IServiceCallback arg0 = IServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestAuthentication: {
                    String arg0 = data.readString();
                    this.requestAuthentication(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_verifyAuthentication: {
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    this.verifyAuthentication(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isAuthenticating: {
                    boolean result = this.isAuthenticating();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IServiceCommand {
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
            public void registerListener(IServiceCallback callback) throws RemoteException {
                transactCallback(Stub.TRANSACTION_registerListener, callback);
            }

            @Override
            public void unregisterListener(IServiceCallback callback) throws RemoteException {
                transactCallback(Stub.TRANSACTION_unregisterListener, callback);
            }

            @Override
            public void requestAuthentication(String phoneNumber) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(phoneNumber);
                    mRemote.transact(Stub.TRANSACTION_requestAuthentication, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void verifyAuthentication(String phoneNumber, String verifyCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(phoneNumber);
                    _data.writeString(verifyCode);
                    mRemote.transact(Stub.TRANSACTION_verifyAuthentication, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isAuthenticating() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isAuthenticating, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            private void transactCallback(int code, IServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_requestAuthentication = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_verifyAuthentication = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isAuthenticating = IBinder.FIRST_CALL_TRANSACTION + 4;
    }

    void registerListener(IServiceCallback callback) throws RemoteException;

    void unregisterListener(IServiceCallback callback) throws RemoteException;

    void requestAuthentication(String phoneNumber) throws RemoteException;

    void verifyAuthentication(String phoneNumber, String verifyCode) throws RemoteException;

    boolean isAuthenticating() throws RemoteException;
}
