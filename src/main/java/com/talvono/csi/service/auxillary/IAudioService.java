/*
 * Defines the binder contract for steering AudioService from another process, along with both ends
 * that speak it. Proxy marshals each method into a parcel and waits for the reply, and
 * Stub.onTransact reads the same fields back and calls the service implementation. Every call is
 * synchronous (flags 0), so a caller blocks until the service has run the method and written its
 * reply status. Commands get back only that status, while getAudioRoute and isBtAudioAvailable
 * also get an int. Listeners travel as binder objects and are wrapped back into IAudioListener on
 * the service side.
 */
package com.talvono.csi.service.auxillary;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.talvono.csi.shared.listeners.IAudioListener;

/**
 * Control binder of AudioService: call audio route, mute, Bluetooth availability, the voice
 * hardware (VHW) settings, and listeners for audio status changes.
 */
public interface IAudioService extends android.os.IInterface {
    String DESCRIPTOR = "com.talvono.csi.service.auxillary.IAudioService";

    void stopService() throws RemoteException;

    void updateD2Log(boolean writeToFile, boolean enabled) throws RemoteException;

    void updateVhwConfigAdjustRecordingVolume(boolean adjustRecordingVolume) throws RemoteException;

    void updateVhwConfig(float recordGain) throws RemoteException;

    void updateVhwConfigAEC(boolean restartAudioForAEC) throws RemoteException;

    void updateVhwConfigAEC2(int echoCanceler, int noiseSuppressor, int loudnessEnhancer) throws RemoteException;

    void setAudioMute(boolean muted) throws RemoteException;

    /**
     * @param audioRouteId ordinal of {@link com.talvono.csi.shared.model.AudioRoute}
     */
    void setAudioRoute(int audioRouteId) throws RemoteException;

    void setNoMoreCalls() throws RemoteException;

    void setAtleastOneActiveCall() throws RemoteException;

    void registerAudioListener(IAudioListener listener) throws RemoteException;

    void unregisterAudioListener(IAudioListener listener) throws RemoteException;

    int getAudioRoute() throws RemoteException;

    boolean isBtAudioAvailable() throws RemoteException;

