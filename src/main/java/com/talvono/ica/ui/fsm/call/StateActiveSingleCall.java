/*
 * Drives the call state while one call is up. Call-service events move it to idle or to the
 * multiple-call state. UI commands are either filled in on the param in place or passed to
 * processFgCall for the in-focus call. Both handlers log the in-focus call id so routing choices
 * can be traced.
 */
package com.talvono.ica.ui.fsm.call;

import android.text.TextUtils;

import com.talvono.csi.client.Csi3Event;
import com.talvono.csi.client.call.Csi3CallParam;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaAppParam;
import com.talvono.logutil.D2Log;

public final class StateActiveSingleCall extends IpCallStateFsm {
    private final static String TAG = StateActiveSingleCall.class.getSimpleName();

    protected StateActiveSingleCall(String name) {
        super(name);
    }

    @Override
    protected void stateProcessEventFromCsi(IpCallStateContext context, int event,
                                            Csi3CallParam csiParam) {
        String inFocusCallId = context.getInFocusCallId();
        D2Log.d(TAG, " stateProcessEventFromCsi:" + event
                + " inFocusCallId:" + inFocusCallId
                + " param:" + csiParam.id);
        switch (event) {
            // events that end a call leg
            case Csi3Event.CALL_FAILED:
            case Csi3Event.CALL_ENDED:
            case Csi3Event.CALL_ENDED_REMOTE:
                // Going to idle state when no calls remain
                if (getNumOfCalls(context) == 0) {
                    context.setNextState(STATE_CALL_IDLE);
                }
                break;
            // event that adds a call leg
            case Csi3Event.CALL_ACCEPTED:
                // Any accepted leg moves to the multiple-call state, conference or not. The
                // multiple-call state, by contrast, checks the conference flag before leaving.
                context.setNextState(STATE_ACTIVE_MULTIPLE_CALL);
                break;
        }
    }

    @Override
    protected void stateProcessEventFromUi(IpCallStateContext context, IcaAppEvent event,
                                           IcaAppParam appParam) {
        String inFocusCallId = context.getInFocusCallId();
        D2Log.d(TAG, " stateProcessEventFromUi:" + event + " inFocusCallId:" + inFocusCallId);
        switch (event) {
            case CMD_DIAL_INTENT_AUDIO:
                // When the dial intent has no address, the event data is used instead. The param
                // is changed in place, so any later handling of the same object sees the filled
                // address.
                if (appParam.address == null) {
                    appParam.address = appParam.eventData;
                }
                break;
            case CMD_DIAL_INTENT_VIDEO:
                if (appParam.address == null) {
                    appParam.address = appParam.eventData;
                }
                // Same address fallback as audio, plus the video flag set on the same param.
                appParam.video = true;
                break;
            case CMD_BUTTON_DTMF:
                // A DTMF aimed at a call other than the in-focus one is dropped. A null or empty
                // call id falls through to processFgCall.
                if (!TextUtils.isEmpty(appParam.callId)) {
                    if (!appParam.callId.equals(inFocusCallId)) {
                        break;
                    }
                }
            case CMD_BUTTON_END:
            case CMD_BUTTON_HANDSET:
            case CMD_BUTTON_SPEAKER:
            case CMD_BUTTON_BLUETOOTH:
            case CMD_BUTTON_MUTE_ON:
            case CMD_BUTTON_MUTE_OFF:
            // Unlike the multiple-call state, hold, resume, attended transfer, answer and reject
            // are accepted here and sent to processFgCall.
            case CMD_BUTTON_HOLD:
            case CMD_BUTTON_RESUME:
            case CMD_BUTTON_ATTENDED_TRANSFER:
            case CMD_BUTTON_ANSWER:
            case CMD_BUTTON_REJECT:
            case CMD_IN_CALL_STATISTICS_START:
            case CMD_IN_CALL_STATISTICS_STOP:
                processFgCall(context, event, appParam);
                break;
        }
    }
}
