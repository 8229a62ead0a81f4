package com.talvono.shared.utils;

import com.talvono.logutil.D2Log;

/**
 * Logging entry points for the video codec engine; everything goes to D2Log.
 */
public final class LogUtils {
    private LogUtils() {
    }

    /**
     * Tag and message are passed to D2Log unchanged.
     */
    public static void logD(String tag, String msg) {
        D2Log.d(tag, msg);
    }

    public static void logI(String tag, String msg) {
        D2Log.i(tag, msg);
    }

    public static void logW(String tag, String msg) {
        D2Log.w(tag, msg);
    }

    public static void logE(String tag, String msg) {
        D2Log.e(tag, msg);
    }
}
