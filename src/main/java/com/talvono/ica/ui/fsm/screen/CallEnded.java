/*
 * Drives the screen shown after a call ends, until a timer returns it to idle or a new outgoing or
 * incoming call begins. On entry it builds the ended-call screen data, taking participants and
 * duration either from the previous screen's data or from the current foreground call, depending
 * on which screen came before. It then clears the in-call notification and turns audio debug off.
 */
package com.talvono.ica.ui.fsm.screen;

import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.call.CallDetails;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.UiIcaServiceConnector;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.ica.ui.util.ScreenDataUtils;
import com.talvono.logutil.D2Log;
import com.talvono.shared.statusbar.StatusBarNotificationType;

final class CallEnded extends ScreenState {

    private static final String TAG = CallEnded.class.getSimpleName();

    protected CallEnded(final String stateName) {
        super(stateName);
    }

    @Override protected void stateProcessEvent(final ScreenStateContext context,
            final IcaUiFsmEvent event) {
        ScreenState curState = context.mCurState;
        final IcaAppEvent eventType = event.getEventType();
        final CallData callData = context.mCallData;

        switch (eventType) {
            // User actions
            case CALL_PROGRESS_TRYING:
                // The foreground details field is checked for null before the getter is used; a
                // null call is treated as audio.
                if (callData.mFgCallDetails != null && callData.getFgCallDetails().isCallVideo()) {
                    curState = STATE_OUTGOING_VIDEO_CALL;
                } else {
                    curState = STATE_OUTGOING_SINGLE_CALL;
                }
                break;
            // New call
            case NEW_INCOMING_CALL:
                // The same video check picks the incoming video screen or the incoming audio
                // screen.
                if (callData.mFgCallDetails != null && callData.getFgCallDetails().isCallVideo()) {
                    curState = STATE_INCOMING_VIDEO_CALL;
                } else {
                    curState = STATE_INCOMING_CALL;
                }
                break;
            case UI_TIMER_EXPIRED:
                // Once the display timer expires, the screen returns to idle.
                curState = STATE_IDLE;
                break;
            default:
                D2Log.d(TAG, "Unknown event type:" + eventType);
                break;
        }
        context.mNextState = curState;
    }

    @Override public void stateEnter(final ScreenStateContext context) {
        super.stateEnter(context);

        // Create ScreenData for this state.
        // Coming from an incoming, connecting, multiple call, dialpad during multiple call or
        // manage conference screen, the call end screen is built from the current foreground
        // call details; otherwise from the previous screen data.
        if (ScreenType.HANGING_UP == context.mScreenData.getScreenType()) {
            // The hanging-up screen already holds the ended call's participants and duration, so
            // these are reused from the previous screen data.
            context.mScreenData = ScreenDataUtils
                    .buildCallEnded(context.mScreenData.getForegroundCallParticipants(),
                            context.mScreenData.getCallDurationMs(),
                            context.mCallData.getAudioVideoDetails());
        } else if ((ScreenType.INCOMING_CALL == context.mScreenData.getScreenType())
                || (ScreenType.CONNECTING_CALL == context.mScreenData.getScreenType())
                || (ScreenType.ACTIVE_MULTIPLE_CALL == context.mScreenData.getScreenType())
                || ScreenType.DIALPAD_MULTIPLE_CALL == context.mScreenData.getScreenType()
                || ScreenType.MANAGE_CONFERENCE_MULTIPLE_CALL == context.mScreenData
                .getScreenType()) {
            // After these screens, the participants and duration come from the foreground call
            // details instead of the previous screen data.
            final CallDetails curFgCallDetails = context.mCallData.getFgCallDetails();
            context.mScreenData = ScreenDataUtils
                    .buildCallEnded(curFgCallDetails.getParticipants(),
                            curFgCallDetails.getCallDurationMs(),
                            context.mCallData.getAudioVideoDetails());
        } else {
            // Every other previous screen reuses its own participants and duration, the same as
            // the hanging-up branch.
            context.mScreenData = ScreenDataUtils
                    .buildCallEnded(context.mScreenData.getForegroundCallParticipants(),
                            context.mScreenData.getCallDurationMs(),
                            context.mCallData.getAudioVideoDetails());
        }

        // The in-call notification is removed because no call remains on this screen.
        removeStatusBarNotification(context.mContext, StatusBarNotificationType.IN_CALL_NOTIFICATION);
        // Disable audio debug
        UiIcaServiceConnector.getInstance().setAudioDebug(false);
    }
}
