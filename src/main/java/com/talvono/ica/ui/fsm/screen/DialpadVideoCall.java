/*
 * Handles events while the dialpad is shown over a video call. After entry it does not edit screen
 * elements; it only chooses the next state from the event and the number of active calls.
 * stateEnter builds the screen from the foreground and background call details and may show a
 * wait-pending dialog.
 */
package com.talvono.ica.ui.fsm.screen;

import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.model.screen.DialogData;
import com.talvono.ica.ui.model.types.DialogType;
import com.talvono.ica.ui.util.ScreenDataUtils;
import com.talvono.logutil.D2Log;

final class DialpadVideoCall extends ScreenState {
    private static final String TAG = DialpadVideoCall.class.getSimpleName();

    protected DialpadVideoCall(String state) {
        super(state);
    }

    @Override
    protected void stateProcessEvent(ScreenStateContext context, IcaUiFsmEvent event) {
        ScreenState curState = context.mCurState;
        IcaAppEvent eventType = event.getEventType();
        CallData callData = context.mCallData;

        switch (eventType) {
            case NEW_INCOMING_CALL:
                // An incoming call leaves the dialpad only while fewer than two calls are active;
                // with 2 already active, the state stays unchanged.
                if (callData.getNumberOfActiveCalls() < 2) {
                    curState = STATE_INCOMING_VIDEO_CALL;
                }
                break;
            case CALL_PROGRESS_TRYING:
                // An outgoing attempt follows the same fewer-than-two rule, moving to the outgoing
                // video screen.
                if (callData.getNumberOfActiveCalls() < 2) {
                    curState = STATE_OUTGOING_VIDEO_CALL;
                }
                break;
            case CALL_PROGRESS_ON_HOLD:
                curState = STATE_ACTIVE_VIDEO_CALL;
                break;
            case CALL_PROGRESS_ENDED_REMOTE:
            case CALL_FAILED:
            case UI_BUTTON_BACK:
            case UI_BUTTON_DIALPAD_HIDE:
                // A remote end, a failure, back or hide all close the dialpad and return to the
                // active video call screen.
                curState = STATE_ACTIVE_VIDEO_CALL;
                break;
            case VIDEO_REMOVED:
                // When video is dropped, the audio screen depends on the call count: 1 active call
                // gives the single-call screen, 2 give the multiple-call screen.
                curState = callData.getNumberOfActiveCalls() < 2 ? STATE_ACTIVE_SINGLE_CALL : STATE_ACTIVE_MULTIPLE_CALL;
                break;
            case CALL_PROGRESS_ENDED_LOCAL:
                // A local end returns to the video screen if any call is still active; with 0
                // active calls the machine goes idle.
                curState = callData.getNumberOfActiveCalls() > 0 ? STATE_ACTIVE_VIDEO_CALL : STATE_IDLE;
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

        final CallData callData = context.mCallData;
        context.mScreenData = ScreenDataUtils.buildDialpadVideoCall(callData.getFgCallDetails(),
                                                    callData.getBgCallDetails(),
                                                    callData.getAudioVideoDetails());

        // The wait dialog appears on entry only when wait characters are pending and no pause is
        // pending.
        if (!callData.getFgCallDetails().hasPendingPause() && callData.getFgCallDetails().hasPendingWaitChars()) {
            showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING, callData.getFgCallDetails().getPendingDialString()));
        }
    }
}
