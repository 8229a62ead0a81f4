package com.talvono.csi.client.designpatterns;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One-shot worker: a Looper thread whose messages go to processMessage. It cannot be restarted,
 * because Thread.start works only once and both latches count down only once.
 */
public abstract class AbstractWorkerThread extends Thread {

    private MyHandler mHandler = null;
    private boolean mHandlerInitialized = false;
    private CountDownLatch mHandlerCreatedLatch = new CountDownLatch(1);
    private CountDownLatch mDestroyLatch = new CountDownLatch(1);

    @Override
    public final void run() {
        setName(getThreadName());
        // Must come before creating MyHandler, which binds to the current thread's Looper.
        Looper.prepare();
        mHandler = new MyHandler(this);
        if (!mHandlerInitialized) {
            // Released only after mHandler is assigned, so a thread returning from the await sees
            // a usable handler.
            mHandlerCreatedLatch.countDown();
            mHandlerInitialized = true;
        }
        // Blocks until the Looper quits. The lines after it run as the thread ends.
        Looper.loop();
        if (mDestroyLatch != null) {
            mDestroyLatch.countDown();
        }
        // From here on, sendMessage and the other handler calls throw NullPointerException.
        mHandler = null;
    }

    /**
     * [MAIN THREAD] Starts this thread and waits until its handler has been created.
     *
     * @param timeoutInMs    timeout value - can be 0
     * @param timeoutTimeunit timeout specifier
     * @return true is worker thread has been started successfully
     */
    public final boolean startWorker(long timeoutInMs, TimeUnit timeoutTimeunit) {
        // Throws IllegalThreadStateException if the thread was already started.
        start();
        try {
            // On timeout the thread may still be starting and mHandler may be null, so no messages
            // may be sent yet. A timeout of 0 returns true only if the handler already exists.
            if (!mHandlerCreatedLatch.await(timeoutInMs, timeoutTimeunit)) {
                return false;
            }
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }

    /**
     * [MAIN THREAD]
     * Removes all waiting messages, forces the looper to finish and waits for the thread to exit.
     * For more details see: {@link android.os.Looper#quit}.
     * Keep in mind that after this method has been executed the worker can't be reused.
     *
     * @return true if the looper has been successfully shut down.
     */
    public final boolean shutdown(long timeoutInMs, TimeUnit timeoutTimeunit) {
        if (mHandler != null) {
            // Drops every queued message. A message already being processed runs to completion.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
            try {
                if (!mDestroyLatch.await(timeoutInMs, timeoutTimeunit)) {
                    return false;
                }
                mHandler = null;
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looper.quit stops delivery of queued messages. Throws NullPointerException if called before
     * the handler exists or after the thread has ended.
     */
    public final void quitLooper() {
        mHandler.getLooper().quit();
    }

    /**
     * Waits for the message queue to be stopped.
     *
     * @param timeoutInMs    timeout value - can be 0
     * @param timeoutTimeunit timeout specifier
     * @return true is queue has been stopped.
     */
    public final boolean waitForStop(long timeoutInMs, TimeUnit timeoutTimeunit) {
        try {
            // The latch counts down only after Looper.loop returns, that is, once the thread has
            // stopped handling messages.
            if (!mDestroyLatch.await(timeoutInMs, timeoutTimeunit)) {
                return false;
            }
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }

    /**
     * [MAIN THREAD] Instructs worker thread to delete all jobs in queue
     * and stop as soon as possible. All currently pending messages will be deleted
     * and processing will be stopped as soon as currently active message will finish.
     */
    public final boolean stopWorkerWithClear(long timeoutInMs, TimeUnit timeoutTimeunit) {
        mHandler.removeCallbacksAndMessages(null);
        quitLooper();
        return waitForStop(timeoutInMs, timeoutTimeunit);
    }

    /****************************************************************************
     * [SUB THREAD] The following methods will execute on WorkerThread's thread *
     ****************************************************************************/

    public abstract String getThreadName();

    /**
     * Handles messages listed in the thread queue.
     *
     * @param message message to be handled
     * @return false is message processing failed, true otherwise
     */
    public abstract boolean processMessage(Message message);

    private void removeAllMessages() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * All send, remove and has calls require a started worker. Before startWorker succeeds, or
     * after the thread exits, mHandler is null.
     */
    public final void sendMessage(int what) {
        mHandler.sendMessage(mHandler.obtainMessage(what));
    }

    public final void sendMessage(int what, int arg1, int arg2) {
        mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2));
    }

    public final void sendMessage(int what, int arg1, int arg2, Object obj) {
        mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2, obj));
    }

    public final void sendMessage(int what, Object obj) {
        mHandler.sendMessage(mHandler.obtainMessage(what, obj));
    }

    public final void sendMessageDelayed(int what, long delayMillis) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what), delayMillis);
    }

    public final void sendMessageDelayed(int what, Object obj, long delayMillis) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what, obj), delayMillis);
    }

    public final void removeMessages(int message) {
        if (mHandler.hasMessages(message)) {
            mHandler.removeMessages(message);
        }
    }

    public final void removeMessages(int message, Object object) {
        if (mHandler.hasMessages(message, object)) {
            mHandler.removeMessages(message, object);
        }
    }

    public final boolean hasMessages(int what) {
        return mHandler.hasMessages(what);
    }

    private static class MyHandler extends Handler {

        /**
         * Weak so queued messages do not keep the worker reachable. Once it is collected, messages
         * are ignored.
         */
        private final WeakReference<AbstractWorkerThread> mThreadReference;

        public MyHandler(AbstractWorkerThread thread) {
            mThreadReference = new WeakReference<>(thread);
        }

        @Override
        public void handleMessage(Message msg) {
            AbstractWorkerThread worker = mThreadReference.get();
            if (worker != null) {
                // A false result stops the worker: pending messages are dropped and the Looper
                // quits.
                if (!worker.processMessage(msg)) {
                    worker.removeAllMessages();
                    worker.quitLooper();
                }
            }
        }
    }
}
