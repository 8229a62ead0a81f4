/*
 * Drives the call-failed screen as one state of the screen state machine. On entry it rebuilds the
 * shared screen data as a failure screen and shows a cancel dialog. On each event it picks the
 * next state. Both methods work on the shared ScreenStateContext: they read call counts and call
 * details from its CallData and write its mScreenData and mNextState. Entry chooses whose
 * participants and duration to show from the screen type that was current before entry, so it must
 * read c.mScreenData before replacing it.
 */
package com.talvono.ica.ui.fsm.screen;

import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.call.CallDetails;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.model.screen.DialogData;
import com.talvono.ica.ui.model.types.DialogType;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.ica.ui.util.ScreenDataUtils;
import com.talvono.logutil.D2Log;
import com.talvono.shared.statusbar.StatusBarNotificationType;

/**
 * Screen flow state class to manage call failure status screens.
 */
final class CallFailed extends ScreenState {

    private static final String TAG = "CallFailed";

    protected CallFailed(String name) {
        super(name);
    }

    @Override
    protected void stateProcessEvent(ScreenStateContext c,
                                     IcaUiFsmEvent data) {
        // Starting from the current state means any event not matched below leaves the machine
        // where it is. The choice is only published through c.mNextState at the end.
        ScreenState nextState = c.mCurState;
        IcaAppEvent event = data.getEventType();
        CallData callData = c.mCallData;

        D2Log.d(TAG, "eventType:" + event);

        switch (event) {
            case UI_BUTTON_CANCEL:
            case UI_BUTTON_BACK:
            case CALL_PROGRESS_RESUMED:
                // With at least one call still active the flow returns to the single active-call
                // screen, otherwise to idle. For example, one call left after a second call failed
                // gives STATE_ACTIVE_SINGLE_CALL, and zero calls gives STATE_IDLE.
                nextState = callData.getNumberOfActiveCalls() >= 1 ? STATE_ACTIVE_SINGLE_CALL : STATE_IDLE;
                break;

            case UI_ACTIVITY_BACKGROUNDED:
                // Backgrounding the activity leaves the failure screen by the same call-count rule
                // as cancel and back.
                nextState = callData.getNumberOfActiveCalls() >= 1 ? STATE_ACTIVE_SINGLE_CALL : STATE_IDLE;
                break;

            case CMD_DIAL_INTENT_AUDIO:
                nextState = STATE_OUTGOING_SINGLE_CALL;
                // Of all the cases, only the dial intent calls createScreen with the context
                // before the outgoing single-call state takes over.
                createScreen(c.mContext);
                break;

            case NEW_INCOMING_CALL:
                // Without foreground call details the event is ignored and the failure screen
                // stays. Otherwise a video call selects the video incoming screen.
                if (callData.getFgCallDetails() != null) {
                    nextState = callData.getFgCallDetails().isCallVideo() ?
                            STATE_INCOMING_VIDEO_CALL : STATE_INCOMING_CALL;
                }
                break;

            case CALL_PROGRESS_ENDED_REMOTE:
            case CALL_FAILED:
                // A further ending or failure does not change state; it only drops the background
                // participants from the screen data still shown.
                c.mScreenData.clearBackgroundCallParticipants();
                break;

            case CALL_PROGRESS_INITIATING:
            case CALL_PROGRESS_TRYING:
                // Strictly more than one active call selects the multiple-call outgoing screen.
                // Exactly one call, or none, selects the single-call one.
                nextState = callData.getNumberOfActiveCalls() > 1 ?
                        STATE_OUTGOING_MULTIPLE_CALL : STATE_OUTGOING_SINGLE_CALL;
                break;

            default:
                D2Log.d(TAG, "Unhandled event type:" + event);
                break;
        }

        c.mNextState = nextState;
    }

    @Override
    public void stateEnter(ScreenState.ScreenStateContext c) {
        super.stateEnter(c);

        CallDetails callDetails;
        // When the failure interrupted an incoming or connecting screen, participants and duration
        // come from the background call details; this branch and the next build identical data.
        if (ScreenType.INCOMING_CALL == c.mScreenData.getScreenType()) {
            callDetails = c.mCallData.getBgCallDetails();
            c.mScreenData = ScreenDataUtils.buildCallFailed(callDetails.getParticipants(),
                    callDetails.getCallDurationMs(), c.mCallData.getCallFailedReason());

        } else if (ScreenType.CONNECTING_CALL == c.mScreenData.getScreenType()) {
            callDetails = c.mCallData.getBgCallDetails();
            c.mScreenData = ScreenDataUtils.buildCallFailed(callDetails.getParticipants(),
                    callDetails.getCallDurationMs(), c.mCallData.getCallFailedReason());

        } else if (c.mCallData.getNumberOfActiveCalls() >= 1) {
            // Otherwise, with an active call left, the foreground call supplies participants and
            // duration.
            callDetails = c.mCallData.getFgCallDetails();
            D2Log.d(TAG, "getFgCallDetails:" + callDetails);
            c.mScreenData = ScreenDataUtils.buildCallFailed(callDetails.getParticipants(),
                    callDetails.getCallDurationMs(), c.mCallData.getCallFailedReason());

        } else {
            // With no active call, the data already on screen is reused: its foreground
            // participants and duration are copied into the failure screen before c.mScreenData is
            // replaced.
            D2Log.d(TAG, "getForegroundCallParticipants from mScreenData:" + c.mScreenData.getDefaultForegroundParticipant());
            c.mScreenData = ScreenDataUtils.buildCallFailed(
                    c.mScreenData.getForegroundCallParticipants(),
                    c.mScreenData.getCallDurationMs(), c.mCallData.getCallFailedReason());
        }

        // Entering the failure screen removes the in-call notification even when another call
        // stays active.
        removeStatusBarNotification(c.mContext, StatusBarNotificationType.IN_CALL_NOTIFICATION);

        // The cancel dialog is given a single space as its text rather than a message.
        showDialog(new DialogData(DialogType.CANCEL, " "));
    }

}
