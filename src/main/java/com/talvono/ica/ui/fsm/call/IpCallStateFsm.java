/*
 * Tracks a foreground call, a background call and a merge in progress, and keeps them in step with
 * a call service reached through Csi3Connector and with UI listeners reached through
 * IcaCallbackRegistry. IpCallStateContext registers a listener with the connector, reposts each
 * service event to the main looper, parses its JSON parameter with Gson by event family and passes
 * it to the current state. UI events enter through the context's public processEvent. The shared
 * base code first updates the CallData held by the context: creating, parking, removing, swapping
 * and merging calls, and updating recording, transfer, hold and audio state. It then notifies the
 * UI, and the concrete state's stateProcessEventFromCsi or stateProcessEventFromUi hook reacts
 * last. Commands go back to the service as JSON through sendEvent, and a Handler owned by the
 * context runs delayed work: pause/wait DTMF, audio-route redo, the ended tone and missed-call
 * activity checks that end in call-log writes.
 */
package com.talvono.ica.ui.fsm.call;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talvono.contacts.R;
import com.talvono.contacts.model.ContactCallInfo;
import com.talvono.contacts.model.InCallStatusData;
import com.talvono.contacts.model.ServiceStatusData;
import com.talvono.contacts.util.ContactUtils;
import com.talvono.csi.client.Csi3Connector;
import com.talvono.csi.client.Csi3Event;
import com.talvono.csi.client.Csi3Return;
import com.talvono.csi.client.ICsi3Listener;
import com.talvono.csi.client.account.Csi3AcctParam;
import com.talvono.csi.client.audio.Csi3AudioParam;
import com.talvono.csi.client.call.Csi3CallParam;
import com.talvono.csi.client.call.Csi3CallStatParam;
import com.talvono.csi.client.participant.Participant;
import com.talvono.csi.shared.model.AudioDeviceEvent;
import com.talvono.csi.shared.model.AudioRoute;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.ica.service.IcaCallbackRegistry;
import com.talvono.ica.service.fsm.AudioVideoDetails;
import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.call.CallDetails;
import com.talvono.ica.service.model.event.IcaAppAudioParam;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaAppParam;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.StatusBarUpdater;
import com.talvono.ica.ui.UiIcaServiceConnector;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.RestfulManager;
import com.talvono.restful.model.Response;
import com.talvono.restful.model.RestfulError;
import com.talvono.restful.model.cx.AcdSetting;
import com.talvono.restful.model.cx.AcdSettingListResponse;
import com.talvono.restful.model.cx.ActivityItem;
import com.talvono.restful.model.cx.ActivityResponse;
import com.talvono.restful.model.cx.CallLogItem;
import com.talvono.restful.model.cx.GetActivityResponse;
import com.talvono.shared.dbUtils.CallLogDbHelper;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.model.CallEvent;
import com.talvono.shared.statusbar.StatusBarNotificationType;
import com.talvono.shared.utils.AnalyticsUtils;
import com.talvono.shared.utils.PhoneNumberUtils;
import com.talvono.shared.utils.PhoneUtils;
import com.talvono.shared.utils.PrefSettingUtils;
import com.talvono.shared.utils.SharedVariables;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base type of the call states. Each state instance is created once as a static constant and holds
 * no call data of its own; everything that changes lives in the IpCallStateContext passed into
 * every method, so the same state objects can drive any context.
 */
public abstract class IpCallStateFsm implements Comparable<IpCallStateFsm> {
    private static final String TAG = "IpCallStateFsm";
    /**
     * Label returned by toString and printed in every state log line, including stateEnter and
     * stateExit.
     */
    private final String mLabel;
    /**
     * Sequence number taken from mNextId at construction; equals and compareTo use it alone, so
     * two states with the same label but different ids are still different states.
     */
    private final Integer mId;

    /**
     * Service event code to UI event. processEvent and processAudioEvent look an event up here,
     * and a code with no entry skips updateCall, so its call data is not touched and no UI event
     * is sent for it.
     */
    private static final Map<Integer, IcaAppEvent> CSI_TO_ICA = new HashMap<>();
    /**
     * UI command to service command, read by processFgCall, mergeCall and processMultiCalls with
     * an unboxing get; any command those methods are called with needs an entry here.
     */
    private static final Map<IcaAppEvent, Integer> ICA_TO_CSI = new HashMap<>();
    /**
     * Bluetooth re-route delay, one second after the handset re-route below, so after a cellular
     * call ends the route goes to handset at 2 s and then back to bluetooth at 3 s.
     */
    private static final int DELAY_AUDIO_ROUTE_BLUETOOTH = 3000;        // 3 sec
    /**
     * Handset re-route delay used by processCsCallEvent when the cellular call hangs up.
     */
    private static final int DELAY_AUDIO_ROUTE_HANDSET = 2000;          // 2 sec
    /**
     * What codes of messages handled by IpCallStateContext.handleMessage; each names the delayed
     * job that the message carries.
     */
    private static final int PAUSE_DIAL_DTMF = 1003;
    private static final int WAIT_DIAL_DTMF = 1004;
    private static final int PLAY_CALL_ENDED_TONE = 1005;
    private static final int AUDIO_ROUTE_BLUETOOTH = 1006;
    private static final int AUDIO_ROUTE_HANDSET = 1007;
    private static final int CHECK_MISSED_CALL_ACTIVITY = 1008;
    private static final int TEST_MSG = 9999;

    /**
     * Message code that updateCall removes from the context handler once a balance failure has
     * been reported or the call has otherwise ended.
     */
    public static final int BALANCE_QUERY_FAILED = 2;

    /**
     * The three states are static constants of this class, so their construction order sets their
     * mId values and compareTo order.
     */
    protected static final IpCallStateFsm STATE_ACTIVE_MULTIPLE_CALL = new StateActiveMultipleCall("S_ACTIVE_MULTIPLE_CALL");
    protected static final IpCallStateFsm STATE_ACTIVE_SINGLE_CALL = new StateActiveSingleCall("S_ACTIVE_SINGLE_CALL");
    protected static final IpCallStateFsm STATE_CALL_IDLE = new StateCallIdle("S_CALL_IDLE");
    private static int mNextId = 0;

    /**
     * Wait before asking the server for a missed call's activity, and again between retries while
     * the activity still has no call log.
     */
    private static final int DELAY_CHECK_MISSED_CALL_ACTIVITY = 3000;
    /**
     * Number of retries the missed-call check makes before giving up on an activity that still has
     * no call log.
     */
    private static final int MAX_RETRY_CHECK_ACTIVITY = 3;
    /**
     * Static retry counter shared by every context; insertCallLog sets it to 0 before scheduling a
     * check and the response handler raises it per retry.
     */
    private static int retryCheckActivityCount;

    /**
     * Takes the next id from the static counter, so ids follow the order in which state objects
     * are built.
     */
    protected IpCallStateFsm(String label) {
        mLabel = label;
        mId = mNextId++;
    }

    /**
     * Orders states by id difference; for ids 2 and 1 the result is 1, so the later-built state
     * sorts after the earlier one.
     */
    @Override
    public final int compareTo(IpCallStateFsm state) {
        return mId - state.mId;
    }

    /**
     * Equality is by id only, never by label or class.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof IpCallStateFsm) {
            if (mId.equals(((IpCallStateFsm) obj).mId) == true) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    /**
     * The label, so log lines such as "S_CALL_IDLE processEvent(ica)" show the current state by
     * name.
     */
    @Override
    public final String toString() {
        return mLabel;
    }

    /**
     * UI entry point. Cellular call events are acted on only when a SIM is present, but updateCall
     * runs for every UI event either way, and the state's own handler runs last so it sees the
     * call data already updated.
     */
    private void processEvent(IpCallStateContext context, IcaAppEvent evt, IcaAppParam param) {
        D2Log.d(TAG, "processEvent(UI):" + evt);
        if (IcaAppEvent.isCsCallEvent(evt) && checkSimCardExist(context) == true) {
            processCsCallEvent(context, evt);
        }
        updateCall(context, evt, param);
        stateProcessEventFromUi(context, evt, param);
    }

    /**
     * Service call entry point. Mapped events update call data and the UI first; the state hook
     * then runs for every event, mapped or not, so a state can react to codes such as DTMF_FAILED
     * that have no UI mapping.
     */
    private void processEvent(IpCallStateContext context, int evt, Csi3CallParam param) {
        D2Log.d(TAG, "processEvent(SERVICE) Csi3CallParam:" + evt);
        IcaAppEvent icaEvent = CSI_TO_ICA.get(evt);
        if(icaEvent != null) {
            IcaAppParam csiParam = new IcaAppParam(param);
            updateCall(context, icaEvent, csiParam);
        }
        stateProcessEventFromCsi(context, evt, param);
    }

