/*
 * Turns call-control events into actions on the call layer and notifications to listeners. The
 * events are app commands (dial, answer, end, hold, transfer, audio route, DTMF) and call-layer
 * reports (trying, accepted, failed, ended, network changes). For most events, process looks up
 * the call transaction by the event id in TransactionManager and calls IsiInterface. It then
 * updates fields on the transaction's call and sends Gson JSON of a Csi3CallParam through
 * Csi3ListenerRegistry. State carried between calls lives in TransactionManager (transactions,
 * isi-id mapping, stored push incoming calls) and in the static pendingInitiateCallEvent slot.
 * Delayed follow-ups (recover and initiate timeouts, statistics polling) are scheduled through
 * TransactionMessageCreator. They return here as ordinary events. Call recovery runs in stages:
 * NETWORK_UP/DOWN marks calls, ACCOUNT_REGISTERED re-dials them, CALL_ACCEPTED completes them and
 * CALL_RECOVER_TIMEOUT fails what is left.
 */
package com.talvono.csi.service.trans;

import android.text.TextUtils;

import com.talvono.csi.client.Csi3Event;
import com.talvono.csi.client.call.Csi3CallParam;
import com.talvono.csi.client.call.Csi3CallStatParam;
import com.talvono.csi.sdk.AdkConstant;
import com.talvono.csi.service.Csi3ListenerRegistry;
import com.talvono.csi.service.CsiService;
import com.talvono.csi.service.account.CsiAcct;
import com.talvono.csi.service.account.CsiAcctManager;
import com.talvono.csi.service.account.CsiAcctMessageCreator;
import com.talvono.csi.service.account.CsiAcctUtils;
import com.talvono.csi.service.auxillary.AuxiliaryServiceManager;
import com.talvono.csi.service.util.ParticipantUtils;
import com.talvono.csi.shared.model.AudioRoute;
import com.talvono.csi.shared.model.CsiCallStatistics;
import com.talvono.csi.shared.model.CsiParticipant;
import com.talvono.logutil.D2Log;
import com.talvono.ooisi.IsiInterface;
import com.talvono.rpm.util.NetworkUtils;
import com.talvono.shared.utils.DebugUtils;
import com.talvono.shared.utils.PrefSettingUtils;
import com.google.gson.Gson;

/**
 * All behaviour sits in the static process method; the only mutable field is the static
 * pending-call slot, which persists across events.
 */
public class TransactionMessageProcessor {
    private static final String TAG = "TransactionMessageProcessor";

    /**
     * Holds at most one INITIATE_CALL event that was parked because the default account was not
     * active. INITIATE_CALL sets it. It is cleared by a second inactive attempt, by a successful
     * attempt, by END_CALL with the same id and by ACCOUNT_REGISTERED before re-sending.
     * CALL_INITIATE_TIMEOUT re-sends it without clearing, so the re-sent INITIATE_CALL finds the
     * slot set and decides the outcome.
     */
    private static TransactionMessageCreator.TransEvent pendingInitiateCallEvent = null;

