/*
 * Carries the two RPM callbacks across a binder. Proxy turns each call into a one-way transaction,
 * and Stub.onTransact turns it back into a call on the local implementation. asInterface chooses
 * between the two, so a listener in the same process is called directly and one elsewhere is
 * reached through Proxy. Both ends must write and read each transaction's fields in the same
 * order. A nullable parcelable travels as an int marker (1 present, 0 null), followed by its
 * fields only when it is present.
 */
package com.talvono.csi.rpm;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Callbacks from the Radio Policy Manager to its clients: which radio interface an account should
 * use, and poor call quality on a radio.
 */
public interface IRpmListener extends android.os.IInterface {
    String DESCRIPTOR = "com.talvono.csi.rpm.IRpmListener";

    void onAccountToIpIndication(RpmRadioInterface radioInterface, String accountUid) throws RemoteException;

    void onCallPoorQualityIndication(List<String> callIds, RpmRadioStatistics radioStatistics) throws RemoteException;

    public static abstract class Stub extends android.os.Binder implements IRpmListener {
        /**
         * Proxy sends on these constants and Stub dispatches on them, so both ends of a
         * transaction must use the same value for each callback.
         */
        static final int TRANSACTION_onAccountToIpIndication = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onCallPoorQualityIndication = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this
            // object, so in-process callers skip the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object itself when it lives in this process, otherwise a proxy.
         */
        public static IRpmListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRpmListener) {
                return (IRpmListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only call codes carry the token that Proxy writes. System codes such as
            // INTERFACE_TRANSACTION fall outside the range and are not checked, and a mismatched
            // token makes enforceInterface throw before any field is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onAccountToIpIndication: {
                    // The marker is read, then the radio fields, then the account id, exactly as
                    // Proxy writes them. A 0 marker gives a null radio, and the string follows at
                    // once.
                    RpmRadioInterface radio = (data.readInt() != 0)
                            ? RpmRadioInterface.CREATOR.createFromParcel(data) : null;
                    this.onAccountToIpIndication(radio, data.readString());
                    return true;
                }
                case TRANSACTION_onCallPoorQualityIndication: {
                    // Here the string list comes before the statistics marker, the reverse of the
                    // other callback, to match Proxy.onCallPoorQualityIndication.
                    List<String> callIds = data.createStringArrayList();
                    RpmRadioStatistics statistics = (data.readInt() != 0)
                            ? RpmRadioStatistics.CREATOR.createFromParcel(data) : null;
                    this.onCallPoorQualityIndication(callIds, statistics);
                    return true;
                }
                default: {
                    // Unknown codes go to Binder, which handles the remaining system transactions
                    // and returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Both callbacks are one-way, so the service is never blocked by a slow client.
         */
        private static class Proxy implements IRpmListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onAccountToIpIndication(RpmRadioInterface radioInterface, String accountUid) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (radioInterface != null) {
                        data.writeInt(1);
                        radioInterface.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(accountUid);
                    // With FLAG_ONEWAY and no reply parcel, transact does not wait for the
                    // listener to run, and nothing it does is reported back to this caller.
                    mRemote.transact(TRANSACTION_onAccountToIpIndication, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the pooled parcel even when a write or transact
                    // throws.
                    data.recycle();
                }
            }

            @Override
            public void onCallPoorQualityIndication(List<String> callIds, RpmRadioStatistics radioStatistics) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(callIds);
                    if (radioStatistics != null) {
                        data.writeInt(1);
                        radioStatistics.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onCallPoorQualityIndication, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
