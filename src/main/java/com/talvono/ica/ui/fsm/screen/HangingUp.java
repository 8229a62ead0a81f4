/*
 * Holds the screen while a call is being hung up, until a new call, a timer expiry, or a remote
 * end or failure arrives. stateEnter builds the new screen from the previous screen's foreground
 * participants and call duration. Because of that, it reads context.mScreenData before replacing
 * it.
 */
package com.talvono.ica.ui.fsm.screen;

import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.util.ScreenDataUtils;
import com.talvono.logutil.D2Log;

final class HangingUp extends ScreenState {
    private static final String TAG = HangingUp.class.getSimpleName();

    protected HangingUp(String state) {
        super(state);
    }

    @Override
    protected void stateProcessEvent(ScreenStateContext context, IcaUiFsmEvent event) {
        ScreenState curState = context.mCurState;
        IcaAppEvent eventType = event.getEventType();
        CallData callData = context.mCallData;

        switch (eventType) {
            case CALL_PROGRESS_TRYING:
                // A new outgoing attempt picks the outgoing screen by call count: more than 1
                // active call gives the multiple-call variant, otherwise the single-call one.
                curState = callData.getNumberOfActiveCalls() > 1 ? STATE_OUTGOING_MULTIPLE_CALL : STATE_OUTGOING_SINGLE_CALL;
                break;
            case CALL_PROGRESS_ENDED_REMOTE:
                // A remote end or a failure only clears the background participants and keeps this
                // state; leaving it depends on another event such as the timer.
                context.mScreenData.clearBackgroundCallParticipants();
                break;
            case CALL_FAILED:
                context.mScreenData.clearBackgroundCallParticipants();
                break;
            case NEW_INCOMING_CALL:
                if (callData.getFgCallDetails() != null) {
                    // An incoming call is shown as video or audio based on the foreground call;
                    // with no foreground call the event is ignored.
                    curState = callData.getFgCallDetails().isCallVideo() ? STATE_INCOMING_VIDEO_CALL : STATE_INCOMING_CALL;
                }
                break;
            case UI_TIMER_EXPIRED:
                // When the timer expires, any remaining active call brings back the single active
                // call screen; with 0 calls the call-ended screen follows.
                curState = callData.getNumberOfActiveCalls() > 0 ? STATE_ACTIVE_SINGLE_CALL : STATE_CALL_ENDED;
                break;
            default:
                D2Log.d(TAG, "Unknown event type:" + eventType);
                break;
        }

        context.mNextState = curState;
    }

    @Override
    public void stateEnter(ScreenStateContext context) {
        super.stateEnter(context);
        context.mScreenData = ScreenDataUtils.buildHangingUp(context.mScreenData.getForegroundCallParticipants(), context.mScreenData.getCallDurationMs());
    }
}
