/*
 * Keeps the registry of live call transactions and of pending push-notified incoming calls, as a
 * lazily created singleton. Each Csi3Trans sits in one list plus lookup maps by string id, peer
 * address and ISI call id. The add, re-key and remove methods update these together so that
 * lookups agree with the list. A separate map ties DTMF ids to transactions, and push entries are
 * kept apart, one per address, so a later incoming call can be matched to its push by address. The
 * collections are plain ArrayList and HashMap, with no locking beyond getInstance and clear.
 */
package com.talvono.csi.service.trans;

import com.talvono.csi.client.call.Csi3CallParam;
import com.talvono.csi.service.account.CsiAcct;
import com.talvono.logutil.D2Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransactionManager {
    private static final String TAG = TransactionManager.class.getSimpleName();

    /**
     * Length to which TransactionMessageCreator cuts random UUID strings for transaction ids.
     * Eighteen characters keep the first three hyphen-separated groups, 8+1+4+1+4.
     */
    public static int MAX_UUID_SIZE = 18;

    private static TransactionManager mTransMgr;

    private final List<Csi3Trans> mTransList;
    private final Map<String, Csi3Trans> mTransById ;
    /**
     * Keyed by address, so a second transaction with the same address replaces the first here
     * while both stay in the list and the id map.
     */
    private final Map<String, Csi3Trans> mTransByAddress;
    private final Map<Integer, Csi3Trans> mTransByIsiId;
    /**
     * Filled only by addDtmf and emptied only by removeDtmf or the clearing methods; removeTrans
     * leaves these entries in place.
     */
    private final Map<Integer, Csi3Trans> mTransByDtmfId;
    // push incoming call
    private final List<Csi3CallParam> mPushIncomingCallList;


    private TransactionManager() {
        this.mTransList = new ArrayList<Csi3Trans>();
        this.mTransById = new HashMap<String, Csi3Trans>();
        this.mTransByAddress = new HashMap<String, Csi3Trans>();
        this.mTransByIsiId = new HashMap<Integer, Csi3Trans>();
        this.mTransByDtmfId = new HashMap<Integer, Csi3Trans>();
        this.mPushIncomingCallList = new ArrayList<>();
    }

    public static synchronized TransactionManager getInstance() {
        if (null == mTransMgr) {
            mTransMgr = new TransactionManager();
        }
        return mTransMgr;
    }

    /**
     * Empties every collection but keeps this instance as the singleton. clear, by contrast, also
     * drops the instance so that the next getInstance builds a new one.
     */
    public void destroy() {
        mTransById.clear();
        mTransByAddress.clear();
        mTransByIsiId.clear();
        mTransByDtmfId.clear();
        mPushIncomingCallList.clear();
        for (Csi3Trans trans : mTransList) {
        }
        mTransList.clear();
    }

    public static synchronized void clear() {
        if (mTransMgr != null) {
            mTransMgr.cleanup();
            mTransMgr = null;
        }
    }

    private void cleanup() {
        mTransById.clear();
        mTransByAddress.clear();
        mTransByIsiId.clear();
        mTransByDtmfId.clear();
        mTransList.clear();
        mPushIncomingCallList.clear();
    }

    // new outgoing call trans
    public Csi3Trans newCallTrans(CsiAcct acct, String id, String address, boolean isVideo) {
        Csi3Trans trans = new Csi3Trans(acct, address, isVideo);
        trans.id = id;
        mTransList.add(trans);
        mTransById.put(trans.id, trans);
        mTransByAddress.put(address, trans);
        D2Log.d(TAG, "IsiInterface newCallTrans outgoing:" + trans.call.isiId
                + " address:" + address);
        return trans;
    }

    /**
     * Adds or replaces only the ISI id mapping; the transaction's call.isiId field is left
     * unchanged.
     */
    public void put(int isiId, Csi3Trans trans) {
        mTransByIsiId.put(isiId, trans);
    }

    // new incoming call trans
    public Csi3Trans newCallTrans(CsiAcct acct, String id, String address,
                                  boolean isVideo, int isiId, boolean voipPush) {
        Csi3Trans trans = new Csi3Trans(acct, address, isVideo);
        trans.id = id;
        mTransList.add(trans);
        mTransById.put(trans.id, trans);
        mTransByAddress.put(address, trans);
        trans.call.isiId = isiId;
        trans.call.voipPush = voipPush;
        mTransByIsiId.put(trans.call.isiId, trans);
        D2Log.d(TAG, "IsiInterface. newCallTrans incoming:" + id
                + " isiId:" + trans.call.isiId
                + " address:" + address);
        return trans;
    }

    public Csi3Trans getTransById(String id) {
        return mTransById.get(id);
    }

    public Csi3Trans getCallTransByIsiId(int isiId) {
        return mTransByIsiId.get(isiId);
    }

    public Csi3Trans getCallTransByDtmfId(int dtmfId) {
        return mTransByDtmfId.get(dtmfId);
    }


    /**
     * True when the list holds no transaction of type CALL, including when the list is empty.
     */
    public boolean checkNoCalls() {
        for (Csi3Trans trans : mTransList) {
            if (trans.type == Csi3Trans.Csi3TransType.CALL) {
                return false;
            }
        }
        return true;
    }

    public void removeTrans(Csi3Trans trans) {
        if (trans.type == Csi3Trans.Csi3TransType.CALL) {
            mTransByAddress.remove(trans.call.address);
            mTransByIsiId.remove(trans.call.isiId);
        }

        mTransById.remove(trans.id);
        mTransList.remove(trans);
    }

    /**
     * Removal must happen before the id changes, because the id map is keyed by the old value. The
     * transaction also moves to the end of the list.
     */
    public void updateTransId(Csi3Trans trans, String id) {
        if (trans.type == Csi3Trans.Csi3TransType.CALL) {
            mTransByAddress.remove(trans.call.address);
            mTransByIsiId.remove(trans.call.isiId);
        }
        mTransById.remove(trans.id);
        mTransList.remove(trans);

        trans.id = id;
        mTransList.add(trans);
        mTransById.put(trans.id, trans);
        if (trans.type == Csi3Trans.Csi3TransType.CALL) {
            mTransByAddress.put(trans.call.address, trans);
            mTransByIsiId.put(trans.call.isiId, trans);
        }
    }

    // update isi id
    public void updateIsiId(Csi3Trans trans, int isiId) {
        // A negative isiId means no mapping exists, so only a non-negative old id is removed
        // before the new one is recorded.
        if (trans.type == Csi3Trans.Csi3TransType.CALL) {
            if (trans.call.isiId >= 0) {
                mTransByIsiId.remove(trans.call.isiId);
            }
            trans.call.isiId = isiId;
            mTransByIsiId.put(isiId, trans);
        }
    }

    public void removeIsiId(Csi3Trans trans) {
        if (trans.type == Csi3Trans.Csi3TransType.CALL) {
            if (trans.call.isiId >= 0) {
                mTransByIsiId.remove(trans.call.isiId);
            }
            // -1 marks the call as having no ISI id; updateIsiId and this method check for a
            // negative id before removing a mapping.
            trans.call.isiId = -1;
        }
    }

    /**
     * Returns a new list, so callers may iterate it while transactions are added or removed.
     */
    public List<Csi3Trans> getCallTrans() {
        List<Csi3Trans> list = new ArrayList<Csi3Trans>();
        for (Csi3Trans trans : mTransList) {
            if (trans.type == Csi3Trans.Csi3TransType.CALL) {
                list.add(trans);
            }
        }
        return list;
    }

    public void addDtmf(int dtmfId, Csi3Trans trans) {
        mTransByDtmfId.put(dtmfId, trans);
    }

    public void removeDtmf(int dtmfId) {
        mTransByDtmfId.remove(dtmfId);
    }

    /**
     * Only entries with a non-null address and voipPush set are kept. A second push for an address
     * already listed updates the existing object's fields in place instead of adding another, so
     * references held to that entry stay valid.
     */
    public void addPushIncomingCall(final Csi3CallParam push) {
        if (push != null && push.address != null && push.voipPush) {
            // check duplicate
            if (findPushIncomingCall(push.address) == null) {
                D2Log.d(TAG, "addPushIncomingCall:" + push.address + " PushIncomingCall:Id:" + push.id);
                mPushIncomingCallList.add(push);
            }
            else {
                Csi3CallParam _push = findPushIncomingCall(push.address);
                _push.voipPush = push.voipPush;
                _push.id = push.id;
                _push.address = push.address;
                _push.groupExtension = push.groupExtension;
                _push.branchGroupExtension = push.branchGroupExtension;
                _push.voipPushCallDecision = push.voipPushCallDecision;
                D2Log.d(TAG, "replace PushIncomingCall:" + push.address + " id:" + _push.id + " PushIncomingCall:Id:" + push.id);
            }
        }
    }

    /**
     * Updates only an entry already registered for the address, copying id, decision and voipPush
     * but not the group extensions. Unknown addresses are ignored.
     */
    public void answerPushIncomingCall(final Csi3CallParam push) {
        if (push != null && push.address != null && push.voipPush) {
            Csi3CallParam _push = findPushIncomingCall(push.address);
            if (_push != null) {
                D2Log.d(TAG, "answerPushIncomingCall:" + push.voipPushCallDecision);
                _push.voipPush = push.voipPush;
                _push.id = push.id;
                _push.address = push.address;
                _push.voipPushCallDecision = push.voipPushCallDecision;
            }
        }
    }

    public void removePushIncomingCall(Csi3CallParam push) {
        mPushIncomingCallList.remove(push);
    }

    /**
     * Returns the first entry with that address. Entries without an address never match, and a
     * null argument returns null.
     */
    public Csi3CallParam findPushIncomingCall(String address) {
        for (Csi3CallParam push : mPushIncomingCallList) {
            if (push.address != null && push.address.equals(address)) {
                return push;
            }
        }
        return null;
    }

    public Csi3CallParam findPushIncomingCallById(String id) {
        for (Csi3CallParam push : mPushIncomingCallList) {
            if (push.id != null && push.id.equals(id)) {
                return push;
            }
        }
        return null;
    }
}
