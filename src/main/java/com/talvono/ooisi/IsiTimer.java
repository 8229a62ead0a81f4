package com.talvono.ooisi;

import com.talvono.isi.IntPointer;
import com.talvono.isi.IsiJni;

/**
 * A timer whose expiry is reported to the ISI Stack
 */
public class IsiTimer {
    public static final String TIMER_REQUEST = "Timer Request";
    public static final String TIMER_TIMEOUT = "Timer Timeout";
    public static final String TIMER_CANCEL = "Timer Cancel";
    
    /**
     * Reads of this id lock on the pointer object itself, which keeps them consistent with
     * timeout().
     */
    protected final IntPointer mIsiId = new IntPointer();
    protected int mMsTimout = 0;

    /** The event */
    public String mEvent;
    
    /**
     * A null event is stored as an empty string, so mEvent is never null.
     */
    public IsiTimer(String event, int id, int msTimeout) {
        if (event == null) {
            mEvent = "";
        } else {
            mEvent = event;
        }
        mIsiId.set(id);
        mMsTimout = msTimeout;
    }

    /**
     * Retrieve isi id
     */
    public int getIsiId() {
        synchronized (mIsiId) {
            return mIsiId.get();
        }
    }

    /**
     * Retrieve the timeout in milliseconds
     * @return timeout in milliseconds
     */
    public int getMsTimeout() {
        return mMsTimout;
    }

    /**
     * Only a nonzero native result is turned into an exception.
     */
    public void timeout() throws IsiStateException {
        int result;
        synchronized (mIsiId) {
            result = IsiJni.ISI_timerTimeout(mIsiId.get());
        }
        if (result != 0) {
            handleError(result);
        }
    }

    /**
     * Handle errors
     * @param isiError
     *      the error code
     * @throws IsiStateException
     */
    private void handleError(int isiError) throws IsiStateException {
        // Codes 22 and 23 are reported as a state error; every other nonzero code gets the generic
        // message.
        switch (isiError) {
            case 22:
            case 23:
                throw new IsiStateException("Invalid ISI Service State");
        }
        throw new IsiStateException("Can not perform this operation at this time");
    }
}