    /**
     * Marker looked for in a CONFERENCE_CREATED description; everything after it, with no
     * trimming, becomes the conference call's address, e.g. "xyz CONFERENCE URI:abc" yields "abc",
     * and a space after the colon would be kept.
     */
    private static final String CONFERENCE_URI_STR = "CONFERENCE URI:";
    /**
     * obj must be a TransactionMessageCreator.TransEvent or the cast throws ClassCastException
     * before anything else runs. The method reads eventType, id, callId, acct and arg, and may
     * rewrite event.id for incoming calls matched to a push.
     */
    public static void process(Object obj) {
        TransactionMessageCreator.TransEvent event = (TransactionMessageCreator.TransEvent) obj;

        // Logs the readable event name looked up from the event type.
        DebugUtils.fd(CsiService.mContext, TAG,
                "process:" + Csi3Event.EVENT_TO_STRING.get(event.eventType));

        // A missing or non-Csi3CallParam arg is replaced by an empty Csi3CallParam, so every
        // branch can read and write eventParam fields and serialise it without a null check on the
        // object itself.
        Csi3CallParam eventParam;
        try {
            if (event.arg instanceof Csi3CallParam) {
                eventParam = (Csi3CallParam) event.arg;
            } else {
                eventParam = new Csi3CallParam();
            }
        } catch (Exception ex) {
            eventParam = new Csi3CallParam();
        }

        // Event types with no case here do nothing except reach removeEvent at the end.
        switch(event.eventType) {
            // CALL_TRYING is forwarded only for a known transaction that is not being recovered. A
            // recovery re-dial is therefore invisible to listeners, which already saw
            // CALL_CONNECTING when recovery began.
            case Csi3Event.CALL_TRYING:
                Csi3Trans acceptedTrans = TransactionManager.getInstance().getTransById(event.id);
                if (acceptedTrans != null) {
                    if (!acceptedTrans.call.needRecover) {
                        Csi3ListenerRegistry.getInstance().notifyEvent(event.eventType, (new Gson()).toJson(eventParam));
                        // Audio-service failures here and in every later case are logged and
                        // swallowed, so the event still runs to removeEvent.
                        try {
                            AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setAtleastOneActiveCall();
                        } catch (Exception ex){
                            D2Log.d(TAG, "Exception encountered");
                        }
                    }
                }
                break;
            // These call-layer reports are forwarded unchanged for known transactions. When the
            // call was marked consultative by TRANSFER_CONSULTATIVE, any of them also terminates
            // the background call whose isi id was stored then. A stored bgIsiId of 0 or below
            // skips the termination.
            case Csi3Event.CALL_ACKED:
            case Csi3Event.CALL_ON_HOLD:
            case Csi3Event.CALL_RESUMED:
            case Csi3Event.DTMF_SENT:
            case Csi3Event.DTMF_FAILED:
            case Csi3Event.CALL_XFER_COMPLETED:
                Csi3Trans notifyTrans = TransactionManager.getInstance().getTransById(event.id);
                if (notifyTrans != null) {
                    Csi3ListenerRegistry.getInstance().notifyEvent(event.eventType, (new Gson()).toJson(eventParam));
                    if (notifyTrans.call.consultative) {
                        if ((notifyTrans.call.bgIsiId > 0)) {
                            D2Log.d(TAG, "Try terminate consultative bg call:" + notifyTrans.call.bgIsiId);
                            IsiInterface.terminateCall(notifyTrans.call.bgIsiId);
                        }
                    }
                }
                break;
            // CALL_ACCEPTED copies the call uuid from the event onto the transaction. A non-empty
            // uuid is what NETWORK_UP/DOWN later checks to decide whether a call can be recovered
            // or must be failed.
            case Csi3Event.CALL_ACCEPTED:
                Csi3Trans transferTrans = TransactionManager.getInstance().getTransById(event.id);
                if (transferTrans != null) {
                    if (eventParam.uuid != null) {
                        transferTrans.call.uuid = eventParam.uuid;
                        D2Log.d(TAG, "the call uuid:" + eventParam.uuid);
                    }
                    // The outgoing notification takes voipPush and conference from the
                    // transaction, not from the incoming event.
                    eventParam.voipPush = transferTrans.call.voipPush;
                    eventParam.conference = transferTrans.call.conference;
                    // An accept while needRecover is set marks the end of a recovery re-dial
                    // started in ACCOUNT_REGISTERED. The flag is cleared and, if statistics were
                    // being monitored, they are re-enabled on the new isi id and polling is
                    // restarted. Listeners get CALL_CONNECTED built from the transaction's id,
                    // address and video instead of a second CALL_ACCEPTED.
                    if (transferTrans.call.needRecover) {
                        transferTrans.call.needRecover = false;
                        if (transferTrans.call.monitorCallStat == true) {
                            IsiInterface.enableInCallStat(transferTrans.call.isiId, true);
                            // Schedules the first PULL_CALL_STAT after PULL_CALL_STAT_INTERVAL;
                            // each later poll reschedules itself in the PULL_CALL_STAT case.
                            TransactionMessageCreator.getInstance().sendEvent(CsiAcctManager.getInstance().getDefaultAccount(), eventParam.id, Csi3Event.PULL_CALL_STAT, eventParam, AdkConstant.PULL_CALL_STAT_INTERVAL);
                        }
                        Csi3CallParam callParam = new Csi3CallParam();
                        callParam.id = transferTrans.id;
                        callParam.address = transferTrans.call.address;
                        callParam.video = transferTrans.call.video;
                        Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.CALL_CONNECTED, (new Gson()).toJson(callParam));
                        D2Log.d(TAG, "Call Recovered:" + callParam.uuid);
                    } else {
                        Csi3ListenerRegistry.getInstance().notifyEvent(event.eventType, (new Gson()).toJson(eventParam));
                        try {
                            AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setAtleastOneActiveCall();
                        } catch (Exception ex){
                            D2Log.d(TAG, "Exception encountered");
                        }
                        // a conference call moves the foreground and background calls over to it
                        if(transferTrans.call.conference) {
                            // For a conference created by MERGE_CALL, both legs recorded there are
                            // blind-transferred to the conference call's address. That address may
                            // have been replaced by CONFERENCE_CREATED. Each leg's transaction is
                            // looked up before the transfer and removed only if its own transfer
                            // returned a non-negative result; a failed leg keeps its transaction.
                            Csi3Trans fgTrans = TransactionManager.getInstance().getCallTransByIsiId(transferTrans.call.fgIsiId);
                            Csi3Trans bgTrans = TransactionManager.getInstance().getCallTransByIsiId(transferTrans.call.bgIsiId);
                            if(IsiInterface.blindTransfer(transferTrans.call.fgIsiId,  transferTrans.call.address) < 0) {
                                D2Log.d(TAG, "failed to blindTransfer");
                            } else {
                                if(fgTrans != null) {
                                    TransactionManager.getInstance().removeTrans(fgTrans);
                                }
                            } 
                            if(IsiInterface.blindTransfer(transferTrans.call.bgIsiId,  transferTrans.call.address) < 0) {
                                D2Log.d(TAG, "failed to blindTransfer");
                            } else {
                                if(bgTrans != null) {
                                    TransactionManager.getInstance().removeTrans(bgTrans);
                                }
                            } 

                        }
                    }
                }
                break;
            // The transaction is removed before checkNoCalls so the count already excludes this
            // call; listeners are notified even when no transaction was found.
            case Csi3Event.CALL_REJECTED:
                Csi3Trans removedTrans = TransactionManager.getInstance().getTransById(event.id);
                if (removedTrans != null) {
                    TransactionManager.getInstance().removeTrans(removedTrans);
                }
                Csi3ListenerRegistry.getInstance().notifyEvent(event.eventType, (new Gson()).toJson(eventParam));
                if (TransactionManager.getInstance().checkNoCalls() == true) {
                    try {
                        AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setNoMoreCalls();
                    } catch (Exception ex){
                        D2Log.d(TAG, "Exception encountered");
                    }
                }
                break;
            // INCOMING_CALL reconciles a real incoming invite, or a push-only announcement
            // (voipPush), with any push entry stored earlier for the same address.
            case Csi3Event.INCOMING_CALL:
                // incoming call, possibly announced earlier by a push
                D2Log.d(TAG, "INCOMING_CALL address:" + eventParam.address + " voipPush:" + eventParam.voipPush);
                // A network-form address keeps its original in networkAddr and is reduced to the
                // pure number. The push lookup below then matches entries stored under the plain
                // number.
                if (ParticipantUtils.isNetworkAddress(eventParam.address)) {
                    eventParam.networkAddr = eventParam.address;
                    eventParam.isNetworkAddr = true;
                    eventParam.address = ParticipantUtils.getPureNumber(eventParam.address);
                }
                Csi3CallParam pushCall = TransactionManager.getInstance().findPushIncomingCall(eventParam.address);
                if (pushCall != null) {
                    D2Log.d(TAG, "findPushIncomingCall found");
                    // The user already answered the push before the invite arrived. The push id
                    // becomes the transaction id, so the app's id keeps naming this call. An
                    // existing transaction for the isi call id is renamed; otherwise one is
                    // created with the final flag true. The call is accepted at once, and
                    // listeners get CALL_ACCEPTED with voipPush set instead of INCOMING_CALL.
                    if (pushCall.voipPushCallDecision == Csi3Event.ANSWER_CALL) {
                        D2Log.d(TAG, "voipPushAccepted");
                        event.id = pushCall.id;
                        eventParam.id = pushCall.id;
                        Csi3Trans incomingTrans = TransactionManager.getInstance().getCallTransByIsiId(event.callId);
                        if (incomingTrans == null) {
                            D2Log.d(TAG, "ANSWER_CALL incoming call not found a tran call id:" + event.callId);
                            TransactionManager.getInstance().newCallTrans(event.acct, event.id, eventParam.address, eventParam.video, event.callId, true);
                        } else {
                            TransactionManager.getInstance().updateTransId(incomingTrans, pushCall.id);
                        }
                        if (IsiInterface.acceptCall(event.callId) >= 0) {
                            try {
                                AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setAtleastOneActiveCall();
                            } catch (Exception ex) {
                                D2Log.d(TAG, "Exception encountered");
                            }
                        } else {
                            D2Log.d(TAG, "failed to acceptCall");
                        }
                        eventParam.voipPush = true;
                        Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.CALL_ACCEPTED, (new Gson()).toJson(eventParam));
                    } else if (pushCall.voipPushCallDecision == Csi3Event.REJECT_CALL) {
                        D2Log.d(TAG, "voipPushRejected");
                        if (IsiInterface.rejectCall(event.callId) < 0) {
                            D2Log.d(TAG, "failed to rejectCall");
                        }
                    } else {
                        // Another push for an address that already has an undecided push entry is
                        // stored through addPushIncomingCall. The break skips
                        // removePushIncomingCall at the end of this case, so the stored entry is
                        // not dropped.
                        if (eventParam.voipPush) {
                            D2Log.d(TAG, "replace a previous push incoming call from UI:" + eventParam.id + " address:" + eventParam.address);
                            TransactionManager.getInstance().addPushIncomingCall(eventParam);
                            break;
                        } else {
                            // The real invite for an undecided push takes over the push id.
                            // Listeners can then match it to the push they were already shown.
                            event.id = pushCall.id;
                            eventParam.id = pushCall.id;
                            Csi3Trans incomingTrans = TransactionManager.getInstance().getCallTransByIsiId(event.callId);
                            // When the user is set unavailable, the caller gets a
                            // temporary-unavailable reply and any transaction for this isi call is
                            // removed. The break leaves the stored push entry in the list.
                            if (!PrefSettingUtils.isAvailableEnabled(CsiService.mContext)) {
                                D2Log.d(TAG, "Not available, reply temp unavailable and ignore this incoming call.");
                                IsiInterface.unavailCall(event.callId);
                                if (incomingTrans != null) {
                                    TransactionManager.getInstance().removeTrans(incomingTrans);
                                }
                                break;
                            }

                            //Check if legacy call forwarding is set. Forward call if so
                            String forwardingNumber = PrefSettingUtils.getLegacyCallForwardingNumber(CsiService.mContext);
                            // With a legacy forwarding number set, the call is forwarded and the
                            // case ends. No transaction is created or removed, and the push entry
                            // stays stored.
                            if (!TextUtils.isEmpty(forwardingNumber)) {
                                D2Log.d(TAG, "legacy call forward to " + forwardingNumber);

                                IsiInterface.forwardCall(event.callId, forwardingNumber);
                                break;
                            }

                            // Creates the transaction under the push id (final flag false) or
                            // renames an existing one to it.
                            if (incomingTrans == null) {
                                D2Log.d(TAG, "incoming call INVITE not found a tran call id:" + event.callId);
                                TransactionManager.getInstance().newCallTrans(event.acct, event.id, eventParam.address, eventParam.video, event.callId, false);
                            } else {
                                D2Log.d(TAG, "update id:" + incomingTrans.id + " to CallTrans:" + pushCall.id);
                                TransactionManager.getInstance().updateTransId(incomingTrans, pushCall.id);
                            }
                            // The pickup extensions carried by the push are copied into the
                            // notification so listeners see them alongside the real call.
                            eventParam.groupExtension = pushCall.groupExtension;
                            eventParam.branchGroupExtension = pushCall.branchGroupExtension;

                            D2Log.d(TAG, "Previous push incoming call now to notify UI");
                            Csi3ListenerRegistry.getInstance().notifyEvent(event.eventType, (new Gson()).toJson(eventParam));

                            // In this branch the audio service is marked active only when
                            // Bluetooth audio is available.
                            try {
                                if (AuxiliaryServiceManager.getInstance().getAudioServiceInterface().isBtAudioAvailable()) {
                                    AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setAtleastOneActiveCall();
                                }
                            } catch (Exception ex) {
                                D2Log.d(TAG, "Exception encountered");
                            }
                        }
                    }
                    // Drops the push entry once it has been consumed: after answering, rejecting,
                    // or notifying the matching invite; the early breaks above bypass this line.
                    TransactionManager.getInstance().removePushIncomingCall(pushCall);
                } else {
                    D2Log.d(TAG, "findPushIncomingCall not found");
                    // The availability check comes first, so while unavailable even a push-only
                    // event is refused and nothing is stored.
                    if (!PrefSettingUtils.isAvailableEnabled(CsiService.mContext)) {
                        D2Log.d(TAG, "Not available, reply temp unavailable and ignore this incoming call.");
                        IsiInterface.unavailCall(event.callId);
                        Csi3Trans incomingTrans = TransactionManager.getInstance().getCallTransByIsiId(event.callId);
                        if (incomingTrans != null) {
                            TransactionManager.getInstance().removeTrans(incomingTrans);
                        }
                        break;
                    }

                    // A push with no stored entry is only recorded, with no listener notification;
                    // a later invite or user decision for the same address finds it by address.
                    if (eventParam.voipPush) {
                        D2Log.d(TAG, "add a push incoming call from UI:" + eventParam.id + " address:" + eventParam.address);
                        TransactionManager.getInstance().addPushIncomingCall(eventParam);
                        break;
                    } else {
                        // A plain invite with no push: reuse or create the transaction for this
                        // isi call id, notify INCOMING_CALL and, only with Bluetooth audio
                        // available, mark the audio service active.
                        Csi3Trans incomingTrans = TransactionManager.getInstance().getCallTransByIsiId(event.callId);
                        if (incomingTrans == null) {
                            D2Log.d(TAG, "incoming call not found a tran call id:" + event.callId);
                            TransactionManager.getInstance().newCallTrans(event.acct, event.id, eventParam.address, eventParam.video, event.callId, false);
                        }
                        Csi3ListenerRegistry.getInstance().notifyEvent(event.eventType, (new Gson()).toJson(eventParam));
                        try {
                            D2Log.d(TAG, "isBtAudioAvailable:" + AuxiliaryServiceManager.getInstance().getAudioServiceInterface().isBtAudioAvailable());
                            if (AuxiliaryServiceManager.getInstance().getAudioServiceInterface().isBtAudioAvailable()) {
                                AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setAtleastOneActiveCall();
                            }
                        } catch (Exception ex) {
                            D2Log.d(TAG, "Exception encountered");
                        }
                    }
                }
                break;
            case Csi3Event.INCOMING_CALL_END:
                // A push end removes the stored push entry for its address. A non-push end for an
                // address with a stored push changes nothing. With no stored push, the case only
                // logs whether a transaction still exists; this case never removes a transaction.
                Csi3CallParam rmPushCall = TransactionManager.getInstance().findPushIncomingCall(eventParam.address);
                if (rmPushCall != null) {
                    if (eventParam.voipPush) {
                        D2Log.d(TAG, "remove a push incoming call from local list:" + eventParam.id + " address:" + eventParam.address);
                        TransactionManager.getInstance().removePushIncomingCall(rmPushCall);
                    }
                    break;
                } else {
                    Csi3Trans rmTrans = TransactionManager.getInstance().getTransById(event.id);
                    String INCOMING_CALL_NOT_FOUND = "Not Found previous push incoming call from local list:";
                    D2Log.d(TAG, INCOMING_CALL_NOT_FOUND + eventParam.address + " trans existing: " + (rmTrans != null));
                }
                break;
            // CALL_FAILED removes the transaction and then notifies listeners, whether or not a
            // transaction was found.
            case Csi3Event.CALL_FAILED:
                Csi3Trans failedTrans = TransactionManager.getInstance().getTransById(event.id);
                if (failedTrans != null) {
                    // A failure during recovery gets "RECOVER_FAILED" appended with no separator,
                    // e.g. "Timeout" becomes "TimeoutRECOVER_FAILED". The "No Network is
                    // available" check only logs.
                    if (failedTrans.call.needRecover) {
                        D2Log.d(TAG, "needRecover call failed desc:" + eventParam.eventDesc);
                        if (eventParam.eventDesc.contains("No Network is available")) {
                            D2Log.d(TAG, "needRecover until next network up or recover timeout");
                        }
                        eventParam.eventDesc = eventParam.eventDesc + "RECOVER_FAILED";
                    }
                    TransactionManager.getInstance().removeTrans(failedTrans);
                }
                if (TransactionManager.getInstance().checkNoCalls() == true) {
                    try {
                        AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setNoMoreCalls();
                    } catch (Exception ex){
                        D2Log.d(TAG, "Exception encountered");
                    }
                }
                Csi3ListenerRegistry.getInstance().notifyEvent(event.eventType, (new Gson()).toJson(eventParam));
                break;
            case Csi3Event.CALL_ENDED:
            case Csi3Event.CALL_ENDED_REMOTE:
                // CALL_ENDED and CALL_ENDED_REMOTE take one of four paths: transaction with or
                // without push, and no transaction with or without push.
                Csi3Trans endTrans = TransactionManager.getInstance().getTransById(event.id);
                if (endTrans != null) {
                    // With a transaction and a push flag, action is taken only when the stored
                    // push for the address has the same id. That stored push entry is removed and
                    // listeners notified; this branch does not remove the transaction.
                    if (eventParam.voipPush) {
                        Csi3CallParam pushCall2 = TransactionManager.getInstance().findPushIncomingCall(eventParam.address);
                        if ((pushCall2 != null) && eventParam.id.equals(pushCall2.id)) {
                            D2Log.d(TAG, "End a voipPush call transaction id:" + eventParam.id + " previous PushIncomingCall:Id:" + pushCall2.id);
                            TransactionManager.getInstance().removePushIncomingCall(pushCall2);
                            Csi3ListenerRegistry.getInstance().notifyEvent(event.eventType, (new Gson()).toJson(eventParam));
                            if (TransactionManager.getInstance().checkNoCalls() == true) {
                                try {
                                    AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setNoMoreCalls();
                                } catch (Exception ex){
                                    D2Log.d(TAG, "Exception encountered");
                                }
                            }
                        }
                        break;
                    } else {
                        // A normal end notifies listeners first and then removes the transaction,
                        // so checkNoCalls runs without it.
                        D2Log.d(TAG, "End a call transaction");
                        Csi3ListenerRegistry.getInstance().notifyEvent(event.eventType, (new Gson()).toJson(eventParam));
                        TransactionManager.getInstance().removeTrans(endTrans);
                        if (TransactionManager.getInstance().checkNoCalls() == true) {
                            try {
                                AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setNoMoreCalls();
                            } catch (Exception ex){
                                D2Log.d(TAG, "Exception encountered");
                            }
                        }
                        break;
                    }
                } else {
                    // With no transaction, a push end looks up the stored push by id rather than
                    // by address, and notifies only if one is found.
                    if (eventParam.voipPush) {
                        D2Log.d(TAG, "Try to timeout a voipPush call transaction:" + event.id);
                        Csi3CallParam pushCall2 = TransactionManager.getInstance().findPushIncomingCallById(event.id);
                        if (pushCall2 != null) {
                            TransactionManager.getInstance().removePushIncomingCall(pushCall2);
                            Csi3ListenerRegistry.getInstance().notifyEvent(event.eventType, (new Gson()).toJson(eventParam));
                            if (TransactionManager.getInstance().checkNoCalls() == true) {
                                try {
                                    AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setNoMoreCalls();
                                } catch (Exception ex){
                                    D2Log.d(TAG, "Exception encountered");
                                }
                            }
                        }
                        break;
                    } else {
                        // With neither a transaction nor a push, listeners are still told the call
                        // ended and the audio service is released if no calls remain.
                        Csi3ListenerRegistry.getInstance().notifyEvent(event.eventType, (new Gson()).toJson(eventParam));
                        if (TransactionManager.getInstance().checkNoCalls() == true) {
                            try {
                                AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setNoMoreCalls();
                            } catch (Exception ex){
                                D2Log.d(TAG, "Exception encountered");
                            }
                        }
                    }

                }
                break;
            // CALL_MODIFIED is accepted automatically. The event description carries the remote
            // identity, which is stored as pAssertedID only when non-empty and different from the
            // call address; the address itself is kept.
            case Csi3Event.CALL_MODIFIED:
                Csi3Trans modTrans = TransactionManager.getInstance().getTransById(event.id);
                if (modTrans != null) {
                    D2Log.d(TAG, "Try to accept a modified call:" + modTrans.call.isiId + " eventDesc:" + eventParam.eventDesc);
                    IsiInterface.acceptModifiedCall(modTrans.call.isiId);
                    if (!TextUtils.isEmpty(eventParam.eventDesc) && !modTrans.call.address.equals(eventParam.eventDesc)) {
                        D2Log.d(TAG, "update remote address:" + eventParam.eventDesc);
                        modTrans.call.pAssertedID = eventParam.eventDesc;
                    }
                }
                break;
            case Csi3Event.INITIATE_CALL:
                // Without a default account the method returns instead of breaking, so removeEvent
                // at the end is not called for this event.
                if (CsiAcctManager.getInstance().getDefaultAccount() == null) {
                    return;
                }

