/*
 * Keeps one process-wide client for the service in CsiService. It binds to it, wraps the returned
 * binder as ICsi3Interface, and reports connect and disconnect to Observers and to registered
 * ICsi3Listener objects. Listeners are kept in a local list and re-registered with the service on
 * every connect, so they survive reconnects. An event that cannot be sent is held and replayed
 * once the service connects. initializeInstance must run before getInstance, and bind must succeed
 * before events reach the service.
 */
package com.talvono.csi.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.talvono.csi.service.CsiService;
import com.talvono.logutil.D2Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class Csi3Connector extends Observable {
    private static final String TAG = Csi3Connector.class.getSimpleName();

    private static final String CSI_VERSION = "3.0";

    private static Csi3Connector sInstance = null;
    /**
     * Static lock guarding sInstance; the methods using it are also static synchronized, so they
     * lock the class as well.
     */
    private static Object mLock = new Object();

    private Context mContext;
    private IBinder mBinder = null;
    private ICsi3Interface mCsi3Interface = null;
    /**
     * Runs asynchronously after bindService. setBinder comes first because the listener
     * registration and the pending-event replay below both need mCsi3Interface.
     */
    private ServiceConnection mCsi3Connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            D2Log.d(TAG, "onServiceConnected");
            setBinder(service);
            setChanged();
            notifyObservers(new Csi3Observable(Csi3Event.SERVICE_CONNECTED));

            for (ICsi3Listener l : mCsiListerers) {
                try {
                    l.onEvent(Csi3Event.SERVICE_CONNECTED, "");
                } catch (RemoteException e) {
                    D2Log.e(TAG, "Unable to notify onEvent callback", e);
                }
            }
            // Testing > 0 skips both the -1 sentinel and NONE. The fields are cleared after the
            // call, so a replay that fails again leaves nothing pending.
            if (pendingEventType > 0) {
                D2Log.d(TAG, "sendEvent for pending event");
                sendEvent(pendingEventType, pendingParameter);
                pendingEventType = -1;
                pendingParameter = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            D2Log.d(TAG, "onServiceDisconnected");
            // Any exception is caught here so that Observers and listeners still hear about the
            // disconnect.
            try {
                setBinder(null);
            } catch (Exception e) {
                D2Log.d(TAG, "setBinder null failed."+e.getMessage());
            }
            setChanged();
            notifyObservers(new Csi3Observable(Csi3Event.SERVICE_DISCONNECTED));

            for (ICsi3Listener l : mCsiListerers) {
                try {
                    l.onEvent(Csi3Event.SERVICE_DISCONNECTED, "");
                } catch (RemoteException e) {
                    D2Log.e(TAG, "Unable to notify onEvent callback", e);
                }
            }
        }
    };
    /**
     * Owned locally and kept across reconnects; add does not check for duplicates, so the same
     * listener can be registered twice.
     */
    private List<ICsi3Listener> mCsiListerers = new ArrayList<ICsi3Listener>();

    private String mPackageName = null;

    /**
     * True from a successful bindService until unbind, which lets unbind act before
     * onServiceConnected has set a binder.
     */
    private boolean mBindRequested = false;

    private Csi3Connector(Context context)
    {
        mContext = context;
    }

    /**
     * Only the first call with a non-null context creates the instance; later calls ignore their
     * context. A null context with no instance throws NullPointerException.
     */
    public static synchronized Csi3Connector initializeInstance(Context context) {
        D2Log.d(TAG, "initializeInstance");
        synchronized(mLock)
        {
            if (sInstance == null)
            {
                if (context != null)
                    sInstance = new Csi3Connector(context);
                else
                    throw new NullPointerException();
            }

            return sInstance;
        }
    }

    /**
     * Throws until initializeInstance has run, and again after clear.
     */
    public static synchronized Csi3Connector getInstance()
    {
        synchronized(mLock)
        {
            if (sInstance == null)
            {
                throw new NullPointerException("Csi3Connector has not been initialized");
            }
            return sInstance;
        }
    }

    /**
     * The intent names CsiService explicitly, and BIND_AUTO_CREATE starts the service if needed. A
     * true return only means the bind is pending; the binder arrives later in mCsi3Connection.
     */
    public final void bind(Context context) {
        D2Log.d(TAG, "Attempting to bind to CSI Android Service.");

        Intent intent = new Intent("com.talvono.gc.fairlady1.csi.service." + "ANDROID_SERVICE3");
        intent.setClass(context, CsiService.class);

        D2Log.d(TAG, "Try Bind");

        if(context.bindService(intent, mCsi3Connection,
                Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT))
        {
            D2Log.d(TAG, "Bind good");

            mBindRequested = true;
            mPackageName = context.getApplicationInfo().packageName;
        }
        else
        {
            D2Log.e(TAG, "Error binding");
        }
    }

    /**
     * After this, getInstance throws until initializeInstance is called again.
     */
    public static synchronized void clear()
    {
        synchronized(mLock)
        {
            D2Log.w(TAG, "clear");
            if (sInstance != null) {
                sInstance.cleanInstance();
            }
        }
    }

    /**
     * Unbinding only happens while a bind is outstanding, because of the guard in unbind.
     */
    private void cleanInstance()
    {
        unbind(mContext);
        sInstance = null;
    }

    protected final IBinder getBinder() {
        return mBinder;
    }

    public final String getVersion() {
        return CSI_VERSION;
    }

    public final String getPackageName() {
        return mPackageName;
    }

    /**
     * Becomes true only after onServiceConnected, not when bind returns.
     */
    public final synchronized boolean isBound() {
        return mBinder != null;
    }

    /**
     * On connect, unregisterAllListener empties the service's set first, so re-registering the
     * whole local list cannot register a listener twice on that side. On disconnect, each listener
     * is unregistered only if an interface exists.
     */
    protected final synchronized void setBinder(IBinder binder) {
        if (binder != null)
        {
            D2Log.d(TAG, "setBinder mCsi3Interface");
            mCsi3Interface = ICsi3Interface.Stub.asInterface(binder);
            try {
                mCsi3Interface.unregisterAllListener();
            } catch (RemoteException e) {
                D2Log.e(TAG, "Unable to unregisterAllListener", e);
            }
            mBinder = binder;

            for (ICsi3Listener l : mCsiListerers) {
                try {
                    mCsi3Interface.registerListener(l);
                } catch (RemoteException e) {
                    D2Log.e(TAG, "Unable to registerListener", e);
                }
            }

        }
        else
        {
            if (mCsi3Interface != null) {
                for (ICsi3Listener l : mCsiListerers) {
                    try {
                        mCsi3Interface.unregisterListener(l);
                    } catch (RemoteException e) {
                        D2Log.e(TAG, "Unable to unregisterListener", e);
                    }
                }
            }
            mCsi3Interface = null;
            mBinder = null;
        }
    }

    public final void unbind(Context context, ClientConnection aConnection) {
        // aConnection is not used in this version.
        unbind(context);
    }

    public final void unbind(Context context) {
        D2Log.d(TAG, "Unbinding from CSI 3.0 Service.");
        // Runs when connected or when a bind is still outstanding; otherwise it logs and returns.
        if ((mBinder != null || mBindRequested) && (mCsi3Connection != null)) {
            mBindRequested = false;
            mBinder = null;
            mPackageName = null;
            context.unbindService(mCsi3Connection);
        } else {
            D2Log.e(TAG, "Ignoring unbind request because ClientBind is not currently bound.");
        }
    }

    private String pendingParameter = null;
    // -1 means no event is pending
    private int pendingEventType = -1;

    /**
     * Returns "" on any failure, including a NullPointerException before connect, and stores the
     * event for replay. For example, sendEvent(INITIATE_CALL, p) before connect returns "" and
     * sets pendingEventType to 0x14, which is sent on the next connect. Only the latest failure is
     * kept.
     */
    public final String sendEvent(int eventType, String param) {
        String ret = "";
        try {
            ret = mCsi3Interface.sendEvent(eventType, param);
            pendingEventType = -1;
            pendingParameter = null;
        } catch (Exception e) {
            D2Log.e(TAG, "sendEvent fail:" + e);
            pendingEventType = eventType;
            pendingParameter = param;
        }
        return ret;
    }

    /**
     * The local add comes first, so the listener is registered on the next connect even when this
     * call fails. With no interface yet, the NullPointerException branch starts a bind using
     * mContext.
     */
    public void registerListener(ICsi3Listener l){
        mCsiListerers.add(l);
        try {
            mCsi3Interface.registerListener(l);
        } catch (RemoteException e) {
            D2Log.e(TAG, "Unable to registerListener");
        } catch (NullPointerException e) {
            D2Log.e(TAG, "mCsi3Interface is not initialized for registerListener");
            try {
                if (mContext != null) {
                    D2Log.d(TAG, "try bind with mContext");
                    bind(mContext);
                }
            } catch (Exception ex) {
                D2Log.e(TAG, "bind exception", ex);
            }
        }
    }

    /**
     * Removes one local occurrence; with no interface, nothing is sent to the service.
     */
    public void unregisterListener(ICsi3Listener l){
        mCsiListerers.remove(l);
        try {
            mCsi3Interface.unregisterListener(l);
        } catch (RemoteException e) {
            D2Log.e(TAG, "Unable to registerListener", e);
        } catch (NullPointerException e) {
            D2Log.e(TAG, "mCsi3Interface is not initialized for unregisterListener", e);
        }
    }
}
