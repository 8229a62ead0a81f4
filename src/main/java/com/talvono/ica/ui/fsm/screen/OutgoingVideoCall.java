/*
 * Screen state shown while a video call is being placed. stateProcessEvent maps each call event to
 * the next screen state, and stateEnter builds the outgoing-video screen data and refreshes the
 * status-bar notification. The chosen state is only written to context.mNextState, so the caller
 * of this state decides when the move happens. Events with no case are logged and leave the next
 * state equal to context.mCurState.
 */
package com.talvono.ica.ui.fsm.screen;

import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.ica.ui.util.ScreenDataUtils;
import com.talvono.logutil.D2Log;

final class OutgoingVideoCall extends ScreenState {

    private static final String TAG = "OutgoingVideoCall";

    protected OutgoingVideoCall(String name) {
        super(name);
    }

    @Override
    protected void stateProcessEvent(ScreenStateContext context, IcaUiFsmEvent event) {
        ScreenState newState = context.mCurState;
        IcaAppEvent appEvent = event.getEventType();

        final CallData callData = context.mCallData;

        switch (appEvent) {
            case NEW_INCOMING_CALL:
                newState = STATE_INCOMING_VIDEO_CALL;
                break;
            case CALL_PROGRESS_ACCEPTED:
                // Once the call is accepted, the next screen depends on whether the foreground
                // call is still video: video goes to the active video screen, otherwise to the
                // single-call screen.
                newState = callData.getFgCallDetails().isCallVideo()
                        ? STATE_ACTIVE_VIDEO_CALL
                        : STATE_ACTIVE_SINGLE_CALL;
                break;
            case CALL_FAILED:
                newState = STATE_VIDEO_CALL_FAILED;
                break;
            case CALL_PROGRESS_ENDED_REMOTE:
                // With another call still up, the screen moves to active video only if the
                // foreground call had been answered, and otherwise stays here. With one or no
                // calls left it returns to idle.
                if (callData.getNumberOfActiveCalls() > 1) {
                    if (callData.getFgCallDetails().hasCallBeenAnswered()) {
                        newState = STATE_ACTIVE_VIDEO_CALL;
                    }
                } else {
                    newState = STATE_IDLE;
                }
                break;
            case CALL_PROGRESS_ENDED_LOCAL:
                newState = callData.getNumberOfActiveCalls() > 1
                        ? STATE_ACTIVE_VIDEO_CALL
                        : STATE_IDLE;
                break;
            default:
                D2Log.d(TAG, "Unknown event type:" + appEvent);
                break;
        }

        context.mNextState = newState;
    }

    @Override
    public void stateEnter(ScreenStateContext context) {
        super.stateEnter(context);

        // This check reads the old mScreenData before it is replaced below, so it must stay first.
        // The screen is created only when that data is not the idle screen and the activity is in
        // the background.
        if (ScreenType.IDLE != context.mScreenData.getScreenType() && context.mIsActivityBackgrounded) {
            createScreen(context.mContext);
        }

        context.mScreenData = ScreenDataUtils.buildOutgoingVideoCall(
                context.mCallData.getFgCallDetails().getParticipants(), null, context.mCallData.getAudioVideoDetails());

        updateStatusBarNotification(context.mContext, context.mCallData, ScreenType.OUTGOING_VIDEO_CALL);
    }
}
