/*
 * Provides the Java entry points into native video code. A static initializer loads the native
 * libraries once, and static native methods start and stop video resources, poll events, and pass
 * encoded H.264 frames and intra requests across JNI. The class keeps no instance state and cannot
 * be instantiated.
 */
package com.talvono.ica.ui.videocodecengine.util;

import com.talvono.ica.ui.videocodecengine.model.EncodedFrame;
import com.talvono.isi.IntPointer;
import com.talvono.isi.StringPointer;
import com.talvono.logutil.D2Log;

/**
 * JNI implementation to video encoding/decoding
 */

public final class VideoJni {

    private static final String TAG = "VideoJni";
    public static final int RETURN_OK = 1;
    public static final int RETURN_FAILED = -1;

    // event types
    public static final int EVENT_NONE = 0;
    public static final int EVENT_INIT_COMPLETE = 1;
    public static final int EVENT_START_ENC = 2;
    public static final int EVENT_START_DEC = 3;
    public static final int EVENT_STOP_ENC = 4;
    public static final int EVENT_STOP_DEC = 5;
    public static final int EVENT_STOP_SHUTDOWN = 6;
    public static final int EVENT_REMOTE_RECEIVE_BW_KBPS = 7;
    public static final int EVENT_SEND_KEY_FRAME = 8;

    static {
        // Link failures are caught and logged, so the class still loads; a later native call then
        // throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("osal");
        } catch (UnsatisfiedLinkError e) {
            try {
                // This is the fallback when the library is not on the library path: it loads from
                // an absolute file path.
                System.load("/data/libosal.so");
            } catch (UnsatisfiedLinkError uee) {
                uee.printStackTrace();
            }
        }
        D2Log.d(TAG, "Loading libvideo...");
        try {
            System.loadLibrary("video_jb");
        } catch (UnsatisfiedLinkError uee) {
            D2Log.e(TAG, "UnsatisfiedLinkError something wrong with video");
        }
        // This is logged whether or not the load above succeeded.
        D2Log.d(TAG, "Loaded libvideo..");
    }

    private VideoJni() {
    }

    // init video resources
    public static native int init(String data);

    // shutdown video resources
    public static native int shutdown();

    // events
    public static native int getEvent(IntPointer type, StringPointer data, int timeout);

    // sends an encoded H.264 frame
    public static native int sendH264EncodedFrame(EncodedFrame frame);

    // gets an encoded H.264 frame
    public static native int getH264EncodedFrame(EncodedFrame frame);

    // send Full Intra Request
    public static native int sendFIR();
}
