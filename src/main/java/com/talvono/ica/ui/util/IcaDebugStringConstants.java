/*
 * Holds the call statistics dial string; the private constructor blocks instantiation.
 */
package com.talvono.ica.ui.util;

public final class IcaDebugStringConstants {

    public static final String CALL_STATISTICS_DEBUG_STRING = "*#*#0607#*#*";

    private IcaDebugStringConstants() {
    }
}
