/*
 * Shows the outgoing leg of a consultative transfer while another call is held in the background.
 * stateEnter recreates a backgrounded activity. It then builds screen data and the status bar
 * entry from both foreground and background participants, so both call details must be present.
 * Acceptance moves to the transfer confirmation screen, and failure or a local end falls back to
 * the single active call.
 */
package com.talvono.ica.ui.fsm.screen;

import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.ica.ui.util.ScreenDataUtils;
import com.talvono.logutil.D2Log;

final class OutgoingConsultativeTransferCall extends ScreenState {

    private static final String TAG = OutgoingConsultativeTransferCall.class.getSimpleName();

    protected OutgoingConsultativeTransferCall(final String name) {
        super(name);
    }

    @Override
    protected void stateProcessEvent(final ScreenStateContext context, final IcaUiFsmEvent event) {

        ScreenState nextState = context.mCurState;
        IcaAppEvent appEvent = event.getEventType();
        CallData callData = context.mCallData;

        // Process event
        switch (appEvent) {
            case CALL_FAILED:
                nextState = STATE_ACTIVE_SINGLE_CALL;
                break;
            case CALL_PROGRESS_ACCEPTED:
                nextState = STATE_CONSULTATIVE_CONFIRM_TRANSFER;
                break;
            case CALL_PROGRESS_ENDED_REMOTE:
                // Remote end: an answered foreground call returns to the single active call,
                // otherwise to the outgoing single call screen.
                nextState = callData.getFgCallDetails().hasCallBeenAnswered() ? STATE_ACTIVE_SINGLE_CALL : STATE_OUTGOING_SINGLE_CALL;
                break;
            case CALL_PROGRESS_ENDED_LOCAL:
                nextState = STATE_ACTIVE_SINGLE_CALL;
                break;
            default:
                D2Log.d(TAG, "Unknown event type:" + appEvent);
        }

        // Update next state
        context.mNextState = nextState;
    }

    @Override
    public void stateEnter(final ScreenStateContext context) {
        super.stateEnter(context);
        // Unlike the incoming and single outgoing screens, no IDLE screen-type check gates the
        // relaunch here.
        if (context.mIsActivityBackgrounded) {
            createScreen(context.mContext);
        }
        final CallData callData = context.mCallData;
        // getBgCallDetails is dereferenced, so entering this state with no background call fails
        // here.
        context.mScreenData = ScreenDataUtils.buildOutgoingConsultativeTransferringCall(callData.getFgCallDetails().getParticipants(),
                                                                                        callData.getBgCallDetails().getParticipants(),
                                                                                        callData.getAudioVideoDetails());
        updateStatusBarNotification(context.mContext, context.mCallData, ScreenType.OUTGOING_CONSULTATIVE_TRANSFERRING_CALL);
    }

}
