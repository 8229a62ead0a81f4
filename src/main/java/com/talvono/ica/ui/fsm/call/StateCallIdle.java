/*
 * Handles events while no call is up. An accepted call from the call service moves to the
 * single-call state. UI commands either fill in dial parameters on the param or go to
 * processFgCall.
 */
package com.talvono.ica.ui.fsm.call;

import com.talvono.csi.client.Csi3Event;
import com.talvono.csi.client.call.Csi3CallParam;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaAppParam;
import com.talvono.logutil.D2Log;

public final class StateCallIdle extends IpCallStateFsm {
    private final static String TAG = StateCallIdle.class.getSimpleName();

    protected StateCallIdle(String name) {
        super(name);
    }

    @Override
    protected void stateProcessEventFromCsi(IpCallStateContext context, int event,
                                            Csi3CallParam csiParam) {
        switch (event) {
            // event that adds a call leg
            case Csi3Event.CALL_ACCEPTED:
                context.setNextState(STATE_ACTIVE_SINGLE_CALL);
                break;
            default:
                break;
        }
    }

    @Override
    protected void stateProcessEventFromUi(IpCallStateContext context, IcaAppEvent event,
                                           IcaAppParam param) {
        String inFocusCallId = context.getInFocusCallId();
        D2Log.d(TAG, " stateProcessEventFromUi:" + event + " inFocusCallId:" + inFocusCallId);
        switch (event) {
            case CMD_DIAL_INTENT_AUDIO:
                // A missing address falls back to the event data, as in the single-call state. The
                // param object is changed in place.
                if (param.address == null) {
                    param.address = param.eventData;
                }
                break;
            case CMD_DIAL_INTENT_VIDEO:
                if (param.address == null) {
                    param.address = param.eventData;
                }
                param.video = true;
                break;
            // These commands are forwarded to processFgCall with no call-id check, unlike the DTMF
            // handling in the active states.
            case CMD_BUTTON_REJECT:
            case CMD_BUTTON_END:
            case CMD_BUTTON_BLUETOOTH:
            case CMD_BUTTON_SPEAKER:
            case CMD_BUTTON_HANDSET:
                processFgCall(context, event, param);
                break;
            case CMD_BUTTON_ANSWER:
                // processFgCall runs before processGlareCase. The answer is therefore applied
                // first, and the glare handling then sees the same event and param.
                processFgCall(context, event, param);
                processGlareCase(context, event, param);
                break;
        }
    }
}
