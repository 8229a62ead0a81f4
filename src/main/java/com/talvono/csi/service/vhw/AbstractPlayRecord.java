/*
 * Base for a background record-and-play loop, made Observable so a subclass can report each
 * finished pass. start launches one thread that calls the subclass's recordPlay repeatedly while
 * isRunning is set, clearing needRestart before each call. stop clears isRunning and restart sets
 * needRestart, both under a lock that is static and shared by all instances. The public gain and
 * effect fields are settings that the subclass reads.
 */
package com.talvono.csi.service.vhw;

import android.os.Process;

import com.talvono.logutil.D2Log;

import java.util.Observable;

public abstract class AbstractPlayRecord extends Observable {
    private static String tag = "AbstractPlayRecord";
    private static Object mRunlock = new Object();
    public boolean isRunning = false;
    public boolean needRestart = false;

    public float targetRecordGain = 1.0f;
    public int echoCancelerEnable = 0;
    public int noiseSuppressorEnable = 0;
    public int loudnessEnhancerEnable = 0;
    public int adjustRecordingVolume = 0;

    /**
     * Does nothing while isRunning is true, so a second call does not start a second thread.
     */
    public final void start() {
        if (!isRunning) {
            synchronized (mRunlock) {
                isRunning = true;
            }
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Each call replaces the previous priority, so the thread ends up at
                    // THREAD_PRIORITY_URGENT_AUDIO.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
                    Process.setThreadPriority(Process.THREAD_PRIORITY_VIDEO);
                    Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
                    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                    // 0 queries the calling thread
                    D2Log.v(tag, "ThreadPriority:" + Process.getThreadPriority(0));
                    while (isRunning) {
                        // Cleared before each pass so that a restart requested during the previous
                        // pass ends only that pass.
                        needRestart = false;
                        recordPlay();
                    }
                }
            };
            thread.setName("PlayRecordThread");
            thread.start();
        }
    }

    public final void stop() {
        synchronized (mRunlock) {
            isRunning = false;
        }
    }

    public abstract void setAEC2(final int echoCanceler, final int noiseSuppressor, final int loudnessEnhancer);
    public abstract void setAdjustRecordingVolumn(final boolean adjust);
    public abstract void setRecordGain(final float gain);

    /**
     * Only raises the flag; the thread keeps running and calls recordPlay again once the current
     * pass returns.
     */
    public final void restart() {
        synchronized (mRunlock) {
            needRestart = true;
        }
    }

    /**
     * stop only clears the flag, so cleanup runs at once, without waiting for the thread to leave
     * its loop.
     */
    public final void destroy() {
        stop();
        cleanup();
    }

    protected abstract void cleanup();

    protected abstract void recordPlay();
}
