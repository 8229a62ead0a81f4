package com.talvono.csi.rpm;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The Radio Policy Manager service: which radio to use, the dial plan applied to addresses, and
 * account status reports from CSI. Listeners registered with a non-zero event mask get
 * {@link IRpmListener} callbacks; mask 0 unregisters.
 */
public interface IRpm extends android.os.IInterface {
    String DESCRIPTOR = "com.talvono.csi.rpm.IRpm";

    RpmRadioInterface getRadioPolicyInterface(int radioFeature) throws RemoteException;

    String getCurrentRadioState() throws RemoteException;

    boolean isNetworkConnected() throws RemoteException;

    boolean isAppSuspended() throws RemoteException;

    void setAppSuspended(boolean isSuspended) throws RemoteException;

    void registerRadioPolicyListener(IRpmListener listener, int eventFilter) throws RemoteException;

    RpmAddress getCallDetails(String address) throws RemoteException;

    String getCompareAddress(String address) throws RemoteException;

    void notifyAccountStatusUpdate(String accountUid, String addressOfRecord, boolean registered,
                                   boolean active, String sessionData) throws RemoteException;

    public static abstract class Stub extends android.os.Binder implements IRpm {
        static final int TRANSACTION_getRadioPolicyInterface = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getCurrentRadioState = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isNetworkConnected = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isAppSuspended = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setAppSuspended = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_registerRadioPolicyListener = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getCallDetails = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getCompareAddress = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_notifyAccountStatusUpdate = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object itself when it lives in this process, otherwise a proxy.
         */
        public static IRpm asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRpm) {
                return (IRpm) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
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
                case TRANSACTION_getRadioPolicyInterface: {
                    RpmRadioInterface result = this.getRadioPolicyInterface(data.readInt());
                    reply.writeNoException();
                    writeOptional(reply, result);
                    return true;
                }
                case TRANSACTION_getCurrentRadioState: {
                    String result = this.getCurrentRadioState();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_isNetworkConnected: {
                    boolean result = this.isNetworkConnected();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isAppSuspended: {
                    boolean result = this.isAppSuspended();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setAppSuspended: {
                    this.setAppSuspended(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerRadioPolicyListener: {
                    IRpmListener listener = IRpmListener.Stub.asInterface(data.readStrongBinder());
                    this.registerRadioPolicyListener(listener, data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCallDetails: {
                    RpmAddress result = this.getCallDetails(data.readString());
                    reply.writeNoException();
                    writeOptional(reply, result);
                    return true;
                }
                case TRANSACTION_getCompareAddress: {
                    String result = this.getCompareAddress(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_notifyAccountStatusUpdate: {
                    String accountUid = data.readString();
                    String addressOfRecord = data.readString();
                    boolean registered = data.readInt() != 0;
                    boolean active = data.readInt() != 0;
                    this.notifyAccountStatusUpdate(accountUid, addressOfRecord, registered, active,
                            data.readString());
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static void writeOptional(Parcel parcel, android.os.Parcelable value) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
        }

        private static class Proxy implements IRpm {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Sends one call and returns the reply, which the caller must recycle.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public RpmRadioInterface getRadioPolicyInterface(int radioFeature) throws RemoteException {
                Parcel data = start();
                data.writeInt(radioFeature);
                Parcel reply = call(TRANSACTION_getRadioPolicyInterface, data);
                try {
                    return reply.readInt() != 0 ? RpmRadioInterface.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getCurrentRadioState() throws RemoteException {
                Parcel reply = call(TRANSACTION_getCurrentRadioState, start());
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isNetworkConnected() throws RemoteException {
                Parcel reply = call(TRANSACTION_isNetworkConnected, start());
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isAppSuspended() throws RemoteException {
                Parcel reply = call(TRANSACTION_isAppSuspended, start());
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setAppSuspended(boolean isSuspended) throws RemoteException {
                Parcel data = start();
                data.writeInt(isSuspended ? 1 : 0);
                call(TRANSACTION_setAppSuspended, data).recycle();
            }

            @Override
            public void registerRadioPolicyListener(IRpmListener listener, int eventFilter) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                data.writeInt(eventFilter);
                call(TRANSACTION_registerRadioPolicyListener, data).recycle();
            }

            @Override
            public RpmAddress getCallDetails(String address) throws RemoteException {
                Parcel data = start();
                data.writeString(address);
                Parcel reply = call(TRANSACTION_getCallDetails, data);
                try {
                    return reply.readInt() != 0 ? RpmAddress.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getCompareAddress(String address) throws RemoteException {
                Parcel data = start();
                data.writeString(address);
                Parcel reply = call(TRANSACTION_getCompareAddress, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void notifyAccountStatusUpdate(String accountUid, String addressOfRecord,
                                                  boolean registered, boolean active,
                                                  String sessionData) throws RemoteException {
                Parcel data = start();
                data.writeString(accountUid);
                data.writeString(addressOfRecord);
                data.writeInt(registered ? 1 : 0);
                data.writeInt(active ? 1 : 0);
                data.writeString(sessionData);
                call(TRANSACTION_notifyAccountStatusUpdate, data).recycle();
            }
        }
    }
}
