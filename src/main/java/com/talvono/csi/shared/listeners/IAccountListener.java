/*
 * Declares the Binder interface that delivers account events across processes: registration and
 * unregistration (optionally with failure and reason strings), account add and remove,
 * configuration changes, voicemail counts and service state. Default is a do-nothing
 * implementation. Stub is the receiving side, which unpacks incoming Parcels and calls the
 * matching method on its subclass. Proxy is the sending side, which packs the arguments into a
 * Parcel. Sender and receiver must agree on DESCRIPTOR, on the TRANSACTION_ codes and on the order
 * in which each method writes and reads its arguments. Every Proxy call is one-way, so the caller
 * never waits for the listener.
 */
package com.talvono.csi.shared.listeners;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * All listeners should be oneway
 * */
public interface IAccountListener extends android.os.IInterface
{
    /**
     * Written as the interface token by each Proxy call and checked in Stub.onTransact; both
     * processes must use the same string or the call is rejected.
     */
    String DESCRIPTOR = "com.talvono.csi.shared.listeners.IAccountListener";

    /**
     * Account registration listeners
     * */
    public void onAccountRegistered(String accountUuid) throws RemoteException;
    public void onAccountUnRegistered(String accountUuid) throws RemoteException;
    /**
     * The Failure and reason strings travel after accountUuid, in that order, as Parcel strings.
     */
    public void onAccountUnRegisteredWithReason(String accountUuid,String Failure, String reason) throws RemoteException;
    /**
     * Account config listeners
     * */
    public void onAccountAdded(String accountUuid) throws RemoteException;
    public void onAccountRemoved(String accountUuid) throws RemoteException;

    /**
     * unread and count pass through as plain ints with no range check on either side.
     */
    public void onVoicemailUpdate(int unread, int count) throws RemoteException;

    public void onServiceStatus(int state) throws RemoteException;

    public void onConfigurationStateChanged(String accountId) throws RemoteException;

    /**
     * Default implementation for IAccountListener.
     */
    public static class Default implements IAccountListener
    {
        /**
         * Each Default method returns without acting on its arguments.
         */
        @Override
        public void onAccountRegistered(String accountUuid) throws RemoteException {
        }
        @Override
        public void onAccountUnRegistered(String accountUuid) throws RemoteException {
        }
        @Override
        public void onConfigurationStateChanged(String accountId) throws RemoteException {
        }
        @Override
        public void onAccountAdded(String accountUuid) throws RemoteException {
        }
        @Override
        public void onAccountRemoved(String accountUuid) throws RemoteException {
        }
        @Override
        public void onAccountUnRegisteredWithReason(String accountUuid, String Failure, String reason) throws RemoteException {
        }

        @Override
        public void onVoicemailUpdate(int unread, int count) throws RemoteException {
        }

        @Override
        public void onServiceStatus(int state) throws RemoteException {
        }

