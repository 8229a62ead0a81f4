/*
 * Holds the call-declined screen until call data or a UI timer moves it on. stateEnter removes the
 * in-call status bar notification and builds the decline screen from the foreground participants
 * and duration still in context.mScreenData, so it depends on the screen data left by the previous
 * state. stateProcessEvent sends new calls to the matching incoming screen, and accepted calls to
 * the active screens. Failures, endings and UI_TIMER_EXPIRED are judged by the active call count
 * and the answered flag of the foreground call.
 */
package com.talvono.ica.ui.fsm.screen;

import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.util.ScreenDataUtils;
import com.talvono.logutil.D2Log;
import com.talvono.shared.statusbar.StatusBarNotificationType;

final class IncomingCallDecline extends ScreenState {

    private static final String TAG = IncomingCallDecline.class.getSimpleName();

    protected IncomingCallDecline(final String name) {
        super(name);
    }

    @Override
    protected void stateProcessEvent(final ScreenStateContext context, final IcaUiFsmEvent event) {

        ScreenState nextState = context.mCurState;
        IcaAppEvent appEvent = event.getEventType();
        CallData callData = context.mCallData;

        // Process event
        switch (appEvent) {
            case NEW_INCOMING_CALL:
                // The field is null-checked before getFgCallDetails is used; with no foreground
                // call the decline screen is kept.
                if (callData.mFgCallDetails != null && callData.getFgCallDetails().isCallVideo()) {
                    nextState = STATE_INCOMING_VIDEO_CALL;
                } else if (callData.mFgCallDetails != null) {
                    nextState = STATE_INCOMING_CALL;
                }
                break;
            case CALL_FAILED:
                // Same rule as the ringing screen: 0 active calls gives STATE_IDLE. Otherwise
                // answered foreground gives single active, a conference background gives call
                // ended, and the rest gives call failed.
                nextState = callData.getNumberOfActiveCalls() > 0
                        ? callData.getFgCallDetails().hasCallBeenAnswered() ? STATE_ACTIVE_SINGLE_CALL
                        : callData.getBgCallDetails() != null && callData.getBgCallDetails().isCallConference() ? STATE_CALL_ENDED : STATE_CALL_FAILED
                        : STATE_IDLE;
                break;
            case CALL_PROGRESS_ACCEPTED:
                // Only the active call count is checked here, not whether both call details are
                // set. Example: 2 calls gives STATE_ACTIVE_MULTIPLE_CALL.
                nextState = callData.getNumberOfActiveCalls() >= 2 ? STATE_ACTIVE_MULTIPLE_CALL
                        : callData.getFgCallDetails().isCallVideo() ? STATE_ACTIVE_VIDEO_CALL
                        : STATE_ACTIVE_SINGLE_CALL;
                break;
            case CALL_PROGRESS_ENDED_REMOTE:
                // Update current state per call data when remote party ends call.
                if (callData.getNumberOfActiveCalls() > 0 ) {
                    if (callData.getFgCallDetails().hasCallBeenAnswered()) {
                        nextState = STATE_ACTIVE_SINGLE_CALL;
                    } else {
                        // Unanswered foreground call: background participants are cleared from the
                        // screen data, but the screen is not rebuilt and the state stays.
                        context.mScreenData.clearBackgroundCallParticipants();
                    }
                } else {
                    nextState = STATE_IDLE;
                }
                break;
            case CALL_PROGRESS_ENDED_LOCAL:
                // A ringing foreground call keeps the screen with background participants cleared;
                // otherwise the target is this same decline state.
                if (callData.getFgCallDetails() != null && callData.getFgCallDetails().isCallRinging()) {
                    context.mScreenData.clearBackgroundCallParticipants();
                } else {
                    nextState = STATE_INCOMING_CALL_DECLINE;
                }
                break;
            case UI_TIMER_EXPIRED:
                // Returns to the single active call only when exactly one call remains and its
                // mHasCallBeenAnswered flag is set. Example: one answered call gives
                // STATE_ACTIVE_SINGLE_CALL; two calls or one unanswered call gives STATE_IDLE.
                nextState = (callData.getNumberOfActiveCalls() > 0 &&
                             callData.getNumberOfActiveCalls() == 1 &&
                             callData.mFgCallDetails != null &&
                             callData.mFgCallDetails.mHasCallBeenAnswered
                             ) ? STATE_ACTIVE_SINGLE_CALL : STATE_IDLE;
                break;
            default:
                D2Log.d(TAG, "Unknown event type:" + appEvent);
        }

        // Update call data and next state
        context.mNextState = nextState;
        context.mCallData = callData;
    }

    @Override
    public void stateEnter(final ScreenStateContext context) {
        // The base enter runs first; the screen data is then replaced using values read from the
        // old screen data plus the call's audio and video details.
        super.stateEnter(context);

        // Cancel status bar notification.
        removeStatusBarNotification(context.mContext, StatusBarNotificationType.IN_CALL_NOTIFICATION);

        // Update screen.
        context.mScreenData = ScreenDataUtils.buildIncomingCallDecline(context.mScreenData.getForegroundCallParticipants(),
                                                                       context.mScreenData.getCallDurationMs(),
                                                                       context.mCallData.getAudioVideoDetails());
    }

}
