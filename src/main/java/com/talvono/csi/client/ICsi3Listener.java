/*
 * Defines a Binder callback that passes an integer type and a string to a listener, possibly in
 * another process. Stub is the receiving side: it unpacks incoming transactions and calls onEvent.
 * Proxy is the sending side: it writes the same two values and calls transact on the remote
 * binder. asInterface chooses between the local Stub object and a new Proxy, and Default does
 * nothing.
 */
package com.talvono.csi.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICsi3Listener extends IInterface {
    String DESCRIPTOR = "com.talvono.csi.client.ICsi3Listener";

    void onEvent(int i, String str) throws RemoteException;

    /**
     * Ignores every event and returns no binder, so it can fill in wherever a listener is
     * required.
     */
    public static class Default implements ICsi3Listener {
        @Override // com.talvono.csi.client.ICsi3Listener
        public void onEvent(int type, String event) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements ICsi3Listener {
        static final int TRANSACTION_onEvent = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object itself when the binder lives in this process and implements this
         * interface; otherwise it wraps the binder in a Proxy, so calls go through transact. A
         * null binder gives null.
         */
        public static ICsi3Listener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ICsi3Listener)) {
                return new Proxy(obj);
            }
            return (ICsi3Listener) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Transactions with a code in this range must start with the interface token;
            // enforceInterface throws if it does not match DESCRIPTOR.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            // This code is answered with the descriptor string instead of being treated as an
            // event.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // Reads the int first and then the string, the same order in which Proxy.onEvent
                // writes them.
                onEvent(data.readInt(), data.readString());
                reply.writeNoException();
                return true;
            }
        }

        private static class Proxy implements ICsi3Listener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return ICsi3Listener.DESCRIPTOR;
            }

            @Override // com.talvono.csi.client.ICsi3Listener
            public void onEvent(int type, String event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ICsi3Listener.DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(event);
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
