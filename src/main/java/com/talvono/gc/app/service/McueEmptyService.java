/*
 * A service that does no work: start requests get the base class's default start mode, and binding
 * always returns null.
 */
package com.talvono.gc.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class McueEmptyService extends Service {

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