    public static abstract class Stub extends android.os.Binder implements IAudioService {
        /**
         * Each method has a fixed offset from FIRST_CALL_TRANSACTION. Proxy sends on these same
         * constants and Stub dispatches on them, so no two methods may share a value, and both
         * ends must agree on each one.
         */
        static final int TRANSACTION_stopService = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_updateD2Log = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_updateVhwConfigAdjustRecordingVolume = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_updateVhwConfig = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_updateVhwConfigAEC = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_updateVhwConfigAEC2 = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setAudioMute = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setAudioRoute = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setNoMoreCalls = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setAtleastOneActiveCall = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_registerAudioListener = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_unregisterAudioListener = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getAudioRoute = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_isBtAudioAvailable = IBinder.FIRST_CALL_TRANSACTION + 13;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface return this
            // object, so callers in the service's own process bypass parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object itself when it lives in this process, otherwise a proxy.
         */
        public static IAudioService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAudioService) {
                return (IAudioService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only real method codes are checked against the token that Proxy.start writes. A
            // wrong token makes enforceInterface throw before any argument is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Returns before the shared status write at the end, so this reply holds only the
                // descriptor string.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Commands break out of the switch instead of returning, so they all reach the
                // writeNoException after it. A command that throws never gets there.
                case TRANSACTION_stopService:
                    this.stopService();
                    break;
                case TRANSACTION_updateD2Log: {
                    // The first int is writeToFile and the second is enabled, as Proxy.updateD2Log
                    // writes them. Any non-zero value counts as true.
                    boolean writeToFile = data.readInt() != 0;
                    this.updateD2Log(writeToFile, data.readInt() != 0);
                    break;
                }
                case TRANSACTION_updateVhwConfigAdjustRecordingVolume:
                    this.updateVhwConfigAdjustRecordingVolume(data.readInt() != 0);
                    break;
                case TRANSACTION_updateVhwConfig:
                    // The gain travels as a float, not an int, so Proxy must use writeFloat or the
                    // reads fall out of step.
                    this.updateVhwConfig(data.readFloat());
                    break;
                case TRANSACTION_updateVhwConfigAEC:
                    this.updateVhwConfigAEC(data.readInt() != 0);
                    break;
                case TRANSACTION_updateVhwConfigAEC2: {
                    // The three ints arrive in the order echo canceler, noise suppressor, loudness
                    // enhancer. A swap on either side would hand each setting another's value
                    // without any error.
                    int echoCanceler = data.readInt();
                    int noiseSuppressor = data.readInt();
                    this.updateVhwConfigAEC2(echoCanceler, noiseSuppressor, data.readInt());
                    break;
                }
                case TRANSACTION_setAudioMute:
                    this.setAudioMute(data.readInt() != 0);
                    break;
                case TRANSACTION_setAudioRoute:
                    // The route arrives as the raw int Proxy sent. This layer does not check it
                    // against the known ordinals.
                    this.setAudioRoute(data.readInt());
                    break;
                case TRANSACTION_setNoMoreCalls:
                    this.setNoMoreCalls();
                    break;
                case TRANSACTION_setAtleastOneActiveCall:
                    this.setAtleastOneActiveCall();
                    break;
                case TRANSACTION_registerAudioListener:
                    // Register and unregister decode the listener the same way: from the binder
                    // Proxy wrote, through IAudioListener.Stub.asInterface.
                    this.registerAudioListener(IAudioListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_unregisterAudioListener:
                    this.unregisterAudioListener(IAudioListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_getAudioRoute: {
                    int result = this.getAudioRoute();
                    // Queries write the status first and the value second, so Proxy.call can run
                    // readException before reading the int. They return here and so bypass the
                    // shared status write.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_isBtAudioAvailable: {
                    boolean result = this.isBtAudioAvailable();
                    reply.writeNoException();
                    // The boolean goes out as 1 or 0, and Proxy.isBtAudioAvailable turns any
                    // non-zero int back into true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // the commands return nothing
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IAudioService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Every outgoing parcel starts with the interface token that Stub.onTransact checks
             * with enforceInterface. A parcel without it would be rejected there.
             */
            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Sends one call and returns the int the reply carries, or 0 when it carries none.
             */
            private int call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 makes the call synchronous: transact returns only after
                    // Stub.onTransact has finished and filled the reply.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows on this side any exception the service wrote into the reply;
                    // otherwise it only consumes the status word.
                    reply.readException();
                    // After the status word, a command reply holds nothing and a query reply holds
                    // one int, and the four-byte check tells them apart. For example, a command
                    // yields 0, while isBtAudioAvailable being true arrives as 1 and returns 1.
                    return reply.dataAvail() >= 4 ? reply.readInt() : 0;
                } finally {
                    // The data parcel the caller built with start is recycled here too, so a
                    // caller must not touch it after call.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopService() throws RemoteException {
                call(TRANSACTION_stopService, start());
            }

            @Override
            public void updateD2Log(boolean writeToFile, boolean enabled) throws RemoteException {
                Parcel data = start();
                // Both flags are sent as ints, 1 or 0, writeToFile first, in the order Stub reads
                // them.
                data.writeInt(writeToFile ? 1 : 0);
                data.writeInt(enabled ? 1 : 0);
                call(TRANSACTION_updateD2Log, data);
            }

            @Override
            public void updateVhwConfigAdjustRecordingVolume(boolean adjustRecordingVolume) throws RemoteException {
                Parcel data = start();
                data.writeInt(adjustRecordingVolume ? 1 : 0);
                call(TRANSACTION_updateVhwConfigAdjustRecordingVolume, data);
            }

            @Override
            public void updateVhwConfig(float recordGain) throws RemoteException {
                Parcel data = start();
                data.writeFloat(recordGain);
                call(TRANSACTION_updateVhwConfig, data);
            }

            @Override
            public void updateVhwConfigAEC(boolean restartAudioForAEC) throws RemoteException {
                Parcel data = start();
                data.writeInt(restartAudioForAEC ? 1 : 0);
                call(TRANSACTION_updateVhwConfigAEC, data);
            }

            @Override
            public void updateVhwConfigAEC2(int echoCanceler, int noiseSuppressor, int loudnessEnhancer) throws RemoteException {
                Parcel data = start();
                data.writeInt(echoCanceler);
                data.writeInt(noiseSuppressor);
                data.writeInt(loudnessEnhancer);
                call(TRANSACTION_updateVhwConfigAEC2, data);
            }

            @Override
            public void setAudioMute(boolean muted) throws RemoteException {
                Parcel data = start();
                data.writeInt(muted ? 1 : 0);
                call(TRANSACTION_setAudioMute, data);
            }

            @Override
            public void setAudioRoute(int audioRouteId) throws RemoteException {
                Parcel data = start();
                // The id is sent unchanged, and Stub passes it straight to setAudioRoute.
                data.writeInt(audioRouteId);
                call(TRANSACTION_setAudioRoute, data);
            }

            @Override
            public void setNoMoreCalls() throws RemoteException {
                call(TRANSACTION_setNoMoreCalls, start());
            }

            @Override
            public void setAtleastOneActiveCall() throws RemoteException {
                call(TRANSACTION_setAtleastOneActiveCall, start());
            }

            @Override
            public void registerAudioListener(IAudioListener listener) throws RemoteException {
                Parcel data = start();
                // A null listener is sent as a null binder rather than refused here, which leaves
                // the service to deal with it.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_registerAudioListener, data);
            }

            @Override
            public void unregisterAudioListener(IAudioListener listener) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_unregisterAudioListener, data);
            }

            @Override
            public int getAudioRoute() throws RemoteException {
                // A reply with no int would also give 0 here, which cannot be told apart from a
                // route whose ordinal is 0.
                return call(TRANSACTION_getAudioRoute, start());
            }

            @Override
            public boolean isBtAudioAvailable() throws RemoteException {
                // Any non-zero int maps to true, and the service writes 1 or 0.
                return call(TRANSACTION_isBtAudioAvailable, start()) != 0;
            }
        }
    }
}
