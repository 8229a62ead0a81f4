/*
 * Runs the ringing video call screen of the UI state machine. stateEnter raises a backgrounded
 * activity unless the previous screen type was IDLE. It builds screen data from the foreground
 * participants with a null background call and posts an incoming-video status bar entry.
 * stateProcessEvent only picks a next state from the active call count and the answered and video
 * flags; no event here rebuilds the screen.
 */
package com.talvono.ica.ui.fsm.screen;

import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.call.CallDetails;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.ica.ui.util.ScreenDataUtils;
import com.talvono.logutil.D2Log;

final class IncomingVideoCall extends ScreenState {

    private static final String TAG = IncomingVideoCall.class.getSimpleName();

    protected IncomingVideoCall(final String name) {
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
                // Acceptance leads to the video screen, or to the single audio screen when the
                // foreground call is not marked as video.
                nextState = (callData.getFgCallDetails().isCallVideo()) ?
                        STATE_ACTIVE_VIDEO_CALL : STATE_ACTIVE_SINGLE_CALL;
                break;
            case CALL_PROGRESS_ENDED_REMOTE:
            case CALL_FAILED:
                // Remote end and failure share one rule. With more than one call, an answered
                // foreground call moves to active video and an unanswered one keeps this screen.
                // Example: exactly 1 active call gives STATE_IDLE, since the count must exceed 1.
                if (callData.getNumberOfActiveCalls() > 1) {
                    CallDetails call = callData.getFgCallDetails();
                    if (call.hasCallBeenAnswered()) {
                        nextState = STATE_ACTIVE_VIDEO_CALL;
                    }
                } else {
                    nextState = STATE_IDLE;
                }
                break;
            case CALL_PROGRESS_ENDED_LOCAL:
                // Any call that remains after this one is removed is shown as the active video call.
                nextState = callData.getNumberOfActiveCalls() > 0 ? STATE_ACTIVE_VIDEO_CALL : STATE_IDLE;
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

        // Launch the app.
        if ((ScreenType.IDLE != context.mScreenData.getScreenType()) && context.mIsActivityBackgrounded) {
            createScreen(context.mContext);
        }

        // Update screen and status bar.
        context.mScreenData = ScreenDataUtils.buildIncomingVideoCall(context.mCallData.getFgCallDetails().getParticipants(), null);
        // The status bar uses INCOMING_VIDEO_CALL. The screen data just built was given null as
        // background call, so only the foreground participants appear.
        updateStatusBarNotification(context.mContext, context.mCallData, ScreenType.INCOMING_VIDEO_CALL);
    }

}
