package com.talvono.rpm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talvono.logutil.D2Log;
import com.talvono.rpm.model.Event;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * RPM work thread class takes Events messages from other components and passes them to the policy
 * manager for processing.
 */
public class RpmWorkerThread extends Thread {
    private static final String TAG = RpmWorkerThread.class.getSimpleName();

    /**
     * Created on the worker thread inside run(); every send method is a no-op while it is null.
     */
    private MyHandler mHandler = null;
    private CountDownLatch mHandlerCreatedLatch;
    private CountDownLatch mDestroyLatch;
    /**
     * Ensures the creation latch counts down only once.
     */
    private boolean mHandlerInitialized = false;
    private final RadioPolicyManager mRadioPolicyManager;

    /**
     * Constructor of this class.
     *
     * @param radioPolicyManager the policy manager that is used to process the event.
     */
    public RpmWorkerThread(RadioPolicyManager radioPolicyManager) {
        this.setName(TAG);
        this.mHandlerCreatedLatch = new CountDownLatch(1);
        // Counted down when the looper exits, letting shutdown and waitForStop block until run()
        // has finished.
        this.mDestroyLatch = new CountDownLatch(1);
        this.mRadioPolicyManager = radioPolicyManager;
    }

    /**
     * Process the callback event message and send to RadioPolicyManager class for processing.
     * All events are defined in the Event Enum.
     *
     * @param msg Event with string and object.
     * @return True the processed event return 0 otherwise return false.
     */
    public final boolean processMessage(Message msg) {
        D2Log.d(TAG, "RadioPolicyManager.processEvent:");
        // A non-zero result from processEvent makes the handler clear the queue and stop the
        // looper; msg.obj must be an Event or the cast throws.
        return mRadioPolicyManager.processEvent((Event) msg.obj) == 0;
    }

    /**
     * run() method implementation for this thread class.
     */
    @Override
    public final void run() {
        // Initialize the workthread Looper and handler.
        Looper.prepare();
        // Built after Looper.prepare so the handler binds to this thread's looper.
        this.mHandler = new MyHandler(this);
        if (!mHandlerInitialized) {
            mHandlerCreatedLatch.countDown();
            mHandlerInitialized = true;
        }
        // Blocks until the looper is quit; the code below runs only on shutdown.
        Looper.loop();
        // Mark the shutdown latch complete.
        if (mDestroyLatch != null) {
            mDestroyLatch.countDown();
        }
        // Cleared so later sends are dropped instead of posting to a dead looper.
        mHandler = null;
    }

    /**
     * This method send message to be queued on MessageQueue to be processed by this
     * thread loop.
     *
     * @param what indicates the message type to be queued on MessageQueue.
     */
    public final void sendMessage(int what) {
        if (this.mHandler != null) {
            this.mHandler.sendMessage(this.mHandler.obtainMessage(what));
        }
    }

