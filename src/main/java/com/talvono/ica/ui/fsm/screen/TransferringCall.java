/*
 * Screen state while a single call is being transferred. stateEnter builds the screen from the
 * foreground participants and context.mTransferTarget. When a target is set, it sends
 * CMD_BUTTON_ATTENDED_TRANSFER with that target to the service. stateProcessEvent turns the
 * transfer result into a completed or failed dialog and clears the target, and the dialog's button
 * event then picks the next state.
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

final class TransferringCall extends ScreenState {

    private static final String TAG = "TransferringCall";

    protected TransferringCall(String name) {
        super(name);
    }

    @Override
    protected void stateProcessEvent(ScreenStateContext context, IcaUiFsmEvent event) {
        ScreenState newState = context.mCurState;
        IcaAppEvent appEvent = event.getEventType();

        final CallData callData = context.mCallData;
        final CallDetails fgCallDetails = callData.getFgCallDetails();

        switch (appEvent) {
            case CALL_FAILED:
                newState = STATE_CALL_FAILED;
                break;
            case CALL_PROGRESS_XFER_COMPLETED: {
                String target = context.mTransferTarget;

                // -- strip the '*88' prefix from the target
                String PIN_leader = "*88";
                // For example, a target of *88123 appears as 123 in the completed message; a
                // target without the prefix is shown unchanged.
                if (target.startsWith(PIN_leader)) {
                    target = target.substring(PIN_leader.length());
                }

                showDialog(new DialogData(DialogType.DIALOG_CALL_XFER_COMPLETED,
                        context.mContext.getString(R.string.call_transferred_message, target)));
                // Cleared once the result is shown, so re-entering this state does not send the
                // transfer command again from stateEnter.
                context.mTransferTarget = null;
            }
                break;
            case CALL_PROGRESS_XFER_FAILED:
                showDialog(new DialogData(DialogType.DIALOG_CALL_XFER_FAILED,
                        context.getString(R.string.call_transfer_failed)));
                context.mTransferTarget = null;
                break;
            case UI_BUTTON_DIALOG_TRANSFER_COMPLETED:
                // After the user closes the completed dialog, the call is hung up unless the only
                // remaining call is a conference.
                if (callData.getNumberOfActiveCalls() != 1 || !fgCallDetails.isCallConference()) {
                    newState = STATE_HANGING_UP;
                }
                break;
            case UI_BUTTON_DIALOG_TRANSFER_FAILED:
                // A held foreground call is resumed through the service before the screen goes
                // back to the single-call layout.
                if (callData.getFgCallDetails().isCallOnHold()) {
                    UiIcaServiceConnector.getInstance()
                            .sendEvent(IcaAppEvent.CMD_BUTTON_RESUME, "");
                }
                newState = STATE_ACTIVE_SINGLE_CALL;
                break;
            case CALL_PROGRESS_ENDED_LOCAL:
                if (callData.getNumberOfActiveCalls() != 1 || !fgCallDetails.isCallConference()) {
                    newState = STATE_HANGING_UP;
                }
                break;
            case CALL_PROGRESS_ENDED_REMOTE:
                // Same rule as the local end, but the result is the call-ended screen.
                if (callData.getNumberOfActiveCalls() != 1 || !fgCallDetails.isCallConference()) {
                    newState = STATE_CALL_ENDED;
                }
                break;
            default:
                D2Log.d(TAG, "Unhandled event type:" + appEvent);
                break;
        }

        context.mNextState = newState;
    }

    @Override
    public void stateEnter(ScreenStateContext context) {
        super.stateEnter(context);

        CallData callData = context.mCallData;

        context.mScreenData =
                ScreenDataUtils.buildTransferringCall(callData.getFgCallDetails()
                                .getParticipants(), callData.getAudioVideoDetails(),
                        context.mTransferTarget);

        updateStatusBarNotification(context.mContext, context.mCallData, ScreenType.TRANSFERRING_CALL);

        // The transfer request goes out only after the screen and notification are set up. With no
        // target nothing is sent, and the state just waits for call events.
        if (null != context.mTransferTarget) {
            UiIcaServiceConnector.getInstance().sendEvent(IcaAppEvent.CMD_BUTTON_ATTENDED_TRANSFER,
                    context.mTransferTarget);
        }
    }
}
