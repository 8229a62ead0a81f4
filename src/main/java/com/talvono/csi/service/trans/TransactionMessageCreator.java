/*
 * Builds TransEvent messages for call transactions and posts them to the shared CsiService worker
 * with code 6, optionally after a delay, as a lazily created singleton. Outgoing calls get a fresh
 * truncated UUID as transaction id, which is written back into the call parameters and returned to
 * the caller. Incoming calls are first built with createIncomingCallEvent, which can reuse the id
 * of a matching push entry in TransactionManager, and then posted with sendIncomingCallEvent.
 * Events posted through the recording send paths are kept in transEvents so that cancelEvent can
 * withdraw them from the worker by type.
 */
package com.talvono.csi.service.trans;

import android.text.TextUtils;

import com.talvono.csi.client.call.Csi3CallParam;
import com.talvono.csi.service.CsiService;
import com.talvono.csi.service.account.CsiAcct;
import com.talvono.logutil.D2Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public final class TransactionMessageCreator implements Observer {
    private static TransactionMessageCreator mTransMsgCreator;
    private CsiService.ICsiWorker mICsiWorker;

    // list of events
    private List<TransEvent> transEvents;

    private static final String TAG = TransactionMessageCreator.class.getSimpleName();

    public static class TransEvent extends CsiService.CsiMessageBase {
        public CsiAcct acct;
        public int eventType;
        public String id;
        public Object arg;
        public int callId;

        public TransEvent(int eventType, Object arg) {
            this.eventType = eventType;
            this.arg = arg;
        }
    }

    private TransactionMessageCreator(CsiService.ICsiWorker iCsiWorker) {
        transEvents = new ArrayList<TransEvent>();
        mICsiWorker = iCsiWorker;
    }

    /**
     * The id is the first MAX_UUID_SIZE characters of a random UUID. This event is not recorded in
     * transEvents, so cancelEvent cannot withdraw it.
     */
    public String sendOutgoingCallEvent(CsiAcct acct, int eventType, Csi3CallParam arg) {
        TransEvent evt = new TransEvent(eventType, arg);
        evt.acct = acct;
        evt.id = UUID.randomUUID().toString().substring(0, TransactionManager.MAX_UUID_SIZE);
        arg.id = evt.id;
        mICsiWorker.send(6, evt);
        return evt.id;
    }

    public TransEvent createIncomingCallEvent(CsiAcct acct, int eventType, Csi3CallParam arg,
                                         int callId) {
        TransEvent evt = new TransEvent(eventType, arg);
        evt.acct = acct;
        final Csi3CallParam pushCall = TransactionManager.getInstance()
                .findPushIncomingCall(arg.address);
        // The push id is reused only when callId is not -1 and a push entry for this address has a
        // non-empty id, so the incoming call keeps the id already given to its push. Otherwise a
        // new truncated UUID is made.
        if (callId != -1 && pushCall != null && !TextUtils.isEmpty(pushCall.id)) {
            evt.id = pushCall.id;
            D2Log.d(TAG, "createIncomingCallEvent with push event id:" + evt.id);
        } else {
            evt.id = UUID.randomUUID().toString().substring(0, TransactionManager.MAX_UUID_SIZE);
        }
        arg.id = evt.id;
        evt.callId = callId;
        return evt;
    }

    public void sendIncomingCallEvent(TransEvent evt) {
        mICsiWorker.send(6, evt);
        transEvents.add(evt);
    }

    private void sendEvent(TransEvent evt) {
        mICsiWorker.send(6, evt);
        transEvents.add(evt);
    }

    private void sendEvent(TransEvent evt, int delay) {
        mICsiWorker.send(6, evt, delay);
        transEvents.add(evt);
    }

    public void removeEvent(TransEvent evt){
        transEvents.remove(evt);
    }

    public void sendEvent(CsiAcct acct, String id, int eventType, Csi3CallParam arg) {
        TransEvent evt = new TransEvent(eventType, arg);
        evt.acct = acct;
        evt.id = id;
        evt.arg = arg;
        sendEvent(evt);
    }

    public TransEvent sendEvent(CsiAcct acct, String id, int eventType, Csi3CallParam arg, int delay) {
        TransEvent evt = new TransEvent(eventType, arg);
        evt.acct = acct;
        evt.id = id;
        evt.arg = arg;
        sendEvent(evt, delay);
        return evt;
    }

    /**
     * acct is not consulted. Every recorded event of this type, from any account, is cancelled,
     * and the events stay in transEvents.
     */
    public void cancelEvent(CsiAcct acct, int eventType) {
        for (TransEvent evt : transEvents) {
            if (evt.eventType == eventType) {
                mICsiWorker.cancel(6, evt);
            }
        }
    }

    /**
     * Unlike the other public sendEvent overloads, this one sets no id and does not record the
     * event, so cancelEvent cannot reach it.
     */
    public void sendEvent(CsiAcct acct, int eventType, Object arg) {
        TransEvent evt = new TransEvent(eventType, arg);
        evt.acct = acct;
        evt.arg = arg;
        mICsiWorker.send(6, evt);
    }


    public static synchronized TransactionMessageCreator getInstance() {
        if (mTransMsgCreator == null) {
            mTransMsgCreator = new TransactionMessageCreator(CsiService.mICsiWorker);
        }
        return mTransMsgCreator;
    }

    private void cleanup() {
        transEvents.clear();
        mICsiWorker = null;
    }

    /**
     * Clears TransactionManager first, so both singletons are rebuilt on the next getInstance. The
     * worker reference is dropped and picked up again from CsiService.mICsiWorker at that time.
     */
    public static synchronized void clear() {
        TransactionManager.clear();
        if (mTransMsgCreator != null) {
            mTransMsgCreator.cleanup();
            mTransMsgCreator = null;
        }
    }


    /**
     * The class is declared as a java.util.Observer, but update ignores every notification.
     */
    @Override
    public void update(Observable arg0, Object arg1) {
    }

    public void destroy() {
    }
}
