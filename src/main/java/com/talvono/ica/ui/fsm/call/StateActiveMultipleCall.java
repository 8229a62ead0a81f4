/*
 * Handles call events while more than one call leg is up. It decides the next call state from
 * call-service events and routes UI commands. Call-service events only pick a next state through
 * context.setNextState. UI commands either record an error message, act on the in-focus call
 * through processFgCall, or go to processMultiCalls. Events not listed in either switch are
 * ignored in this state.
 */
package com.talvono.ica.ui.fsm.call;

import android.text.TextUtils;

import com.talvono.contacts.R;
import com.talvono.csi.client.Csi3Event;
import com.talvono.csi.client.call.Csi3CallParam;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaAppParam;
import com.talvono.logutil.D2Log;

public final class StateActiveMultipleCall extends IpCallStateFsm {
    private final static String TAG = StateActiveMultipleCall.class.getSimpleName();

    protected StateActiveMultipleCall(String name) {
        super(name);
    }

    @Override
    protected void stateProcessEventFromCsi(IpCallStateContext context, int event,
                                            Csi3CallParam csiParam) {
        D2Log.d(TAG, " stateProcessEventFromCsi:" + Csi3Event.EVENT_TO_STRING.get(event));

        switch (event) {
            // event that adds a call leg
            case Csi3Event.CALL_ACCEPTED:
                // Only an accepted conference leg collapses the state to a single call. A plain
                // accepted leg leaves the state unchanged.
                if (csiParam.conference) {
                    D2Log.d(TAG, "conference call:" + csiParam.address);
                    context.setNextState(STATE_ACTIVE_SINGLE_CALL);
                }
                break;
            // events that end a call leg
            case Csi3Event.CALL_FAILED:
            case Csi3Event.CALL_ENDED:
            case Csi3Event.CALL_ENDED_REMOTE:
                // The remaining count picks the state: 1 goes to single call and 0 goes to idle.
                // Any other count, say 2, keeps this state.
                if (context.mCallData.mNumOfCalls == 1) {
                    context.setNextState(STATE_ACTIVE_SINGLE_CALL);
                } else if (context.mCallData.mNumOfCalls == 0) {
                    context.setNextState(STATE_CALL_IDLE);
                }
                break;
        }
    }

    @Override
    protected void stateProcessEventFromUi(IpCallStateContext context, IcaAppEvent event,
                                           IcaAppParam appParam) {
        D2Log.d(TAG, " stateProcessEventFromUi:" + event);
        String inFocusCallId = context.getInFocusCallId();
        switch (event) {
            case CMD_DIAL_INTENT_AUDIO:
            case CMD_DIAL_INTENT_VIDEO:
            case CMD_BUTTON_ADD_VIDEO:
                // New dials and adding video are refused in this state. Only the error text is
                // stored, and the command goes no further.
                context.mCallData.mCallNotSentError =
                        context.mContext.getString(R.string.err_too_many_calls);
                break;
            case CMD_BUTTON_DTMF:
                // A DTMF whose call id is not the in-focus call is dropped. A null or empty id
                // falls through and goes to the in-focus call like the buttons below.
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
            case CMD_IN_CALL_STATISTICS_START:
            case CMD_IN_CALL_STATISTICS_STOP:
                processFgCall(context, event, appParam);
                break;
            case CMD_BUTTON_CONSULTATIVE_TRANSFER:
                processMultiCalls(context, event, appParam);
                break;
        }
    }
}
