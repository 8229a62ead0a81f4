/*
 * Handles the dialpad shown over a single call. Entry builds dialpad screen data from the
 * foreground call details and the audio/video details, and may show the wait dialog. Each event
 * then picks the next state: multiple-call or outgoing states when a second call appears, ended or
 * hanging-up states when the call finishes, and video or active single-call screens otherwise.
 * Video offers and rejections only raise dialogs and leave the state unchanged.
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

/**
 * Screen flow state class to manage dialpad screens for a single call.
 *
 */

final class DialpadSingleCall extends ScreenState {

    private static final String TAG = "DialpadSingleCall";

    protected DialpadSingleCall(String name) {
        super(name);
    }

    @Override
    protected void stateProcessEvent(ScreenState.ScreenStateContext c,
                                     IcaUiFsmEvent data) {
        ScreenState nextState = c.mCurState;
        IcaAppEvent event = data.getEventType();
        CallData callData = c.mCallData;
        CallDetails fgCallDetails = callData.getFgCallDetails();

        switch (event) {
            case CALL_FAILED:
                // A failure on a conference shows the ended screen rather than the failed one.
                // Missing foreground details count as not a conference.
                nextState = fgCallDetails != null && fgCallDetails.isCallConference() ?
                        STATE_CALL_ENDED : STATE_CALL_FAILED;
                break;

            case CALL_PROGRESS_DTMF_GENERATED:
                if (fgCallDetails != null && fgCallDetails.hasPendingWaitChars()) {
                    showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING,
                            callData.getFgCallDetails().getPendingDialString()));
                }
                break;

            case CALL_PROGRESS_ENDED_REMOTE:
                // A lone conference call keeps the current state.
                if (callData.getNumberOfActiveCalls() != 1 || !fgCallDetails.isCallConference()) {
                    // For example, two active calls or one non-conference call give
                    // STATE_CALL_ENDED, while exactly one conference call stays on the dialpad.
                    nextState = STATE_CALL_ENDED;
                }
                break;

            case CALL_PROGRESS_ENDED_LOCAL:
                if (callData.getNumberOfActiveCalls() != 1 || !fgCallDetails.isCallConference()) {
                    // A local ending uses the same test as a remote ending but goes to the
                    // hanging-up screen.
                    nextState = STATE_HANGING_UP;
                }
                break;

            case CALL_PROGRESS_ACCEPTED:
                // Acceptance switches to the active multiple-call screen whatever the call type.
                nextState = STATE_ACTIVE_MULTIPLE_CALL;
                break;

            case UI_BUTTON_DIALPAD_HIDE:
            case UI_BUTTON_BACK:
                nextState = STATE_ACTIVE_SINGLE_CALL;
                break;

            case CALL_PROGRESS_TRYING:
                // A call reaching the trying stage moves to the outgoing multiple-call screen.
                nextState = STATE_OUTGOING_MULTIPLE_CALL;
                break;

            case NEW_INCOMING_CALL:
                // Any incoming call, video or not, goes to the audio incoming screen here, unlike
                // the failure screen, which picks by video.
                nextState = STATE_INCOMING_CALL;
                break;

            case CALL_PROGRESS_ON_HOLD:
                // Putting the call on hold closes the dialpad.
                nextState = STATE_ACTIVE_SINGLE_CALL;
                break;

            case CMD_BUTTON_FILE_TRANSFER_ACCEPT:
            case CMD_BUTTON_VIDEO_SHARE_ACCEPT:
                nextState = STATE_ACTIVE_SINGLE_CALL;
                break;

            case VIDEO_OFFERED:
                // A video offer on a non-conference call shows an add-video dialog with the remote
                // address. Offers on a conference, or with no foreground details, are ignored.
                if (fgCallDetails != null && !fgCallDetails.isCallConference()) {
                    showDialog(new DialogData(DialogType.DIALOG_VIDEO_ADD_REQUEST,
                            callData.getFgCallDetails().getDefaultRemoteAddress()));
                }
                break;

            case VIDEO_OFFER_REJECTED:
                // The rejection toast uses a fixed English string rather than a resource.
                showDialog(new DialogData(DialogType.TOAST, "The video call request has been rejected."));
                break;

            case VIDEO_OFFER_ACCEPTED:
                nextState = STATE_ACTIVE_VIDEO_CALL;
                break;

            default:
                D2Log.d(TAG, "Unknown event type:" + event);
        }

        c.mNextState = nextState;
    }

    @Override
    public void stateEnter(ScreenState.ScreenStateContext c) {
        super.stateEnter(c);

        CallData callData = c.mCallData;
        // Entry reads only the foreground call details, along with the audio/video details.
        c.mScreenData = ScreenDataUtils.buildDialpadSingleCall(callData.getFgCallDetails(),
                    callData.getAudioVideoDetails());

        // The wait dialog needs remaining wait characters and no pending pause, while DTMF events
        // recheck only the wait characters.
        if (!callData.getFgCallDetails().hasPendingPause() && callData.getFgCallDetails().hasPendingWaitChars()) {
            showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING,
                    callData.getFgCallDetails().getPendingDialString()));
        }
    }

}
