package com.talvono.protocols;

import com.talvono.logutil.D2Log;

/**
 * Class implements Proto SIP interface
 * 
 */
public final class ProtoJni {

	private static String TAG = "ProtoJni";

    private ProtoJni() { }

	/**
	 * Function to load shared library
	 */
	public static boolean loadLibrary(final String libName) {

		try {
			// osal is loaded first, before the main library is attempted.
			System.loadLibrary("osal");
			D2Log.d(TAG, "loadLibrary:osal");
		} catch (UnsatisfiedLinkError e) {
			D2Log.e(TAG, "loadLibrary UnsatisfiedLinkError:osal");
			try {
				// Falls back to a fixed path under /data when the library path lookup fails.
				System.load("/data/libosal.so");
			} catch (UnsatisfiedLinkError e2) {
				e2.printStackTrace();
			}
		}

		String libraryName = "proto_jni";

		/* if libName is provided, then use it as library name */
		if ((libName != null) && (libName.length() != 0)) {
			libraryName = libName;
		}

		try {
			System.loadLibrary(libraryName);
			D2Log.d(TAG, "loadLibrary:" + libraryName);
		} catch (UnsatisfiedLinkError e) {
			D2Log.e(TAG, "loadLibrary UnsatisfiedLinkError:" + libraryName);

			// The library name becomes a file name, so "proto_jni" becomes "libproto_jni.so" under
			// /data.
			String libFileName = "lib" + libraryName + ".so";
			try {
				System.load("/data/" + libFileName);
			} catch (UnsatisfiedLinkError e2) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Function to set log file
	 */
	public static native void PROTO_logfile(final String path);

	/**
	 * Function to pass configuration information to protocol stack
	 */
    public static native void PROTO_init(String info);

	/**
	 * Function to initialization message core module
	 */
    public static native int MCM_init(final String info, final int mode);

	/**
	 * Function to shutdown message core module
	 */
    public static native int MCM_shutdown();

	/**
	 * Function to initialize SIP application
	 */
	public static native int SAPP_init(final String info, final int mode);

	/**
	 * Function to shutdown SIP application
	 */
	public static native int SAPP_shutdown();

	/**
	 * Function to initialize XMPP application
	 */
	public static native int XAPP_init(final String info, final int mode);

	/**
	 * Function to shutdown XMPP application
	 */
	public static native int XAPP_shutdown();

}
