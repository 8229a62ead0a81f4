/*
 * Android service that hosts one ProvisioningCommands. A bind with the bind action receives it as
 * the binder, and a start with the provision action syncs the stored account. Any other start,
 * including the stop action, stops the service. onDestroy cleans up the commands object, which
 * also clears the callback registry.
 */
package com.talvono.provisioning.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.talvono.logutil.D2Log;

public final class ProvisioningService extends Service {
    private static final String TAG = ProvisioningService.class.getSimpleName();

    private ProvisioningCommands mProvisioningCommands;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context, not the service, is handed to the commands object.
        mProvisioningCommands = new ProvisioningCommands(this.getApplicationContext());
        D2Log.i(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.talvono.gc.fairlady1.provisioning.ACTION_PROVISION".equals(action)) {
                mProvisioningCommands.syncDefaultEvoxAccount(getApplicationContext());
                // If the process is killed, the system restarts the service and delivers this
                // provisioning intent again.
                return Service.START_REDELIVER_INTENT;
            } else {
                // Every other action, including the stop action sent by stopProvisioningService,
                // ends the service.
                stopSelf();
            }
        } else {
            stopSelf();
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mProvisioningCommands.cleanup();
        mProvisioningCommands = null;
        D2Log.i(TAG, "onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binds with a null intent or any other action get no binder.
        if (intent != null && "com.talvono.gc.fairlady1.provisioning.BIND_SERVICE".equals(intent.getAction())) {
            return mProvisioningCommands;
        }
        return null;
    }

    public static void stopProvisioningService(Context context) {
        Intent intent = new Intent(context, ProvisioningService.class);
        // Stopping works by starting the service with an action that onStartCommand does not
        // handle.
        intent.setAction("com.talvono.gc.fairlady1.provisioning.ACTION_STOP");
        context.startService(intent);
    }

    public static void reProvision(Context context) {
        Intent intent = new Intent(context, ProvisioningService.class);
        intent.setAction("com.talvono.gc.fairlady1.provisioning.ACTION_PROVISION");
        context.startService(intent);
    }

}
