/*
 * Counts call time on a java.util.Timer background thread by adding 500 ms to a public counter on
 * each tick, starting from a saved value. stopTimer cancels the timer and resets the counter to 0,
 * so callers must read the value first.
 */
package com.talvono.ica.service.model.call;

import com.talvono.logutil.D2Log;

import java.util.Timer;
import java.util.TimerTask;

public class CallTimer {
    private final static String TAG = CallTimer.class.getSimpleName();
    private static final int TIME_INCREMENT_MS = 500;
    private Timer mTimer;
    public int mCallDurationMs;

    public CallTimer(int savedTime) {
        D2Log.d(TAG, "CallTimer() start duration timer");
        mCallDurationMs = savedTime;
        mTimer = new Timer();
        // A zero delay makes the first tick run at once; a start from 0 reaches 500 almost
        // immediately.
        mTimer.scheduleAtFixedRate(new UpdateTimeTask(), 0, TIME_INCREMENT_MS);
    }

    public final void stopTimer() {
        D2Log.d(TAG, "stopTimer() time:" + mCallDurationMs / 1000);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
            // The reset happens only if a timer was still present, so a second stopTimer leaves
            // the value unchanged.
            mCallDurationMs = 0;
        }
    }

    // adds TIME_INCREMENT_MS to the call duration on every tick
    class UpdateTimeTask extends TimerTask {
        public void run() {
            mCallDurationMs += TIME_INCREMENT_MS;
        }
    }
}
