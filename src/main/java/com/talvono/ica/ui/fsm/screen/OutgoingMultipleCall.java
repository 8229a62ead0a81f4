/*
 * Covers dialing a further call while another call exists, showing both calls' participants.
 * stateEnter relaunches a backgrounded activity. It needs both foreground and background call
 * details to build the screen and the outgoing-multiple status bar entry. Acceptance goes to the
 * multiple active screen and a local end to hanging up. Failure, remote end and cancel use the
 * answered flag of the foreground call to choose where to go.
 */
package com.talvono.ica.ui.fsm.screen;

import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.ica.ui.util.ScreenDataUtils;
import com.talvono.logutil.D2Log;

final class OutgoingMultipleCall extends ScreenState {

    private static final String TAG = OutgoingMultipleCall.class.getSimpleName();

    protected OutgoingMultipleCall(final String name) {
        super(name);
    }

    @Override
    protected void stateProcessEvent(final ScreenStateContext context, final IcaUiFsmEvent event) {

        ScreenState nextState = context.mCurState;
        IcaAppEvent appEvent = event.getEventType();
        CallData callData = context.mCallData;

        // Process event
        switch (appEvent) {
            case CALL_PROGRESS_ACCEPTED:
                nextState = STATE_ACTIVE_MULTIPLE_CALL;
                break;
            case CALL_FAILED:
                // Failure gives STATE_CALL_FAILED only with an answered foreground call. Example:
                // mFgCallDetails null or unanswered gives STATE_OUTGOING_SINGLE_CALL.
                nextState = (callData.mFgCallDetails != null && callData.getFgCallDetails().hasCallBeenAnswered()) ?
                        STATE_CALL_FAILED : STATE_OUTGOING_SINGLE_CALL;
                break;
            case CALL_PROGRESS_ENDED_REMOTE:
                // Remote end and cancel share one rule: an answered foreground call gives the
                // single active call, a null or unanswered one gives the outgoing single call
                // screen.
                nextState = (callData.mFgCallDetails != null && callData.getFgCallDetails().hasCallBeenAnswered()) ?
                        STATE_ACTIVE_SINGLE_CALL : STATE_OUTGOING_SINGLE_CALL;
                break;
            case CALL_PROGRESS_ENDED_LOCAL:
                nextState = STATE_HANGING_UP;
                break;
            case UI_BUTTON_CANCEL:
                nextState = (callData.mFgCallDetails != null && callData.getFgCallDetails().hasCallBeenAnswered()) ?
                        STATE_ACTIVE_SINGLE_CALL : STATE_OUTGOING_SINGLE_CALL;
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
        if (context.mIsActivityBackgrounded) {
            createScreen(context.mContext);
        }
        final CallData callData = context.mCallData;
        // Both getParticipants calls dereference call details, so foreground and background calls
        // must exist on entry.
        context.mScreenData = ScreenDataUtils.buildOutgoingMultipleCall(callData.getFgCallDetails().getParticipants(),
                                                                        callData.getBgCallDetails().getParticipants(),
                                                                        callData.getAudioVideoDetails());
        updateStatusBarNotification(context.mContext, context.mCallData, ScreenType.OUTGOING_MULTIPLE_CALL);
    }

}
