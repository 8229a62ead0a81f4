/*
 * Runs the background service that loads two newline-separated asset files into static lists,
 * starts the event worker thread and hands out the event-manager binder. onCreate must run before
 * onBind, because onBind passes the worker thread and policy manager that onCreate created. onBind
 * registers a network receiver and, for one specific action, wires the receiver, worker and policy
 * manager into the event manager. onDestroy releases these in turn: policy manager cleanup,
 * receiver and its alarm and worker, the static lists, and finally the event worker thread.
 */
package com.talvono.rpm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.talvono.logutil.D2Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The service for the RPM service.
 */
public class RpmService extends Service {
    private static final String TAG = RpmService.class.getSimpleName();

    /**
     * Created once per service instance, so every bind with the matching action returns this same
     * binder object.
     */
    private final RpmEventManager mRpm = new RpmEventManager();
    private RpmWorkerThread mWorkerThread;
    private NetworkReceiver mNetworkStateIntentReceiver;
    
    private Context mContext;
    private RadioPolicyManager mRadioStateManager = null;
    AssetManager mAssetManager;
    private static final String ASSET_FILE_NAME_EMERGENCYCALL = "EmergencyCallNumber";
    private static final String ASSET_FILE_NAME_SPECIALCALL = "SpecialCallNumber";
    private static final int ASSET_STREAM_READ_BUFF = 1024;
    /**
     * Static, so both lists outlive a single service instance; onDestroy clears them so the addAll
     * in the next onCreate does not add a second copy of each line.
     */
    public static ArrayList<String> mEmergencyList = new ArrayList<String>();
    public static ArrayList<String> mSpecialList = new ArrayList<String>();

    /**
     * Constructor.
     */
    public RpmService() {

    }

    /**
     * The method to create this service.
     */
    public final void onCreate() {
        mContext = getApplication().getApplicationContext();

        mAssetManager = mContext.getAssets();
        // Both assets are read on the calling thread before the worker starts.
        getEmergencyCallNumber();
        getSpecialCallNumber();

        D2Log.i(TAG, "RPM Service Starting");
        mRadioStateManager = RadioPolicyManager.getInstance(mContext);
        mWorkerThread = new RpmWorkerThread(mRadioStateManager);

        // Blocks for up to one second until the worker's handler exists; the result is ignored,
        // and until the handler is set the worker's sendMessage calls do nothing.
        mWorkerThread.startWorker(1, TimeUnit.SECONDS);
    }

    /**
     * Once the all bot detached from RPM, the RPM service will destroy.
     *
     *
     */
    @Override
    public final void onDestroy() {
        D2Log.e(TAG, "Destroy service");

        if (mRadioStateManager != null) {
            mRadioStateManager.clean();
        }

        // The receiver is only set once onBind has run with a non-null action.
        if (mNetworkStateIntentReceiver != null) {
            // Unregister mNetworkStateIntentReceiver
            unregisterReceiver(mNetworkStateIntentReceiver);
            mNetworkStateIntentReceiver.cancelAlarm(mContext);
            mNetworkStateIntentReceiver.stopWorker();
        }

        mEmergencyList.clear();
        mSpecialList.clear();

        // Clears pending messages, quits the worker's looper and waits up to two seconds for its
        // run method to finish.
        mWorkerThread.shutdown(2, TimeUnit.SECONDS);

        mNetworkStateIntentReceiver = null;

    }

    
    public final int onStartCommand(Intent intent, int flags, int startId) {
        D2Log.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * This method call to be initialize when start the service and the system call the callback
     * listener.
     *
     * @param intent initialize this service with intents.
     * @return the binder for this service.
     */
    public final IBinder onBind(final Intent intent) {
        String action = intent.getAction();
        IntentFilter mFilter = null;

        // With no action, no receiver is registered and no binder is returned.
        if (action == null) {
            return null;
        }

        mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mFilter.addAction("com.talvono.gc.fairlady1.csi.sdk.ACTION_VPORT_TIMER_TIMEOUT");
        mNetworkStateIntentReceiver = new NetworkReceiver();
        // Registered for any non-null action, before the action is checked; not exported, so only
        // the system or this app can deliver these broadcasts to it.
        registerReceiver(mNetworkStateIntentReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);

        if (action.equals("com.talvono.gc.fairlady1.rpm.ANDROID_SERVICE")) {
            D2Log.d(TAG, "onBind RPM_SERVICE_BIND_INTENT");
            // The event manager subscribes to the policy manager and the receiver's updater,
            // processes the current active network once, and returns itself as the binder.
            return mRpm.onBind(mWorkerThread,
                    mContext,
                    mRadioStateManager,
                    mNetworkStateIntentReceiver);
        }

        // Any other non-null action gets no binder, although the receiver above stays registered.
        return null;

    }

    private void getEmergencyCallNumber() {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buff = new byte[ASSET_STREAM_READ_BUFF];
        InputStream is = null;
        
        try {
            is = mAssetManager.open(ASSET_FILE_NAME_EMERGENCYCALL);
        } catch (IOException e) {
            D2Log.e(TAG, "Cannot get emergency call file from assets.");

        }
        
        // Copies the asset in chunks of up to 1024 bytes until read returns -1; an IOException
        // stops the copy and keeps whatever bytes were already read.
        if (is != null) {
            while (true) {
                int len;

                try {
                    len = is.read(buff);
                    if (len > 0) {
                        outputStream.write(buff, 0, len);
                    } else {
                        outputStream.close();
                        is.close();
                        break;
                    }
                } catch (IOException ioe) {
                    D2Log.e(TAG, "Cannot read/write emergency call number from assets.");
                    break;
                }
            }  //while
        } else {
            // A missing asset leaves the list unchanged.
            return;
        }

        // The bytes are decoded with the platform default charset; split drops trailing empty
        // strings, so "a\nb\n" yields two elements, while a "\r" before each newline would stay in
        // the entries.
        List<String> elements = Arrays.asList(outputStream.toString().split("\n"));

        mEmergencyList.addAll(elements);
        
        int i = 0;
        
        for (String number : mEmergencyList) {
            D2Log.w(TAG,"#" + i + " emergency call number is : " + number);
            i++;
        }

    }

    /**
     * Same steps as the emergency loader, but reading the special-call asset into mSpecialList.
     */
    private void getSpecialCallNumber() {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buff = new byte[ASSET_STREAM_READ_BUFF];
        InputStream is = null;

        try {
            is = mAssetManager.open(ASSET_FILE_NAME_SPECIALCALL);
        } catch (IOException e) {
            D2Log.e(TAG, "Cannot get special call file from assets.");
        }

        if (is != null) {
            while (true) {
                int len;

                try {
                    len = is.read(buff);
                    if (len > 0) {
                        outputStream.write(buff, 0, len);
                    } else {
                        outputStream.close();
                        is.close();
                        break;
                    }
                } catch (IOException ioe) {
                    D2Log.e(TAG, "Cannot read/write special call number from assets.");
                    break;
                }
            }  //while
        } else {
            return;
        }

        List<String> elements = Arrays.asList(outputStream.toString().split("\n"));

        mSpecialList.addAll(elements);

        int i = 0;

        for (String number : mSpecialList) {
            D2Log.w(TAG,"#" + i + " special call number is : " + number);
            i++;
        }

    }
}
