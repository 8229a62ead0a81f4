/*
 * Screen state shown after a video call fails. On entry it rebuilds the screen data through
 * ScreenDataUtils.buildVideoCallFailed, removes the in-call status bar notification and shows a
 * cancel dialog. While in this state, call progress moves the screen to the matching incoming or
 * outgoing screen, video or voice. Cancel, back or backgrounding returns to an active call screen
 * or to idle. Every path writes its choice into c.mNextState, which the surrounding machine then
 * acts on.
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

final class VideoCallFailed extends ScreenState {
    private static final String TAG = "VideoCallFailed";

    protected VideoCallFailed(String tag) {
        super(tag);
    }

    @Override
    protected void stateProcessEvent(final ScreenStateContext c, IcaUiFsmEvent e) {
        // nextState starts as the current state, so any event not matched below leaves the screen
        // where it is.
        ScreenState nextState = c.mCurState;
        IcaAppEvent eventType = e.getEventType();
        CallData callData = c.mCallData;

        switch (eventType) {
            case NEW_INCOMING_CALL:
                // With no foreground call details the state is kept; otherwise the foreground
                // call's video flag picks the incoming screen.
                if (callData.getFgCallDetails() != null) {
                    nextState = callData.getFgCallDetails().isCallVideo() ?
                            STATE_INCOMING_VIDEO_CALL : STATE_INCOMING_CALL;
                }
                break;

            case CALL_PROGRESS_TRYING:
                nextState = callData.getFgCallDetails().isCallVideo() ?
                        STATE_OUTGOING_VIDEO_CALL : STATE_OUTGOING_SINGLE_CALL;
                break;

            case UI_BUTTON_CANCEL:
            case UI_BUTTON_BACK:
            case UI_ACTIVITY_BACKGROUNDED:
                // Any active call means a return to that call's screen, chosen by the background
                // call's video flag. For example, one active voice call gives
                // STATE_ACTIVE_SINGLE_CALL, and zero active calls give STATE_IDLE.
                nextState = callData.getNumberOfActiveCalls() >= 1 ?
                        (callData.getBgCallDetails().isCallVideo() ? STATE_ACTIVE_VIDEO_CALL
                                : STATE_ACTIVE_SINGLE_CALL)
                        : STATE_IDLE;
                break;

            case CALL_PROGRESS_ENDED_REMOTE:
            case CALL_FAILED:
                // A remote hang-up or another failure only clears the background participants; the
                // state itself does not change.
                c.mScreenData.clearBackgroundCallParticipants();
                break;

            default:
                D2Log.d(TAG, "Unknown event type:" + eventType);
                break;
        }

        c.mNextState = nextState;
    }

    @Override
    public void stateEnter(ScreenStateContext c) {
        super.stateEnter(c);

        // Participants and duration come from the background call when the screen was incoming or
        // connecting, or when any call is still active. Only otherwise are they taken from the
        // existing screen data.
        if (ScreenType.INCOMING_CALL == c.mScreenData.getScreenType()) {
            CallDetails callDetails = c.mCallData.getBgCallDetails();
            c.mScreenData = ScreenDataUtils.buildVideoCallFailed(
                    callDetails.getParticipants(),
                    callDetails.getCallDurationMs(),
                    c.mCallData.getCallFailedReason()
            );
        }
        
        // This check reads c.mScreenData as it stands after the block above, which may already
        // have replaced it, so the screen type seen here may differ from the one at entry.
        if (ScreenType.CONNECTING_CALL == c.mScreenData.getScreenType()) {
            CallDetails callDetails = c.mCallData.getBgCallDetails();
            c.mScreenData = ScreenDataUtils.buildVideoCallFailed(
                    callDetails.getParticipants(),
                    callDetails.getCallDurationMs(),
                    c.mCallData.getCallFailedReason()
            );
        }

        else if (c.mCallData.getNumberOfActiveCalls() >= 1) {
            CallDetails callDetails = c.mCallData.getBgCallDetails();
            c.mScreenData = ScreenDataUtils.buildVideoCallFailed(
                    callDetails.getParticipants(),
                    callDetails.getCallDurationMs(),
                    c.mCallData.getCallFailedReason()
            );
        } else {
            // With no active call, the participants and duration already on screen are reused for
            // the failed-call view.
            c.mScreenData = ScreenDataUtils.buildVideoCallFailed(
                    c.mScreenData.getForegroundCallParticipants(),
                    c.mScreenData.getCallDurationMs(),
                    c.mCallData.getCallFailedReason()
            );
        }

        // The call has failed, so the in-call notification is taken down before the dialog
        // appears.
        removeStatusBarNotification(c.mContext, StatusBarNotificationType.IN_CALL_NOTIFICATION);
        showDialog(new DialogData(DialogType.CANCEL, " "));
    }
}
