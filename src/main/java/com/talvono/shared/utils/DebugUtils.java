/*
 * Logs a message at debug level unless a context is given, the show-call-stat setting is off, and
 * the message contains the CALL_STAT marker. A null context always logs.
 */
package com.talvono.shared.utils;

import android.content.Context;

import com.talvono.logutil.D2Log;

public class DebugUtils {
    /**
     * Matched anywhere in the message text, not only as a prefix.
     */
    public static String STR_CALL_STAT = "CALL_STAT";

    public static void fd(Context _context, String _tag, String _msg) {

        boolean shouldLog = true;

        if (_context != null) {
            boolean showCallStat = PrefSettingUtils.isShowingCallStat(_context);

            // Condition for which certain log msg are not displayed
            if (showCallStat == false) {
                if (_msg.contains(STR_CALL_STAT)) {
                    shouldLog = false;
                }
            }
        }

        if (shouldLog == true) {
            D2Log.d(_tag, _msg);
        }
    }
}