    /**
     * Only AUDIO_DEVICE maps here. A null event or a ROUTE event updates the stored route and
     * bluetooth availability and notifies the UI; ROUTE is also pushed to the service connector.
     * BT_BUTTON skips call data and goes to media-button handling, and any other audio event is
     * dropped.
     */
    private void processAudioEvent(IpCallStateContext context, int evt, IcaAppAudioParam param) {
        D2Log.d(TAG, "processEvent(SERVICE) Csi3AudioParam:" + evt);
        IcaAppEvent icaEvent = CSI_TO_ICA.get(evt);
        // A null parameter drops the event before any call data is touched.
        if (icaEvent != null && param != null) {
            D2Log.d(TAG, "param:" + param.event);
            if (param.event == null || param.event == AudioDeviceEvent.ROUTE) {
                updateCall(context, icaEvent, param);
                if (param.event == AudioDeviceEvent.ROUTE) {
                    try {
                        UiIcaServiceConnector.getInstance().setAudioParam(param);
                    } catch (Exception ex) {
                    }
                }
            } else if (param.event == AudioDeviceEvent.BT_BUTTON) {
                // a button press on the bluetooth device is handled as a media button
                try {
                    // Connector errors are swallowed so one failed bluetooth press cannot break
                    // service-event processing.
                    UiIcaServiceConnector.getInstance().handleMediaButton(false);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Account events update call data and the UI but reach no state hook, unlike call events.
     */
    private void processEvent(IpCallStateContext context, int evt, Csi3AcctParam param) {
        D2Log.d(TAG, "processEvent(SERVICE) Csi3AcctParam:" + evt);
        IcaAppEvent icaEvent = CSI_TO_ICA.get(evt);
        if(icaEvent != null) {
            IcaAppParam csiParam = new IcaAppParam(param);
            updateCall(context, icaEvent, csiParam);
        }
    }

    static {
        // CSI to UI app event mapping
        CSI_TO_ICA.put(Csi3Event.CALL_TRYING, IcaAppEvent.CALL_PROGRESS_TRYING);
        // Service-to-UI mapping: each entry decides which UI event updateCall receives for a
        // service code.
        CSI_TO_ICA.put(Csi3Event.CALL_ACCEPTED, IcaAppEvent.CALL_PROGRESS_ACCEPTED);
        CSI_TO_ICA.put(Csi3Event.CALL_ACCEPTING, IcaAppEvent.CALL_PROGRESS_ACCEPTING);
        CSI_TO_ICA.put(Csi3Event.CALL_CONNECTING, IcaAppEvent.CALL_PROGRESS_CONNECTING);
        CSI_TO_ICA.put(Csi3Event.CALL_CONNECTED, IcaAppEvent.CALL_PROGRESS_CONNECTED);
        CSI_TO_ICA.put(Csi3Event.CALL_ENDED, IcaAppEvent.CALL_PROGRESS_ENDED_LOCAL);
        CSI_TO_ICA.put(Csi3Event.CALL_ENDED_REMOTE, IcaAppEvent.CALL_PROGRESS_ENDED_REMOTE);
        CSI_TO_ICA.put(Csi3Event.CALL_FAILED, IcaAppEvent.CALL_FAILED);
        // A rejection maps to the same UI event as a remote hang-up, so removeCall rewrites its
        // direction as it would for a remote end.
        CSI_TO_ICA.put(Csi3Event.CALL_REJECTED, IcaAppEvent.CALL_PROGRESS_ENDED_REMOTE);
        CSI_TO_ICA.put(Csi3Event.INCOMING_CALL, IcaAppEvent.NEW_INCOMING_CALL);

        CSI_TO_ICA.put(Csi3Event.CALL_ON_HOLD, IcaAppEvent.CALL_PROGRESS_ON_HOLD);
        CSI_TO_ICA.put(Csi3Event.CALL_RESUMED, IcaAppEvent.CALL_PROGRESS_RESUMED);
        CSI_TO_ICA.put(Csi3Event.DTMF_SENT, IcaAppEvent.CALL_PROGRESS_DTMF_GENERATED);

        CSI_TO_ICA.put(Csi3Event.CALL_XFER_COMPLETED, IcaAppEvent.CALL_PROGRESS_XFER_COMPLETED);
        CSI_TO_ICA.put(Csi3Event.CALL_XFER_FAILED, IcaAppEvent.CALL_PROGRESS_XFER_FAILED);

        // Network, registration, service-link and statistics codes are mapped too, so
        // processServiceEvent and processCallStatEvent can name the UI event to send.
        CSI_TO_ICA.put(Csi3Event.NETWORK_UP, IcaAppEvent.NETWORK_CONNECTION_UP);
        CSI_TO_ICA.put(Csi3Event.NETWORK_DOWN, IcaAppEvent.NETWORK_CONNECTION_DOWN);
        CSI_TO_ICA.put(Csi3Event.ACCOUNT_REGISTERED, IcaAppEvent.SIP_REGISTRATION_ON);
        CSI_TO_ICA.put(Csi3Event.ACCOUNT_UNREGISTERED, IcaAppEvent.SIP_REGISTRATION_OFF);
        CSI_TO_ICA.put(Csi3Event.SERVICE_CONNECTED, IcaAppEvent.SERVICE_CONNECTED);
        CSI_TO_ICA.put(Csi3Event.SERVICE_DISCONNECTED, IcaAppEvent.SERVICE_DISCONNECTED);
        CSI_TO_ICA.put(Csi3Event.UPDATE_CALL_STAT, IcaAppEvent.CALL_STATISTICS_UPDATE);
        CSI_TO_ICA.put(Csi3Event.CALL_PACK_LOST_HIGH, IcaAppEvent.CALL_PACKAGE_LOST_HIGH);
        CSI_TO_ICA.put(Csi3Event.CALL_PACK_LOST_NORMAL, IcaAppEvent.CALL_PACKAGE_LOST_NORMAL);
        CSI_TO_ICA.put(Csi3Event.AUDIO_DEVICE, IcaAppEvent.AUDIO_STATUS_CHANGED);

        // UI app to CSI event mapping
        ICA_TO_CSI.put(IcaAppEvent.CMD_BUTTON_END, Csi3Event.END_CALL);
        // UI-to-service mapping for button commands; merge, transfers and statistics commands use
        // the same map.
        ICA_TO_CSI.put(IcaAppEvent.CMD_BUTTON_ANSWER, Csi3Event.ANSWER_CALL);
        ICA_TO_CSI.put(IcaAppEvent.CMD_BUTTON_REJECT, Csi3Event.REJECT_CALL);

        ICA_TO_CSI.put(IcaAppEvent.CMD_BUTTON_HANDSET, Csi3Event.HANDSET);
        ICA_TO_CSI.put(IcaAppEvent.CMD_BUTTON_SPEAKER, Csi3Event.SPEAKER);
        ICA_TO_CSI.put(IcaAppEvent.CMD_BUTTON_BLUETOOTH, Csi3Event.BLUETOOTH);
        ICA_TO_CSI.put(IcaAppEvent.CMD_BUTTON_MUTE_ON, Csi3Event.MUTE_ON);
        ICA_TO_CSI.put(IcaAppEvent.CMD_BUTTON_MUTE_OFF, Csi3Event.MUTE_OFF);
        ICA_TO_CSI.put(IcaAppEvent.CMD_BUTTON_HOLD, Csi3Event.HOLD_CALL);
        ICA_TO_CSI.put(IcaAppEvent.CMD_BUTTON_RESUME, Csi3Event.RESUME_CALL);
        ICA_TO_CSI.put(IcaAppEvent.CMD_BUTTON_DTMF, Csi3Event.DTMF);

        ICA_TO_CSI.put(IcaAppEvent.CMD_BUTTON_ATTENDED_TRANSFER, Csi3Event.TRANSFER_ATTENDED);
        ICA_TO_CSI.put(IcaAppEvent.CMD_BUTTON_CONSULTATIVE_TRANSFER, Csi3Event.TRANSFER_CONSULTATIVE);
        ICA_TO_CSI.put(IcaAppEvent.CMD_BUTTON_MERGE_CALL, Csi3Event.MERGE_CALL);

        // call statistics
        ICA_TO_CSI.put(IcaAppEvent.CMD_IN_CALL_STATISTICS_START, Csi3Event.CALL_STAT_START);
        // Statistics start and stop go through processFgCall like button commands, so they apply
        // to the foreground call id.
        ICA_TO_CSI.put(IcaAppEvent.CMD_IN_CALL_STATISTICS_STOP, Csi3Event.CALL_STAT_STOP);
    }

    /**
     * Decides whether updateCall may notify the UI for this event. Push insertions and removals
     * and DTMF presses are never shown. A push incoming call that is not bridged is hidden too,
     * but it tells the service to resume the app for that address first.
     */
    private boolean shouldUpdateUI(IcaAppEvent evt, IcaAppParam param) {
        boolean update = true;
        switch (evt) {
            case INSERT_PUSH_INCOMING_CALL:
                update = false;
                break;
            case REMOVE_PUSH_INCOMING_CALL:
                update = false;
                break;
            case NEW_INCOMING_CALL:
                // This runs after createCall in updateCallData, so the APP_RESUME below goes out
                // after the push call has already been parked in mVoipPushCalls.
                if (param.pushCall == true && param.bridged == false) {
                    update = false;

                    // The resume command carries the push address and the group and branch
                    // extensions so the service can match the call it is waiting for.
                    Csi3CallParam callParam = new Csi3CallParam();
                    callParam.address = param.address;
                    callParam.groupExtension = param.groupExtension;
                    callParam.branchGroupExtension = param.branchGroupExtension;
                    callParam.voipPush = param.pushCall;
                    sendEvent(Csi3Event.APP_RESUME, callParam);
                }
                break;
            // DTMF digits change nothing the UI shows, so no event is sent for them.
            case CMD_BUTTON_DTMF:
                update = false;
                break;
        }
        return update;
    }

    /**
     * Core update. Call data is changed first so the UI event carries the new state. mNotifyUi may
     * already have been cleared by createCall, removeCall or processCsCallEvent during that
     * update; it is checked here and set back to true at the end, so any suppression lasts exactly
     * one event.
     */
    protected void updateCall(IpCallStateContext context, IcaAppEvent evt, IcaAppParam param) {
        D2Log.d(TAG, " updateCall:" + evt + " param call id:" + param.callId);
        // Must run before the notify decision, because creating or removing a call is where
        // suppression for rejected and unknown calls is decided.
        updateCallData(context, evt, param);
        // Clears the flag but never sets it; an earlier false from updateCallData stays in force.
        if (shouldUpdateUI(evt, param) == false) {
            context.mNotifyUi = false;
        }
        if(context.mNotifyUi == true) {
            boolean skipUpdate = false;
            // Recording update: the call is matched by activity id or by the id of an attended
            // transfer, foreground first, then background. A call matching neither gets only a
            // warning log and the UI is still notified.
            if (IcaAppEvent.CALL_RECORDING_UPDATE == evt) {
                boolean skip = false;
                if (param.callInfo != null && param.callInfo.mActivityId != null) {
                    if (context.mCallData.getFgCallDetails() != null && context.mCallData.getFgCallDetails().callInfo != null &&
                            (param.callInfo.mActivityId.equals(context.mCallData.getFgCallDetails().callInfo.mActivityId) ||
                                    param.callInfo.mActivityId.equals(context.mCallData.getFgCallDetails().callInfo.mAttendedTransferActivityId))) {
                        // While transfers are pending, a forced no-recording update is swallowed
                        // once: with mCountAttendedTransfer 1 and force_no_recording true, skip
                        // becomes true, the flags stay as they were, no UI event goes out, and the
                        // flag on param is cleared. The count is not lowered here;
                        // CALL_RECORDING_INFO lowers it.
                        if (param.force_no_recording == true && context.mCallData.getFgCallDetails().mCountAttendedTransfer > 0) {
                            skip = true;
                            param.force_no_recording = false;
                            D2Log.d(TAG, "CALL_RECORDING_UPDATE mCountAttendedTransfer:" + context.mCallData.getFgCallDetails().mCountAttendedTransfer);
                        }
                        // Without the skip, the call takes the recording state and whether this
                        // user started the recording from the event.
                        if (!skip) {
                            context.mCallData.getFgCallDetails().mIsCallRecording = param.recording;
                            context.mCallData.getFgCallDetails().mIsMyRecording = param.my_recording;
                        }
                        D2Log.d(TAG, " fg call recording:" + param.recording);
                    } else if (context.mCallData.getBgCallDetails() != null &&
                            context.mCallData.getBgCallDetails().callInfo != null &&
                            (param.callInfo.mActivityId.equals(context.mCallData.getBgCallDetails().callInfo.mActivityId) ||
                                    param.callInfo.mActivityId.equals(context.mCallData.getBgCallDetails().callInfo.mAttendedTransferActivityId))) {
                        if (param.force_no_recording == true && context.mCallData.getBgCallDetails().mCountAttendedTransfer > 0) {
                            skip = true;
                            param.force_no_recording = false;
                            D2Log.d(TAG, "CALL_RECORDING_UPDATE mCountAttendedTransfer:" + context.mCallData.getBgCallDetails().mCountAttendedTransfer);
                        }
                        if (!skip) {
                            context.mCallData.getBgCallDetails().mIsCallRecording = param.recording;
                            context.mCallData.getBgCallDetails().mIsMyRecording = param.my_recording;
                        }
                        D2Log.d(TAG, " bg call recording:" + param.recording);
                    } else if (context.mCallData.getFgCallDetails() != null &&
                            (context.mCallData.getFgCallDetails().callInfo == null ||
                                    context.mCallData.getFgCallDetails().callInfo.mActivityId == null)) {
                        D2Log.w(TAG, "CALL_RECORDING_UPDATE fg call no call info:");
                    }
                } else {
                    D2Log.w(TAG, "CALL_RECORDING_UPDATE param no call info:");
                }
                // The skip decided for either call carries into the final notify step below.
                skipUpdate = skip;
            }

            // Recording info for the call matched by activity or transfer id. A forced
            // no-recording event that meets a pending transfer count lowers the count by one,
            // hides the event and stores mForceNoRecording as false. Otherwise it copies the
            // manual and internal flags, and a manual recording switches off the automatic
            // recording flag.
            if (IcaAppEvent.CALL_RECORDING_INFO == evt) {
                if (param.callInfo != null && param.callInfo.mActivityId != null) {
                    if (context.mCallData.getFgCallDetails() != null && context.mCallData.getFgCallDetails().callInfo != null &&
                            (param.callInfo.mActivityId.equals(context.mCallData.getFgCallDetails().callInfo.mActivityId) ||
                                    param.callInfo.mActivityId.equals(context.mCallData.getFgCallDetails().callInfo.mAttendedTransferActivityId))) {
                        // Example: with mCountAttendedTransfer 2, two forced events leave 1 and
                        // then 0, both hidden; a third forced event finds 0 and is stored as
                        // mForceNoRecording true and shown.
                        if (param.force_no_recording == true) {
                            // The decrement happens only here, so each transfer absorbs one forced
                            // no-recording info event.
                            if (context.mCallData.getFgCallDetails().mCountAttendedTransfer > 0) {
                                skipUpdate = true;
                                context.mCallData.getFgCallDetails().mCountAttendedTransfer--;
                                D2Log.d(TAG, "CALL_RECORDING_INFO mCountAttendedTransfer:" + context.mCallData.getFgCallDetails().mCountAttendedTransfer);
                                param.force_no_recording = false;
                            }
                        } else {
                            // Manual recording and the internal flag are taken only from
                            // non-forced events.
                            context.mCallData.getFgCallDetails().mIsManualRecording = param.manual_recording;
                            context.mCallData.getFgCallDetails().mIsInternal = param.internal;
                            // Manual recording replaces automatic recording, so the automatic flag
                            // is cleared when both are on.
                            if (param.manual_recording == true &&
                                    context.mCallData.getFgCallDetails().isCallRecording() == true) {
                                context.mCallData.getFgCallDetails().mIsCallRecording = false;
                            }
                        }
                        // Runs after the optional reset above, so a forced event absorbed by a
                        // transfer is stored as false.
                        context.mCallData.getFgCallDetails().mForceNoRecording = param.force_no_recording;

                        D2Log.d(TAG, "CALL_RECORDING_INFO fg call recording internal:" + param.internal +
                                " manual_recording:" + param.manual_recording + " force_no_recording:" + param.force_no_recording);
                        // An internal call with a callee group asks the server whether recording
                        // is on for the activity; the reply arrives later through
                        // checkActiveCallActivity.
                        if (param.internal == true &&
                                TextUtils.isEmpty(context.mCallData.getFgCallDetails().callInfo.mCalleeGroupId) == false) {
                            checkActiveCallActivity(context, context.mCallData.mFgCallDetails);
                        }
                    } else if (context.mCallData.getBgCallDetails() != null && context.mCallData.getBgCallDetails().callInfo != null &&
                            (param.callInfo.mActivityId.equals(context.mCallData.getBgCallDetails().callInfo.mActivityId) ||
                                    param.callInfo.mActivityId.equals(context.mCallData.getBgCallDetails().callInfo.mAttendedTransferActivityId))) {
                        if (param.force_no_recording == true) {
                            if (context.mCallData.getBgCallDetails().mCountAttendedTransfer > 0) {
                                skipUpdate = true;
                                context.mCallData.getBgCallDetails().mCountAttendedTransfer--;
                                D2Log.d(TAG, "CALL_RECORDING_INFO mCountAttendedTransfer:" + context.mCallData.getBgCallDetails().mCountAttendedTransfer);
                                param.force_no_recording = false;
                            }
                        } else {
                            context.mCallData.getBgCallDetails().mIsManualRecording = param.manual_recording;
                            context.mCallData.getBgCallDetails().mIsInternal = param.internal;
                            if (param.manual_recording == true &&
                                    context.mCallData.getBgCallDetails().isCallRecording() == true) {
                                context.mCallData.getBgCallDetails().mIsCallRecording = false;
                            }
                        }
                        context.mCallData.getBgCallDetails().mForceNoRecording = param.force_no_recording;

                        D2Log.d(TAG, "CALL_RECORDING_INFO bg call recording internal:" + param.internal +
                                " manual_recording:" + param.manual_recording + " force_no_recording:" + param.force_no_recording);
                        if (param.internal == true &&
                                TextUtils.isEmpty(context.mCallData.getBgCallDetails().callInfo.mCalleeGroupId) == false) {
                            checkActiveCallActivity(context, context.mCallData.mBgCallDetails);
                        }
                    } else if (context.mCallData.getFgCallDetails() != null &&
                            (context.mCallData.getFgCallDetails().callInfo == null ||
                                    context.mCallData.getFgCallDetails().callInfo.mActivityId == null)) {
                        D2Log.w(TAG, "CALL_RECORDING_INFO fg call no call info:");
                    }
                } else {
                    D2Log.w(TAG, "CALL_RECORDING_INFO param no call info:");
                }
            }

            // Attended transfer: needs the activity id and the new transfer activity id. The
            // foreground and background checks are separate ifs, not else-ifs, so a call matching
            // on either id is updated even if the other call matched too.
            if (IcaAppEvent.CALL_ATTENDED_TRANSFERRED == evt) {
                // Without both ids and the call info the event changes no call data but is still
                // passed to the UI.
                if (param.callInfo != null && param.callInfo.mActivityId != null && param.attendedTransferActivityId != null) {
                    D2Log.d(TAG, "CALL_ATTENDED_TRANSFERRED mActivityId:" + param.callInfo.mActivityId +
                            " attendedTransferActivityId:" + param.attendedTransferActivityId);
                    // A call matches when its activity id equals either the event's activity id or
                    // the event's transfer activity id.
                    if (context.mCallData.getFgCallDetails() != null && context.mCallData.getFgCallDetails().callInfo != null &&
                            (param.callInfo.mActivityId.equals(context.mCallData.getFgCallDetails().callInfo.mActivityId) ||
                                    param.attendedTransferActivityId.equals(context.mCallData.getFgCallDetails().callInfo.mActivityId))) {
                        // Addresses of seven characters or fewer count as internal in this class.
                        // Moving from such an address to a longer one, for example from 7 to 11
                        // characters, switches recording off.
                        if (context.mCallData.getFgCallDetails().getDefaultRemoteAddress().length() <= 7 &&
                                param.address.length() > 7) {
                            D2Log.d(TAG, "CALL_ATTENDED_TRANSFERRED from from internal to external, stop recording");
                            context.mCallData.getFgCallDetails().mIsCallRecording = false;
                        }

                        // Direction follows which side of the call info the new address equals:
                        // the caller number gives 3 and marks the info incoming, the callee number
                        // gives 1 and marks it outgoing. If it equals neither, direction is kept.
                        if (TextUtils.isEmpty(param.address) == false &&
                                param.address.equals(param.callInfo.mCallerNumber) == true) {
                            context.mCallData.getFgCallDetails().direction = 3;
                            param.callInfo.mIncoming = true;
                        }
                        if (TextUtils.isEmpty(param.address) == false &&
                                param.address.equals(param.callInfo.mCalleeNumber) == true) {
                            context.mCallData.getFgCallDetails().direction = 1;
                            param.callInfo.mIncoming = false;
                        }

                        // Each transfer raises the count that later lets one forced no-recording
                        // update and one forced info event be absorbed.
                        context.mCallData.getFgCallDetails().mCountAttendedTransfer++;
                        Participant participant = new Participant(param.address);
                        ContactUtils.setCallInfo(param.callInfo, participant);
                        context.mCallData.getFgCallDetails().setDefaultParticipant(participant);

                        // The call adopts the event's activity id and remembers the transfer
                        // activity id, so later recording events for either id match this call.
                        context.mCallData.getFgCallDetails().callInfo.mActivityId = param.callInfo.mActivityId;
                        context.mCallData.getFgCallDetails().callInfo.mAttendedTransferActivityId = param.attendedTransferActivityId;
                        D2Log.d(TAG, "CALL_ATTENDED_TRANSFERRED fg remote mActivityId:" + context.mCallData.getFgCallDetails().callInfo.mActivityId +
                                " been transferred:" + param.address + " mCallerNumber:" + param.callInfo.mCallerNumber +
                                " mCalleeNumber:" + param.callInfo.mCalleeNumber + " attendedTransferActivityId:" + param.attendedTransferActivityId +
                                " mCountAttendedTransfer:" + context.mCallData.getFgCallDetails().mCountAttendedTransfer);

                        // Internal is recomputed from the new address with the same
                        // seven-character rule.
                        context.mCallData.getFgCallDetails().mIsInternal = param.address.length() <= 7 ? true : false;
                    }

                    // Same transfer handling for the background call.
                    if (context.mCallData.getBgCallDetails() != null && context.mCallData.getBgCallDetails().callInfo != null &&
                            (param.callInfo.mActivityId.equals(context.mCallData.getBgCallDetails().callInfo.mActivityId) ||
                                    param.attendedTransferActivityId.equals(context.mCallData.getBgCallDetails().callInfo.mActivityId))) {
                        if (context.mCallData.getBgCallDetails().getDefaultRemoteAddress().length() <= 7 &&
                                param.address.length() > 7) {
                            D2Log.d(TAG, "CALL_ATTENDED_TRANSFERRED from from internal to external, stop recording");
                            context.mCallData.getBgCallDetails().mIsCallRecording = false;
                        }

                        if (TextUtils.isEmpty(param.address) == false &&
                                param.address.equals(param.callInfo.mCallerNumber) == true) {
                            context.mCallData.getBgCallDetails().direction = 3;
                            param.callInfo.mIncoming = true;
                        }
                        if (TextUtils.isEmpty(param.address) == false &&
                                param.address.equals(param.callInfo.mCalleeNumber) == true) {
                            context.mCallData.getBgCallDetails().direction = 1;
                            param.callInfo.mIncoming = false;
                        }

                        context.mCallData.getBgCallDetails().mCountAttendedTransfer++;
                        Participant participant = new Participant(param.address);
                        ContactUtils.setCallInfo(param.callInfo, participant);
                        context.mCallData.getBgCallDetails().setDefaultParticipant(participant);
                        context.mCallData.getBgCallDetails().mIsInternal = param.address.length() <= 7 ? true : false;

                        context.mCallData.getBgCallDetails().callInfo.mActivityId = param.callInfo.mActivityId;
                        context.mCallData.getBgCallDetails().callInfo.mAttendedTransferActivityId = param.attendedTransferActivityId;
                        D2Log.d(TAG, "CALL_ATTENDED_TRANSFERRED bg remote mActivityId:" + context.mCallData.getBgCallDetails().callInfo.mActivityId +
                                " been transferred:" + param.address + " mCallerNumber:" + param.callInfo.mCallerNumber +
                                " mCalleeNumber:" + param.callInfo.mCalleeNumber + " attendedTransferActivityId:" + param.attendedTransferActivityId +
                                " mCountAttendedTransfer:" + context.mCallData.getBgCallDetails().mCountAttendedTransfer);

                        context.mCallData.getBgCallDetails().mIsInternal = param.address.length() <= 7 ? true : false;
                    }
                }
            }

            // Outgoing accept: when the answering address is neither the current remote address
            // nor the dialled callee number, the remote participant is replaced, so the UI shows
            // who actually picked up.
            if (IcaAppEvent.CALL_OUTGOING_ACCEPT == evt) {
                if (param.callInfo != null && param.callInfo.mActivityId != null) {
                    // Matching here uses the activity id only, not the transfer id.
                    if (context.mCallData.getFgCallDetails() != null && context.mCallData.getFgCallDetails().callInfo != null &&
                            param.callInfo.mActivityId.equals(context.mCallData.getFgCallDetails().callInfo.mActivityId)) {
                        // Example: dialling 100 and being answered by 205 replaces the
                        // participant; an answer from 100 keeps it.
                        if (context.mCallData.getFgCallDetails().getDefaultRemoteAddress().equals(param.address) == false &&
                                context.mCallData.getFgCallDetails().getDefaultRemoteAddress().equals(param.callInfo.mCalleeNumber) == false) {
                            Participant participant = new Participant(param.address);
                            ContactUtils.setCallInfo(param.callInfo, participant);
                            context.mCallData.getFgCallDetails().setDefaultParticipant(participant);
                        }
                        // Internal is recomputed from the possibly new address, and forced
                        // no-recording is cleared for the answered call.
                        context.mCallData.getFgCallDetails().mIsInternal = context.mCallData.getFgCallDetails().getDefaultRemoteAddress().length() <= 7 ? true : false;
                        context.mCallData.getFgCallDetails().mForceNoRecording = false;

                        D2Log.d(TAG, "fg remote could have been transferred to:" + param.address + " mCallerNumber:" + param.callInfo.mCallerNumber +
                                " mCalleeNumber:" + param.callInfo.mCalleeNumber + " getDefaultRemoteAddress:" +
                                context.mCallData.getFgCallDetails().getDefaultRemoteAddress());

                        // If a callee user or group id arrives that the call did not have before,
                        // the server is asked again about recording for this activity.
                        if ((TextUtils.isEmpty(context.mCallData.getFgCallDetails().callInfo.mCalleeUserId) &&
                                TextUtils.isEmpty(param.callInfo.mCalleeUserId) == false) ||
                                (TextUtils.isEmpty(context.mCallData.getFgCallDetails().callInfo.mCalleeGroupId) &&
                                        TextUtils.isEmpty(param.callInfo.mCalleeGroupId) == false)) {
                            D2Log.d(TAG, "fg remote answered by a user/group");
                            checkActiveCallActivity(context, context.mCallData.mFgCallDetails);
                        }
                    }

                    // Same accept handling for the background call.
                    if (context.mCallData.getBgCallDetails() != null && context.mCallData.getBgCallDetails().callInfo != null &&
                            param.callInfo.mActivityId.equals(context.mCallData.getBgCallDetails().callInfo.mActivityId)) {
                        if (context.mCallData.getBgCallDetails().getDefaultRemoteAddress().equals(param.address) == false &&
                                context.mCallData.getBgCallDetails().getDefaultRemoteAddress().equals(param.callInfo.mCalleeNumber) == false) {
                            Participant participant = new Participant(param.address);
                            ContactUtils.setCallInfo(param.callInfo, participant);
                            context.mCallData.getBgCallDetails().setDefaultParticipant(participant);
                        }
                        context.mCallData.getBgCallDetails().mIsInternal = context.mCallData.getBgCallDetails().getDefaultRemoteAddress().length() <= 7 ? true : false;
                        context.mCallData.getBgCallDetails().mForceNoRecording = false;

                        D2Log.d(TAG, "bg remote could have been transferred to:" + param.address + " mCallerNumber:" + param.callInfo.mCallerNumber +
                                " mCalleeNumber:" + param.callInfo.mCalleeNumber + " getDefaultRemoteAddress:" +
                                context.mCallData.getBgCallDetails().getDefaultRemoteAddress());

                        if ((TextUtils.isEmpty(context.mCallData.getBgCallDetails().callInfo.mCalleeUserId) &&
                                TextUtils.isEmpty(param.callInfo.mCalleeUserId) == false) ||
                                (TextUtils.isEmpty(context.mCallData.getBgCallDetails().callInfo.mCalleeGroupId) &&
                                        TextUtils.isEmpty(param.callInfo.mCalleeGroupId) == false)) {
                            D2Log.d(TAG, "bg remote answered by a user/group");
                            checkActiveCallActivity(context, context.mCallData.mBgCallDetails);
                        }
                    }
                }
            }

            // Builds the UI event. A local hang-up while a balance query has failed is reported as
            // CALL_FAILED with a fixed reason text instead of a plain end.
            IcaUiFsmEvent uiEvt = null;
            // mBalanceQueryFailed is public and is set outside this class; it is read only here.
            if(IcaAppEvent.CALL_PROGRESS_ENDED_LOCAL.equals(evt) && context.mBalanceQueryFailed == true) {
                // Call ended due to balance query failed
                IcaAppEvent failedEvent = IcaAppEvent.CALL_FAILED;
                // Set after updateCallData has run, so the clearing of mCallFailedReason for
                // non-failure events in updateCallData does not remove this text before the UI
                // reads it.
                context.mCallData.mCallFailedReason = "1001:Balance query unavailable";
                uiEvt = new IcaUiFsmEvent(failedEvent, context.mCallData, param.eventData);
                context.mBalanceQueryFailed = false;

                // Consumes the balance failure: the flag is cleared and any pending balance
                // message is dropped so it cannot fire for a later call.
                if(context.mHandler != null) {
                    context.mHandler.removeMessages(BALANCE_QUERY_FAILED);
                }
            }
            else {
                // A remote end or failure also consumes a pending balance failure but is reported
                // as itself.
                if((IcaAppEvent.CALL_FAILED.equals(evt) || IcaAppEvent.CALL_PROGRESS_ENDED_REMOTE.equals(evt))
                        && context.mBalanceQueryFailed == true) {
                    context.mBalanceQueryFailed = false;
                    if(context.mHandler != null) {
                        context.mHandler.removeMessages(BALANCE_QUERY_FAILED);
                    }
                }

                // The UI event carries the shared CallData object and the event's raw eventData
                // string.
                uiEvt = new IcaUiFsmEvent(evt, context.mCallData, param.eventData);
            }
            // A skipped event is still built so its call data can be logged, but listeners never
            // see it.
            if (skipUpdate) {
                D2Log.d(TAG, " skipUpdate:" + uiEvt.getCallData());
            } else {
                D2Log.d(TAG, " notifyEventUpdate CallData:" + uiEvt.getCallData());
                context.mCallbackRegistry.notifyEventUpdate(uiEvt);
            }
        }
        // Restores notification for the next event, whatever suppressed this one.
        context.mNotifyUi = true;
    }

    /**
     * Reacts to a cellular call starting, ringing, going off-hook or ending. Answered VoIP calls
     * are held or resumed around it, unanswered ones are rejected or ended once the cellular call
     * is active, and after the cellular call ends the bluetooth route is rebuilt if it was in use.
     */
    private void processCsCallEvent(IpCallStateContext context, IcaAppEvent evt) {
        Csi3CallParam callParam = null;
        D2Log.d(TAG,"processCsCallEvent:" + evt);

        switch (evt) {
            case CMD_NEW_INCOMING_CS_CALL_RINGING:
            case CMD_NEW_OUTGOING_CS_CALL:
            case CMD_CS_CALL_OFFHOOK:
            case CMD_CS_CALL_IDLE: {
                // True only for the change from an existing cellular call to idle, which is when
                // the route may need rebuilding.
                boolean csCallTerminating = false;
                if(context.mCsCallExists == true && evt == IcaAppEvent.CMD_CS_CALL_IDLE) {
                    csCallTerminating = true;
                }
                // Every event except idle counts as an existing cellular call, ringing included.
                context.mCsCallExists = evt == IcaAppEvent.CMD_CS_CALL_IDLE ? false : true;
                // With no VoIP call, the UI is not told about the cellular event and the
                // remembered bluetooth use is dropped, so a later hang-up cannot trigger a route
                // redo.
                if (context.mCallData.mNumOfCalls < 1) {
                    D2Log.d(TAG, "There are no foreground Ip calls when process Cs Call Event.");
                    context.mNotifyUi = false;
                    context.mPrevUsingBT = false;
                    return;
                }
                // While a cellular call exists, the code reads mFgCallDetails whenever
                // mInFocusCallId is set, so those two fields must be set and cleared together.
                if (context.mCsCallExists == true) {
                    if (context.mCallData.mInFocusCallId != null) {
                        callParam = new Csi3CallParam();
                        callParam.id = context.mCallData.mInFocusCallId;
                        // An answered call remembers whether bluetooth was the route, so the route
                        // can be restored after the cellular call.
                        if (context.mCallData.mFgCallDetails.mHasCallBeenAnswered == true) {
                            context.mPrevUsingBT = context.mCallData.mAudioVideoDetails.mCurrentAudioRoute == AudioRoute.BLUETOOTH;
                            // Only going off-hook holds the VoIP call; a ringing cellular call
                            // leaves it running, and a call already on hold gets no second
                            // HOLD_CALL.
                            if (evt == IcaAppEvent.CMD_CS_CALL_OFFHOOK) {
                                if (context.mCallData.mFgCallDetails.mIsCallOnHold == false) {
                                    D2Log.d(TAG, "CS call got answered. HOLD_CALL:");
                                    sendEvent(Csi3Event.HOLD_CALL, callParam);
                                }
                            }
                        } else {//incoming call been ringing
                            // Direction 3 is the value createCall and insertPushCall set for
                            // incoming calls; such a call is rejected and any other unanswered
                            // call is ended. Nothing is sent while the cellular call is only
                            // ringing.
                            if (context.mCallData.mFgCallDetails.direction == 3) {
                                if (evt != IcaAppEvent.CMD_NEW_INCOMING_CS_CALL_RINGING) {
                                    D2Log.d(TAG, "mCsCallExists REJECT_CALL:");
                                    sendEvent(Csi3Event.REJECT_CALL, callParam);
                                }
                            } else {
                                if (evt != IcaAppEvent.CMD_NEW_INCOMING_CS_CALL_RINGING) {
                                    sendEvent(Csi3Event.END_CALL, callParam);
                                }
                            }
                        }
                    }
                } else { //CS call hang up
                    // Cellular call ended: an answered foreground call that is on hold is resumed.
                    if (context.mCallData.mInFocusCallId != null) {
                        callParam = new Csi3CallParam();
                        callParam.id = context.mCallData.mInFocusCallId;
                        // An unanswered or still-active call gets no resume.
                        if (context.mCallData.mFgCallDetails.mHasCallBeenAnswered == true && context.mCallData.mFgCallDetails.isCallOnHold() == true) {
                            sendEvent(Csi3Event.RESUME_CALL, callParam);
                        }
                        D2Log.d(TAG, "CS call terminating:" + csCallTerminating +
                                " audio route:" + context.mCallData.mAudioVideoDetails.mCurrentAudioRoute +
                                " mPrevUsingBT:" + context.mPrevUsingBT +
                                " IsBtAudioAvailable:" + context.mCallData.mAudioVideoDetails.mIsBtAudioAvailable);
                        // The route is redone when the cellular call ended while the route was
                        // bluetooth, or when bluetooth was in use before and is still available.
                        // Handset is sent at 2 s and bluetooth at 3 s.
                        if ((csCallTerminating == true &&
                                context.mCallData.mAudioVideoDetails.mCurrentAudioRoute == AudioRoute.BLUETOOTH) ||
                                (context.mPrevUsingBT == true && context.mCallData.mAudioVideoDetails.mIsBtAudioAvailable == true)) {
                            D2Log.d(TAG, "Redo bluetooth audio route");
                            // redo handset first
                            context.mHandler.sendMessageDelayed(context.mHandler.obtainMessage(AUDIO_ROUTE_HANDSET), DELAY_AUDIO_ROUTE_HANDSET);
                            //switch to bluetooth
                            context.mHandler.sendMessageDelayed(context.mHandler.obtainMessage(AUDIO_ROUTE_BLUETOOTH), DELAY_AUDIO_ROUTE_BLUETOOTH);
                        }
                    }
                    // Cleared after every hang-up, so the remembered bluetooth use covers only one
                    // cellular call.
                    context.mPrevUsingBT = false;
                }
                break;
            }
        }
    }

    /**
     * Creates a call for a dial command or an incoming call after a series of gates. A call is
     * refused when the user is unavailable, a cellular call exists, two calls exist, or an
     * incoming call arrives while the single call is unanswered or call waiting is off. Push calls
     * are parked, and otherwise the current call moves to the background before the new one is set
     * up.
     */
    protected final void createCall(IpCallStateContext context, IcaAppEvent evt, IcaAppParam param) {
        // Each attempt starts with no "not sent" error; the gates below may set one for the UI
        // event that follows.
        context.mCallData.mCallNotSentError = "";
        // A missing address falls back to eventData and is written back into param, so later steps
        // that read param.address see the same value.
        String remote = param.address;
        if (TextUtils.isEmpty(remote) == true) {
            remote = param.eventData;
            param.address = remote;
        }
        // An empty address after the fallback creates nothing and sends nothing to the service.
        if (TextUtils.isEmpty(remote) == true) {
            D2Log.e(TAG, "UI call cannot make: address is empty");
        } else {
            // Incoming calls while the user is marked unavailable are answered with
            // UNAVAILABLE_CALL, not REJECT_CALL.
            if (evt == IcaAppEvent.NEW_INCOMING_CALL &&
                    PrefSettingUtils.isAvailableEnabled(context.mContext) == false) {
                D2Log.d(TAG, "User is not available");
                silentlyTerminateCall(context, evt, param, false);
                return;
            } else if (context.mCsCallExists == true) {
                D2Log.d(TAG, "There are CS call");
                context.mCallData.mCallNotSentError = context.mContext.getString(R.string.call_error_notification_call_not_sent);
                silentlyTerminateCall(context, evt, param, false);
                return;
            } else if (context.mCallData.mNumOfCalls == 2) {
                if (evt == IcaAppEvent.NEW_INCOMING_CALL &&
                        context.mCallData.mFgCallDetails.pushIncomingCall == false) {
                    context.mCallData.mCallNotSentError = context.mContext.getString(R.string.err_too_many_calls);
                    D2Log.e(TAG, "Too many calls thus we reject any incoming call");
                    silentlyTerminateCall(context, evt, param, true);
                }
                // Returns for dial commands too, so a third outgoing call is dropped without any
                // service command.
                return;
            } else if (context.mCallData.mNumOfCalls == 1 &&
                    context.mCallData.mFgCallDetails != null &&
                    context.mCallData.mFgCallDetails.hasCallBeenAnswered() == false) {
                // foreground not active call thus we reject any incoming call
                if (evt == IcaAppEvent.NEW_INCOMING_CALL &&
                        context.mCallData.mFgCallDetails.pushIncomingCall == false &&
                        param.pushCall == false) {
                    // An incoming call during an unanswered single call is rejected unless either
                    // call came from push.
                    D2Log.e(TAG, "foreground not active call thus we reject any incoming call.");
                    silentlyTerminateCall(context, evt, param, true);
                    return;
                }
            } else if (context.mCallData.mNumOfCalls == 1 &&
                    context.mCallData.mFgCallDetails != null &&
                    context.mCallData.mFgCallDetails.hasCallBeenAnswered() == true) {
                // call waiting is disabled while a call is in progress thus we reject any incoming call
                if (evt == IcaAppEvent.NEW_INCOMING_CALL &&
                        context.mCallData.mFgCallDetails.pushIncomingCall == false &&
                        param.pushCall == false &&
                        PrefSettingUtils.isCallWaitingEnabled(context.mContext) == false) {
                    // With call waiting off, a second incoming call during an answered call is
                    // rejected.
                    D2Log.e(TAG, "call waiting disabled and currently in-call so reject any incoming call.");
                    silentlyTerminateCall(context, evt, param, true);
                    return;
                }
            }
            // Push incoming calls and push insert events never reach the regular call setup below;
            // insertPushCall registers them with the service instead.
            if (param.pushCall == true &&
                    (evt == IcaAppEvent.NEW_INCOMING_CALL || evt == IcaAppEvent.INSERT_PUSH_INCOMING_CALL)) {
                insertPushCall(context, evt, remote, param);
                return;
            }
            // moveForegroundCall returns false only for a dial while the single call is
            // unanswered; in that case no call is created.
            if (TextUtils.isEmpty(remote) == false && moveForegroundCall(context, evt) == true) {
                switch (evt) {
                    // A real incoming INVITE. If a push placeholder with the same call id is
                    // parked, it becomes the foreground call and stops being a push call;
                    // otherwise new call details are built. Either way the call is marked incoming
                    // with direction 3 and counted.
                    case NEW_INCOMING_CALL: {
                        // Without a call id nothing is created here, although the previous
                        // foreground call has already been moved to the background.
                        if (param.callId != null) {
                            D2Log.d(TAG, "NEW_INCOMING_CALL get mVoipPushCalls id:" + param.callId);
                            // Placeholders are keyed by the id the service returned in
                            // insertPushCall, so the INVITE must carry that same id to pick one
                            // up.
                            CallDetails callDetails = context.mVoipPushCalls.get(param.callId);
                            if (callDetails != null) {
                                context.mVoipPushCalls.remove(param.callId);
                                callDetails.pushIncomingCall = false;
                                D2Log.d(TAG, "INVITE comes. callInfo: " + callDetails.callInfo);
                            } else {
                                D2Log.d(TAG, "INVITE to create a call");
                                callDetails = new CallDetails(new Participant(remote), param.groupExtension,
                                        param.branchGroupExtension, null);
                            }
                            context.mCallData.mFgCallDetails = callDetails;
                            context.mCallData.mFgCallDetails.getDefaultParticipant().setBridged(false);
                            context.mCallData.mFgCallDetails.direction = 3;
                            context.mCallData.mNumOfCalls++;
                            context.mCallData.mInFocusCallId = param.callId;
                        }
                        break;
                    }
                    case CMD_DIAL_INTENT_AUDIO:
                    case CMD_DIAL_INTENT_VIDEO:
                    case NEW_INCOMING_CALL_FORWARD: {
                        // Outgoing call. Pause and wait markers are split off and only the plain
                        // number is sent with INITIATE_CALL; the full dial string stays with the
                        // call so its pause/wait queue can send the remaining DTMF later.
                        Csi3CallParam csiParam = new Csi3CallParam();
                        // A null result means the address has no pause or wait parts, and the
                        // address is sent as it is.
                        PhoneUtils.PauseWait pauseWait = PhoneUtils.parsePauseWait(remote);
                        String phoneNumber = remote;
                        if (pauseWait != null) {
                            phoneNumber = pauseWait.phoneNumber;
                        }
                        csiParam.address = phoneNumber;
                        csiParam.video = param.video;
                        // The service answers synchronously with JSON; the call is recorded only
                        // when that reply carries a call id.
                        String callId = sendEvent(Csi3Event.INITIATE_CALL, csiParam);
                        Csi3Return ret = new Gson().fromJson(callId, Csi3Return.class);
                        if (ret != null && ret.callParam != null && ret.callParam.id != null) {
                            context.mCallData.mInFocusCallId = ret.callParam.id;
                            // The participant keeps the full string, pause/wait parts included,
                            // while the number sent to the service is the plain one.
                            context.mCallData.mFgCallDetails = new CallDetails(new Participant(remote), pauseWait, param.callInfo);
                            D2Log.d(TAG, "create call ret:" + ret.callParam.id + " remote:" + phoneNumber + " callInfo:" + param.callInfo);
                            if(param.callInfo != null) {
                                context.mCallData.getFgCallDetails().callInfo = param.callInfo;
                            }
                            context.mCallData.getFgCallDetails().mIsOutboundCall = true;
                            context.mCallData.mNumOfCalls++;
                        }
                        // From here on the log line shows the number actually dialled.
                        remote = phoneNumber;
                        break;
                    }
                }
                // Every new or reused call clears pickup data in the UI and the pickup status-bar
                // notification.
                clearPickupNotify(context);
                D2Log.e(TAG, "create Call:" + remote + " num of calls:" + context.mCallData.mNumOfCalls);
            }
        }
    }

    /**
     * Frees the foreground slot for a new call. When exactly one call has a focus id, it moves to
     * the background, unless the event is a dial and that call is still unanswered. With zero
     * calls nothing moves and the result is true.
     */
    private final boolean moveForegroundCall(IpCallStateContext context, IcaAppEvent evt) {
        // Only the single-call case moves anything; with two calls the caller has already
        // returned.
        if (context.mCallData.mNumOfCalls == 1 &&
                context.mCallData.mInFocusCallId != null) {
            // A second outgoing call is refused while the first is unanswered; an incoming call is
            // still allowed to push it back.
            if (context.mCallData.mFgCallDetails.hasCallBeenAnswered() == false &&
                    (evt == IcaAppEvent.CMD_DIAL_INTENT_AUDIO
                            || evt == IcaAppEvent.CMD_DIAL_INTENT_VIDEO)) {
                D2Log.e(TAG, "ignore making more call because there is an existing inactive call.");
                return false;
            }
            // Example: answered call A is foreground and call B arrives; A's id and details move
            // to the background and the foreground slot is empty until B is stored.
            context.mCallData.mOutFocusCallId = context.mCallData.mInFocusCallId;
            context.mCallData.mBgCallDetails = context.mCallData.mFgCallDetails;
            context.mCallData.mInFocusCallId = null;
            context.mCallData.mFgCallDetails = null;
        }
        return true;
    }

    /**
     * Turns away a call without showing it. For an incoming call it builds a missed-direction
     * record only to log push calls, hides the UI event, asks the service to resume, then rejects
     * or reports unavailable. Any other event gets END_CALL.
     */
    private final void silentlyTerminateCall(IpCallStateContext context, IcaAppEvent evt, IcaAppParam param, boolean reject) {
        Csi3CallParam callParam = new Csi3CallParam();
        callParam.id = param.callId;
        callParam.address = param.address;

        // Direction 4 is the value the removal code marks as missed.
        if (evt == IcaAppEvent.NEW_INCOMING_CALL) {
            CallDetails callDetails = new CallDetails(new Participant(param.address), param.groupExtension, param.branchGroupExtension, param.callInfo);
            callDetails.getDefaultParticipant().setBridged(param.bridged);
            // The turned-away incoming call produces no UI event.
            callDetails.direction = 4;
            context.mNotifyUi = false;

            // Only push calls without a group or branch extension are logged here; other calls
            // rely on the service's own ending path.
            if (param.pushCall == true) {
                if (TextUtils.isEmpty(param.groupExtension) &&
                        TextUtils.isEmpty(param.branchGroupExtension)) {
                    D2Log.d(TAG, "silentlyTerminateCall insertCallLog:" + param.address);
                    insertCallLog(context, callDetails);
                }
                callParam.voipPush = true;
            }

            // APP_RESUME goes out before the reject or unavailable command.
            sendEvent(Csi3Event.APP_RESUME, callParam);

            // reject true sends REJECT_CALL; false sends UNAVAILABLE_CALL, as used for the
            // unavailable user and the existing cellular call.
            if(reject == true) {
                D2Log.d(TAG, "silentlyTerminateCall REJECT_CALL:");
                sendEvent(Csi3Event.REJECT_CALL, callParam);
            } else {
                D2Log.d(TAG, "silentlyTerminateCall UNAVAILABLE_CALL:");
                sendEvent(Csi3Event.UNAVAILABLE_CALL, callParam);
            }
        } else {
            // Non-incoming events, such as a dial during a cellular call, end the call by id and
            // address.
            sendEvent(Csi3Event.END_CALL, callParam);
        }
    }

    /**
     * Registers a push incoming call with the service as a voice-only INCOMING_CALL and reads the
     * id from its JSON reply. A bridged call becomes the foreground call at once; any other call
     * is parked in mVoipPushCalls under that id until the matching INVITE arrives. Returns the id,
     * or null when the service gave none or the foreground slot was refused.
     */
    private final String insertPushCall(IpCallStateContext context, IcaAppEvent evt, String remote, IcaAppParam param) {
        String callId = null;
        Csi3CallParam csiParam = new Csi3CallParam();
        csiParam.address = remote;
        // Push calls are set up voice only, whatever the caller asked for.
        csiParam.video = false; //push notification to answer with voice only
        csiParam.voipPush = true;
        csiParam.groupExtension = param.groupExtension;
        csiParam.branchGroupExtension = param.branchGroupExtension;

        callId = sendEvent(Csi3Event.INCOMING_CALL, csiParam);
        Csi3Return ret = new Gson().fromJson(callId, Csi3Return.class);
        // Without an id in the reply, no call details are created or parked.
        if (ret != null && ret.callParam != null && ret.callParam.id != null) {
            CallDetails callDetails = new CallDetails(new Participant(remote), param.groupExtension, param.branchGroupExtension, param.callInfo);
            callDetails.callInfo = param.callInfo;
            D2Log.d(TAG, "insertPushCall callParam id:" + ret.callParam.id + " callInfo:" + param.callInfo +
                    " groupExtension:" + param.groupExtension + " participant:" + callDetails.getDefaultParticipant() + " remoteAddress:" + remote);
            callDetails.getDefaultParticipant().setBridged(param.bridged);
            callDetails.direction = 3;
            callDetails.pushIncomingCall = true;
            callDetails.groupExtension = param.groupExtension;
            callDetails.branchGroupExtension = param.branchGroupExtension;

            // A bridged push call takes the foreground slot straight away, moving any single
            // existing call to the background first.
            if(param.bridged == true) {
                // For a push insert event the dial-only refusal never applies, so this branch is
                // reached only with a dial event.
                if (moveForegroundCall(context, evt) == false) {
                    return null;
                }
                context.mCallData.mFgCallDetails = callDetails;
                context.mCallData.mInFocusCallId = ret.callParam.id;
                context.mCallData.mNumOfCalls++;
            } else {
                D2Log.d(TAG, "insertPushCall into mVoipPushCalls callParam id:" + ret.callParam.id);
                // Parked calls are not counted in mNumOfCalls and have no focus id, so the gates
                // in createCall do not see them.
                context.mVoipPushCalls.put(ret.callParam.id, callDetails);
            }

            // createCall ignores this return value; it matters only to other callers.
            callId = ret.callParam.id;
        } else {
            callId = null;
        }
        return callId;
    }

    /**
     * Ends the first parked push call whose remote address equals the given address. It scans the
     * parked map, sends INCOMING_CALL_END for the found id and removes the entry. Returns that id,
     * or null when nothing matched.
     */
    private final String removePushCall(IpCallStateContext context, String remote)
    {
        String id = null;
        Iterator<String> iterator = context.mVoipPushCalls.keySet().iterator();
        CallDetails callDetails;

        // The match is on exact string equality, so number formats must agree; iteration order of
        // the HashMap decides which of two equal addresses is removed.
        while (iterator.hasNext()) {
            String key = iterator.next();
            callDetails = context.mVoipPushCalls.get(key);
            if (callDetails != null) {
                // The loop stops at the first match, so at most one parked call is ended per call.
                if (callDetails.getDefaultRemoteAddress().equals(remote) == true) {
                    id = key;
                    break;
                }
            }
        }

        // With no match, nothing is sent and the map is unchanged.
        if(TextUtils.isEmpty(id) == false) {
            Csi3CallParam csiParam = new Csi3CallParam();
            csiParam.address = remote;
            csiParam.video = false; //push notification to answer with voice only
            csiParam.voipPush = true;
            csiParam.id = id;

            // The service is told about the removal before the parked entry is dropped.
            sendEvent(Csi3Event.INCOMING_CALL_END, csiParam);

            context.mVoipPushCalls.remove(id);
        }

        return id;
    }

    /**
     * Removes a call that ended, failed or was withdrawn by push. It resolves the id, takes the
     * call out of its slot, promotes the background call when the foreground one ends, and then
     * records analytics, the final direction, the ended tone and the call log. Events for an
     * unknown id are hidden from the UI.
     */
    protected final void removeCall(IpCallStateContext context, IcaAppEvent evt, IcaAppParam param) {
        boolean answered = false;
        // Needs a call id or an address, and at least one counted call; otherwise only a log line
        // results and the UI event still goes out.
        if (TextUtils.isEmpty(param.callId) == true && TextUtils.isEmpty(param.address) == true) {
            D2Log.e(TAG, "removeCall : cannot remove callId and address is empty");
        } else if (context.mCallData.mNumOfCalls == 0) {
            D2Log.e(TAG, "UI call cannot remove: there is no existing call.");
        } else {
            // With only an address, the id is taken from the foreground call first and then from
            // the background call whose remote address matches exactly.
            if (TextUtils.isEmpty(param.callId) == true &&
                    TextUtils.isEmpty(param.address) == false) {
                D2Log.d(TAG, "removeCall : callId is empty:" + param.address);
                // answered records whether the matched call was picked up, which decides whether a
                // push withdrawal must reject it.
                if (context.mCallData.mFgCallDetails != null &&
                        context.mCallData.mFgCallDetails.getDefaultRemoteAddress().equals(param.address) == true) {
                    param.callId = context.mCallData.mInFocusCallId;
                    answered = context.mCallData.mFgCallDetails.hasCallBeenAnswered();
                } else if (context.mCallData.mBgCallDetails != null &&
                        context.mCallData.mBgCallDetails.getDefaultRemoteAddress().equals(param.address) == true) {
                    param.callId = context.mCallData.mOutFocusCallId;
                    answered = context.mCallData.mBgCallDetails.hasCallBeenAnswered();
                }

                // A withdrawn push call: an unanswered matching call is rejected, the parked entry
                // is ended, and the method returns before any call slot or log changes.
                if (evt == IcaAppEvent.REMOVE_PUSH_INCOMING_CALL &&
                        param.pushCall == true) {
                    // An answered call is not rejected here, though its parked entry is still
                    // removed below.
                    if (TextUtils.isEmpty(param.callId) == false && answered == false) {
                        Csi3CallParam csiParam = new Csi3CallParam(param.callId, param.address);
                        csiParam.voipPush = true;

                        D2Log.d(TAG, "REMOVE_PUSH_INCOMING_CALL REJECT_CALL:");
                        sendEvent(Csi3Event.REJECT_CALL, csiParam);
                    }
                    // Runs even when no slot matched, because the call may only be parked.
                    removePushCall(context, param.address);

                    D2Log.d(TAG, "remove a push call, skip writing call log");
                    return;
                }
            }

            // From here on callDetails holds the removed call, or stays null for a merge id or an
            // unknown id.
            CallDetails callDetails = null;
            // A null id, left when the address matched neither call, changes no call.
            if (param.callId == null) {
                // An unknown call produces no UI event for this end.
                context.mNotifyUi = false;
            } else if (param.callId.equals(context.mCallData.mInFocusCallId) == true) {
                // The foreground call ended: the only call clears its slot; otherwise the
                // background call is promoted.
                callDetails = context.mCallData.mFgCallDetails;
                if (context.mCallData.mNumOfCalls == 1) {
                    D2Log.d(TAG, "remove the only fg call");
                    context.mCallData.mInFocusCallId = null;
                    context.mCallData.mFgCallDetails = null;
                    context.mCallData.mNumOfCalls--;
                } else {    // bring bg call to fg
                    // Promotion moves the background id and details to the foreground and empties
                    // the background slot.
                    D2Log.d(TAG, "bring bg call to fg.");
                    context.mCallData.mInFocusCallId = context.mCallData.mOutFocusCallId;
                    context.mCallData.mFgCallDetails = context.mCallData.mBgCallDetails;
                    context.mCallData.mOutFocusCallId = null;
                    context.mCallData.mBgCallDetails = null;
                    context.mCallData.mNumOfCalls--;

                    // A promoted call that was on hold is resumed so the user is not left with a
                    // held call.
                    if (context.mCallData.mFgCallDetails.isCallOnHold() == true) {
                        sendEvent(Csi3Event.RESUME_CALL, new Csi3CallParam(context.mCallData.mInFocusCallId,
                                context.mCallData.mFgCallDetails.getDefaultRemoteAddress()));
                    }
                    // Mute is global on the service but remembered per call, so when the two
                    // differ the global state is set to the promoted call's. Example: the promoted
                    // call was muted (true) and global mute is off (false); XOR gives true, so
                    // global mute becomes true and MUTE_ON is sent.
                    boolean isMuteDifferent = context.mCallData.mFgCallDetails.mIsMuted ^ context.mCallData.mAudioVideoDetails.mIsAudioMuteOn;
                    if (isMuteDifferent == true) {
                        // apply the mute status of the call brought to foreground
                        D2Log.d(TAG, "adjust mute status:" + context.mCallData.mFgCallDetails.mIsMuted);
                        context.mCallData.mAudioVideoDetails.mIsAudioMuteOn = context.mCallData.mFgCallDetails.mIsMuted;
                        if (context.mCallData.mAudioVideoDetails.mIsAudioMuteOn == true) {
                            sendEvent(Csi3Event.MUTE_ON, new Csi3CallParam());
                        } else {
                            sendEvent(Csi3Event.MUTE_OFF, new Csi3CallParam());
                        }
                    }
                }
            } else if (param.callId.equals(context.mCallData.mOutFocusCallId) == true) {
                // A background call that ended just empties its slot; the foreground call is left
                // as it is.
                callDetails = context.mCallData.mBgCallDetails;
                context.mCallData.mOutFocusCallId = null;
                context.mCallData.mBgCallDetails = null;
                context.mCallData.mNumOfCalls--;
            } else if (param.callId.equals(context.mCallData.mMergeCallId) == true) {
                // An ended merge leg only clears the merge id; no call count or log changes.
                context.mCallData.mMergeCallId = null;
            } else {
                // Any other id is hidden from the UI.
                context.mNotifyUi = false;
            }

            // Post-processing runs only for a removed foreground or background call.
            if(callDetails != null) {
                // The timer is stopped before anything reads the saved duration for analytics or
                // logs.
                callDetails.stopCallTimer();

                D2Log.d(TAG, "callDetails direction:" + callDetails.direction + " eventType:" + evt
                        + " answer:" + callDetails.mHasCallBeenAnswered
                        + " group:" + callDetails.groupExtension
                        + " branch group:" + callDetails.branchGroupExtension
                        + " mCalleeTeamId:" + (callDetails.callInfo != null ? callDetails.callInfo.mCalleeTeamId : ""));

                // Analytics are recorded for answered calls only, with the number of bad-quality
                // events; a count of 0 counts as a good call.
                if(callDetails.mHasCallBeenAnswered == true) {
                    Map<String, Object> props = new HashMap<>();
                    if(callDetails.mBadCallQualityCount > 0) {
                        props.put("result", "bad_call");
                        props.put("bad_event_count", callDetails.mBadCallQualityCount);
                    }
                    else {
                        props.put("result", "good_call");
                        props.put("bad_event_count", callDetails.mBadCallQualityCount);
                    }
                    D2Log.d(TAG, "CALL_QUALITY_RESULT:" + callDetails.mBadCallQualityCount);
                    AnalyticsUtils.addEvent(context.mContext, CallEvent.CALL_QUALITY_RESULT, props);
                }

                // Rewrites the direction from the end reason. An unanswered incoming call (3)
                // ended here becomes 5, rejected; the same call ended remotely or failed becomes
                // 4, missed. An unanswered outgoing call (1) becomes 2, cancelled, for either
                // reason.
                switch (evt) {
                    case CALL_PROGRESS_ENDED_LOCAL:
                        if (callDetails.direction == 3 &&
                                callDetails.mHasCallBeenAnswered == false) {
                            callDetails.direction = 5; //rejected
                        } else if (callDetails.direction == 1 &&
                                callDetails.mHasCallBeenAnswered == false) {
                            callDetails.direction = 2; //cancelled
                        }
                        break;
                    case CALL_FAILED:
                    case CALL_PROGRESS_ENDED_REMOTE:
                        // Failure and remote end share this branch because CALL_REJECTED maps to a
                        // remote end.
                        if (callDetails.direction == 3 &&
                                callDetails.mHasCallBeenAnswered == false) {
                            callDetails.direction = 4; //missed
                        } else if (callDetails.direction == 1 &&
                                callDetails.mHasCallBeenAnswered == false) {
                            callDetails.direction = 2; //cancelled
                        }
                        // The ended tone plays one second later for failures, cancelled outgoing
                        // calls and answered calls; an unanswered incoming call that becomes
                        // missed plays none.
                        if( evt == IcaAppEvent.CALL_FAILED  ||
                                callDetails.direction == 2 ||
                                callDetails.mHasCallBeenAnswered == true) {
                            context.mHandler.sendMessageDelayed(context.mHandler.obtainMessage(PLAY_CALL_ENDED_TONE), 1000);
                        }
                        break;
                }

                // A conference reports each participant with the saved duration through
                // updateCallLog, which is empty in this class; a non-conference call is logged
                // through insertCallLog.
                if (callDetails.isCallConference() == true) {
                    Iterator<Participant> iParticipant = callDetails.getParticipants().iterator();
                    while (iParticipant.hasNext()) {
                        Participant p = iParticipant.next();
                        updateCallLog(context, callDetails.mSavedDuration, p.getCompareAddress());
                    }
                } else if (callDetails.getDefaultRemoteAddress().equals("*87") == false) {
                    // Missed calls that belong to a team, group or branch are not logged here;
                    // every other call except the *87 address is.
                    if (callDetails.direction == 4 && callDetails.callInfo!= null &&
                            TextUtils.isEmpty(callDetails.callInfo.mCalleeTeamId) == false) {
                        //do nothing
                    } else if (callDetails.direction == 4 &&
                            TextUtils.isEmpty(callDetails.groupExtension) == false) {
                        //do nothing
                    } else if (callDetails.direction == 4 &&
                            TextUtils.isEmpty(callDetails.branchGroupExtension) == false) {
                        //do nothing
                    } else {
                        // insertCallLog may defer a missed call until its activity is checked on
                        // the server.
                        insertCallLog(context, callDetails);
                    }
                }
            }
        }
    }

    /**
     * Counted calls only; parked push calls and merge legs are not included.
     */
    protected final int getNumOfCalls(IpCallStateContext context) {
        return context.mCallData.mNumOfCalls;
    }

    /**
     * Exchanges the foreground and background calls: it holds the call going to the background,
     * resumes the one coming forward, and applies the promoted call's own mute state. Needs
     * exactly two calls with both ids and both details present.
     */
    protected final void swapCall(IpCallStateContext context, IcaAppEvent evt, IcaAppParam param) {
        // With any other count, or missing data, nothing changes and no command is sent.
        if (context.mCallData.mNumOfCalls != 2) {
            D2Log.e(TAG, "UI calls cannot swap: there is no 2 existing calls.");
        } else if (context.mCallData.mInFocusCallId == null ||
                context.mCallData.mOutFocusCallId == null ||
                context.mCallData.mFgCallDetails == null ||
                context.mCallData.mBgCallDetails == null) {
            D2Log.e(TAG, "UI calls cannot swap: insufficient call data");
        } else {
            // The old foreground values are kept in locals because the slots are overwritten
            // before they move to the background.
            String csiId = context.mCallData.mInFocusCallId;
            CallDetails details = context.mCallData.mFgCallDetails;

            context.mCallData.mInFocusCallId = context.mCallData.mOutFocusCallId;
            context.mCallData.mFgCallDetails = context.mCallData.mBgCallDetails;

            context.mCallData.mOutFocusCallId = csiId;
            context.mCallData.mBgCallDetails = details;

            // Hold is sent before resume, so the two calls are never both active.
            sendEvent(Csi3Event.HOLD_CALL, new Csi3CallParam(context.mCallData.mOutFocusCallId,
                    context.mCallData.mBgCallDetails.getDefaultRemoteAddress()));
            sendEvent(Csi3Event.RESUME_CALL, new Csi3CallParam(context.mCallData.mInFocusCallId,
                    context.mCallData.mFgCallDetails.getDefaultRemoteAddress()));

            // Same mute matching as on promotion in removeCall: global mute follows the call now
            // in front.
            boolean isMuteDifferent = context.mCallData.mFgCallDetails.mIsMuted ^ context.mCallData.mAudioVideoDetails.mIsAudioMuteOn;
            if (isMuteDifferent == true) {
                // apply the mute status of the call brought to foreground
                D2Log.d(TAG, "adjust mute status:" + context.mCallData.mFgCallDetails.mIsMuted);
                context.mCallData.mAudioVideoDetails.mIsAudioMuteOn = context.mCallData.mFgCallDetails.mIsMuted;
                if (context.mCallData.mAudioVideoDetails.mIsAudioMuteOn == true) {
                    sendEvent(Csi3Event.MUTE_ON, new Csi3CallParam());
                } else {
                    sendEvent(Csi3Event.MUTE_OFF, new Csi3CallParam());
                }
            }
        }
    }

    /**
     * Starts a merge of the two calls. It sends the mapped merge command with the foreground id as
     * the call id and both ids as legs, and stores the returned id as the merge id. Nothing is
     * sent without exactly two complete calls or while another merge is in progress.
     */
    protected final void mergeCall(IpCallStateContext context, IcaAppEvent evt, IcaAppParam param) {
        if (context.mCallData.mNumOfCalls != 2) {
            D2Log.e(TAG, "UI calls cannot merge: there is no 2 existing calls.");
        } else if (context.mCallData.mInFocusCallId == null ||
                context.mCallData.mOutFocusCallId == null ||
                context.mCallData.mFgCallDetails == null ||
                context.mCallData.mBgCallDetails == null) {
            D2Log.e(TAG, "UI calls cannot merge: insufficient call data");
        } else {
            // A stored merge id blocks another merge until the merge is accepted or ends.
            if (TextUtils.isEmpty(context.mCallData.mMergeCallId) == false) {
                D2Log.e(TAG, "There is an in-progress merging call");
            } else {
                // populateCallParam runs first, so fields it sets are not overwritten by the ids
                // below.
                Csi3CallParam callParam = new Csi3CallParam();
                populateCallParam(evt, param, callParam);
                callParam.id = context.mCallData.mInFocusCallId;
                callParam.fgCallId = context.mCallData.mInFocusCallId;
                callParam.bgCallId = context.mCallData.mOutFocusCallId;

                // The merge completes later when CALL_PROGRESS_ACCEPTED arrives with the
                // conference flag and this id, through updateCallMerged.
                int csiCmd = ICA_TO_CSI.get(evt);
                String callId = sendEvent(csiCmd, callParam);
                Csi3Return ret = new Gson().fromJson(callId, Csi3Return.class);
                if (ret != null && ret.callParam != null && ret.callParam.id != null) {
                    D2Log.d(TAG, "mergeCall ret:" + ret.callParam.id);
                    // Without an id in the reply, no merge id is stored and a new merge may be
                    // tried.
                    context.mCallData.mMergeCallId = ret.callParam.id;
                }
            }
        }
    }

    /**
     * Sends the mapped service command for a UI button to the foreground call, with its push flag
     * and remote address and any event-specific fields.
     */
    protected final void processFgCall(IpCallStateContext context, IcaAppEvent evt, IcaAppParam param) {
        // Without a foreground call no command is sent; an end button is still fed back into the
        // context's service-event path as event 15 with an empty parameter, so the state handlers
        // run for it.
        String callId = context.getInFocusCallId();
        Csi3CallParam callParam = null;
        if (callId != null) {
            callParam = new Csi3CallParam();
            callParam.id = callId;
            // The push flag lets the service treat a push call that is being answered or ended
            // differently from a regular one.
            callParam.voipPush = context.IsInFocusPushIncomingCall();
            callParam.address = context.getInFocusCallAddress();

            populateCallParam(evt, param, callParam);
            int csiCmd = ICA_TO_CSI.get(evt);
            sendEvent(csiCmd, callParam);
        } else {
            D2Log.e(TAG, "processFgCall for null fg call id");
            if (IcaAppEvent.CMD_BUTTON_END == evt) {
                context.processEvent(15, new Csi3CallParam());
            }
        }
    }

    /**
     * When answer is pressed while an unanswered background call exists, that call is dropped so
     * it cannot also connect: an outgoing one is ended, an incoming one is rejected.
     */
    protected final void processGlareCase(IpCallStateContext context, IcaAppEvent evt, IcaAppParam param) {
        String bCallId = context.getOutFocusCallId();
        // Only an unanswered background call with an id, and only the answer button, take this
        // path.
        if(bCallId != null &&
                context.mCallData.mBgCallDetails.mHasCallBeenAnswered == false &&
                evt == IcaAppEvent.CMD_BUTTON_ANSWER) {
            Csi3CallParam callParam = new Csi3CallParam();
            callParam.id = bCallId;
            // an unanswered background outbound call is ended, an incoming one is rejected
            if(context.mCallData.mBgCallDetails.mIsOutboundCall == true) {
                sendEvent(Csi3Event.END_CALL, callParam);
            } else {
                D2Log.d(TAG, "processGlareCase REJECT_CALL:");
                sendEvent(Csi3Event.REJECT_CALL, callParam);
            }
        }
    }

    /**
     * Sends DTMF or a consultative transfer that names both calls: the foreground id as the call
     * and the background id as the second leg. Other events, or fewer than two complete ids, send
     * nothing.
     */
    protected final void processMultiCalls(IpCallStateContext context, IcaAppEvent evt, IcaAppParam param) {
        String fgCallId = context.getInFocusCallId();
        String bgCallId = context.getOutFocusCallId();
        if (getNumOfCalls(context) == 2 && fgCallId != null && bgCallId != null) {
            switch (evt) {
                case CMD_BUTTON_DTMF:
                case CMD_BUTTON_CONSULTATIVE_TRANSFER: {
                    Csi3CallParam csiParam = new Csi3CallParam();
                    populateCallParam(evt, param, csiParam);
                    csiParam.id = fgCallId;
                    csiParam.bgCallId = bgCallId;

                    int csiCmd = ICA_TO_CSI.get(evt);
                    sendEvent(csiCmd, csiParam);
                    break;
                }
            }
        }
    }

    /**
     * Copies the event-specific fields from the UI parameter into the service parameter: the
     * statistics flag, DTMF digits, or a transfer or forward target with its pause and wait parts
     * removed.
     */
    protected final void populateCallParam(IcaAppEvent evt, IcaAppParam param, Csi3CallParam csiParam) {
        switch (evt) {
            case CMD_IN_CALL_STATISTICS_START: {
                csiParam.notifyCallStat = param.notifyCallStat;
                break;
            }
            case CMD_BUTTON_DTMF: {
                csiParam.dtmfDigits = param.eventData;
                break;
            }
            // Only the plain number of a transfer or forward target is sent to the service.
            case CMD_BUTTON_ATTENDED_TRANSFER:
            case CMD_DIAL_INTENT_FORWARD: {
                csiParam.address = param.eventData;
                PhoneUtils.PauseWait pauseWait = PhoneUtils.parsePauseWait(csiParam.address);
                if (pauseWait != null) {
                    csiParam.address = pauseWait.phoneNumber;
                }
                break;
            }
            // Answer only logs; the push flag was already set by the caller.
            case CMD_BUTTON_ANSWER: {
                if (csiParam.voipPush == true) {
                    D2Log.d(TAG, "pick up the voip push call");
                }
                break;
            }
        }
    }

    /**
     * Applies one event to the shared call data. Audio and video state are updated first, then
     * call events create, remove, hold, merge, accept or swap calls, and finally the failure text,
     * the not-sent error and the empty-call fields are cleaned up. Synchronized on the state
     * object, which is shared by every context.
     */
    private synchronized void updateCallData(IpCallStateContext context, IcaAppEvent evt, IcaAppParam param) {
        D2Log.d(TAG, " updateCallData:" + evt);
        // Runs before call creation, so for the first call audio details are still reset to
        // defaults, as there are zero calls at that point.
        updateAudioVideoDetails(context, evt, param);
        // Events not listed below change only the audio details and the cleanup at the end.
        switch (evt) {
            case CALL_PROGRESS_RESUMED:
            case CALL_PROGRESS_ON_HOLD: {
                updateCallOnHold(context, evt, param);
                break;
            }
            case CMD_DIAL_INTENT_VIDEO:
            case CMD_DIAL_INTENT_AUDIO:
            case NEW_INCOMING_CALL:
            case NEW_INCOMING_CALL_FORWARD:
            case INSERT_PUSH_INCOMING_CALL:
                // A push insert event reaches createCall too, where it is sent on to
                // insertPushCall.
                createCall(context, evt, param);
                break;
            case CALL_PROGRESS_ENDED_LOCAL:
            case CALL_PROGRESS_ENDED_REMOTE:
            case CALL_FAILED:
            case REMOVE_PUSH_INCOMING_CALL: {
                removeCall(context, evt, param);
                break;
            }
            case CMD_BUTTON_MERGE_CALL: {
                mergeCall(context, evt, param);
                break;
            }
            // Acceptance of the foreground call starts its timer, marks it answered and asks the
            // server about its activity one second later on a new thread; a background call that
            // is not on hold is then held.
            case CALL_PROGRESS_ACCEPTED: {
                // Matching is by id: foreground, then background, then the merge id for conference
                // acceptance.
                if(param.callId != null && param.callId.equals(context.mCallData.mInFocusCallId) == true) {
                    if(context.mCallData.mFgCallDetails != null) {
                        context.mCallData.mFgCallDetails.startCallTimer();
                        context.mCallData.mFgCallDetails.mHasCallBeenAnswered = true;

                        // The activity check is delayed by one second and run off the timer
                        // thread; each accept creates its own Timer.
                        Timer timer = new Timer();
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkActiveCallActivity(context, context.mCallData.mFgCallDetails);
                                        }
                                    }).start();
                            }
                        };
                        timer.schedule(timerTask, 1000);
                    }
                    // Holding the other call keeps only the newly accepted one active.
                    if(context.mCallData.mBgCallDetails != null &&
                            context.mCallData.mBgCallDetails.isCallOnHold() == false) {
                        sendEvent(Csi3Event.HOLD_CALL, new Csi3CallParam(context.mCallData.mOutFocusCallId,
                                context.mCallData.mBgCallDetails.getDefaultRemoteAddress()));
                    }
                }
                else if(param.callId != null && param.callId.equals(context.mCallData.mOutFocusCallId) == true) {
                    // An accepted background call starts its timer and is marked answered, with no
                    // hold and no activity check.
                    if(context.mCallData.mBgCallDetails != null) {
                        context.mCallData.mBgCallDetails.startCallTimer();
                        context.mCallData.mBgCallDetails.mHasCallBeenAnswered = true;
                    }
                }
                else if(param.conference == true) {
                    // Only a conference acceptance whose id equals the stored merge id completes
                    // the merge.
                    if (param.callId != null && param.callId.equals(context.mCallData.mMergeCallId) == true) {
                        updateCallMerged(context, evt, param);
                    }
                }
                break;
            }
            case CMD_BUTTON_SWAP_CALL: {
                swapCall(context, evt, param);
                break;
            }
        }

