/*
 * Base callback class with empty hooks that receive the connected component and its binder.
 */
package com.talvono.csi.client;

import android.content.ComponentName;
import android.os.IBinder;

public abstract class Csi3Connection {

    public void onServiceConnected(ComponentName className, IBinder service) {
    }

    public void onServiceDisconnected(ComponentName className) {
    }
}
