package com.talvono.csi.util;

import android.os.Process;

import com.talvono.logutil.D2Log;

/**
 * Logs information about the current process and thread
 */
public final class ThreadInfo {

    /**
     * TAG
     */
    private static final String TAG = "ThreadInfo";

    private ThreadInfo() {
    }

    /**
     * The logging below runs on the calling thread. It reports the Linux-level pid, tid and uid,
     * then the Java-level thread details.
     */
    public static void logThreadInfo() {

        // Used for getting the current process ID
        final int pid = Process.myPid();

        // Used for getting the current thread ID at process level
        final int pTid = Process.myTid();

        // Used to get uid associated with this process
        final int uid = Process.myUid();

        // Used to get the priority of the current thread
        final int priority = Process.getThreadPriority(pTid);


        final Thread thisThread = Thread.currentThread();
        // The Java thread ID is the JVM's own counter. It is not the same number as the
        // Process.myTid() value above.
        final long tid = thisThread.getId();
        final String tname = thisThread.getName();
        final ThreadGroup threadGroup = thisThread.getThreadGroup();
        // getThreadGroup() returns null only for a thread that has died, which the current thread
        // has not.
        final String groupName = threadGroup.getName();
        D2Log.d(TAG, "Process id(" + pid + ") : p.tid(" +pTid + ") Thread "
                + tname + " : id(" + tid + ") : pri(" + priority + ") : uid(" + uid + ") : grp(" + groupName + ")");


    }
}
