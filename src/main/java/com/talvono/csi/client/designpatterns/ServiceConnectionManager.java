/*
 * Binds to a service and lets callers block until the connection is up, by wrapping the caller's
 * ServiceConnection in a proxy that counts a latch down on connect. bind, unbind and
 * waitForConnection share the mServiceRegistered flag and the proxy's latch. The latch is replaced
 * with a fresh one on unbind and on disconnect, so each wait after that blocks until the next
 * connection.
 */
package com.talvono.csi.client.designpatterns;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.talvono.logutil.D2Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This class facilitates service connection start and destroy events. This is needed because
 * binding to a service with {@link Context#bindService} returns before the connection has
 * been established.
 * <p/>
 * The target {@link ServiceConnection} is wrapped by a proxy that opens a
 * {@link java.util.concurrent.CountDownLatch} when the service gets connected, so that callers
 * can wait for the connection with a timeout.
 */
public final class ServiceConnectionManager {

    private static final String TAG = "ServiceConnectionManager";

    private final Class<? extends Service> mServiceClass;
    private final ServiceConnectionProxy mServiceConnection;
    private boolean mServiceRegistered = false;

    public ServiceConnectionManager(Class<? extends Service> service, ServiceConnection target) {
        mServiceClass = service;
        mServiceConnection = new ServiceConnectionProxy(target);
    }

    public boolean bind(Context context, String action) {
        boolean result = true;
        if (!mServiceRegistered) {
            Intent bindIntent = new Intent(context, mServiceClass).setAction(action);
            D2Log.d(TAG, "Starting: " + mServiceClass.getSimpleName() + " by binding to it");
            result = context.bindService(bindIntent, mServiceConnection,
                    Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
            // Set whatever bindService returned, so a repeated bind skips binding and reports true
            // until unbind clears the flag.
            mServiceRegistered = true;
        }
        return result;
    }

    public void unbind(Context context) {
        if (mServiceRegistered) {
            mServiceRegistered = false;
            // A fresh latch is set before unbinding, so a later wait does not pass on the old
            // connection but waits for the next onServiceConnected.
            mServiceConnection.mBindLatch = new CountDownLatch(1);
            context.unbindService(mServiceConnection);
        }
    }

    /**
     * Returns false at once when not bound. Otherwise it returns true if the service connects
     * within the timeout, and returns at once if the current latch was already counted down.
     */
    public boolean waitForConnection(int timeoutInMs) {
        if (mServiceRegistered) {
            return mServiceConnection.waitForConnection(timeoutInMs);
        } else {
            return false;
        }
    }

    private static class ServiceConnectionProxy implements ServiceConnection {

        private final ServiceConnection mTargetConnection;
        private CountDownLatch mBindLatch;

        public ServiceConnectionProxy(ServiceConnection target) {
            mTargetConnection = target;
            mBindLatch = new CountDownLatch(1);
        }

        @Override
        public void onServiceConnected(ComponentName serviceName, IBinder binder) {
            // Counted down before the target is called, so a waiting thread may resume before the
            // target has handled the binder.
            mBindLatch.countDown();
            mTargetConnection.onServiceConnected(serviceName, binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName serviceName) {
            // A new latch makes later waits block until the service reconnects.
            mBindLatch = new CountDownLatch(1);
            mTargetConnection.onServiceDisconnected(serviceName);
        }

        public final boolean waitForConnection(int timeoutInMs) {
            try {
                return mBindLatch.await(timeoutInMs, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                D2Log.e(TAG, "Connection latch broke: " + e);
                return false;
            }
        }
    }
}