    /**
     * This method send message to be queued on MessageQueue to be processed by this thread loop.
     * The message will be sent to the queue when the delay time is exhausted.
     *
     * @param what indicates the message type to be queued on MessageQueue.
     * @param delayMillis the delay time to queue the message.
     */
    public final void sendMessageDelayed(int what, long delayMillis) {
        if (this.mHandler != null) {
            this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(what), delayMillis);
        }
    }

    /**
     * This method removes the pending messages with the what type,
     * if there is no such message then nothing will remove.
     *
     * @param what indicates the message type to be removed from MessageQueue.
     */
    public final void removeMessages(int what) {
        // hasMessages only guards the removal; removeMessages alone would give the same result.
        if (this.mHandler != null && this.mHandler.hasMessages(what)) {
            this.mHandler.removeMessages(what);
        }
    }

    /**
     * This method remove all the pending message on MessageQueue of this thread loop.
     */
    private void removeAllMessages() {
        if (this.mHandler != null) {
            this.mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * This method send message to be queued on MessageQueue to be processed by this
     * thread loop.
     *
     * @param what indicates the message type to be queued on MessageQueue.
     * @param arg1 the first integer argument of the message.
     * @param arg2 the second integer argument of the message.
     */
    public final void sendMessage(int what, int arg1, int arg2) {
        if (this.mHandler != null) {
            this.mHandler.sendMessage(this.mHandler.obtainMessage(what, arg1, arg2));
        }
    }

    /**
     * This method send message to be queued on MessageQueue to be processed by this
     * thread loop.
     *
     * @param what indicates the message type to be queued on MessageQueue.
     * @param arg1 the first integer argument of the message.
     * @param arg2 the second integer argument of the message.
     * @param obj the message object.
     */
    public final void sendMessage(int what, int arg1, int arg2, Object obj) {
        if (this.mHandler != null) {
            this.mHandler.sendMessage(this.mHandler.obtainMessage(what, arg1, arg2, obj));
        }
    }

    /**
     * This method send message to be queued on MessageQueue to be processed by this
     * thread loop.
     *
     * @param what indicates the message type to be queued on MessageQueue.
     * @param obj the message event.
     */
    public final void sendMessage(int what, Object obj) {
        if (this.mHandler != null) {
            this.mHandler.sendMessage(this.mHandler.obtainMessage(what, obj));
        }
    }

    /**
     * This method send message to be queued on MessageQueue to be processed by this thread loop.
     * The message will be sent to the queue when the delay time is exhausted.
     *
     * @param what indicates the message type to be queued on MessageQueue.
     * @param obj the message event.
     * @param delayMillis the delay time to queue the message.
     */
    public final void sendMessageDelayed(int what, Object obj, long delayMillis) {
        if (this.mHandler != null) {
            this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(what, obj), delayMillis);
        }
    }

    /**
     * This method check if there is a message with the what type in MessageQueue.
     *
     * @param what indicates the message type to be checked from MessageQueue.
     * @return True if there is a message with such what type, otherwise false.
     */
    public final boolean hasMessages(int what) {
        return this.mHandler != null && this.mHandler.hasMessages(what);
    }

    /**
     * This method remove all pending callbacks and messages, then quit this thread loop.
     *
     * @param timeout the maximum time to wait.
     * @param unit the time unit of the timeout argument.
     * @return True if the worker thread handler is removed and exit looper, otherwise false.
     */
    public final boolean shutdown(long timeout, TimeUnit unit) {
        if (this.mHandler != null) {
            // Pending messages are dropped first so nothing queued runs during shutdown.
            this.mHandler.removeCallbacksAndMessages(null);
            this.mHandler.getLooper().quit();

            try {
                if (mDestroyLatch.await(timeout, unit)) {
                    mHandler = null;
                } else {
                    // Returns false on timeout, leaving mHandler set so a later call can retry.
                    return false;
                }
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * This method starts the thread and waits until its handler has been created.
     *
     * @param timeout the maximum time to wait
     * @param unit the time unit of the timeout argument
     *
     * @return True if the handler was created within the maximum time to wait,
     *         otherwise false.
     */
    public final boolean startWorker(long timeout, TimeUnit unit) {
        // start() must come first: the latch is counted down only by run().
        start();
        try {
            // A false return means the handler did not appear in time; the thread keeps running.
            if (!mHandlerCreatedLatch.await(timeout, unit)) {
                return false;
            }
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }

    /**
     * This method close the internal handler of worker thread.
     */
    public final void quitLooper() {
        // Throws NullPointerException if called before the handler exists or after run() has
        // cleared it.
        mHandler.getLooper().quit();
    }

    /**
     * This method check if the latch count has reached zero or the specified waiting time has
     * elapsed.
     *
     * @param timeout the maximum time to wait.
     * @param unit the time unit of the timeout argument.
     *
     * @return True if the count reached zero, otherwise false.
     */
    public final boolean waitForStop(long timeout, TimeUnit unit) {
        try {
            // Only succeeds once the looper has actually exited; calling it without quitting first
            // just waits out the timeout.
            if (!mDestroyLatch.await(timeout, unit)) {
                return false;
            }
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }

    /**
     * This method remove all pending callbacks and messages, then quit this thread loop, then
     * this method wait until the count reached zero or the specified waiting time has elapsed.
     *
     * @param timeout the maximum time to wait.
     * @param tunit the time unit of the timeout argument.
     * @return True if the it gets executed successfully, otherwise false.
     */
    public final boolean stopWorkerWithClear(long timeout, TimeUnit tunit) {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            quitLooper();
        }
        return waitForStop(timeout, tunit);
    }

    /**
     * Handler class to handle messages.
     */
    private static class MyHandler extends Handler {
        /**
         * A weak reference so the handler does not keep the worker thread alive through queued
         * messages.
         */
        private final WeakReference<RpmWorkerThread> mThreadReference;

        /**
         * Constructor of this class which keeps a weak reference to the worker thread
         * in order to call its processMessage method.
         */
        public MyHandler(RpmWorkerThread thread) {
            this.mThreadReference = new WeakReference<>(thread);
        }

        /**
         * Handler method which handles the message send by sendMessage().
         *
         * @param msg Event message to handle.
         */
        public void handleMessage(Message msg) {
            RpmWorkerThread thread = this.mThreadReference.get();
            // A message that fails processing ends the worker: queued work is dropped and the loop
            // exits.
            if (thread != null && !thread.processMessage(msg)) {
                thread.removeAllMessages();
                thread.quitLooper();
            }
        }
    }
}