        // The failure text lasts for one event: any event other than CALL_FAILED clears it.
        if (TextUtils.isEmpty(context.mCallData.mCallFailedReason) == false && evt != IcaAppEvent.CALL_FAILED) {
            context.mCallData.mCallFailedReason = "";
        }

        // Known failure descriptions become localized texts; other descriptions leave the reason
        // empty.
        if(evt == IcaAppEvent.CALL_FAILED) {
            if (TextUtils.isEmpty(param.eventData) == false) {
                if (param.eventData.equals("NO_NETWORK") == true) {
                    context.mCallData.mCallFailedReason = context.mContext.getString(R.string.err_no_network);
                } else if (param.eventData.equals("ACCOUNT_UNREGISTERED") == true) {
                    context.mCallData.mCallFailedReason = context.mContext.getString(R.string.err_account_unregistered);
                } else if (param.eventData.contains("CALL FAILED: CODE:480 REASON:Q.850;cause=16;text=\"NORMAL_CLEARING\"") == true &&
                        param.eventData.contains("RECOVER_FAILED") == true) {
                    // The recover-failure text is set only when no background call remains.
                    if(context.mCallData.mBgCallDetails == null) {
                        context.mCallData.mCallFailedReason = context.mContext.getString(R.string.err_remote_ended);
                    }
                }
            }
        }
        // The not-sent error is cleared by the next unrelated event. Dial, add-video and merge
        // events keep it, and the vport mismatch error is never cleared here.
        if (TextUtils.isEmpty(context.mCallData.mCallNotSentError) == false &&
                evt != IcaAppEvent.CMD_DIAL_INTENT_AUDIO &&
                evt != IcaAppEvent.CMD_DIAL_INTENT_VIDEO &&
                evt != IcaAppEvent.CMD_BUTTON_ADD_VIDEO &&
                evt != IcaAppEvent.CMD_BUTTON_MERGE_CALL &&
                context.mCallData.mCallNotSentError.equals(context.mContext.getString(R.string.err_mcue_vport_call_mismatch)) == false) {
            context.mCallData.mCallNotSentError = "";
        }

