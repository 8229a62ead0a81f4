/*
 * Turns ISI timer notifications into TimerEvt messages and posts them to the shared CsiService
 * worker with code 5, as a lazily created singleton. Once added through addObserver,
 * registerChange receives IsiTimer changes and forwards "Timer Request" and "Timer Cancel" events
 * as request or cancel messages. timeoutTimer lets other code post a timeout for a bare timer id.
 * Each message carries its event code in the inherited what field, which send sets just before
 * posting. getInstance captures CsiService.mICsiWorker when it creates the instance, and clear
 * drops both the worker reference and the singleton, so the next getInstance picks up the worker
 * current at that time.
 */
package com.talvono.csi.service.timer;

import com.talvono.csi.service.CsiService;
import com.talvono.ooisi.IsiService;
import com.talvono.ooisi.IsiTimer;
import com.talvono.util.Observable;

public final class TimerMessageCreator implements Observable.Observer {
    private static final String TAG = "TimerMessageCreator";
    /**
     * Singleton that is null until the first getInstance and again after clear.
     */
    private static TimerMessageCreator mCreator;
    private CsiService.ICsiWorker mICsiWorker;

    public static final int TIMER_INVALID_EVENT = 54064;

    // Local event for timer handling
    public static final int TIMER_REQUEST_EVENT = 54065;
    public static final int TIMER_TIMEOUT_EVENT = 54066;
    public static final int TIMER_CANCEL_EVENT = 54067;

    public static final String KEY_TIMER_ID = "timer id";

    public static class TimerEvt extends CsiService.CsiMessageBase {
        public IsiTimer mIsiTimer;
    }

    private TimerMessageCreator(CsiService.ICsiWorker iCsiWorker) {
        mICsiWorker = iCsiWorker;
    }

    public static synchronized TimerMessageCreator getInstance() {
        if (mCreator == null) {
            mCreator = new TimerMessageCreator(CsiService.mICsiWorker);
        }
        return mCreator;
    }

    private void cleanup() {
        mICsiWorker = null;
    }

    public static synchronized void clear() {
        if (mCreator != null) {
            mCreator.cleanup();
            mCreator = null;
        }
    }

    public void addObserver(IsiService isiService) {
        isiService.addObserver(this);
    }

    public void deleteObserver(IsiService isiService) {
        isiService.deleteObserver(this);
    }

    // Timer events
    private void requestTimer(IsiTimer isiTimer) {
        TimerEvt evt = new TimerEvt();
        evt.mIsiTimer = isiTimer;
        send(TIMER_REQUEST_EVENT, evt);
    }

    /**
     * Timeouts arrive here as a bare id, so a fresh IsiTimer is built with event "Timer Timeout",
     * the given id and 0. The processor then receives the same TimerEvt shape as for requests and
     * cancels.
     */
    public void timeoutTimer(int timerId) {
        TimerEvt evt = new TimerEvt();
        evt.mIsiTimer = new IsiTimer("Timer Timeout", timerId, 0);
        send(TIMER_TIMEOUT_EVENT, evt);
    }

    private void cancelTimer(IsiTimer isiTimer) {
        TimerEvt evt = new TimerEvt();
        evt.mIsiTimer = isiTimer;
        send(TIMER_CANCEL_EVENT, evt);
    }

    /**
     * Stamps the event code onto what before posting, since the processor dispatches on that
     * field; obj must therefore be a CsiMessageBase.
     */
    private void send(int what, Object obj) {
        CsiService.CsiMessageBase v = (CsiService.CsiMessageBase) obj;
        v.what = what;
        mICsiWorker.send(5, obj);
    }

    @Override
    public void registerChange(Object source, String type, Object arg) {
        // Only changes whose type string names the IsiTimer class are handled. Any other type, or
        // a timer event other than request or cancel, is ignored.
        if (type.equals("com.talvono.ooisi.IsiTimer")) {
            IsiTimer isiTimer = (IsiTimer) arg;
            if (isiTimer.mEvent.equals("Timer Request")) {
                requestTimer(isiTimer);
            } else if (isiTimer.mEvent.equals("Timer Cancel")) {
                cancelTimer(isiTimer);
            }
        }
    }

    public void destroy() {
    }
}