                // When no self participant is available, control reaches the return after this
                // block, again skipping removeEvent.
                CsiParticipant selfParticipant = CsiAcctUtils.getSelfParticipant(CsiAcctManager.getInstance().getDefaultAccount());
                if (selfParticipant != null) {
                    D2Log.d(TAG, "INITIATE_CALL self:" + selfParticipant.getCompareAddress() + " address:" + eventParam.address + " account state:" + CsiAcctManager.getInstance().getDefaultAccount().getStateString()
                            + " rpm radio state:" + CsiService.getRpm().getCurrentRadioState() + " active network:" + CsiAcctManager.getInstance().isActiveNetwork()
                            + " isActive:" + CsiAcctManager.getInstance().getDefaultAccount().isActive() + " isActivating:" + CsiAcctManager.getInstance().getDefaultAccount().isActivating());

                    // Any stored push entry for the dialled address is dropped before the checks
                    // below, so it is gone even if this call then fails.
                    Csi3CallParam outPushCall = TransactionManager.getInstance().findPushIncomingCall(eventParam.address);
                    if (outPushCall != null) {
                        TransactionManager.getInstance().removePushIncomingCall(outPushCall);
                    }

                    // Dialling one's own address is detected by exact string equality with the
                    // self compare-address. Failure is reported as CALL_FAILED under the event id,
                    // and the method returns without removeEvent.
                    if (selfParticipant.getCompareAddress().equals(eventParam.address)) {
                        D2Log.e(TAG, "cannot call to self");
                        eventParam.id = event.id;
                        eventParam.eventDesc = "cannot call to self";
                        Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.CALL_FAILED, (new Gson()).toJson(eventParam));
                        return;
                    }
                    // Without an active network the call fails at once with NO_NETWORK; it is not
                    // parked.
                    if (!CsiAcctManager.getInstance().isActiveNetwork()) {
                        D2Log.e(TAG, "No network for a call");
                        eventParam.id = event.id;
                        eventParam.eventDesc = "NO_NETWORK";
                        Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.CALL_FAILED, (new Gson()).toJson(eventParam));
                        break;
                    }
                    // While the account is not active, the first attempt is parked in the slot and
                    // CALL_INITIATE_TIMEOUT is scheduled after CALL_INITIATE_TIMEOUT_MS. Any later
                    // INITIATE_CALL arriving while the slot is filled and the account is still
                    // inactive fails with ACCOUNT_UNREGISTERED under its own id and empties the
                    // slot. That includes the one re-sent by the timeout.
                    if (!CsiAcctManager.getInstance().getDefaultAccount().isActive()) {
                        if (pendingInitiateCallEvent == null) {
                            D2Log.d(TAG, "Account should be trying sip registering, pending the initiate call until registered or timeout");
                            pendingInitiateCallEvent = event;
                            TransactionMessageCreator.getInstance().sendEvent(CsiAcctManager.getInstance().getDefaultAccount(), event.id, Csi3Event.CALL_INITIATE_TIMEOUT, eventParam, AdkConstant.CALL_INITIATE_TIMEOUT_MS);
                        } else {
                            pendingInitiateCallEvent = null;
                            D2Log.e(TAG, "Account is not registered");
                            eventParam.id = event.id;
                            eventParam.eventDesc = "ACCOUNT_UNREGISTERED";
                            Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.CALL_FAILED, (new Gson()).toJson(eventParam));
                        }

                        break;
                    }
                    // Reaching here means the account is active, so whatever was parked (often
                    // this same re-sent event) is considered handled.
                    if (pendingInitiateCallEvent != null) {
                        D2Log.d(TAG, "reset pendingInitiateCallEvent");
                        pendingInitiateCallEvent = null;
                    }
                    // The transaction is created first so it has a serviceId, then dialled with an
                    // empty uuid. A non-negative isi id is registered with put so call-layer
                    // events can find the transaction. A negative id removes the transaction and
                    // reports CALL_FAILED.
                    Csi3Trans outTrans = TransactionManager.getInstance().newCallTrans(event.acct, event.id, eventParam.address, eventParam.video);
                    outTrans.call.isiId = IsiInterface.initiateCall(outTrans.call.serviceId, eventParam.address, eventParam.video, "");
                    if (outTrans.call.isiId >= 0) {
                        TransactionManager.getInstance().put(outTrans.call.isiId, outTrans);
                    } else {
                        D2Log.d(TAG, "failed to initiateCall");
                        TransactionManager.getInstance().removeTrans(outTrans);
                        eventParam.id = event.id;
                        Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.CALL_FAILED, (new Gson()).toJson(eventParam));
                    }
                    break;
                }

                return;
            case Csi3Event.END_CALL:
                // END_CALL for an unknown id may be cancelling a parked outgoing call. In that
                // case the slot is cleared and listeners get CALL_ENDED. The scheduled
                // CALL_INITIATE_TIMEOUT is not cancelled here; it finds the slot empty and does
                // nothing unless a new call was parked since.
                Csi3Trans termTrans = TransactionManager.getInstance().getTransById(event.id);
                if (termTrans == null) {
                    D2Log.e(TAG, "Try to terminate a call of non-existing transaction.");
                    if (pendingInitiateCallEvent != null && TextUtils.equals(pendingInitiateCallEvent.id, event.id)) {
                        pendingInitiateCallEvent = null;
                        Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.CALL_ENDED, (new Gson()).toJson(eventParam));
                    }
                    if (TransactionManager.getInstance().checkNoCalls() == true) {
                        try {
                            AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setNoMoreCalls();
                        } catch (Exception ex){
                            D2Log.d(TAG, "Exception encountered");
                        }
                    }
                    break;
                }

                // Terminates and removes the call without notifying listeners from this branch.
                IsiInterface.terminateCall(termTrans.call.isiId);
                TransactionManager.getInstance().removeTrans(termTrans);

                if (TransactionManager.getInstance().checkNoCalls() == true) {
                    try {
                        AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setNoMoreCalls();
                    } catch (Exception ex){
                        D2Log.d(TAG, "Exception encountered");
                    }
                }
                break;
            // Hold and resume failures are only logged; listeners are notified in the CALL_ON_HOLD
            // and CALL_RESUMED case above.
            case Csi3Event.HOLD_CALL:
                Csi3Trans holdTrans = TransactionManager.getInstance().getTransById(event.id);
                if (holdTrans != null) {
                    if (IsiInterface.holdCall(holdTrans.call.isiId) < 0) {
                        D2Log.d(TAG, "failed to hold call");
                    }
                }
                break;
            case Csi3Event.RESUME_CALL:
                Csi3Trans resumeTrans = TransactionManager.getInstance().getTransById(event.id);
                if (resumeTrans != null) {
                    if (IsiInterface.resumeCall(resumeTrans.call.isiId) < 0) {
                        D2Log.d(TAG, "failed to resume call");
                    }
                }
                break;
            case Csi3Event.ANSWER_CALL:
                // ANSWER_CALL for a known transaction notifies CALL_ACCEPTED as soon as the call
                // layer accepts. On failure it reports CALL_ENDED and removes the transaction.
                Csi3Trans acceptTrans = TransactionManager.getInstance().getTransById(event.id);
                if (acceptTrans != null) {
                    if (IsiInterface.acceptCall(acceptTrans.call.isiId) >= 0) {
                        try {
                            AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setAtleastOneActiveCall();
                        } catch (Exception ex){
                            D2Log.d(TAG, "Exception encountered");
                        }
                        Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.CALL_ACCEPTED, (new Gson()).toJson(eventParam));
                    } else {
                        D2Log.d(TAG, "failed to acceptCall");
                        Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.CALL_ENDED, (new Gson()).toJson(eventParam));
                        TransactionManager.getInstance().removeTrans(acceptTrans);
                        if (TransactionManager.getInstance().checkNoCalls() == true) {
                            try {
                                AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setNoMoreCalls();
                            } catch (Exception ex){
                                D2Log.d(TAG, "Exception encountered");
                            }
                        }
                    }
                } else {
                    // A push answered before any invite arrived is taken over by placing an
                    // outgoing pickup call. The code is "*78" followed by groupExtension, else by
                    // branchGroupExtension, else "*77" alone. For example, groupExtension "500"
                    // dials "*78500". Listeners get CALL_ACCEPTING on a successful dial and
                    // CALL_ENDED on failure.
                    if (eventParam.voipPush) {
                        // answer a pushed call by picking it up through a pickup code
                        if (!TextUtils.isEmpty(eventParam.groupExtension)) {
                            eventParam.address = "*78" + eventParam.groupExtension;
                        } else if (!TextUtils.isEmpty(eventParam.branchGroupExtension)) {
                            eventParam.address = "*78" + eventParam.branchGroupExtension;
                        } else {
                            eventParam.address = "*77";
                        }
                        D2Log.d(TAG, "Accept PUSH Incoming call:" + eventParam.address + " groupExtension:" + eventParam.groupExtension
                        + " branchGroupExtension:" + eventParam.branchGroupExtension);
                        Csi3Trans pickupTrans = TransactionManager.getInstance().newCallTrans(event.acct, event.id, eventParam.address, eventParam.video);
                        pickupTrans.call.isiId = IsiInterface.initiateCall(pickupTrans.call.serviceId, eventParam.address, eventParam.video, "");
                        if (pickupTrans.call.isiId >= 0) {
                            TransactionManager.getInstance().put(pickupTrans.call.isiId, pickupTrans);
                            Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.CALL_ACCEPTING, (new Gson()).toJson(eventParam));
                        } else {
                            D2Log.d(TAG, "failed to initiate pickup call");
                            Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.CALL_ENDED, (new Gson()).toJson(eventParam));
                        }
                    } else {
                        // Answering an unknown non-push call reports CALL_ENDED so the app can
                        // drop it.
                        D2Log.e(TAG, "Try to answer a call of non-existing transaction:" + event.id);
                        Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.CALL_ENDED, (new Gson()).toJson(eventParam));
                        if (TransactionManager.getInstance().checkNoCalls() == true) {
                            try {
                                AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setNoMoreCalls();
                            } catch (Exception ex){
                                D2Log.d(TAG, "Exception encountered");
                            }
                        }
                    }
                }
                break;
            case Csi3Event.REJECT_CALL:
            case Csi3Event.UNAVAILABLE_CALL:
                // With a transaction, the call-layer reply follows the event type: REJECT_CALL
                // rejects and UNAVAILABLE_CALL sends a temporary-unavailable. Both then notify
                // CALL_ENDED and remove the transaction.
                Csi3Trans rejectTrans = TransactionManager.getInstance().getTransById(event.id);
                if (rejectTrans != null) {
                    if (event.eventType == Csi3Event.REJECT_CALL) {
                        IsiInterface.rejectCall(rejectTrans.call.isiId);
                    } else {
                        IsiInterface.unavailCall(rejectTrans.call.isiId);
                    }
                    Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.CALL_ENDED, (new Gson()).toJson(eventParam));
                    TransactionManager.getInstance().removeTrans(rejectTrans);
                    if (TransactionManager.getInstance().checkNoCalls() == true) {
                        try {
                            AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setNoMoreCalls();
                        } catch (Exception ex){
                            D2Log.d(TAG, "Exception encountered");
                        }
                    }
                } else {
                    // A push rejected before its invite arrived is recorded with decision
                    // REJECT_CALL. An existing push entry is updated through
                    // answerPushIncomingCall and listeners get CALL_ENDED; otherwise a new entry
                    // is added. The later INITIATE... rather the later INCOMING_CALL for that
                    // address then takes the REJECT_CALL branch and rejects the invite.
                    if (eventParam.voipPush) {
                        D2Log.d(TAG, "Reject PUSH Incoming call");
                        Csi3CallParam rejectPushCall = TransactionManager.getInstance().findPushIncomingCall(eventParam.address);
                        eventParam.voipPushCallDecision = Csi3Event.REJECT_CALL;
                        if (rejectPushCall != null) {
                            TransactionManager.getInstance().answerPushIncomingCall(eventParam);
                            Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.CALL_ENDED, (new Gson()).toJson(eventParam));
                        } else {
                            TransactionManager.getInstance().addPushIncomingCall(eventParam);
                            D2Log.d(TAG, "add an answerPushIncomingCall:" + eventParam.voipPushCallDecision);
                        }
                        if (TransactionManager.getInstance().checkNoCalls() == true) {
                            try {
                                AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setNoMoreCalls();
                            } catch (Exception ex) {
                                D2Log.d(TAG, "Exception encountered");
                            }
                        }
                    } else {
                        D2Log.e(TAG, "Try to reject a call of non-existing transaction.");
                        Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.CALL_ENDED, (new Gson()).toJson(eventParam));
                        if (TransactionManager.getInstance().checkNoCalls() == true) {
                            try {
                                AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setNoMoreCalls();
                            } catch (Exception ex){
                                D2Log.d(TAG, "Exception encountered");
                            }
                        }
                    }
                }
                break;
            // Audio routes are sent as AudioRoute ordinals, so the enum's declaration order is
            // part of this contract; HANDSET maps to AudioRoute.DEFAULT.
            case Csi3Event.HANDSET:
                try {
                    AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setAudioRoute(AudioRoute.DEFAULT.ordinal());
                } catch (Exception ex){
                    D2Log.d(TAG, "setAudioRoute Remote Exception encountered");
                }
                break;
            case Csi3Event.SPEAKER:
                try {
                    AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setAudioRoute(AudioRoute.SPEAKER.ordinal());
                } catch (Exception ex){
                    D2Log.d(TAG, "setAudioRoute Remote Exception encountered");
                }
                break;
            case Csi3Event.BLUETOOTH:
                try {
                    AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setAudioRoute(AudioRoute.BLUETOOTH.ordinal());
                } catch (Exception ex){
                    D2Log.d(TAG, "setAudioRoute Remote Exception encountered");
                }
                break;
            case Csi3Event.MUTE_ON:
                try {
                    AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setAudioMute(true);
                } catch (Exception ex){
                    D2Log.d(TAG, "setAudioRoute Remote Exception encountered");
                }
                break;
            case Csi3Event.MUTE_OFF:
                try {
                    AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setAudioMute(false);
                } catch (Exception ex){
                    D2Log.d(TAG, "setAudioRoute Remote Exception encountered");
                }
                break;
            case Csi3Event.DTMF:
                // A non-negative result from sendDTMF is a sequence number, which is registered
                // with the transaction through addDtmf. A negative result is only logged.
                D2Log.d(TAG, "DTMF:" + eventParam.dtmfDigits);
                Csi3Trans dtmfTrans = TransactionManager.getInstance().getTransById(event.id);
                if (dtmfTrans != null) {
                    int seq = IsiInterface.sendDTMF(dtmfTrans.call.isiId, eventParam.dtmfDigits);
                    if (seq >= 0) {
                        TransactionManager.getInstance().addDtmf(seq, dtmfTrans);
                    } else {
                        D2Log.d(TAG, "failed to resume call");
                    }
                }
                break;
            case Csi3Event.TRANSFER_ATTENDED:
                // Attended transfer sends the current call to eventParam.address; only a negative
                // result is logged, no listener is notified here.
                Csi3Trans attendedTrans = TransactionManager.getInstance().getTransById(event.id);
                if (attendedTrans != null) {
                    if (IsiInterface.attendedTransfer(attendedTrans.call.isiId, eventParam.address) < 0) {
                        D2Log.d(TAG, "failed to attended transfer call");
                    }
                }
                break;
            case Csi3Event.TRANSFER_CONSULTATIVE:
                // Consultative transfer needs the background call id and both transactions. The
                // consulting call is flagged and given the background isi id before the transfer
                // is attempted, and stays flagged if it fails. Its next notification event in the
                // grouped case above then terminates the background call.
                if (eventParam.bgCallId != null) {
                    Csi3Trans bgTrans = TransactionManager.getInstance().getTransById(eventParam.bgCallId);
                    Csi3Trans consultativeTrans = TransactionManager.getInstance().getTransById(event.id);
                    if ((bgTrans != null) && (consultativeTrans != null)) {
                        consultativeTrans.call.consultative = true;
                        consultativeTrans.call.bgIsiId = bgTrans.call.isiId;
                        if (IsiInterface.consultativeTransfer(consultativeTrans.call.isiId, bgTrans.call.isiId) < 0) {
                            D2Log.d(TAG, "failed to consultative transfer call");
                        }
                    }
                }

                break;
            case Csi3Event.CALL_XFER_FAILED:
                // Transfer failures are forwarded only for transactions that still exist.
                Csi3Trans referTrans = TransactionManager.getInstance().getTransById(event.id);
                if (referTrans != null) {
                    Csi3ListenerRegistry.getInstance().notifyEvent(event.eventType, (new Gson()).toJson(eventParam));
                }
                break;
            case Csi3Event.MERGE_CALL:
                // MERGE_CALL creates the new transaction before validating anything. For a
                // conference it records the foreground and background isi ids, which CALL_ACCEPTED
                // later blind-transfers into the conference. A failed dial is only logged, with no
                // listener notification.
                Csi3Trans newTrans = TransactionManager.getInstance().newCallTrans(event.acct, event.id, eventParam.address, eventParam.video);
                if (eventParam.conference) {
                    D2Log.d(TAG, "make a conference call");
                    newTrans.call.conference = true;
                    // Missing ids or transactions end the case at once, before any dial.
                    if (TextUtils.isEmpty(eventParam.fgCallId) || TextUtils.isEmpty(eventParam.bgCallId)) {
                        D2Log.e(TAG, "conference call missing fg/bg call id.");
                        break;
                    }
                    Csi3Trans fgCallTrans = TransactionManager.getInstance().getTransById(eventParam.fgCallId);
                    Csi3Trans bgCallTrans = TransactionManager.getInstance().getTransById(eventParam.bgCallId);
                    if ((fgCallTrans == null) || (bgCallTrans == null)) {
                        D2Log.e(TAG, "conference call missing fg/bg trans.");
                        break;
                    }
                    newTrans.call.fgIsiId = fgCallTrans.call.isiId;
                    newTrans.call.bgIsiId = bgCallTrans.call.isiId;
                }
                newTrans.call.isiId = IsiInterface.initiateCall(newTrans.call.serviceId, eventParam.address, eventParam.video, "");
                if (newTrans.call.isiId >= 0) {
                    TransactionManager.getInstance().put(newTrans.call.isiId, newTrans);
                } else {
                    D2Log.d(TAG, "failed to initiateCall");
                }
                break;
            case Csi3Event.CONFERENCE_CREATED:
                // CONFERENCE_CREATED replaces the call address with the text after the marker.
                // This is the address CALL_ACCEPTED uses as the blind-transfer target, e.g.
                // description "CONFERENCE URI:abc" sets the address to "abc". A description
                // without the marker leaves the address unchanged.
                Csi3Trans confTrans = TransactionManager.getInstance().getTransById(event.id);
                if ((confTrans != null) && (!TextUtils.isEmpty(eventParam.eventDesc))) {
                    int confUriStartIndex = eventParam.eventDesc.indexOf(CONFERENCE_URI_STR);
                    if (confUriStartIndex >= 0) {
                        confUriStartIndex += CONFERENCE_URI_STR.length();
                        String confUri = eventParam.eventDesc.substring(confUriStartIndex);
                        confTrans.call.address = confUri;
                    }
                }
                break;
            case Csi3Event.NETWORK_UP:
            case Csi3Event.NETWORK_DOWN:
                //Remove previous recover timeout message, send out the new one and check each trans recovery
                TransactionMessageCreator.getInstance().cancelEvent(CsiAcctManager.getInstance().getDefaultAccount(), Csi3Event.CALL_RECOVER_TIMEOUT);
                // Scheduled with the default account and APP_RECOVER_TIMEOUT_MS; because the
                // earlier one was cancelled, the timeout always counts from the latest network
                // change.
                TransactionMessageCreator.getInstance().sendEvent(CsiAcctManager.getInstance().getDefaultAccount(), eventParam.id, Csi3Event.CALL_RECOVER_TIMEOUT, eventParam, AdkConstant.APP_RECOVER_TIMEOUT_MS);

                Csi3ListenerRegistry.getInstance().notifyEvent(event.eventType, (new Gson()).toJson(eventParam));
                // A call with a uuid (set on CALL_ACCEPTED) can be recovered. On the first change
                // it is flagged needRecover, listeners see CALL_CONNECTING, and its isi id is
                // detached before the leg is terminated for recovery. On a later change while
                // still recovering, the re-dial leg started in ACCOUNT_REGISTERED is detached and
                // terminated. Calls without a uuid are reported CALL_FAILED with "NETWORK_DOWN"
                // appended and removed.
                for (Csi3Trans trans : TransactionManager.getInstance().getCallTrans()) {
                    Csi3CallParam callParam = new Csi3CallParam();
                    callParam.id = trans.id;
                    callParam.address = trans.call.address;
                    D2Log.d(TAG, "NETWORK uuid:" + trans.call.uuid + " needRecover:" + trans.call.needRecover + " active network:" + CsiAcctManager.getInstance().isActiveNetwork());
                    if (!TextUtils.isEmpty(trans.call.uuid)) {
                        if (!trans.call.needRecover) {
                            trans.call.needRecover = true;
                            D2Log.d(TAG, "Recovering show connecting:" + callParam.address);
                            Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.CALL_CONNECTING, (new Gson()).toJson(callParam));
                            if (trans.call.isiId >= 0) {
                                int termIsiId = trans.call.isiId;
                                TransactionManager.getInstance().removeIsiId(trans);
                                IsiInterface.terminateCallForRecovery(termIsiId);
                            }
                        } else {
                            D2Log.d(TAG, "Recovering uuid:" + trans.call.uuid + " should already disconnect isiCall");
                            if (trans.call.isiId >= 0) {
                                int termIsiId = trans.call.isiId;
                                D2Log.d(TAG, "terminate previous recovery isiCall:" + trans.call.isiId);
                                TransactionManager.getInstance().removeIsiId(trans);
                                IsiInterface.terminateCall(termIsiId);
                            }
                        }
                    } else {
                        D2Log.d(TAG, "disconnect to terminate Call:" + callParam.address);
                        callParam.eventDesc = callParam.eventDesc + "NETWORK_DOWN";
                        Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.CALL_FAILED, (new Gson()).toJson(callParam));
                        TransactionManager.getInstance().removeTrans(trans);
                        IsiInterface.terminateCall(trans.call.isiId);
                    }
                }
                break;
            case Csi3Event.ACCOUNT_REGISTERED:
                // Registration ends the waiting: both the recover timeout and the initiate timeout
                // are cancelled before recovery and the parked call are handled.
                TransactionMessageCreator.getInstance().cancelEvent(CsiAcctManager.getInstance().getDefaultAccount(), Csi3Event.CALL_RECOVER_TIMEOUT);
                TransactionMessageCreator.getInstance().cancelEvent(CsiAcctManager.getInstance().getDefaultAccount(), Csi3Event.CALL_INITIATE_TIMEOUT);
                for (Csi3Trans trans : TransactionManager.getInstance().getCallTrans()) {
                    D2Log.d(TAG, "recover Call:" + trans.call.address + " uuid:" + trans.call.uuid + " needRecover:" + trans.call.needRecover);
                    if (trans.call.uuid != null) {
                        // Each recovering call is re-dialled as "*86" plus its address with "sip:"
                        // removed, passing the stored uuid. For example, address "sip:1234" dials
                        // "*861234". Success moves the transaction to the new isi id; CALL_TRYING
                        // for it is then suppressed and CALL_ACCEPTED completes the recovery.
                        // Failure reports CALL_FAILED with "RECOVER_FAILED" appended and removes
                        // the transaction.
                        if (trans.call.needRecover) {
                            String recoverCallNumber = "*86" + trans.call.address.replace("sip:", "");
                            D2Log.d(TAG, "recover initiateCall:" + recoverCallNumber);
                            int isiId = IsiInterface.initiateCall(trans.call.serviceId, recoverCallNumber, trans.call.video, trans.call.uuid);
                            if (isiId >= 0) {
                                TransactionManager.getInstance().updateIsiId(trans, isiId);
                            } else {
                                D2Log.d(TAG, "failed to recover Call");
                                Csi3CallParam callParam = new Csi3CallParam();
                                callParam.id = trans.id;
                                callParam.address = trans.call.address;
                                D2Log.d(TAG, "terminateCall:" + callParam.address);
                                callParam.video = trans.call.video;
                                callParam.eventDesc = callParam.eventDesc + "RECOVER_FAILED";
                                Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.CALL_FAILED, (new Gson()).toJson(callParam));
                                TransactionManager.getInstance().removeTrans(trans);
                                IsiInterface.terminateCall(trans.call.isiId);
                            }
                        }
                    }
                }
                // The parked call is re-sent as a fresh INITIATE_CALL with no delay, now that the
                // account is active. The id and cast are taken before the slot is cleared, so if
                // the cast throws the event stays parked and the exception is swallowed.
                if (pendingInitiateCallEvent != null) {
                    try {
                        String id = pendingInitiateCallEvent.id;
                        Csi3CallParam arg2 = (Csi3CallParam) pendingInitiateCallEvent.arg;
                        pendingInitiateCallEvent = null;
                        TransactionMessageCreator.getInstance().sendEvent(CsiAcctManager.getInstance().getDefaultAccount(), id, Csi3Event.INITIATE_CALL, arg2);
                    } catch (Exception ex) {

                    }
                }

                break;
            case Csi3Event.APP_SUSPEND:
                // The version is read only for the log line.
                String version = IsiInterface.getVersion();
                D2Log.d(TAG, "Idle timeout to logout csi accounts suspend:" + CsiService.getRpm().isAppSuspended() + " NoCalls:" + TransactionManager.getInstance().checkNoCalls() + " ver:" + version);
                // Suspension happens only once and only with no calls: the flag is set first, then
                // every account returned by getAllAccounts gets a logout command.
                if ((CsiService.getRpm().isAppSuspended() == false) && (TransactionManager.getInstance().checkNoCalls() == true)) {
                    CsiService.getRpm().setAppSuspended(true);
                    for (CsiAcct account : CsiAcctManager.getInstance().getAllAccounts()) {
                        CsiAcctMessageCreator.getInstance().accountLogoutCommand(account);
                    }
                }
                break;
            case Csi3Event.CALL_STAT_START:
                // Starting statistics sets monitorCallStat, which gates PULL_CALL_STAT and
                // UPDATE_CALL_STAT, and stores whether each sample is forwarded to listeners; no
                // poll is scheduled here.
                Csi3Trans enableStatTrans = TransactionManager.getInstance().getTransById(event.id);
                if (enableStatTrans != null) {
                    IsiInterface.enableInCallStat(enableStatTrans.call.isiId, true);
                    enableStatTrans.call.monitorCallStat = true;
                    enableStatTrans.call.notifyCallStat = eventParam.notifyCallStat;
                }
                break;
            case Csi3Event.CALL_STAT_STOP:
                // Clearing monitorCallStat makes the next PULL_CALL_STAT a no-op, which also ends
                // its self-rescheduling chain.
                Csi3Trans disableStatTrans = TransactionManager.getInstance().getTransById(event.id);
                if (disableStatTrans != null) {
                    IsiInterface.enableInCallStat(disableStatTrans.call.isiId, false);
                    disableStatTrans.call.monitorCallStat = false;
                }
                break;
            case Csi3Event.PULL_CALL_STAT:
            case Csi3Event.UPDATE_CALL_STAT:
                // Samples the call statistics and turns them into a quality level; a null sample
                // ends the case, and for PULL_CALL_STAT also ends polling.
                Csi3Trans statTrans = TransactionManager.getInstance().getTransById(event.id);
                if ((statTrans != null) && (statTrans.call.monitorCallStat == true)){
                    CsiCallStatistics currentCallStat = IsiInterface.getInCallStat(statTrans.call.isiId);
                    if (currentCallStat != null) {
                        final boolean isWifi = NetworkUtils.isWifiNetwork(CsiService.mContext);
                        final int wifiSignalLevel = NetworkUtils.getWifiSignalLevel(CsiService.mContext);
                        // Quality is computed from the previous sample stored on the call and the
                        // current one. That is why the current sample is stored only after this
                        // step and after the change check.
                        int callQuality = CsiCallStatistics.getCallQuality(statTrans.call.callStat, currentCallStat, CsiService.mContext);
                        Csi3CallStatParam callStatParam = new Csi3CallStatParam(event.id, currentCallStat.getJitter(), currentCallStat.getLostpacketsRate(),
                                currentCallStat.getRoundtrip(), currentCallStat.getBwIn(), currentCallStat.getBwOut(),
                                currentCallStat.getSendPkts(), currentCallStat.getRecvPkts(), currentCallStat.getLostPkts());
                        // On Wi-Fi the signal level is attached, and a level of 1 or below forces
                        // quality 1, e.g. level 0 with otherwise good statistics still counts as
                        // high loss.
                        if (isWifi) {
                            callStatParam.mWifi = true;
                            callStatParam.mWifiSignal = wifiSignalLevel;
                            if (wifiSignalLevel <= 1) {
                                callQuality = 1;
                            }
                        }
                        // Listeners hear only about changes: quality 1 maps to CALL_PACK_LOST_HIGH
                        // and any other value to CALL_PACK_LOST_NORMAL.
                        if (statTrans.call.qualityChanged(callQuality)) {
                            D2Log.d(TAG, "call QUALITY:" + callQuality);
                            if (callQuality == 1) {
                                Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.CALL_PACK_LOST_HIGH, (new Gson()).toJson(callStatParam));
                            } else {
                                Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.CALL_PACK_LOST_NORMAL, (new Gson()).toJson(callStatParam));
                            }
                        }
                        statTrans.call.callStat = currentCallStat;
                        // Full samples go to listeners only when CALL_STAT_START asked for
                        // notifications.
                        if (statTrans.call.notifyCallStat) {
                            Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.UPDATE_CALL_STAT, (new Gson()).toJson(callStatParam));
                        }

                        // keep polling while the statistics are pulled periodically
                        if (Csi3Event.PULL_CALL_STAT == event.eventType) {
                            TransactionMessageCreator.getInstance().sendEvent(CsiAcctManager.getInstance().getDefaultAccount(), event.id, Csi3Event.PULL_CALL_STAT, eventParam, AdkConstant.PULL_CALL_STAT_INTERVAL);
                        }
                    }
                }
                break;
            case Csi3Event.CALL_RECOVER_TIMEOUT:
                // recovery timed out: end every call still waiting to be recovered
                for (Csi3Trans trans : TransactionManager.getInstance().getCallTrans()) {
                    if (trans.call.needRecover) {
                        Csi3CallParam callParam = new Csi3CallParam();
                        callParam.id = trans.id;
                        callParam.address = trans.call.address;
                        D2Log.d(TAG, "Recover timeout terminateCall:" + callParam.address);
                        callParam.video = trans.call.video;
                        callParam.eventDesc = callParam.eventDesc + "NETWORK_DOWN";
                        Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.CALL_FAILED, (new Gson()).toJson(callParam));
                        TransactionManager.getInstance().removeTrans(trans);
                        IsiInterface.terminateCall(trans.call.isiId);
                    }
                }
                try {
                    AuxiliaryServiceManager.getInstance().getAudioServiceInterface().setNoMoreCalls();
                } catch (Exception ex) {
                    D2Log.d(TAG, "setNoMoreCalls Exception encountered");
                }

                break;
            case Csi3Event.CALL_INITIATE_TIMEOUT:
                // the pending initiate call timed out; re-send it so it fails if the account is still inactive
                if (pendingInitiateCallEvent != null) {
                    // The slot is not cleared here. The re-sent INITIATE_CALL therefore sees it
                    // filled: an inactive account fails the call with ACCOUNT_UNREGISTERED, while
                    // an active one clears the slot and dials. A failed cast is swallowed and the
                    // event stays parked.
                    try {
                        String id = pendingInitiateCallEvent.id;
                        Csi3CallParam arg = (Csi3CallParam)pendingInitiateCallEvent.arg;
                        TransactionMessageCreator.getInstance().sendEvent(CsiAcctManager.getInstance().getDefaultAccount(), id, Csi3Event.INITIATE_CALL, arg);
                    } catch (Exception ex) {

                    }
                }

                break;

        }

        // Releases the processed event from TransactionMessageCreator; the early returns in
        // INITIATE_CALL and any uncaught exception skip this call.
        TransactionMessageCreator.getInstance().removeEvent(event);
    }
}