        // With no counted calls, both ids and both detail objects are cleared, so a zero count
        // never leaves a stale call behind.
        if (context.mCallData.mNumOfCalls == 0) {
            context.mCallData.mInFocusCallId = null;
            context.mCallData.mOutFocusCallId = null;
            context.mCallData.mFgCallDetails = null;
            context.mCallData.mBgCallDetails = null;
        }
        D2Log.d(TAG, "after updateCallData number of calls:" + context.mCallData.mNumOfCalls);
        if (context.mCallData.mFgCallDetails != null) {
            D2Log.d(TAG, " fg:" + context.mCallData.mInFocusCallId + " address:" +
                    context.mCallData.mFgCallDetails.getDefaultRemoteAddress() + " voip push:" +
                    context.mCallData.mFgCallDetails.pushIncomingCall +
                    " mIsSupervisorInvolved:" + context.mCallData.mFgCallDetails.mIsSupervisorInvolved +
                    " callInfo:" + context.mCallData.mFgCallDetails.callInfo);
        }
        if (context.mCallData.mBgCallDetails != null) {
            D2Log.d(TAG, " bg:" + context.mCallData.mOutFocusCallId + " address:" +
                    context.mCallData.mBgCallDetails.getDefaultRemoteAddress() + " voip push:" +
                    context.mCallData.mBgCallDetails.pushIncomingCall +
                    " mIsSupervisorInvolved:" + context.mCallData.mBgCallDetails.mIsSupervisorInvolved +
                    " callInfo:" + context.mCallData.mBgCallDetails.callInfo);
        }
    }

    /**
     * Asks the server for a call's activity. An activity with recording enabled marks the call as
     * recording and auto-started and tells the UI "auto_start". For a non-internal activity with
     * an ACD id it loads that ACD's recording settings, starting from the cached etag.
     * Synchronized only while the request is issued; the reply runs later on the listener's
     * thread.
     */
    private synchronized void checkActiveCallActivity(final IpCallStateContext context, final CallDetails callDetails) {
        D2Log.d(TAG, "checkActiveCallActivity callDetails:" + callDetails);
        // Calls without an activity id are never checked.
        if(callDetails == null || callDetails.callInfo == null || callDetails.callInfo.mActivityId == null) {
            return;
        }

        // Uses the account stored under the empty key; without one no request is made.
        final EvoxAccount _account = EvoxAccountDbHelper.getEvoxAccount(context.mContext, "");
        if(_account == null) {
            return;
        }

        D2Log.d(TAG, "checkActiveCallActivity ActivityId :" + callDetails.callInfo.mActivityId + " acdId:" + callDetails.callInfo.mCalleeAcdId);
        // The request carries the server address, access token, organization id and activity id.
        RestfulManager.getInstance(
                context.mContext).getActivity(new ResponseListener<ActivityResponse>() {
            @Override
            public void onResponse(Response<ActivityResponse> response) {
                ActivityItem item = ((GetActivityResponse) response.getBody()).activity;
                D2Log.d(TAG, "checkActiveCallActivity body:" + response.getBodyStr());
                if (item != null && item.call_log != null) {
                    D2Log.d(TAG, "checkActiveCallActivity acd: " + item.call_log.cx_acd_id + " recording_enable:" + item.call_log.recording_enable);
                    // Server-side recording takes priority; the ACD settings are read only when it
                    // is not enabled.
                    if (CallLogItem.ENABLE_ON.equals(item.call_log.recording_enable) == true) {
                        callDetails.mIsCallRecording = true;
                        callDetails.mIsCallRecordingAutoStart = true;
                        IcaUiFsmEvent uiEvt = new IcaUiFsmEvent(IcaAppEvent.CALL_RECORDING_UPDATE,
                                context.mCallData, "auto_start");
                        context.mCallbackRegistry.notifyEventUpdate(uiEvt);
                    } else if (TextUtils.isEmpty(item.call_log.cx_acd_id) == false && "internal".equals(item.call_log.call_direction) == false) {
                        // A cache entry is created on first use, so its etag starts null and the
                        // first settings request fetches from the start.
                        RecordingSettingObj acdObj = context.acdRecordingSetting.get(item.call_log.cx_acd_id);
                        if (acdObj == null) {
                            acdObj = new RecordingSettingObj();
                            context.acdRecordingSetting.put(item.call_log.cx_acd_id, acdObj);
                        }
                        // The cached etag makes the request return only changes since the last
                        // fetch.
                        checkAcdSettingForRecording(context, callDetails, _account, item.call_log.cx_acd_id, acdObj.etag);
                    }
                }
            }

            @Override
            public void onError(RestfulError error) {
                D2Log.d(TAG, "checkActiveCallActivity error: " + error.getResultCode() + " msg:" + error.getMessage());
            }
        }, SharedVariables.mServerAddress, _account.accessToken, _account.ouId, callDetails.callInfo.mActivityId);
    }

    /**
     * Reads an ACD's recording settings page by page, by etag. Each page updates the cached
     * inbound-direction and inbound-trigger flags and the etag. A next etag starts the next page
     * on a new thread, and the last page, or a NoMoreData result, runs the manual-recording check
     * with the cached flags.
     */
    private void checkAcdSettingForRecording(final IpCallStateContext context, final CallDetails callDetails, final EvoxAccount account, final String acdId, final String sinceEtag) {
        // The lock covers only issuing the request, not the callback.
        synchronized (this) {
            D2Log.d(TAG, "checkAcdSettingForRecording acdId:" + acdId + " sinceEtag:" + sinceEtag);
            RestfulManager.getInstance(
                    context.mContext).getAcdSetting(new ResponseListener<AcdSettingListResponse>() {
                @Override
                public void onResponse(Response<AcdSettingListResponse> response) {
                    // NoMoreData means nothing changed since the cached etag, so the cached flags
                    // are used as they are.
                    if (response.getResultCode() == Response.NoMoreData) {
                        checkAndNotifyForAcdManualRecording(context, callDetails, acdId);
                    } else {
                        // A reply without a settings list ends the chain with an error log and no
                        // UI event.
                        if (response.getBody().acd_setting_list != null) {
                            RecordingSettingObj acdObj = context.acdRecordingSetting.get(acdId);
                            if (acdObj == null) {
                                acdObj = new RecordingSettingObj();
                                context.acdRecordingSetting.put(acdId, acdObj);
                            }
                            // The etag is saved before the settings are read, so the next fetch
                            // starts after this page.
                            acdObj.etag = response.getBody().acd_setting_list.etag;
                            for (AcdSetting setting : response.getBody().acd_setting_list.acd_setting) {
                                if ("recording_call_direction_inbound".equals(setting.type) == true) {
                                    acdObj.recording_call_direction_inbound = "on".equals(setting.value) == true;
                                }
                                if ("recording_trigger_inbound".equals(setting.type) == true) {
                                    acdObj.recording_trigger_inbound_auto = "auto_start".equals(setting.value) == true;
                                }
                            }
                            // Each further page is fetched on its own thread and recurses into
                            // this method with the new etag.
                            String nextEtag = response.getBody().acd_setting_list.next_etag;
                            if (TextUtils.isEmpty(nextEtag) == false) {
                                try {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkAcdSettingForRecording(context, callDetails, account, acdId, nextEtag);
                                        }
                                    }).start();
                                } catch (Exception ex) {
                                }
                            } else {
                                checkAndNotifyForAcdManualRecording(context, callDetails, acdId);
                            }
                        } else {
                            D2Log.e(TAG, "acd_setting_list not found");
                        }
                    }
                }

                @Override
                public void onError(RestfulError error) {
                    // NoMoreData can also arrive as an error, and is treated the same as in
                    // onResponse.
                    if (error.getResultCode() == Response.NoMoreData) {
                        checkAndNotifyForAcdManualRecording(context, callDetails, acdId);
                    } else {
                        D2Log.e(TAG, "checkAcdSettingForRecording error:" + error.getResultCode());
                    }
                }
            }, SharedVariables.mServerAddress, account.accessToken, account.ouId, acdId, sinceEtag, true);
        }
    }

    /**
     * Tells the UI that manual ACD recording is available when inbound recording is on but does
     * not start automatically. The call is flagged so the UI can offer it.
     */
    private void checkAndNotifyForAcdManualRecording(IpCallStateContext context, CallDetails callDetails, String acdId) {
        D2Log.d(TAG, "checkAndNotifyForAcdManualRecording acdId:" + acdId);
        RecordingSettingObj acdObj = context.acdRecordingSetting.get(acdId);
        if(acdObj != null) {
            D2Log.d(TAG, "checkAndNotifyForAcdManualRecording recording_call_direction_inbound:" + acdObj.recording_call_direction_inbound +
                    " recording_trigger_inbound_auto:" + acdObj.recording_trigger_inbound_auto);
            // Example: direction "on" with trigger "auto_start" gives true and true and no event;
            // direction "on" with another trigger gives true and false and the event is sent.
            if (acdObj.recording_call_direction_inbound == true &&
                    acdObj.recording_trigger_inbound_auto == false) {
                callDetails.mIsCallAcdRecordingEnabled = true;
                IcaUiFsmEvent uiEvt = new IcaUiFsmEvent(IcaAppEvent.CALL_RECORDING_UPDATE,
                        context.mCallData, "acd_inbound_manual_recording_enable");
                context.mCallbackRegistry.notifyEventUpdate(uiEvt);
            }
        }
    }

    /**
     * Sets the hold flag of the call whose id matches; an empty id, zero calls or an unknown id
     * change nothing.
     */
    private void updateCallOnHold(IpCallStateContext context, IcaAppEvent evt, IcaAppParam param) {
        if(TextUtils.isEmpty(param.callId) == true) {
            D2Log.e(TAG, "UI call cannot updateCallOnHold: callId is empty.");
        } else if (context.mCallData.mNumOfCalls == 0) {
            D2Log.e(TAG, "UI call cannot updateCallOnHold: there is no existing call.");
        } else {
            // The call's hold flag follows the event: ON_HOLD gives true, RESUMED gives false.
            if (param.callId.equals(context.mCallData.mInFocusCallId) == true) {
                context.mCallData.getFgCallDetails().mIsCallOnHold = (evt == IcaAppEvent.CALL_PROGRESS_ON_HOLD) ? true : false;
                // Pending pause/wait DTMF commands are dropped on both hold and resume, so queued
                // digits are never sent after the call has been held.
                if (context.mCallData.getFgCallDetails().mPauseWait != null) {
                    context.mCallData.getFgCallDetails().mPauseWait.listPauseWait.clear();
                }
            } else if (param.callId.equals(context.mCallData.mOutFocusCallId) == true) {
                context.mCallData.getBgCallDetails().mIsCallOnHold = (evt == IcaAppEvent.CALL_PROGRESS_ON_HOLD) ? true : false;
                if (context.mCallData.getBgCallDetails().mPauseWait != null) {
                    context.mCallData.getBgCallDetails().mPauseWait.listPauseWait.clear();
                }
            }
        }
    }

    /**
     * Completes a merge. Both original calls are logged, and the merge id becomes the foreground
     * id. A new conference record holding all participants, answered and timed from now, replaces
     * both calls, and the count drops to one.
     */
    private void updateCallMerged(IpCallStateContext context, IcaAppEvent evt, IcaAppParam param) {
        if(TextUtils.isEmpty(param.callId) == true) {
            D2Log.e(TAG, "merged call id is empty.");
        } else if (context.mCallData.mNumOfCalls != 2) {
            D2Log.e(TAG, "there should be 2 call to be merged.");
        } else {
            // Logging happens before the slots are replaced, using each call's own direction and
            // saved duration.
            insertCallLog(context, context.mCallData.mFgCallDetails);
            insertCallLog(context, context.mCallData.mBgCallDetails);

            // The merge id is cleared once it becomes the foreground id, so a later end of that id
            // is handled as the foreground call.
            context.mCallData.mInFocusCallId = context.mCallData.mMergeCallId;
            context.mCallData.mMergeCallId = null;

            // Participants are combined foreground first, then background.
            List<Participant> participantList = new ArrayList<>();
            participantList.addAll(context.mCallData.mFgCallDetails.getParticipants());
            participantList.addAll(context.mCallData.mBgCallDetails.getParticipants());

            // The conference gets a fresh timer, so its duration starts at the merge.
            CallDetails conferenceDetails = new CallDetails(participantList);
            conferenceDetails.startCallTimer();
            conferenceDetails.mIsCallConference = true;

            context.mCallData.mFgCallDetails = conferenceDetails;
            context.mCallData.mFgCallDetails.mHasCallBeenAnswered = true;
            context.mCallData.mOutFocusCallId = null;
            context.mCallData.mBgCallDetails = null;
            // The background slot is cleared and the count is set directly to 1.
            context.mCallData.mNumOfCalls = 1;
        }
    }

    /**
     * Applies audio and video events to the shared audio details while any call exists; with zero
     * calls the details are reset to defaults instead, whatever the event.
     */
    private void updateAudioVideoDetails(IpCallStateContext context, IcaAppEvent evt, IcaAppParam param) {
        AudioVideoDetails details = context.mCallData.mAudioVideoDetails;
        // The count is read before updateCallData creates or removes a call for this event.
        if(context.mCallData.mNumOfCalls > 0) {
            switch (evt) {
                case CALL_PACKAGE_LOST_HIGH:
                    details.mIsPacketLossHigh = true;
                    break;
                case CALL_PACKAGE_LOST_NORMAL:
                    details.mIsPacketLossHigh = false;
                    break;
                case AUDIO_STATUS_CHANGED:
                    // AUDIO_STATUS_CHANGED comes from processAudioEvent, whose parameter is an
                    // IcaAppAudioParam, so the cast holds for that path.
                    IcaAppAudioParam audioParam = (IcaAppAudioParam) param;
                    details.mCurrentAudioRoute = audioParam.currentRoute;
                    details.mIsBtAudioAvailable = audioParam.isBtAudioAvailable;
                    break;
                case CMD_BUTTON_SPEAKER:
                    details.mCurrentAudioRoute = AudioRoute.SPEAKER;
                    break;
                case CMD_BUTTON_HANDSET:
                    details.mCurrentAudioRoute = AudioRoute.DEFAULT;
                    break;
                case CMD_BUTTON_BLUETOOTH:
                    details.mCurrentAudioRoute = AudioRoute.BLUETOOTH;
                    break;
                // Mute is stored both on the foreground call and globally; swap and promotion
                // compare the two to restore per-call mute.
                case CMD_BUTTON_MUTE_ON:
                    if (context.mCallData.mFgCallDetails != null) {
                        context.mCallData.mFgCallDetails.mIsMuted = true;
                    }
                    details.mIsAudioMuteOn = true;
                    break;
                case CMD_BUTTON_MUTE_OFF:
                    if (context.mCallData.mFgCallDetails != null) {
                        context.mCallData.mFgCallDetails.mIsMuted = false;
                    }
                    details.mIsAudioMuteOn = false;
                    break;
                case CMD_BUTTON_MUTE_VIDEO_ON:
                    details.mIsVideoMuteOn = true;
                    break;
                case CMD_BUTTON_MUTE_VIDEO_OFF:
                    details.mIsVideoMuteOn = false;
                    break;
            }
        }
        else {
            // Resetting here keeps no route or mute state between calls.
            details.resetAudioVideoDefaults();
        }
    }

    /**
     * Only logs; setNextState calls it after switching to the state.
     */
    private void stateEnter(IpCallStateContext context) {
        D2Log.e(TAG, "stateEnter " + mLabel);
    }

    /**
     * Only logs; setNextState calls it on the state being left.
     */
    protected final void stateExit(IpCallStateContext context) {
        D2Log.e(TAG, "stateExit " + mLabel);
    }

    /**
     * A SIM counts as present unless its state is absent or unknown; without a telephony service
     * the result is false and cellular call events are ignored.
     */
    private boolean checkSimCardExist(IpCallStateContext context) {
        TelephonyManager tm = (TelephonyManager) context.mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null &&
                tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT &&
                tm.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * Sends CLEAR_PICKUP_DATA to the UI and removes the pickup status-bar notification.
     */
    private void clearPickupNotify(IpCallStateContext context)
    {
        IcaUiFsmEvent uiEvt = new IcaUiFsmEvent(IcaAppEvent.CLEAR_PICKUP_DATA, context.mCallData, "");
        context.mCallbackRegistry.notifyEventUpdate(uiEvt);
        StatusBarUpdater.getInstance(context.mContext).removeNotification(
                StatusBarNotificationType.PICKUP_CALL_NOTIFICATION.mId);
    }

    /**
     * Per-instance call state shared by the state objects: call data, parked push calls,
     * cellular-call and account flags, handlers and an ACD settings cache. Observers receive
     * InCallStatusData when a call ends and ServiceStatusData when the network or registration
     * changes.
     */
    public static class IpCallStateContext extends Observable {
        protected Context mContext;
        protected IcaCallbackRegistry mCallbackRegistry;
        /**
         * Current state, replaced only through setNextState; cleanup sets it to null.
         */
        protected IpCallStateFsm mCurState;
        /**
         * Set by processCsCallEvent; while true, createCall turns away every new call.
         */
        public boolean mCsCallExists = false;
        /**
         * Shared with UI events: each IcaUiFsmEvent is built with this same object.
         */
        public final CallData mCallData = new CallData();
        /**
         * Push calls parked by insertPushCall under their service id until the real INVITE or a
         * removal arrives.
         */
        public final Map<String, CallDetails> mVoipPushCalls = new HashMap<>();
        /**
         * Cleared during one update to hide that event from the UI; updateCall sets it back to
         * true at the end.
         */
        public boolean mNotifyUi = true;
        /**
         * Calls into the listener stub arrive on a binder thread, and each is reposted here so
         * event handling runs on the main thread.
         */
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());
        /**
         * Set by code outside this class; updateCall consumes it when a call ends.
         */
        public boolean mBalanceQueryFailed = false;
        /**
         * Registration and network flags, updated from events or from getAccountStatus, and sent
         * to observers.
         */
        private boolean mRegistered = false;
        private boolean mActiveNetwork = false;
        /**
         * Delayed-job handler bound to the looper of the thread that builds the context.
         */
        private Handler mHandler;
        /**
         * Whether bluetooth was the route when a cellular call interrupted an answered call.
         */
        public boolean mPrevUsingBT = false;
        /**
         * Recording settings and etag per ACD id, kept across calls so later fetches ask only for
         * changes.
         */
        private Map<String, RecordingSettingObj> acdRecordingSetting = new HashMap<>();
        /**
         * Keeps only a weak reference, so queued messages do not keep the context alive; a message
         * arriving after the context is collected is dropped.
         */
        private static class IpCallStateContextHandler extends Handler {
            private WeakReference<IpCallStateContext> mIpCallStateContext;

            IpCallStateContextHandler(IpCallStateContext context) {
                mIpCallStateContext = new WeakReference<>(context);
            }

            @Override
            public void handleMessage(Message msg) {
                IpCallStateFsm.IpCallStateContext context = mIpCallStateContext.get();
                if (context != null) {
                    context.handleMessage(msg);
                }
            }
        }

        /**
         * Registers with the service connector at once, so events may arrive as soon as this
         * returns; every context starts in the idle state.
         */
        public IpCallStateContext(Context context) {
            mContext = context;
            // The listener field is initialized before the constructor body runs, so a non-null
            // listener is registered.
            Csi3Connector.getInstance().registerListener(mCsi3Listener);
            mCallbackRegistry = IcaCallbackRegistry.getInstance();
            mCurState = STATE_CALL_IDLE;

            createHandler();
        }

        /**
         * Routes each service event to a context method by event family, parsing the JSON
         * parameter into the matching type. Unknown codes are only logged.
         */
        private ICsi3Listener mCsi3Listener = new ICsi3Listener.Stub() {
                @Override
                public void onEvent(final int evt, final String param) throws RemoteException {
                // Runs later on the main looper, so events are handled in arrival order but after
                // this callback returns.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        D2Log.d(TAG, "onEvent:" + Csi3Event.EVENT_TO_STRING.get(evt) + " parameter:" + param);

                        // Call events go through processEvent, audio, network and account events
                        // to their own handlers, and statistics events skip the state object.
                        switch (evt) {
                            case Csi3Event.SERVICE_CONNECTED:
                                //fall-through
                            case Csi3Event.SERVICE_DISCONNECTED: {
                                processServiceEvent(evt);
                                break;
                            }
                            case Csi3Event.CALL_TRYING:
                            case Csi3Event.CALL_ACCEPTED:
                            case Csi3Event.CALL_ACCEPTING:
                            case Csi3Event.CALL_REJECTED:
                            case Csi3Event.INCOMING_CALL:
                            case Csi3Event.CALL_ON_HOLD:
                            case Csi3Event.CALL_RESUMED:
                            case Csi3Event.CALL_FAILED:
                            case Csi3Event.CALL_ENDED:
                            case Csi3Event.CALL_ENDED_REMOTE:
                            case Csi3Event.DTMF_SENT:
                            case Csi3Event.DTMF_FAILED:
                            case Csi3Event.CALL_XFER_COMPLETED:
                            case Csi3Event.CALL_XFER_FAILED:
                            case Csi3Event.CALL_CONNECTING:
                            case Csi3Event.CALL_CONNECTED: {
                                // A null or empty parameter makes Gson return null, and
                                // processEvent reads its id.
                                Csi3CallParam csiParam = new Gson().fromJson(param, Csi3CallParam.class);
                                processEvent(evt, csiParam);
                                break;
                            }
                            case Csi3Event.AUDIO_DEVICE: {
                                Csi3AudioParam evtParam = new Gson().fromJson(param, Csi3AudioParam.class);
                                processAudioEvent(evt, evtParam);
                                break;
                            }
                            case Csi3Event.NETWORK_UP:
                                //fall-through
                            case Csi3Event.NETWORK_DOWN: {
                                processNetworkEvent(evt);
                                break;
                            }
                            case Csi3Event.ACCOUNT_REGISTERED:
                                //fall-through
                            case Csi3Event.ACCOUNT_UNREGISTERED: {
                                processAccountEvent(evt);
                                break;
                            }
                            case Csi3Event.UPDATE_CALL_STAT:
                            case Csi3Event.CALL_PACK_LOST_HIGH:
                            case Csi3Event.CALL_PACK_LOST_NORMAL: {
                                Csi3CallStatParam statParam = new Gson().fromJson(param, Csi3CallStatParam.class);
                                processCallStatEvent(evt, statParam);
                                break;
                            }
                            // Events such as GET_ACCOUNT_STATUS are answered synchronously and
                            // never arrive here.
                            default: {
                                D2Log.e(TAG, "unhandle Event:" + Csi3Event.EVENT_TO_STRING.get(evt) + " parameter:" + param);
                            }
                        }
                    }
                });
            }
        };

        /**
         * Runs the delayed jobs: pause DTMF sending, wait prompts, the ended tone, audio
         * re-routing and missed-call checks. Connector errors are swallowed.
         */
        private void handleMessage(Message msg) {
            switch (msg.what) {
                // Sends the digits that were waiting out a pause.
                case PAUSE_DIAL_DTMF:
                    if(msg.obj instanceof PhoneUtils.PauseWait.Cmd) {
                        sendPauseDialDTMF((PhoneUtils.PauseWait.Cmd) msg.obj);
                    }
                    break;
                // A wait prompt is shown only if its call is still the foreground call; the
                // command carries the call id set when it was queued.
                case WAIT_DIAL_DTMF:
                    if(msg.obj instanceof PhoneUtils.PauseWait.Cmd) {
                        PhoneUtils.PauseWait.Cmd cmd = (PhoneUtils.PauseWait.Cmd) msg.obj;
                        if(this.mCallData != null && this.mCallData.mInFocusCallId != null) {
                            if (this.mCallData.mInFocusCallId.equals(cmd.mCallId) == true) {
                                showWaitDialDTMF(cmd);
                            }
                        }
                    }
                    break;
                // The ended tone plays through the UI connector, one second after removeCall asked
                // for it.
                case PLAY_CALL_ENDED_TONE:
                    try {
                        UiIcaServiceConnector.getInstance().playCallEndedTone();
                    }
                    catch (Exception e) {}
                    break;
                // Re-routing is sent as the same UI command a button press would send, so it
                // passes through the state machine again.
                case AUDIO_ROUTE_BLUETOOTH:
                    try {
                        UiIcaServiceConnector.getInstance().sendEvent(IcaAppEvent.CMD_BUTTON_BLUETOOTH, "");
                    }
                    catch (Exception e) {}
                    break;
                case AUDIO_ROUTE_HANDSET:
                    try {
                        UiIcaServiceConnector.getInstance().sendEvent(IcaAppEvent.CMD_BUTTON_HANDSET, "");
                    }
                    catch (Exception e) {}
                    break;
                // Decides whether a call logged as missed was really missed. It fetches the
                // activity and retries while the server has no call log yet. An internal activity
                // that became active, or an external one made active by this user's other device,
                // counts as answered.
                case CHECK_MISSED_CALL_ACTIVITY:
                    try {
                        D2Log.d(TAG, "CHECK_MISSED_CALL_ACTIVITY");
                        final EvoxAccount _account = EvoxAccountDbHelper.getEvoxAccount(mContext, "");
                        final CallLogObj callLogObj = (CallLogObj) msg.obj;
                        // A message without a call log object does nothing.
                        if(callLogObj == null) {
                            return;
                        }
                        final ContactCallInfo callInfo = callLogObj.callInfo;
                        // Without an account or an activity id nothing is written to the log at
                        // all.
                        if(callLogObj.callInfo == null || _account == null || callInfo == null || TextUtils.isEmpty(callInfo.mActivityId) == true) {
                            return;
                        }

                        D2Log.d(TAG, "getActivity for missed call ActivityId :" + callInfo.mActivityId);
                        RestfulManager.getInstance(
                                mContext).getActivity(new ResponseListener<ActivityResponse>() {
                            @Override
                            public void onResponse(Response<ActivityResponse> response) {
                                ActivityItem item = ((GetActivityResponse) response.getBody()).activity;
                                boolean isMissedCall = true;
                                // An activity without a call log is retried every 3 s. Example:
                                // the counter goes 0, 1, 2, 3 across three retries, and the fourth
                                // empty reply finds 3, resets it to 0 and returns without logging
                                // the call.
                                if(item != null && item.call_log == null) {
                                    if(retryCheckActivityCount >= MAX_RETRY_CHECK_ACTIVITY) {
                                        retryCheckActivityCount = 0;
                                        return;
                                    }

                                    // Any earlier pending check is dropped, so only one retry is
                                    // queued at a time.
                                    mHandler.removeMessages(CHECK_MISSED_CALL_ACTIVITY);

                                    Message msg = mHandler.obtainMessage(CHECK_MISSED_CALL_ACTIVITY);
                                    msg.obj = callLogObj;
                                    mHandler.sendMessageDelayed(msg, DELAY_CHECK_MISSED_CALL_ACTIVITY);

                                    retryCheckActivityCount++;

                                    D2Log.d(TAG, "retry later ActivityId:" + item.activity_id);
                                    return;
                                }

                                // A missing activity, or a call log without a state, leaves the
                                // call as missed.
                                if(item != null && item.call_log != null && item.call_log.call_state != null) {
                                    // maybe call was a missed call to an other user in the same team or answered by user's other device
                                    D2Log.d(TAG, "CHECK_MISSED_CALL_ACTIVITY call_state:" + item.call_log.call_state + " direction:" + item.call_log.call_direction);
                                    // For internal activities any active state means answered; for
                                    // external ones the active user must be this account's user.
                                    if ("internal".equals(item.call_log.call_direction) == true) {
                                        if (item.call_log.call_state.equals("active") == true) {
                                            D2Log.d(TAG, "an internal answered call");
                                            isMissedCall = false;
                                        }
                                    }
                                    else {
                                        // Answered elsewhere is logged as incoming, direction 3,
                                        // instead of missed.
                                        if (item.call_log.call_state.equals("active") == true &&
                                                _account.userId.equals(item.call_log.user_id) == true) {
                                            D2Log.d(TAG, "a call answered by my other device");
                                            isMissedCall = false;
                                        }
                                    }
                                }

                                // The decision is written to the log once per check.
                                logCall(isMissedCall);
                            }

                            // A failed request logs the call as missed.
                            @Override
                            public void onError(RestfulError error) {
                                D2Log.e(TAG, "CHECK_MISSED_CALL_ACTIVITY error:" + error.getResultCode());
                                logCall(true);
                            }

                            /**
                             * Logs the call as missed, updating a missed-call row of the last 10 s,
                             * or, when it was answered elsewhere, as incoming.
                             */
                            private void logCall(boolean isMissedCall) {
                                // The spam category is used only when a spam level other than
                                // "spam_non" is present; otherwise the business category takes its
                                // place.
                                String bizCat = callLogObj.callInfo.mBizCat;
                                String spamCat = null;
                                if (TextUtils.isEmpty(callLogObj.callInfo.mSpamLevel) == false &&
                                        callLogObj.callInfo.mSpamLevel.equals("spam_non") == false) {
                                    spamCat = callLogObj.callInfo.mSpamCat;
                                } else {
                                    spamCat = bizCat;
                                }

                                // With call blocking off, blocking details are not stored in the
                                // log.
                                if (PrefSettingUtils.isCallBlockingEnabled(mContext) == false) {
                                    callLogObj.callInfo.clearCallBlockingInfo();
                                }

                                D2Log.d(TAG, "isMissedCall :" + isMissedCall + " callInfo:" + callLogObj.callInfo);
                                if (isMissedCall == true) {
                                    // Looks for a missed-call row for the same address, branch and
                                    // user inserted within the last 10 000 ms; a negative id means
                                    // none.
                                    long callLogId = CallLogDbHelper.hasInsertedMissedCallLog(mContext, callLogObj.address, System.currentTimeMillis(),
                                            callLogObj.branchId, callLogObj.userId, null, 10000);
                                    // With no recent row a new one is inserted; otherwise that row
                                    // is updated in place, so one missed call does not leave two
                                    // rows.
                                    if (callLogId < 0) {
                                        CallLogDbHelper.insertNewCallLog(mContext, new CallLogDbHelper.CallLogItem(callLogObj.duration,
                                                callLogObj.address, callLogObj.direction, callLogObj.branchId, callLogObj.userId, callLogObj.groupId,
                                                callLogObj.callInfo.mBizName, spamCat, callLogObj.callInfo.mSpamLevel,
                                                callLogObj.callInfo.mNameSourceHit, callLogObj.callInfo.mAwcInfoDisplayName, callLogObj.callInfo.mAwcInfoCustomId,
                                                callLogObj.callInfo.mAwcInfoPhoneNumber, callLogObj.callInfo.mAwcInfoEmailAddr));
                                        return;
                                    }

                                    ContentValues values = new ContentValues();
                                    CallLogDbHelper.CallLogItem callLogItem = new CallLogDbHelper.CallLogItem(callLogObj.duration,
                                            callLogObj.address, callLogObj.direction, callLogObj.branchId, callLogObj.userId, callLogObj.groupId,
                                            callLogObj.callInfo.mBizName, spamCat, callLogObj.callInfo.mSpamLevel,
                                            callLogObj.callInfo.mNameSourceHit, callLogObj.callInfo.mAwcInfoDisplayName, callLogObj.callInfo.mAwcInfoCustomId,
                                            callLogObj.callInfo.mAwcInfoPhoneNumber, callLogObj.callInfo.mAwcInfoEmailAddr);

                                    CallLogDbHelper.populateCallLogItemInfo(mContext, values, callLogItem);
                                    CallLogDbHelper.updateCallLog(mContext.getContentResolver(), callLogId, values);
                                }
                                else {
                                    // An answered-elsewhere call is always inserted as a new row.
                                    CallLogDbHelper.insertNewCallLog(mContext, new CallLogDbHelper.CallLogItem(callLogObj.duration,
                                            callLogObj.address, 3,
                                            callLogObj.branchId, callLogObj.userId, callLogObj.groupId,
                                            callLogObj.callInfo.mBizName, spamCat, callLogObj.callInfo.mSpamLevel,
                                            callLogObj.callInfo.mNameSourceHit, callLogObj.callInfo.mAwcInfoDisplayName, callLogObj.callInfo.mAwcInfoCustomId,
                                            callLogObj.callInfo.mAwcInfoPhoneNumber, callLogObj.callInfo.mAwcInfoEmailAddr));
                                }
                            }
                        }, SharedVariables.mServerAddress, _account.accessToken, _account.ouId, callInfo.mActivityId);
                    }
                    catch (Exception e) {
                    }
                    break;
            }
        }

        /**
         * Events that start statistics, carry statistics or report packet loss.
         */
        private boolean isCallStatEvent(int csiEvent) {
            if(Csi3Event.CALL_ACCEPTED == csiEvent ||
                    Csi3Event.CALL_RESUMED == csiEvent ||
                    Csi3Event.UPDATE_CALL_STAT == csiEvent ||
                    Csi3Event.CALL_PACK_LOST_HIGH == csiEvent ||
                    Csi3Event.CALL_PACK_LOST_NORMAL == csiEvent) {
                return true;
            }
            return false;
        }

        /**
         * Events after which the next pause/wait command may run: acceptance of the call and each
         * DTMF result.
         */
        private boolean isPauseWaitEvent(int csiEvent) {
            if(Csi3Event.CALL_ACCEPTED == csiEvent ||
                    Csi3Event.DTMF_SENT == csiEvent ||
                    Csi3Event.DTMF_FAILED == csiEvent) {
                return true;
            }
            return false;
        }

        /**
         * UI events are handled by the current state on the caller's thread.
         */
        public final void processEvent(IcaAppEvent evt, IcaAppParam param) {
            D2Log.i(TAG, mCurState + " processEvent(ica)");
            mCurState.processEvent(this, evt, param);
        }

        /**
         * Service call events: the state handler runs first so call data already reflects the
         * event, then end notifications, the pause/wait queue and statistics.
         */
        public final void processEvent(int evt, Csi3CallParam param) {
            D2Log.i(TAG, mCurState + " processEvent(csi call)");
            // A newly accepted call starts unmuted: a global mute left on is cleared and MUTE_OFF
            // is sent before the state sees the event.
            if(Csi3Event.CALL_ACCEPTED == evt) {
                AudioVideoDetails details = mCallData.mAudioVideoDetails;
                if (details.mIsAudioMuteOn == true) {
                    // a newly accepted call starts unmuted
                    details.mIsAudioMuteOn = false;
                    Csi3Connector.getInstance().sendEvent(Csi3Event.MUTE_OFF, new Gson().toJson(new Csi3CallParam()));
                }
            }
            // The state handler sees the unmuted audio details.
            mCurState.processEvent(this, evt, param);
            processCallEndedEvent(evt, param);
            processPauseWaitEvent(evt, param);
            // Every call event is offered to statistics with the same call id;
            // processCallStatEvent ignores the ones that are not statistics events.
            Csi3CallStatParam callStatParam= new Csi3CallStatParam(param.id);
            processCallStatEvent(evt, callStatParam);
        }

        /**
         * Account events go to the state's account path, which updates call data and the UI only.
         */
        public final void processEvent(int evt, Csi3AcctParam param) {
            D2Log.i(TAG, mCurState + " processEvent(csi account)");
            mCurState.processEvent(this, evt, param);
        }

        /**
         * Service link changes go straight to the UI with the mapped event; call data is not
         * changed.
         */
        public final void processServiceEvent(int evt) {
            IcaUiFsmEvent uiEvt = new IcaUiFsmEvent(CSI_TO_ICA.get(evt), mCallData, "");
            mCallbackRegistry.notifyEventUpdate(uiEvt);
        }

        /**
         * After an end or failure, observers get the new in-call status. Failures are counted in
         * analytics under pickup failures, recovery failures or plain failures.
         */
        public final void processCallEndedEvent(int evt, Csi3CallParam param) {
            if (evt == Csi3Event.CALL_ENDED || evt == Csi3Event.CALL_ENDED_REMOTE || evt == Csi3Event.CALL_FAILED) {
                notifyInCallStatus();

                // The failure description is sent as the reason property.
                if(evt == Csi3Event.CALL_FAILED) {
                    Map<String, Object> props = new HashMap<>();
                    D2Log.d(TAG, "CALL_FAILED:" + param.address + " eventDesc:" + param.eventDesc);

                    props.put("reason", param.eventDesc);
                    // A failure whose address starts with *88 counts as a pickup failure;
                    // otherwise "RECOVER_FAILED" in the description counts as a recovery failure.
                    if(param.address != null && param.address.startsWith("*88") == true) {
                        AnalyticsUtils.addEvent(mContext, CallEvent.PICKUP_CALL_FAILED, props);
                    }
                    else if(param.address != null && param.eventDesc != null && param.eventDesc.contains("RECOVER_FAILED") == true) {
                        AnalyticsUtils.addEvent(mContext, CallEvent.RECOVER_CALL_FAILED, props);
                    }
                    else {
                        AnalyticsUtils.addEvent(mContext, CallEvent.CALL_FAILED, props);
                    }
                }
            }
        }

        /**
         * In-call status follows only whether a foreground call id exists.
         */
        public void notifyInCallStatus()
        {
            boolean inCall = isCallInProgress();
            D2Log.d(TAG, "notifyInCallStatus:" + inCall);
            InCallStatusData inCallStatus = new InCallStatusData(inCall);
            // Observable notifies only after setChanged, so each notify here is preceded by it.
            setChanged();
            notifyObservers(inCallStatus);
        }

        /**
         * Network down also clears registration, since the account cannot stay registered without
         * a network.
         */
        public final void processNetworkEvent(int evt) {
            if(evt == Csi3Event.NETWORK_UP) {
                mActiveNetwork = true;
            }
            else if (evt == Csi3Event.NETWORK_DOWN) {
                mActiveNetwork = false;
                mRegistered = false;
            }

            notifyAccountStatus();
        }

        /**
         * Registration events set the flag; observers are told in either case.
         */
        public final void processAccountEvent(int evt) {
            if (evt == Csi3Event.ACCOUNT_REGISTERED) {
                mRegistered = true;
            } else if (evt == Csi3Event.ACCOUNT_UNREGISTERED) {
                mRegistered = false;
            }

            notifyAccountStatus();
        }

        /**
         * Queries the service synchronously for network and registration status and stores them.
         * On a failed query or a reply without account data, it returns the last stored values.
         */
        public final ServiceStatusData getAccountStatus() {
            try {
                Csi3CallParam acctParam = new Csi3CallParam();
                // The request is an empty call parameter; the reply is parsed into Csi3Return.
                String retValue = Csi3Connector.getInstance().sendEvent(Csi3Event.GET_ACCOUNT_STATUS, new Gson().toJson(acctParam));
                Csi3Return csiRet = new Gson().fromJson(retValue, Csi3Return.class);
                if (csiRet != null && csiRet.acctParam != null) {
                    D2Log.i(TAG, "ServiceStatusData net:" + csiRet.acctParam.activeNetwork +
                            " acct:" + csiRet.acctParam.registered);
                    mActiveNetwork = csiRet.acctParam.activeNetwork;
                    mRegistered = csiRet.acctParam.registered;
                }
            } catch (Exception ex) {
                D2Log.e(TAG, "sendEvent error:" + ex.getMessage());
            }

            // A new status object is returned each time.
            return new ServiceStatusData(mActiveNetwork, mRegistered);
        }

        /**
         * Sends the current stored status to observers, whether or not it changed.
         */
        public void notifyAccountStatus() {
            D2Log.i(TAG, "ServiceStatusData net:" + mActiveNetwork +
                    " acct:" + mRegistered);
            ServiceStatusData status = new ServiceStatusData(mActiveNetwork, mRegistered);
            setChanged();
            notifyObservers(status);
        }

        /**
         * After acceptance or a DTMF result, takes the next pause/wait command for the matching
         * foreground or background call, when its queue is not empty.
         */
        private synchronized void processPauseWaitEvent(int evt, Csi3CallParam param) {
            if(isPauseWaitEvent(evt) == true) {
                String callId = param.id;
                CallDetails callDetails = null;
                // An event for an id held by neither slot is ignored.
                if( isForegroundCall(callId) == true) {
                    callDetails = mCallData.getFgCallDetails();
                }
                else if( isBackgroundCall(callId) == true) {
                    callDetails = mCallData.getBgCallDetails();
                }
                if(callDetails != null) {
                    if(callDetails.mPauseWait != null) {
                        if (callDetails.mPauseWait.listPauseWait.size() > 0) {
                            processPauseWaitQueue(callId, callDetails);
                        }
                    }
                }
            }
        }

        /**
         * Handles the next pause/wait command. A positive time delays it by that many seconds,
         * after which the digits are sent or a wait prompt is shown. With no delay, a wait command
         * prompts at once, and a command without either is not acted on here. The call id is
         * stamped on the command first.
         */
        private void processPauseWaitQueue(String callId, CallDetails callDetails) {
            if(callDetails.mPauseWait != null) {
                if (callDetails.mPauseWait.listPauseWait.size() > 0) {
                    // getCmd hands out the next queued command; an empty digit string is skipped.
                    PhoneUtils.PauseWait.Cmd cmd = callDetails.mPauseWait.getCmd();
                    if(cmd != null) {
                        D2Log.d(TAG, "PauseWait command:" + cmd.dtmfString + " time:" + cmd.mTimeSec + " has wait:" + cmd.hasToWait);
                        if (TextUtils.isEmpty(cmd.dtmfString) == false) {
                            cmd.mCallId = callId;
                            // Example: mTimeSec 2 without wait posts PAUSE_DIAL_DTMF after 2000
                            // ms; the DTMF_SENT that follows brings the next command here.
                            if (cmd.mTimeSec > 0) {
                                if (cmd.hasToWait) {
                                    D2Log.d(TAG, "delayed showWaitDialDTMF");
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(WAIT_DIAL_DTMF, cmd), cmd.mTimeSec*1000);
                                } else {
                                    D2Log.d(TAG, "delayed sending DTMF");
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(PAUSE_DIAL_DTMF, cmd), cmd.mTimeSec*1000);
                                }
                            } else {
                                // A wait command prompts the user, who sends the digits from the
                                // UI.
                                if (cmd.hasToWait) {
                                    D2Log.d(TAG, "directly showWaitDialDTMF");
                                    showWaitDialDTMF(cmd);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Asks the UI to show the digits that are waiting, with the shared call data.
         */
        private void showWaitDialDTMF(PhoneUtils.PauseWait.Cmd cmd) {
            IcaUiFsmEvent uiEvent = new IcaUiFsmEvent(IcaAppEvent.UI_DIAL_DTMFS_SHOW, mCallData, cmd.dtmfString);
            mCallbackRegistry.notifyEventUpdate(uiEvent);
        }

        /**
         * Sends the digits as a DTMF button command through the UI connector and plays their
         * tones; errors are swallowed.
         */
        private void sendPauseDialDTMF(PhoneUtils.PauseWait.Cmd cmd) {
            try {
                IcaAppParam param = new IcaAppParam();
                param.callId = cmd.mCallId;
                param.eventData = cmd.dtmfString;
                UiIcaServiceConnector.getInstance().sendCsiEvent(IcaAppEvent.CMD_BUTTON_DTMF, param);
                UiIcaServiceConnector.getInstance().playDtmfTone(cmd.dtmfString);
            }
            catch (Exception ex){}
        }

        /**
         * Statistics handling is gated by the monitor preference and needs a call id. Acceptance
         * or resume starts statistics for the call. Updates are copied into the audio details and
         * shown, when showing is enabled. Packet-loss changes go to analytics and the UI.
         */
        private synchronized void processCallStatEvent(int evt, Csi3CallStatParam param) {
            // With the monitor preference off, no statistics or packet-loss event is handled at
            // all.
            if(PrefSettingUtils.isCallStatMonitorEnabled(mContext) == false) {
                return;
            }

            if(isCallStatEvent(evt) == false) {
                return;
            }

            if( param == null || TextUtils.isEmpty(param.id) == true) {
                return;
            }

            // Statistics are started again on every resume, with the showing preference passed as
            // the notify flag.
            if( Csi3Event.CALL_ACCEPTED == evt ||
                    Csi3Event.CALL_RESUMED == evt) {
                try {
                    IcaAppParam appParam = new IcaAppParam();
                    appParam.callId = param.id;
                    appParam.notifyCallStat = PrefSettingUtils.isShowingCallStat(mContext);
                    UiIcaServiceConnector.getInstance().sendCsiEvent(IcaAppEvent.CMD_IN_CALL_STATISTICS_START, appParam);
                }
                catch (Exception ex){}
            }
            else if (Csi3Event.UPDATE_CALL_STAT == evt) {
                // Updates are logged even when they are not shown.
                D2Log.d(TAG, "UPDATE_CALL_STAT:" + param.printToString());
                // Without the showing preference, the values are not stored and the UI is not
                // told.
                if(PrefSettingUtils.isShowingCallStat(mContext) == false) {
                    return;
                }
                mCallData.mAudioVideoDetails.mJitter = param.mJitter;
                mCallData.mAudioVideoDetails.mLostpacketsRate = param.mLostpacketsRate;
                mCallData.mAudioVideoDetails.mRoundtrip = param.mRoundtrip;
                mCallData.mAudioVideoDetails.mBwIn = param.mBwIn;
                mCallData.mAudioVideoDetails.mBwOut = param.mBwOut;
                mCallData.mAudioVideoDetails.mSendPkts = param.mSendPkts;
                mCallData.mAudioVideoDetails.mRecvPkts = param.mRecvPkts;
                mCallData.mAudioVideoDetails.mLostPkts = param.mLostPkts;

                IcaUiFsmEvent uiEvent = new IcaUiFsmEvent(IcaAppEvent.CALL_STATISTICS_UPDATE, mCallData, "");
                mCallbackRegistry.notifyEventUpdate(uiEvent);
            }
            else if (Csi3Event.CALL_PACK_LOST_HIGH == evt ||
                    Csi3Event.CALL_PACK_LOST_NORMAL == evt) {
                // High loss is counted as bad quality and normal as good in analytics.
                if(Csi3Event.CALL_PACK_LOST_HIGH == evt) {
                    AnalyticsUtils.addEvent(mContext, CallEvent.CALL_QUALITY, param.buildPropMap("bad"));
                }
                else {
                    if(TextUtils.isEmpty(param.id) == false && param.id.equals(mCallData.mInFocusCallId) == true) {
                        if(mCallData.mFgCallDetails != null) {
                            mCallData.mFgCallDetails.mBadCallQualityCount++;

                            D2Log.d(TAG, "mBadCallQualityCount:" + mCallData.mFgCallDetails.mBadCallQualityCount);
                        }
                    }
                    AnalyticsUtils.addEvent(mContext, CallEvent.CALL_QUALITY, param.buildPropMap("good"));
                }

                // Both loss events reach the UI through their mapped events.
                IcaUiFsmEvent uiEvent = new IcaUiFsmEvent(CSI_TO_ICA.get(evt), mCallData, "");
                mCallbackRegistry.notifyEventUpdate(uiEvent);
            }
        }

        /**
         * Converts the service's audio parameter into the UI form, then passes it to the current
         * state.
         */
        private synchronized void processAudioEvent(int evt, Csi3AudioParam param) {
            IcaAppAudioParam icaParam = new IcaAppAudioParam();
            icaParam.currentRoute = param.mAudioRoute;
            icaParam.isBtAudioAvailable = param.mIsBtAudioAvailable;
            icaParam.event = param.mEvent;
            icaParam.eventParam = param.mParam;
            mCurState.processAudioEvent(this, evt, icaParam);
        }

        /**
         * Foreground and background ids read straight from the shared call data.
         */
        public final String getInFocusCallId() {
            return mCallData.mInFocusCallId;
        }

        public final String getOutFocusCallId() {
            return mCallData.mOutFocusCallId;
        }

        /**
         * False when there is no foreground call.
         */
        public final boolean IsInFocusPushIncomingCall() {
            if(mCallData.mFgCallDetails != null) {
                return mCallData.mFgCallDetails.pushIncomingCall;
            }

            return false;
        }

        /**
         * A null id never matches a slot.
         */
        protected boolean isForegroundCall(String callId) {
            return callId != null && callId.equals(mCallData.mInFocusCallId);
        }

        protected boolean isBackgroundCall(String callId) {
            return callId != null && callId.equals(mCallData.mOutFocusCallId);
        }

        /**
         * An empty string stands for no foreground call.
         */
        public final String getInFocusCallAddress() {
            if(mCallData.mFgCallDetails != null) {
                return mCallData.mFgCallDetails.getDefaultRemoteAddress();
            }

            return "";
        }

        /**
         * Only the foreground id is checked; a background call alone does not count.
         */
        public boolean isCallInProgress() {
            return TextUtils.isEmpty(mCallData.mInFocusCallId) == false;
        }

        /**
         * Incoming ringing, outgoing ringing and active are told apart by whether the foreground
         * call is answered and outbound.
         */
        public boolean isIncomingCallInProgress() {
            return TextUtils.isEmpty(mCallData.mInFocusCallId) == false &&
                    mCallData.mFgCallDetails != null &&
                    mCallData.mFgCallDetails.hasCallBeenAnswered() == false &&
                    mCallData.mFgCallDetails.mIsOutboundCall == false;
        }

        public boolean isOutgoingCallInProgress() {
            return TextUtils.isEmpty(mCallData.mInFocusCallId) == false &&
                    mCallData.mFgCallDetails != null &&
                    mCallData.mFgCallDetails.hasCallBeenAnswered() == false &&
                    mCallData.mFgCallDetails.mIsOutboundCall == true;
        }

        public boolean isActiveCallInProgress() {
            return TextUtils.isEmpty(mCallData.mInFocusCallId) == false &&
                    mCallData.mFgCallDetails != null &&
                    mCallData.mFgCallDetails.hasCallBeenAnswered() == true;
        }

        /**
         * Matches either call by exact address string, unlike updateOutgoingCallInfo, which
         * compares phone numbers.
         */
        public boolean isCallInProgress(String address) {

            if((TextUtils.isEmpty(mCallData.mInFocusCallId) == false &&
                    mCallData.mFgCallDetails != null &&
                    mCallData.mFgCallDetails.getDefaultRemoteAddress().equals(address) == true) ||
                    (TextUtils.isEmpty(mCallData.mOutFocusCallId) == false &&
                    mCallData.mBgCallDetails != null &&
                    mCallData.mBgCallDetails.getDefaultRemoteAddress().equals(address) == true)) {
                return true;
            }
            else {
                return false;
            }
        }

        /**
         * True from the first cellular event until the cellular call goes idle.
         */
        public boolean hasActiveCsCall() {
            return mCsCallExists;
        }

        /**
         * Adds server call info to the call with the given number, foreground first. A call with
         * info but no activity id gets only the id; a call without info gets the whole object.
         * Returns false when no call matches or the matching call already has an activity id.
         */
        public boolean updateOutgoingCallInfo(String address, ContactCallInfo callInfo) {
            if(mCallData.mFgCallDetails != null && address != null &&
                    PhoneNumberUtils.comparePhoneNumber(address, mCallData.mFgCallDetails.getDefaultRemoteAddress()) == true) {
                // The background call is checked only when the foreground call does not match the
                // number.
                if (mCallData.mFgCallDetails.callInfo != null &&
                        TextUtils.isEmpty(mCallData.mFgCallDetails.callInfo.mActivityId) == true) {
                    mCallData.mFgCallDetails.callInfo.mActivityId = callInfo.mActivityId;

                    D2Log.d(TAG, "mFgCallDetails updateOutgoingCallInfo mActivityId");
                    return true;
                }
                else if (mCallData.mFgCallDetails.callInfo == null) {
                    mCallData.mFgCallDetails.callInfo = callInfo;

                    D2Log.d(TAG, "mFgCallDetails updateOutgoingCallInfo callInfo");
                    return true;
                }
            }
            else if(mCallData.mBgCallDetails != null && address != null &&
                    PhoneNumberUtils.comparePhoneNumber(address, mCallData.mBgCallDetails.getDefaultRemoteAddress()) == true) {
                if(mCallData.mBgCallDetails.callInfo != null &&
                        TextUtils.isEmpty(mCallData.mBgCallDetails.callInfo.mActivityId) == true) {
                    mCallData.mBgCallDetails.callInfo.mActivityId = callInfo.mActivityId;

                    D2Log.d(TAG, "mBgCallDetails updateOutgoingCallInfo mActivityId");
                    return true;
                }
                else if(mCallData.mBgCallDetails.callInfo == null) {
                    mCallData.mBgCallDetails.callInfo = callInfo;

                    D2Log.d(TAG, "mBgCallDetails updateOutgoingCallInfo callInfo");
                    return true;
                }
            }
            // A foreground match that already had an activity id ends here too, without checking
            // the background call.
            return false;
        }

        /**
         * Marks the call with the given activity id as having a supervisor involved, foreground
         * first; false when neither call matches.
         */
        public boolean updateSupervisorInvolved(String activityId, boolean isInvolved) {
            D2Log.d(TAG, "updateSupervisorInvolved activityId:" + activityId + " isInvolved:" + isInvolved);
            if(mCallData.mFgCallDetails != null && mCallData.mFgCallDetails.callInfo != null &&
                    mCallData.mFgCallDetails.callInfo.mActivityId != null &&
                    mCallData.mFgCallDetails.callInfo.mActivityId.equals(activityId) == true) {
                mCallData.mFgCallDetails.mIsSupervisorInvolved = isInvolved;
                return true;
            }

            if(mCallData.mBgCallDetails != null && mCallData.mBgCallDetails.callInfo != null &&
                    mCallData.mBgCallDetails.callInfo.mActivityId != null &&
                    mCallData.mBgCallDetails.callInfo.mActivityId.equals(activityId) == true) {
                mCallData.mBgCallDetails.mIsSupervisorInvolved = isInvolved;
                return true;
            }

            return false;
        }

        /**
         * Switching to the same state runs neither exit nor entry.
         */
        protected final void setNextState(IpCallStateFsm nextState) {
            if (mCurState != nextState) {
                mCurState.stateExit(this);
                D2Log.i(TAG, " nextState " + nextState);
                mCurState = nextState;
                nextState.stateEnter(this);
            }
        }

        /**
         * Stops service events and drops the state, context and handler; the context is not meant
         * to be used afterwards.
         */
        public final void cleanup() {
            Csi3Connector.getInstance().unregisterListener(mCsi3Listener);
            mCurState = null;
            mContext = null;
            mHandler = null;
        }

        /**
         * Separate from the constructor so the handler can be rebuilt on the calling thread's
         * looper.
         */
        protected final void createHandler() {
            mHandler = new IpCallStateContextHandler(this);
        }
    }

    /**
     * Sends a command with its parameter as JSON and returns the service's JSON reply, which
     * callers parse into Csi3Return for ids.
     */
    protected String sendEvent(int csiEvent, Csi3CallParam callParam) {
        D2Log.d(TAG, "sendEvent:" + csiEvent);
        String jParam = new Gson().toJson(callParam);
        return Csi3Connector.getInstance().sendEvent(csiEvent, jParam);
    }

    /**
     * Hooks for the concrete states, called after the shared call data has been updated.
     */
    abstract protected void stateProcessEventFromCsi(IpCallStateContext context, int evt, Csi3CallParam param);
    abstract protected void stateProcessEventFromUi(IpCallStateContext context, IcaAppEvent evt, IcaAppParam param);

    /**
     * Empty in this class; removeCall calls it once per conference participant.
     */
    protected void updateCallLog(IpCallStateContext context, int duration, String address) {
    }

    /**
     * Writes one call to the log. The address is a pickup number replaced with its display form,
     * or the original dial string with pause/wait parts when present. Caller or callee ids are
     * picked by direction. A missed call with an activity id is deferred to the server check; any
     * other call is inserted at once.
     */
    protected void insertCallLog(IpCallStateContext context, CallDetails callDetails) {
        String address = callDetails.getDefaultRemoteAddress();
        // Pickup numbers are stored in their replaced form, not as dialled.
        if(PhoneNumberUtils.isPickupNumber(address)) {
            address = PhoneNumberUtils.replacePickupNumber(context.mContext, address);
        }
        // A non-empty original dial string wins over the pickup replacement.
        if(callDetails.mPauseWait != null) {
            D2Log.d(TAG, "insertNewCallLog mPauseWait:" + callDetails.mPauseWait.dialString);
            if(TextUtils.isEmpty(callDetails.mPauseWait.dialString) == false) {
                address = callDetails.mPauseWait.dialString;
            }
        }

        String branchId = null;
        String userId = null;
        String groupId = null;
        // Incoming calls record the caller's user and branch, or only the branch when there is no
        // user; outgoing calls record the callee's branch, user and group.
        if(callDetails != null && callDetails.callInfo != null) {
            D2Log.d(TAG, "insertCallLog callInfo:" + callDetails.callInfo + " mActivityId:" + callDetails.callInfo.mActivityId);
            if (callDetails.callInfo.mIncoming == true) {
                if (TextUtils.isEmpty(callDetails.callInfo.mCallerUserId) == false) {
                    branchId = callDetails.callInfo.mCallerBranchId;
                    userId = callDetails.callInfo.mCallerUserId;
                } else if (TextUtils.isEmpty(callDetails.callInfo.mCallerBranchId) == false) {
                    branchId = callDetails.callInfo.mCallerBranchId;
                }
            } else {
                branchId = callDetails.callInfo.mCalleeBranchId;
                userId = callDetails.callInfo.mCalleeUserId;
                groupId = callDetails.callInfo.mCalleeGroupId;
            }
        }
        D2Log.d(TAG, "insertNewCallLog:" + address + " direction:" + callDetails.direction + " callInfo:" + callDetails.callInfo);
        CallLogObj callLogObj = new CallLogObj(callDetails.callInfo, callDetails.mSavedDuration, address, callDetails.direction, branchId, userId, groupId);
        // A missed call with an activity id is checked after 3 s, and the check decides between
        // missed and answered elsewhere.
        if(callDetails.direction == 4 &&
                callDetails != null && callDetails.callInfo != null && TextUtils.isEmpty(callDetails.callInfo.mActivityId) == false) {
            Message msg = context.mHandler.obtainMessage(CHECK_MISSED_CALL_ACTIVITY);
            msg.obj = callLogObj;
            D2Log.d(TAG, "checking activity later:" + callDetails.callInfo.mActivityId);

            // Each new check starts with no retries used.
            retryCheckActivityCount = 0;
            context.mHandler.sendMessageDelayed(msg, DELAY_CHECK_MISSED_CALL_ACTIVITY);
        }
        else {
            String bizName = null;
            String bizCat = null;
            String spamLevel = null;
            String spamCat = null;
            String sourceHit = null;
            String customName = null;
            String customId = null;
            String customPhone = null;
            String customEmail = null;
            // Calls without info are logged with null business, spam and custom fields.
            if(callDetails.callInfo != null) {
                bizName = callDetails.callInfo.mBizName;
                bizCat = callDetails.callInfo.mBizCat;

                // Same category rule as the missed-call path: the spam category only for a real
                // spam level, otherwise the business category.
                if(callDetails.callInfo.mSpamLevel != null &&
                        callDetails.callInfo.mSpamLevel.equals("spam_non") == false) {
                    spamCat = callDetails.callInfo.mSpamCat;
                }
                else {
                    spamCat = bizCat;
                }
                spamLevel = callDetails.callInfo.mSpamLevel;
                sourceHit = callDetails.callInfo.mNameSourceHit;

                customName = callDetails.callInfo.mAwcInfoDisplayName;
                customId = callDetails.callInfo.mAwcInfoCustomId;
                customPhone = callDetails.callInfo.mAwcInfoPhoneNumber;
                customEmail = callDetails.callInfo.mAwcInfoEmailAddr;
            }

            CallLogDbHelper.CallLogItem callLogItem = new CallLogDbHelper.CallLogItem(callDetails.mSavedDuration,
                    address, callDetails.direction, branchId, userId, groupId,
                    bizName, spamCat, spamLevel, sourceHit, customName, customId, customPhone, customEmail);

            // Inserted immediately with the final direction and saved duration.
            CallLogDbHelper.insertNewCallLog(context.mContext, callLogItem);
        }
    }
}
