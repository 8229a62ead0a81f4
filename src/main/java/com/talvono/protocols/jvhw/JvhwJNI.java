/*
 * Loads the osal and hardware native libraries and declares the raw native functions behind Jvhw
 * and VhwArray, which pass native memory as long pointers. osal falls back to /data/libosal.so.
 * The main library, jvhw or the given name, has no such fallback: a failed system load returns
 * false.
 */
package com.talvono.protocols.jvhw;

import android.text.TextUtils;

import com.talvono.logutil.D2Log;

public class JvhwJNI {

	private static String TAG = "JvhwJNI";

	public static boolean loadLibrary(final String libName) {

		try {
			System.loadLibrary("osal");
			D2Log.d(TAG, "loadLibrary:osal");
		} catch (UnsatisfiedLinkError e) {
			D2Log.e(TAG, "loadLibrary UnsatisfiedLinkError:osal");
			try {
				System.load("/data/libosal.so");
			} catch (UnsatisfiedLinkError e2) {
				// The osal failure is only printed. The result depends only on the main library.
				e2.printStackTrace();
			}
		}

		String libraryName = "jvhw";

		/* if libName is provided, then use it as library name */
		if (!TextUtils.isEmpty(libName)) {
			libraryName = libName;
		}

		try {
			System.loadLibrary(libraryName);
			D2Log.d(TAG, "loadLibrary:" + libraryName);
		} catch (UnsatisfiedLinkError e) {
			D2Log.e(TAG, "loadLibrary UnsatisfiedLinkError:" + libraryName);
			return false;
		}

		return true;
	}

	public final static native int JVHW_init(String path);
	public final static native void JVHW_destroy();
	public final static native int JVHW_getEvent();
	public final static native int JVHW_getData(long buffer);
	public final static native int JVHW_putData(long buffer);
	/**
	 * These back VhwArray, and each long is its native pointer.
	 */
	public final static native void delete_VhwArray(long jarg1);
	public final static native long new_VhwArray(int jarg1);
	public final static native short VhwArray_getitem(long jarg1, VhwArray jarg1_, int jarg2);
	public final static native void VhwArray_setitem(long jarg1, VhwArray jarg1_, int jarg2, short jarg3);
	public final static native long VhwArray_cast(long jarg1, VhwArray jarg1_);
	public final static native long VhwArray_frompointer(long jarg1);
}
