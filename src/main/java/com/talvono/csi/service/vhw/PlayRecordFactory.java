/*
 * Hands out one shared AbstractPlayRecord, choosing PlayRecord9 for a short list of device models
 * and PlayRecord16 for all others. clear destroys the current one, so the next getInstance builds
 * a fresh instance.
 */
package com.talvono.csi.service.vhw;

import android.os.Build;

public final class PlayRecordFactory {
    private static AbstractPlayRecord sInstance;
    
    private static Object mLock = new Object();

    /**
     * Both the class monitor and mLock guard sInstance, so clear and getInstance never overlap.
     */
    public static synchronized void clear() {
        synchronized (mLock) {
            if (sInstance != null) {
                sInstance.destroy();
                sInstance = null;
            }
        }
    }
    
    public static synchronized AbstractPlayRecord getInstance() {
        synchronized (mLock) {
            if (sInstance == null) {
                // The model check runs only on first creation; later calls return the cached
                // object until clear.
                if (Build.MODEL.equals("SM-G531Y")
                        || Build.MODEL.equals("SM-T2397")
                        || Build.MODEL.equals("SM-J110G")
                        || Build.MODEL.equals("ASUS_Z008D")) {
                    sInstance = new PlayRecord9();
                } else {
                    sInstance = new PlayRecord16();
                }
            }
            return sInstance;
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
