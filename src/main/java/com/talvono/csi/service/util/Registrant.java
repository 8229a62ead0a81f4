/*
 * Keeps a list of Android Handler registrations and notifies them with messages. Each entry holds
 * a handler, a what code, a user object and a once flag. notifyRegistrants posts each handler a
 * message whose what is the entry's code and whose obj is an AsyncResult pairing the user object
 * with the result. Once entries are dropped after their first message. All list access
 * synchronizes on the list, so registering, removing and notifying may happen on different
 * threads.
 */
package com.talvono.csi.service.util;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Registrant {
    private final List<Element> mList;

    public Registrant() {
        mList = new ArrayList<Element>();
    }

    /**
     * Appends without searching the list, so a handler registered twice gets one message per
     * entry.
     */
    public void addUnique(Handler h, int what, Object obj, boolean once) {
        final Element e = new Element();
        e.mHandler = h;
        e.mWhat = what;
        e.mObject = obj;
        e.mOnce = once;
        synchronized (mList) {
            mList.add(e);
        }
    }

    public void addUnique(Handler h, int what, Object obj) {
        final Element e = new Element();
        e.mHandler = h;
        e.mWhat = what;
        e.mObject = obj;
        e.mOnce = false;
        synchronized (mList) {
            mList.add(e);
        }
    }

    /**
     * Removes every entry for this handler, compared by identity.
     */
    public void remove(Handler h) {
        synchronized (mList) {
            for (Iterator<Element> i = mList.iterator(); i.hasNext();) {
                Element e = i.next();
                if (e.mHandler == h) {
                    i.remove();
                }
            }
        }
    }

    public void notifyRegistrants(Object result) {
        synchronized (mList) {
            for (Iterator<Element> i = mList.iterator(); i.hasNext();) {
                Element e = i.next();
                AsyncResult r = new AsyncResult(e.mObject, result);

                // sendToTarget only queues the message, so the handler runs later on its own
                // Looper thread while this loop continues under the lock.
                e.mHandler.obtainMessage(e.mWhat, r).sendToTarget();
                if (e.mOnce) {
                    i.remove();
                }
            }
        }
    }

    /**
     * mUserObject is the object given at registration, and mResult is the value passed to
     * notifyRegistrants.
     */
    public static final class AsyncResult {
        public Object mUserObject;
        public Object mResult;

        private AsyncResult(Object userObj, Object result) {
            mUserObject = userObj;
            mResult = result;
        }
    }

    private static class Element {
        private Handler mHandler;
        private int mWhat;
        private Object mObject;
        private boolean mOnce;
    }
}
