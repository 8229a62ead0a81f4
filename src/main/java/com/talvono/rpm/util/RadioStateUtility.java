/*
 * Static helper that logs a banner at info level through RpmDiagLog, naming the state being
 * entered.
 */
package com.talvono.rpm.util;

import com.talvono.rpm.fsm.RadioState;

public final class RadioStateUtility {
    public static final String TAG = RadioStateUtility.class.getSimpleName();

    public static void printRadioState(RadioState.RadioStateContext radioState) {
        RpmDiagLog.i(TAG, "================ Entering State : " +   radioState.getStateName() + " ==================");
    }

    private RadioStateUtility() {

    }
}
