/*
 * Drives the dialer shown over a single active call while the user adds a call. Hiding the dialer,
 * pressing back, or accepting a share returns to the active single-call screen. Dialing or an
 * accepted call moves to the multiple-call screens, and end, failure and video events follow the
 * same rules as the active single-call screen. Each event's result is written to the context's
 * mNextState.
 */
package com.talvono.ica.ui.fsm.screen;

import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.call.CallDetails;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.model.screen.DialogData;
import com.talvono.ica.ui.model.types.DialogType;
import com.talvono.ica.ui.util.ScreenDataUtils;
import com.talvono.logutil.D2Log;

final class AddCallDialerSingleCall extends ScreenState {

    private static final String TAG = AddCallDialerSingleCall.class.getSimpleName();

    protected AddCallDialerSingleCall(final String stateName) {
        super(stateName);
    }

    @Override protected void stateProcessEvent(final ScreenStateContext context,
            final IcaUiFsmEvent event) {
        ScreenState curState = context.mCurState;
        final IcaAppEvent eventType = event.getEventType();
        final CallData callData = context.mCallData;
        final CallDetails callDetails = callData.getFgCallDetails();

        switch (eventType) {
            // FG call states
            case CALL_PROGRESS_ENDED_LOCAL:
                // The screen stays here only for exactly one active call that is a conference; the
                // call details are only read when the count is 1.
                if (callData.getNumberOfActiveCalls() != 1 || !callDetails.isCallConference()) {
                    curState = STATE_HANGING_UP;
                }
                break;
            case CALL_PROGRESS_ENDED_REMOTE:
                if (callData.getNumberOfActiveCalls() != 1 || !callDetails.isCallConference()) {
                    curState = STATE_CALL_ENDED;
                }
                break;
                // New call
            case NEW_INCOMING_CALL:
                curState = STATE_INCOMING_CALL;
                break;
            case CMD_DIAL_INTENT_AUDIO:
                // Dialing from this dialer starts the second call, so the screen goes to the
                // multiple-call outgoing screen.
                curState = STATE_OUTGOING_MULTIPLE_CALL;
                break;
            case CALL_PROGRESS_ACCEPTED:
                curState = STATE_ACTIVE_MULTIPLE_CALL;
                break;
            case CALL_FAILED:
                // A failed conference shows the ended screen; a failed ordinary call, or null
                // details, shows the failure screen.
                if (null != callDetails && callDetails.isCallConference()) {
                    curState = STATE_CALL_ENDED;
                } else {
                    curState = STATE_CALL_FAILED;
                }
                break;
            // User actions
            case CALL_PROGRESS_DTMF_GENERATED:
                if (null != callDetails && callDetails.hasPendingWaitChars()) {
                    showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING,
                            callData.getFgCallDetails().getPendingDialString()));
                }
                break;
            case UI_BUTTON_DIALPAD_HIDE:
            case UI_BUTTON_ADD_CALL_DIALER_HIDE:
            case UI_BUTTON_BACK:
                // All three dismiss actions return to the active single-call screen, which
                // rebuilds its own screen data on entry.
                curState = STATE_ACTIVE_SINGLE_CALL;
                break;
            case CMD_BUTTON_VIDEO_SHARE_ACCEPT:
            case CMD_BUTTON_FILE_TRANSFER_ACCEPT:
                // Accepting a share or transfer leaves the dialer and goes back to the active call
                // screen.
                curState = STATE_ACTIVE_SINGLE_CALL;
                break;
            case VIDEO_OFFERED:
                if (null != callDetails && !callDetails.isCallConference()) {
                    showDialog(new DialogData(DialogType.DIALOG_VIDEO_ADD_REQUEST,
                            callData.getFgCallDetails().getDefaultRemoteAddress()));
                }
                break;
            case VIDEO_OFFER_REJECTED:
                // Notify user that video call is rejected
                showDialog(new DialogData(DialogType.TOAST, "The video call request has been rejected."));
                break;
            case VIDEO_OFFER_ACCEPTED:
                curState = STATE_ACTIVE_VIDEO_CALL;
                break;
            default:
                D2Log.d(TAG, "Unknown event type:" + eventType);
                break;
        }

        context.mNextState = curState;
    }

    @Override public void stateEnter(final ScreenStateContext context) {
        super.stateEnter(context);
        // Create ScreenData for this state
        final CallData callData = context.mCallData;
        // This builds the dialer layout from the foreground call. Unlike the active screens, it
        // does not refresh the status bar here.
        context.mScreenData = ScreenDataUtils
                .buildDialerSingleCall(callData.getFgCallDetails(),
                        callData.getAudioVideoDetails());

        if (!callData.getFgCallDetails().hasPendingPause() && callData.getFgCallDetails()
                .hasPendingWaitChars()) {
            showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING,
                    callData.getFgCallDetails().getPendingDialString()));
        }
    }
}
