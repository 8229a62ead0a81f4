/*
 * Loads a native library and exposes two static native methods that each take and return a String.
 * loadLibrary must succeed before either native method is called, and its outcome is kept in a
 * static flag that both load methods read.
 */
package com.talvono.database.crypto;

import com.talvono.logutil.D2Log;

public final class CtJni {

    private static String TAG = "CtJni";
    private static boolean isLoaded = false;

    private CtJni() {
    }

    public static native String CT_encrypt(final String s);

    public static native String CT_decrypt(final String s);

    /**
     * Tries the library by name, then the fixed file path. A success is cached, so later calls
     * skip loading; a failure leaves the flag false, so the next call retries both attempts.
     */
    public static boolean loadLibrary() {
        if (false == isLoaded) {
            try {
                System.loadLibrary("ct_jni");
                D2Log.d(TAG, "loadLibrary:ct_jni");
                isLoaded = true;
            } catch (final UnsatisfiedLinkError e) {
                D2Log.e(TAG, "loadLibrary UnsatisfiedLinkError:ct_jni");
                try {
                    System.load("/data/libct_jni.so");
                    isLoaded = true;
                } catch (final UnsatisfiedLinkError ue) {
                    ue.printStackTrace();
                    isLoaded = false;
                }
            }
        }
        return isLoaded;
    }

    public static boolean isLibraryLoaded() {
        return isLoaded;
    }
}
