/*
 * Binds this process to an audio service and, outside diagnostic mode, to MC and protocol
 * services, keeps each returned binder interface, and turns binder callbacks into messages for the
 * CSI worker. initializeInstance must run before getInstance; the constructor starts the binds,
 * waitOnServiceConnections blocks until each connects or times out, and destroy unbinds and clears
 * the singleton so a later initializeInstance builds a new one. Audio callbacks and each
 * reconnection of an already seen service go out through send, all under worker message type 7.
 */
package com.talvono.csi.service.auxillary;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.talvono.csi.client.designpatterns.ServiceConnectionManager;
import com.talvono.csi.service.CsiService;
import com.talvono.csi.shared.listeners.IAudioListener;
import com.talvono.logutil.D2Log;

/**
 * This class is responsible for managing all auxiliary services
 */
public final class AuxiliaryServiceManager {

    public static final String      PROTOCOL_SERVICE = "ProtocolService";
    public static final String      MC_SERVICE = "McService";
    public static final String      AUDIO_SERVICE = "AudioService";

    /**
     * Put in the what field of each message so the worker can tell recovery, audio status and
     * audio device messages apart.
     */
    public static final int         SERVICE_RECOVER_EVENT   = 54080;
    public static final int         SERVICE_AUDIO_SERVICE_EVENT = 54081;
    public static final int         SERVICE_AUDIO_DEVICE_EVENT = 54082;

    private static final String     LOG_TAG                    = "AuxiliaryServiceManager";

    private static final int        CONNECTION_TIMEOUT_DURATION = 1000;

    private Context                     mContext;
    private CsiService.ICsiWorker       mICsiWorker;

    private IAudioService               mAudioService;
    /**
     * Each connected flag is set on the first connection and never cleared on disconnect, so any
     * later onServiceConnected for the same service counts as a recovery.
     */
    private boolean                     mAudioServiceConnected;
    private IEmptyInterface             mMcService;
    private boolean                     mMcServiceConnected;
    private IEmptyInterface             mProtocolService;
    private boolean                     mProtocolServiceConnected;

    private static AuxiliaryServiceManager sInstance;
    /**
     * Static lock shared by initializeInstance, getInstance and destroy, so creating, reading and
     * clearing the singleton are serialized.
     */
    static private Object               mLock = new Object();

    // Messages sent to the CSI worker
    public static class SubServiceEvt extends CsiService.CsiMessageBase {
        /**
         * One of the three service name constants, naming the service that reconnected.
         */
        public String mServiceName;

        public SubServiceEvt(String name) {
            mServiceName = name;
        }
    }

    public static class AudioServiceEvt extends CsiService.CsiMessageBase {
        public int mAudioRoute;
        public boolean mIsBtAudioAvailable;

        public AudioServiceEvt(int route, boolean isBtOn) {
            mAudioRoute          = route;
            mIsBtAudioAvailable  = isBtOn;
        }
    }

    public static class AudioDeviceEvt extends CsiService.CsiMessageBase {
        public int mEvent;
        public String mParam;

        public AudioDeviceEvt(int event, String param) {
            mEvent = event;
            mParam = param;
        }
    }

    /**
     * Binds the auxiliary services.
     */
    private AuxiliaryServiceManager(Context context, CsiService.ICsiWorker worker) {
        // Field initializers, including the three connection managers declared below, run before
        // this body, so they already exist when bind is called.
        mContext = context;
        mICsiWorker = worker;

        // Bind to AudioService
        mAudioConnectionMgr.bind(mContext, "com.talvono.gc.fairlady1.csi.CONTROL_SERVICE");

        // Bind MC and protocol services
        if(!CsiService.mDiagnosticMode) {
            // In diagnostic mode only the audio service is bound, so the MC and protocol
            // interfaces stay null.
            mMcConnectionMgr.bind(mContext, "com.talvono.gc.fairlady1.csi.CONTROL_SERVICE");
            mProtocolConnectionMgr.bind(mContext, "com.talvono.gc.fairlady1.csi.CONTROL_SERVICE");
        }
    }

    public static synchronized AuxiliaryServiceManager initializeInstance(Context context, CsiService.ICsiWorker worker) {
        synchronized (mLock) {
            // Arguments are only used on the first call; later calls return the existing instance
            // and ignore both, and a null context throws only when an instance has to be created.
            if (AuxiliaryServiceManager.sInstance == null) {
                if(context == null)
                    throw new NullPointerException();

                AuxiliaryServiceManager.sInstance = new AuxiliaryServiceManager(context, worker);
            }
            return AuxiliaryServiceManager.sInstance;
        }
    }

    public static synchronized AuxiliaryServiceManager getInstance() {
        synchronized (mLock) {
            // Throws until initializeInstance has run, and again after destroy.
            if (AuxiliaryServiceManager.sInstance == null) {
                throw new NullPointerException("The AuxillaryServiceManager has not been initialized");
            }
            return AuxiliaryServiceManager.sInstance;
        }
    }

    private void send(int event, Object data) {
        ((CsiService.CsiMessageBase)data).what = event;
        // data must be a CsiMessageBase subclass or the cast throws ClassCastException; the event
        // code rides in what, while 7 is the worker message type for all three kinds.
        mICsiWorker.send(7, data);
    }

    public void waitOnServiceConnections() {
        // The waits run one after another, so a caller can block for up to three timeouts if none
        // connect.
        mAudioConnectionMgr.waitForConnection(CONNECTION_TIMEOUT_DURATION);
        mProtocolConnectionMgr.waitForConnection(CONNECTION_TIMEOUT_DURATION);
        mMcConnectionMgr.waitForConnection(CONNECTION_TIMEOUT_DURATION);
    }

