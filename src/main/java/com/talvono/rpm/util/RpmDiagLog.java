/*
 * Logging facade. Each level method, with or without a Throwable, first hands the tag and message
 * to sendToDiag. It then forwards the same arguments to D2Log at the matching level and returns
 * D2Log's result. The private constructor keeps the class from being instantiated.
 */
package com.talvono.rpm.util;

import com.talvono.logutil.D2Log;

/**
 * When logging system use this interface instead of platform's android.util.Log
 */
public final class RpmDiagLog {
    private RpmDiagLog() {
    }

    public static int v(String tag, String msg) {
        sendToDiag(tag, msg);
        return D2Log.v(tag, msg);
    }

    public static int v(String tag, String msg, Throwable tr) {
        sendToDiag(tag, msg);
        return D2Log.v(tag, msg, tr);
    }

    public static int d(String tag, String msg) {
        sendToDiag(tag, msg);
        return D2Log.d(tag, msg);
    }

    public static int d(String tag, String msg, Throwable tr) {
        sendToDiag(tag, msg);
        return D2Log.d(tag, msg, tr);
    }

    public static int i(String tag, String msg) {
        sendToDiag(tag, msg);
        return D2Log.i(tag, msg);
    }

    public static int i(String tag, String msg, Throwable tr) {
        sendToDiag(tag, msg);
        return D2Log.i(tag, msg, tr);
    }

    public static int w(String tag, String msg) {
        sendToDiag(tag, msg);
        return D2Log.w(tag, msg);
    }

    public static int w(String tag, String msg, Throwable tr) {
        sendToDiag(tag, msg);
        return D2Log.w(tag, msg, tr);
    }

    public static int e(String tag, String msg) {
        sendToDiag(tag, msg);
        return D2Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        sendToDiag(tag, msg);
        return D2Log.e(tag, msg, tr);
    }


    /**
     * Called before every D2Log call. It receives only the tag and message; the Throwable is not
     * passed to it.
     */
    private static void sendToDiag(String tag, String msg) {

    }
}
