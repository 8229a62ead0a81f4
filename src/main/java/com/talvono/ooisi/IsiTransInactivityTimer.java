package com.talvono.ooisi;

import java.util.Timer;
import java.util.TimerTask;

/**
 *  This timer object calls an interface when a inactivity timer
 *  has expired.
 */
public abstract class IsiTransInactivityTimer {
    private static final int INACTIVITY_TEST_TIMEOUT = 1000;
    /**
     * The default timeout is 75000 ms, which is 75 seconds.
     */
    private static final int INACTIVITY_TIMEOUT = 75000;
    /**
     * This flag is static, so setting it changes every timer started afterwards to 1000 ms.
     */
    public static boolean mTestInactivityTimeout = false; // shortens the timeout for tests
    private Timer mInactivityTimer;
    private int mTimeout;

    /**
     * Constructor
     * @param timeout
     *              number of milliseconds to wait to timeout
     */
    public IsiTransInactivityTimer(int timeout, boolean startTransTimeoutTimer) {
        // The timeout is in milliseconds and is used only when the test flag is off.
        mTimeout = timeout;
        if (startTransTimeoutTimer) {
            startInactivityTimer();
        }
    }

    /**
     * Constructor
     * @param timeout
     *              number of milliseconds to wait to timeout
     */
    public IsiTransInactivityTimer(int timeout) {
        this(timeout, false);
    }

    /**
     * Constructor, allows the starting of the timer or not.
     * @param startTransTimeoutTimer
     */
    public IsiTransInactivityTimer(boolean startTransTimeoutTimer) {
        this(INACTIVITY_TIMEOUT, startTransTimeoutTimer);
    }

    /**
     * Constructor, the timer is not started.
     */
    public IsiTransInactivityTimer(){
        this(INACTIVITY_TIMEOUT, false);
    }

    /**
     * This function is called when the timer expires
     */
    public abstract void timeout();

    /**
     * Start the timer
     */
    public void start() {
        startInactivityTimer();
    }

    /**
     * Cancel the timer
     */
    public void cancel() {
        stopInactivityTimer();
    }
    
    /**
     * Stop current instance of transaction timer.
     */
    synchronized private void stopInactivityTimer() {
        if (mInactivityTimer != null) {
            mInactivityTimer.cancel();
            mInactivityTimer = null;
        }
    }

    /**
     * Schedule the timeout on the inactivity timer.
     */
    private void startInactivityTimer() {
        // This method is not synchronized, unlike stopInactivityTimer, so a start can race with a
        // stop.
        int timeout = mTimeout;
        if (mTestInactivityTimeout) {
            timeout = INACTIVITY_TEST_TIMEOUT;
        }
        // Calling start again cancels any pending task, so the deadline restarts from now.
        stopInactivityTimer();
        if (mInactivityTimer == null) {
            mInactivityTimer = new Timer();
        }
        mInactivityTimer.schedule(new TimerTask() {
            public void run() {
                // After timeout() runs, the Timer is cancelled and cleared, so the next start
                // creates a new Timer thread.
                timeout();
                stopInactivityTimer();
            }
        }, timeout);
    }
}
