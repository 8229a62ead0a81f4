/*
 * Describes a Binder interface with four calls: send an event and get a string back, and register,
 * unregister or clear ICsi3Listener callbacks. On the service side, Stub decodes each incoming
 * Parcel by transaction code and calls its own methods. On the client side, Proxy writes the same
 * fields in the same order and sends them through the remote binder. asInterface picks between the
 * two, and Default is a no-op implementation.
 */
package com.talvono.csi.client;

import android.os.IBinder;

public interface ICsi3Interface extends android.os.IInterface
{
    public static final java.lang.String DESCRIPTOR = "com.talvono.csi.client.ICsi3Interface";

    public static abstract class Stub extends android.os.Binder implements com.talvono.csi.client.ICsi3Interface
    {
        /**
         * Proxy and Stub must use the same codes. These are FIRST_CALL_TRANSACTION (1) through 4,
         * so they pass the enforceInterface range check.
         */
        static final int TRANSACTION_sendEvent = 1;
        static final int TRANSACTION_registerListener = 2;
        static final int TRANSACTION_unregisterListener = 3;
        static final int TRANSACTION_unregisterAllListener = 4;


        /**
         * In the same process, queryLocalInterface returns the Stub itself, so calls skip
         * parceling. Otherwise a Proxy wraps the binder, and a null binder gives null.
         */
        public static com.talvono.csi.client.ICsi3Interface asInterface(android.os.IBinder iBinder)
        {
            if ((iBinder == null)) {
                return null;
            }
            android.os.IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ICsi3Interface))) {
                return (ICsi3Interface)iin;
            }
            return new Proxy(iBinder);
        }

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object.
            this.attachInterface(this, DESCRIPTOR);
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
            // Checks the token written by writeInterfaceToken and throws on a mismatch; system
            // codes such as INTERFACE_TRANSACTION lie outside the range and skip the check.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Reads an int and then a string, the exact order Proxy.sendEvent writes them.
                case TRANSACTION_sendEvent:
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _result = this.sendEvent(_arg0, _arg1);
                    // The no-exception header must come before the result because Proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case TRANSACTION_registerListener:
                    com.talvono.csi.client.ICsi3Listener _arg02;
                    // The strong binder is wrapped back into a listener, so the service calls back
                    // through it.
                    _arg02 = com.talvono.csi.client.ICsi3Listener.Stub.asInterface(data.readStrongBinder());
                    this.registerListener(_arg02);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterListener:
                    com.talvono.csi.client.ICsi3Listener _arg03;
                    _arg03 = com.talvono.csi.client.ICsi3Listener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterListener(_arg03);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterAllListener:
                    this.unregisterAllListener();
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side marshaller. Each method obtains two Parcels, writes the descriptor token and
         * then the arguments, and transacts with flags 0, a two-way call that blocks until the
         * reply arrives.
         */
        private static class Proxy implements com.talvono.csi.client.ICsi3Interface
        {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public java.lang.String sendEvent(int eventType, java.lang.String param) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(eventType);
                    _data.writeString(param);
                    mRemote.transact(Stub.TRANSACTION_sendEvent, _data, _reply, 0);
                    // Rethrows an exception reported by the remote side; otherwise consumes the
                    // no-exception header.
                    _reply.readException();
                    _result = _reply.readString();
                }
                finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerListener(com.talvono.csi.client.ICsi3Listener listener) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the listener's binder, or null for a null listener.
                    _data.writeStrongInterface(listener);
                    mRemote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterListener(com.talvono.csi.client.ICsi3Listener listener) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(listener);
                    mRemote.transact(Stub.TRANSACTION_unregisterListener, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterAllListener() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_unregisterAllListener, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public java.lang.String sendEvent(int eventType, java.lang.String param) throws android.os.RemoteException;
    public void registerListener(com.talvono.csi.client.ICsi3Listener listener) throws android.os.RemoteException;
    public void unregisterListener(com.talvono.csi.client.ICsi3Listener listener) throws android.os.RemoteException;
    public void unregisterAllListener() throws android.os.RemoteException;
    /**
     * No-op implementation: sendEvent and asBinder return null, and the other methods do nothing.
     */
    class Default implements ICsi3Interface {

        @Override
        public java.lang.String sendEvent(int eventType, java.lang.String param) throws android.os.RemoteException { return null; }
        @Override
        public void registerListener(com.talvono.csi.client.ICsi3Listener listener) throws android.os.RemoteException {}
        @Override
        public void unregisterListener(com.talvono.csi.client.ICsi3Listener listener) throws android.os.RemoteException {}
        @Override
        public void unregisterAllListener() throws android.os.RemoteException {}
        @Override
        public  IBinder asBinder()
        {
            return null;
        }
    }
}
