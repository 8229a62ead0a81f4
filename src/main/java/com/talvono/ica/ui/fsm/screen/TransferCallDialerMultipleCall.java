/*
 * Screen state for entering a transfer target while a foreground and a background call are both
 * up. stateProcessEvent stores the confirmed target in context.mTransferTarget and moves to the
 * multiple-call transferring state. Closing the dialer or accepting a file or video share returns
 * to the active multiple-call screen. Swaps and acknowledgements change participant and duration
 * fields of the current screen data in place. stateEnter reads the background call's participants
 * directly, so entering requires a background call to exist.
 */
package com.talvono.ica.ui.fsm.screen;

import com.talvono.contacts.R;
import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.call.CallDetails;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.model.screen.DialogData;
import com.talvono.ica.ui.model.types.DialogType;
import com.talvono.ica.ui.util.ScreenDataUtils;
import com.talvono.logutil.D2Log;

final class TransferCallDialerMultipleCall extends ScreenState {

    private static final String TAG = "TransferCallDialerMultipleCall";

    protected TransferCallDialerMultipleCall(String name) {
        super(name);
    }

    @Override
    protected void stateProcessEvent(ScreenStateContext context, IcaUiFsmEvent event) {
        ScreenState newState = context.mCurState;
        IcaAppEvent appEvent = event.getEventType();

        final CallData callData = context.mCallData;
        final CallDetails fgCallDetails = callData.getFgCallDetails();
        final CallDetails bgCallDetails = callData.getBgCallDetails();

        switch (appEvent) {
            case UI_BUTTON_CONFIRM_TRANSFER:
                // Update transfer information
                context.mTransferTarget = event.getStringData();
                // Transition to TransferringCallMultiple
                newState = STATE_TRANSFERRING_CALL_MULTIPLE;
                break;
            case CMD_NEW_INCOMING_CS_CALL_RINGING:
                // These two call commands only show a toast and leave the state unchanged.
                showDialog(
                        new DialogData(DialogType.TOAST,
                                context.getString(R.string.incoming_cs_call_hold_ip_call_toast)));
                break;
            case CMD_NEW_OUTGOING_CS_CALL:
                showDialog(
                        new DialogData(DialogType.TOAST,
                                context.getString(R.string.outgoing_cs_call_hold_ip_call_toast)));
                break;
            // All three close events take the same path back to the active multiple-call screen.
            case UI_BUTTON_DIALPAD_HIDE:
            case UI_BUTTON_BACK:
            case UI_BUTTON_TRANSFER_CALL_DIALER_HIDE:
                newState = STATE_ACTIVE_MULTIPLE_CALL;
                break;
            case CMD_BUTTON_SWAP_CALL:
                // Do not change the dialog and screentype
                context.mScreenData.setForegroundCallParticipants(fgCallDetails.getParticipants());
                context.mScreenData
                        .setBackgroundCallParticipants(bgCallDetails.getParticipants());
                context.mScreenData.setCallDurationMs(fgCallDetails.getCallDurationMs());
                break;
            case CALL_PROGRESS_ON_HOLD:
            case CALL_PROGRESS_RESUMED:
                // no action
                break;
            case FILE_SEND_ACKNOWLEDGED:
            case VIDEO_SHARE_SEND_ACKNOWLEDGED:
                // Acknowledged sends only refresh the call timer. The accepted cases below also
                // refresh it and then leave the dialer.
                context.mScreenData.setCallDurationMs(fgCallDetails.getCallDurationMs());
                break;
            case FILE_RECEIVE_ACCEPTED:
            case CMD_BUTTON_FILE_TRANSFER_ACCEPT:
            case VIDEO_SHARE_RECEIVE_ACCEPTED:
            case CMD_BUTTON_VIDEO_SHARE_ACCEPT:
                context.mScreenData.setCallDurationMs(fgCallDetails.getCallDurationMs());
                newState = STATE_ACTIVE_MULTIPLE_CALL;
                break;
            case CALL_PROGRESS_ENDED_LOCAL:
            case CALL_PROGRESS_ENDED_REMOTE:
                // Whichever side ends a call, the next screen is the single-call screen.
                newState = STATE_ACTIVE_SINGLE_CALL;
                break;
            case UI_BUTTON_MANAGE_CONFERENCE:
                if (callData.getFgCallDetails().isCallConference()) {
                }
                break;
            case CALL_PROGRESS_ACCEPTED:
                // Accepting leaves the dialer only when the foreground call is a conference.
                if (fgCallDetails.isCallConference()) {
                    newState = STATE_ACTIVE_SINGLE_CALL;
                }
                break;
            case CALL_PROGRESS_DTMF_GENERATED:
                if (callData.getFgCallDetails().hasPendingWaitChars()) {
                    showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING,
                            callData.getFgCallDetails().getPendingDialString()));
                }
                break;
            case CALL_FAILED:
                // With more than one active call the failure is treated as a failed merge. The
                // screen data is rebuilt in the active multiple-call layout and a merge-failed
                // dialog is shown, but newState stays this state.
                if (callData.getNumberOfActiveCalls() > 1) {
                    D2Log.e(TAG, "Conference merge FAILED");
                    context.mScreenData = ScreenDataUtils.buildActiveMultipleCall(callData);
                    showDialog(new DialogData(DialogType.DIALOG_MERGE_FAILED, ""));
                } else {
                    // With one call left, an unheld foreground call goes back to the single-call
                    // screen. A held one goes to call ended if the background call is a
                    // conference, and to call failed otherwise, including when there is no
                    // background call.
                    if (!fgCallDetails.isCallOnHold()) {
                        newState = STATE_ACTIVE_SINGLE_CALL;
                    } else {
                        newState = bgCallDetails != null && bgCallDetails.isCallConference()
                                ? STATE_CALL_ENDED : STATE_CALL_FAILED;
                    }
                }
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

        final CallData callData = context.mCallData;

        context.mScreenData = ScreenDataUtils.buildTransferCallDialerMultipleCall(callData
                .getFgCallDetails().getParticipants(), callData.getFgCallDetails()
                .getCallDurationMs(), callData.getBgCallDetails().getParticipants(),
                callData.getAudioVideoDetails());

        // On entry the wait dialog appears only when no pause is pending and wait characters
        // remain.
        if (!callData.getFgCallDetails().hasPendingPause()
                && callData.getFgCallDetails().hasPendingWaitChars()) {
            showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING,
                    callData.getFgCallDetails().getPendingDialString()));
        }
    }
}