    public IAudioService getAudioServiceInterface() {
        // Null until the service connects and again after it disconnects; the two getters below
        // behave the same for their services.
        return mAudioService;
    }

    public IEmptyInterface getMcServiceInterface() {
        return mMcService;
    }

    public IEmptyInterface getProtocolServiceInterface() {
        return mProtocolService;
    }

    public void destroy() {
        synchronized (mLock) {
            D2Log.d(LOG_TAG, "Stopping ProtoJni");
            // Unbinds in the reverse of the binding order.
            mProtocolConnectionMgr.unbind(mContext);

            D2Log.d(LOG_TAG, "Stopping MC");
            mMcConnectionMgr.unbind(mContext);

            D2Log.d(LOG_TAG, "Stopping VHW");
            mAudioConnectionMgr.unbind(mContext);

            mICsiWorker    = null;

            // After this, getInstance throws until initializeInstance is called again.
            AuxiliaryServiceManager.sInstance  = null;
        }
    }

    private ServiceConnection mAudioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            D2Log.d(LOG_TAG, className.getClassName());

            // In diagnostic mode any connected component is accepted as the audio service, not
            // only AudioService.
            if(AudioService.class.getName().equals(className.getClassName()) || CsiService.mDiagnosticMode) {

                D2Log.d(LOG_TAG, className.getClassName() + " connected");
                mAudioService = IAudioService.Stub.asInterface(service);

                // Checked before the flag is set, so the first connection sends nothing;
                // connecting, dropping and connecting again sends exactly one
                // SERVICE_RECOVER_EVENT naming the audio service.
                if (mAudioServiceConnected) {
                    send(SERVICE_RECOVER_EVENT, new SubServiceEvt(AUDIO_SERVICE));
                }

                mAudioServiceConnected = true;

                // Register listeners
                try {
                    // Registering before reading route and Bluetooth state means a change between
                    // the two steps still arrives through the listener; any exception here is
                    // dropped without a log and no initial message is sent.
                    mAudioService.registerAudioListener(mAudioListener);
                    // trigger initial state push
                    send(SERVICE_AUDIO_SERVICE_EVENT, new AudioServiceEvt(
                            mAudioService.getAudioRoute(),
                            mAudioService.isBtAudioAvailable()));

                } catch (Exception e) {//NOSONAR
                    // do nothing
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            D2Log.d(LOG_TAG, arg0.getClassName() + " disconnected");
            // Only the interface is cleared; mAudioServiceConnected stays true for the recovery
            // check.
            mAudioService = null;
        }
    };

    /**
     * Must follow mAudioConnection, since field initializers run in source order and the
     * connection object has to exist when the manager is built.
     */
    private ServiceConnectionManager mAudioConnectionMgr = new ServiceConnectionManager(AudioService.class, mAudioConnection);

    private ServiceConnection mMcConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            D2Log.d(LOG_TAG, name.getClassName());

            if (CsiMcService.class.getName().equals(name.getClassName())) {

                D2Log.d(LOG_TAG, name.getClassName() + " connected");

                mMcService = IEmptyInterface.Stub.asInterface(service);
                if (mMcServiceConnected) {
                    send(SERVICE_RECOVER_EVENT, new SubServiceEvt(MC_SERVICE));
                }

                mMcServiceConnected = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            D2Log.d(LOG_TAG, name.getClassName() + " disconnected");
            mMcService = null;
        }
    };

    private ServiceConnectionManager mMcConnectionMgr = new ServiceConnectionManager(CsiMcService.class, mMcConnection);

    private ServiceConnection mProtocolConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            D2Log.d(LOG_TAG, name.getClassName());

            if (CsiProtoService.class.getName().equals(name.getClassName())) {

                D2Log.d(LOG_TAG, name.getClassName() + " connected");

                mProtocolService = IEmptyInterface.Stub.asInterface(service);
                if (mProtocolServiceConnected) {
                    send(SERVICE_RECOVER_EVENT, new SubServiceEvt(PROTOCOL_SERVICE));
                }

                mProtocolServiceConnected = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            D2Log.d(LOG_TAG, name.getClassName() + " disconnected");
            mProtocolService = null;
        }
    };

    private ServiceConnectionManager mProtocolConnectionMgr = new ServiceConnectionManager(CsiProtoService.class, mProtocolConnection);

    /**
     * Binder callback registered with the audio service on each connection; its methods only post
     * messages to the worker.
     */
    private IAudioListener mAudioListener = new IAudioListener.Stub() {

        @Override
        public void onAudioStatusChanged(int audioRoute, boolean isBtAudioAvailable) throws RemoteException {
            // The route and Bluetooth arguments are only logged; the message carries values read
            // back from mAudioService at that moment.
            D2Log.d(LOG_TAG, "onAudioStatusChanged audioRoute:" + audioRoute +
                    " isBtAudioAvailable:" + isBtAudioAvailable);

            // Notify audio status change
            send(SERVICE_AUDIO_SERVICE_EVENT, new AudioServiceEvt(
                    mAudioService.getAudioRoute(),
                    mAudioService.isBtAudioAvailable()));
        }

        @Override
        public void onAudioEvent(int event, String param) throws RemoteException {
            // Event and param pass through unchanged, without the re-query done for status
            // changes.
            D2Log.d(LOG_TAG, "onAudioEvent event:" + event + " param:" + param);

            // Notify audio event
            send(SERVICE_AUDIO_DEVICE_EVENT, new AudioDeviceEvt(event, param));
        }
    };
}
