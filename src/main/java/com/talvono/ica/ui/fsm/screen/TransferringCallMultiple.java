/*
 * Screen state while one of two calls is transferred to the target stored in
 * context.mTransferTarget. stateEnter builds the screen from both calls' participants and the
 * target, may show the wait dialog, and sends CMD_BUTTON_ATTENDED_TRANSFER when a target is set.
 * When the transfer completes, stateProcessEvent ends the active call itself, shows the result and
 * moves to the single-call screen. When it fails, a dialog is shown and that dialog's button event
 * decides the next state.
 */
package com.talvono.ica.ui.fsm.screen;

import com.talvono.contacts.R;
import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.call.CallDetails;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.UiIcaServiceConnector;
import com.talvono.ica.ui.model.screen.DialogData;
import com.talvono.ica.ui.model.types.DialogType;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.ica.ui.util.ScreenDataUtils;
import com.talvono.logutil.D2Log;

final class TransferringCallMultiple extends ScreenState {

    private static final String TAG = "TransferringCallMultiple";

    protected TransferringCallMultiple(String name) {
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
            case CALL_PROGRESS_XFER_COMPLETED:
                // Terminate active call
                UiIcaServiceConnector.getInstance().sendEvent(IcaAppEvent.CMD_BUTTON_END, "");
                // The message is formatted with mTransferTarget before the next line clears it; no
                // prefix is stripped from the target here.
                showDialog(new DialogData(DialogType.DIALOG_MULTIPLE_CALL_XFER_COMPLETED, String
                        .format(context.getString(R.string.call_transfer_completed),
                                context.mTransferTarget)));
                context.mTransferTarget = null;
                newState = STATE_ACTIVE_SINGLE_CALL;
                break;
            case CALL_PROGRESS_XFER_FAILED:
                showDialog(new DialogData(DialogType.DIALOG_CALL_XFER_FAILED,
                        context.getString(R.string.call_transfer_failed)));
                // Clearing the target means re-entering this state sends no second transfer
                // request.
                context.mTransferTarget = null;
                break;
            case UI_BUTTON_DIALOG_TRANSFER_COMPLETED:
                // After the completed dialog, the call is hung up unless exactly one call remains
                // and it is a conference.
                if (callData.getNumberOfActiveCalls() != 1 || !fgCallDetails.isCallConference()) {
                    newState = STATE_HANGING_UP;
                }
                break;
            case UI_BUTTON_DIALOG_TRANSFER_FAILED:
                // A held foreground call is resumed through the service before returning to the
                // multiple-call screen.
                if (callData.getFgCallDetails().isCallOnHold()) {
                    UiIcaServiceConnector.getInstance()
                            .sendEvent(IcaAppEvent.CMD_BUTTON_RESUME, "");
                }
                newState = STATE_ACTIVE_MULTIPLE_CALL;
                break;
            case CALL_PROGRESS_ENDED_REMOTE:
                // A remote end goes to the single-call screen. CALL_PROGRESS_ENDED_LOCAL has no
                // case of its own and falls to the default log.
                newState = STATE_ACTIVE_SINGLE_CALL;
                break;
            case CALL_PROGRESS_ACCEPTED:
                // Accepting moves on only when the foreground call is a conference.
                if (fgCallDetails.isCallConference()) {
                    newState = STATE_ACTIVE_SINGLE_CALL;
                }
                break;
            case CALL_PROGRESS_DTMF_GENERATED:
                if (fgCallDetails.hasPendingWaitChars()) {
                    showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING,
                            fgCallDetails.getPendingDialString()));
                }
                break;
            case CALL_FAILED:
                // More than one active call means a failed merge: the screen data is rebuilt as
                // the active multiple-call layout and a dialog is shown, while the state stays.
                if (callData.getNumberOfActiveCalls() > 1) {
                    D2Log.e(TAG, "Conference merge FAILED");
                    context.mScreenData = ScreenDataUtils.buildActiveMultipleCall(callData);
                    showDialog(new DialogData(DialogType.DIALOG_MERGE_FAILED, ""));
                } else {
                    // With one call left, an unheld foreground call returns to the single-call
                    // screen. A held one goes to call ended if the background call is a
                    // conference, otherwise to call failed.
                    if (!fgCallDetails.isCallOnHold()) {
                        newState = STATE_ACTIVE_SINGLE_CALL;
                    } else {
                        newState =
                                bgCallDetails != null && bgCallDetails.isCallConference() ? STATE_CALL_ENDED
                                        : STATE_CALL_FAILED;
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

        // Reads both fg and bg participants, so entry requires a background call.
        context.mScreenData = ScreenDataUtils.buildTransferringCallMultiple(callData
                .getFgCallDetails().getParticipants(), callData.getBgCallDetails()
                .getParticipants(), callData.getAudioVideoDetails(), context.mTransferTarget);

        updateStatusBarNotification(context.mContext, context.mCallData, ScreenType.TRANSFERRING_CALL);

        // The wait dialog is shown on entry only when no pause is pending and wait characters
        // remain.
        if (!callData.getFgCallDetails().hasPendingPause()
                && callData.getFgCallDetails().hasPendingWaitChars()) {
            showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING,
                    callData.getFgCallDetails().getPendingDialString()));
        }

        // The transfer request is sent last, after the screen, notification and any dialog are set
        // up.
        if (null != context.mTransferTarget) {
            UiIcaServiceConnector.getInstance().sendEvent(IcaAppEvent.CMD_BUTTON_ATTENDED_TRANSFER,
                    context.mTransferTarget);
        }
    }
}