        /**
         * Returns null because a Default object is not backed by a Binder and cannot be sent to
         * another process.
         */
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IAccountListener
    {
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub()
        {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it directly instead of a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.talvono.csi.shared.listeners.IAccountListener interface,
         * generating a proxy if needed.
         */
        public static IAccountListener asInterface(android.os.IBinder obj)
        {
            // A null binder yields a null listener rather than an exception.
            if ((obj == null)) {
                return null;
            }
            // When the binder lives in this process the Stub itself is returned and calls skip
            // Parcel marshalling; otherwise a Proxy wraps the remote binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAccountListener))) {
                return ((IAccountListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException
        {
            String descriptor = DESCRIPTOR;
            // Only user transaction codes carry an interface token; enforceInterface throws a
            // SecurityException if the sender's token differs from DESCRIPTOR.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION
                    && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            // INTERFACE_TRANSACTION is the system query for the descriptor and is answered before
            // the switch.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            // Each case reads its arguments in exactly the order the matching Proxy method wrote
            // them; no reply is written because the calls are one-way.
            switch (code) {
                case TRANSACTION_onAccountRegistered: {
                    String accountUuid = data.readString();
                    this.onAccountRegistered(accountUuid);
                    return true;
                }
                case TRANSACTION_onAccountUnRegistered: {
                    String accountUuid = data.readString();
                    this.onAccountUnRegistered(accountUuid);
                    return true;
                }
                case TRANSACTION_onConfigurationStateChanged: {
                    String accountId = data.readString();
                    this.onConfigurationStateChanged(accountId);
                    return true;
                }
                case TRANSACTION_onAccountAdded: {
                    String accountUuid = data.readString();
                    this.onAccountAdded(accountUuid);
                    return true;
                }
                case TRANSACTION_onAccountRemoved: {
                    String accountUuid = data.readString();
                    this.onAccountRemoved(accountUuid);
                    return true;
                }
                // Example: a call with ("a1", "timeout", "no response") is written as three
                // strings and read back here as accountUuid "a1", failure "timeout" and reason "no
                // response"; swapping two reads would swap the values.
                case TRANSACTION_onAccountUnRegisteredWithReason: {
                    String accountUuid = data.readString();
                    String failure = data.readString();
                    String reason = data.readString();
                    this.onAccountUnRegisteredWithReason(accountUuid, failure, reason);
                    return true;
                }
                // unread is read before count, matching Proxy.onVoicemailUpdate, so unread 2 and
                // count 5 reach the listener as (2, 5).
                case TRANSACTION_onVoicemailUpdate: {
                    int unread = data.readInt();
                    int count = data.readInt();
                    this.onVoicemailUpdate(unread,count);
                    return true;
                }
                case TRANSACTION_onServiceStatus: {
                    int state = data.readInt();
                    this.onServiceStatus(state);
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling, which returns false for
            // unknown codes.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Runs in the caller's process and turns each method call into a transact on the remote
         * binder.
         */
        private static class Proxy implements IAccountListener {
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
            public void onAccountRegistered(String accountUuid) throws RemoteException
            {
                // The Parcel comes from the platform pool and is recycled in finally, so it is
                // returned even when transact throws.
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(accountUuid);
                    // FLAG_ONEWAY with a null reply Parcel means transact returns without waiting
                    // for the listener, and an exception thrown inside the listener does not reach
                    // this caller.
                    mRemote.transact(Stub.TRANSACTION_onAccountRegistered, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onAccountUnRegistered(String accountUuid) throws RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(accountUuid);
                    mRemote.transact(Stub.TRANSACTION_onAccountUnRegistered, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onConfigurationStateChanged(String accountId) throws RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(accountId);
                    mRemote.transact(Stub.TRANSACTION_onConfigurationStateChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onAccountAdded(String accountUuid) throws RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(accountUuid);
                    mRemote.transact(Stub.TRANSACTION_onAccountAdded, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onAccountRemoved(String accountUuid) throws RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(accountUuid);
                    mRemote.transact(Stub.TRANSACTION_onAccountRemoved, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onAccountUnRegisteredWithReason(String accountUuid,String failure,String reason) throws RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(accountUuid);
                    data.writeString(failure);
                    data.writeString(reason);
                    mRemote.transact(Stub.TRANSACTION_onAccountUnRegisteredWithReason, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onVoicemailUpdate(int unread, int count) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(unread);
                    data.writeInt(count);
                    mRemote.transact(Stub.TRANSACTION_onVoicemailUpdate, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onServiceStatus(int state) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_onServiceStatus, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, numbered separately from declaration
         * order and inside the range checked in onTransact; a peer using a different number would
         * dispatch to the wrong method.
         */
        static final int TRANSACTION_onAccountRegistered = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onAccountUnRegistered = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onConfigurationStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onAccountAdded = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onAccountRemoved = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onAccountUnRegisteredWithReason = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_onVoicemailUpdate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_onServiceStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    }
}
