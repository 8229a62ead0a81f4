/*
 * Loads the native libraries the message core needs and declares its native entry points. The
 * native methods resolve only once a library defining them is loaded, which loadLibrary does. It
 * loads osal first, then mc_jni or the given name, and falls back to a file under /data when the
 * system search fails.
 */
package com.talvono.protocols;

import com.talvono.logutil.D2Log;

/**
 * Class implements MC Jni interface
 * 
 */
public final class McJni {

	private static String TAG = "McJni";

    private McJni() { }

	public static boolean loadLibrary(final String libName) {

		try {
			System.loadLibrary("osal");
			D2Log.d(TAG, "loadLibrary:osal");
		} catch (UnsatisfiedLinkError e) {
			D2Log.e(TAG, "loadLibrary UnsatisfiedLinkError:osal");
			try {
				System.load("/data/libosal.so");
			} catch (UnsatisfiedLinkError e2) {
				// An osal failure is only printed and is not reported in the result.
				e2.printStackTrace();
			}
		}

		String libraryName = "mc_jni";
		/* if libName is provided, then use it as library name */
		if ((libName != null) && (libName.length() != 0)) {
			libraryName = libName;
		}

		try {
			System.loadLibrary(libraryName);
			D2Log.d(TAG, "loadLibrary:" + libraryName);
		} catch (UnsatisfiedLinkError e) {
			D2Log.e(TAG, "loadLibrary UnsatisfiedLinkError:" + libraryName);

			String libFileName = "lib" + libraryName + ".so";
			try {
				System.load("/data/" + libFileName);
			} catch (UnsatisfiedLinkError e2) {
				// False only when both loads fail. For name "x", it tries x and then
				// /data/libx.so.
				return false;
			}
		}

		return true;
	}

    public static native void MC_runVtspr();

    public static native int MC_init(final String path,
                                     final int mode);

    public static native int MC_shutdown();

	/**
	 * Function to pass configuration information to protocol stack
	 */
    public static native void PROTO_init(final String info);

	public static native void PROTO_logfile(final String name);

}
