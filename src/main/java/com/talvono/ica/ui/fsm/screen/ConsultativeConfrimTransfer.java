/*
 * Handles the screen where the user confirms a consultative transfer, with foreground and
 * background call details both read from CallData. On entry it builds the screen data, updates the
 * status bar for the confirm-transfer screen type and may show a wait dialog for pending wait
 * characters. Events set the shared c.mIsMergedCall flag on a merge request, which later
 * suppresses the transfer-completed dialog. They also toggle the merge control from supervisor
 * data and move to the three-way, dialpad or active single-call states. The result is published
 * through c.mNextState and defaults to the current state.
 */
package com.talvono.ica.ui.fsm.screen;

import com.talvono.contacts.R;
import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.call.CallDetails;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.model.screen.DialogData;
import com.talvono.ica.ui.model.types.DialogType;
import com.talvono.ica.ui.model.types.ElementStateType;
import com.talvono.ica.ui.model.types.ScreenElementType;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.ica.ui.util.ScreenDataUtils;
import com.talvono.logutil.D2Log;

/**
 * Screen flow state class to manage call transfer status screens
 */

final class ConsultativeConfrimTransfer extends ScreenState {

    private static final String TAG = "ConsultativeConfrimTransfer";

    protected ConsultativeConfrimTransfer(String name) {
        super(name);
    }

    @Override
    protected void stateProcessEvent(ScreenState.ScreenStateContext c,
                                     IcaUiFsmEvent data) {
        ScreenState nextState = c.mCurState;
        IcaAppEvent event = data.getEventType();
        CallData callData = c.mCallData;
        // Both call details are fetched once per event and shared by the cases below.
        CallDetails bgCallDetails = callData.getBgCallDetails();
        CallDetails fgCallDetails = callData.getFgCallDetails();

        switch (event) {
            case CMD_BUTTON_MERGE_CALL:
                // Only flag the merge here; the screen is not changed.
                c.mIsMergedCall = true;
                break;

            case CALL_PROGRESS_XFER_COMPLETED:
                // A merge flagged earlier suppresses the completion dialog, so a merged call is
                // not reported as transferred.
                if (!c.mIsMergedCall) {
                    String target = callData.getFgCallDetails().getDefaultRemoteAddress();

                    // Strip the *88 prefix from the displayed target.
                    if (target.startsWith("*88")) {
                        // Only a leading prefix is removed. For example, "*881234" becomes "1234",
                        // and a target without the prefix is shown unchanged.
                        target = target.substring(("*88").length());
                    }
                    // The remote address is formatted into the localized transferred-message
                    // string.
                    String message = c.mContext.getString(R.string.call_transferred_message, target);
                    showDialog(new DialogData(DialogType.DIALOG_CALL_XFER_COMPLETED, message));
                }
                // The transfer target is cleared whether or not the dialog was shown.
                c.mTransferTarget = null;

                break;

            case CALL_PROGRESS_ACCEPTED:
                // Acceptance only changes state when the foreground call has become a conference.
                if (fgCallDetails.isCallConference()) {
                    nextState = STATE_THREE_WAY_CALL;
                }
                break;

            case CALL_FAILED:
            case CALL_PROGRESS_ENDED_REMOTE:
            case CALL_PROGRESS_ENDED_LOCAL:
                // Any failure or ending returns to the single active-call screen.
                nextState = STATE_ACTIVE_SINGLE_CALL;
                break;

            case CALL_PROGRESS_DTMF_GENERATED:
                if (fgCallDetails.hasPendingWaitChars()) {
                    showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING,
                            fgCallDetails.getPendingDialString()));
                }
                break;

            case UI_BUTTON_DIALPAD_SHOW:
                nextState = STATE_DIALPAD_CONSULTATIVE_CONFIRM_TRANSFER;
                break;

            case UPDATE_SUPERVISOR_DATA:
                // Merge is disabled if either call involves a supervisor, and a missing call
                // counts as no supervisor. For example, a null background with a supervised
                // foreground still disables it.
                if ((fgCallDetails != null && fgCallDetails.mIsSupervisorInvolved) ||
                        (bgCallDetails != null && bgCallDetails.mIsSupervisorInvolved)) {
                    // In case of supervisor do not allow merge call
                    c.mScreenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.DISABLED);
                } else {
                    c.mScreenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.ENABLED);
                }
                break;

            default:
                D2Log.d(TAG, "Unknown event type:" +  event);
        }

        c.mNextState = nextState;

    }

    @Override
    public void stateEnter(ScreenState.ScreenStateContext c) {
        super.stateEnter(c);

        CallData callData = c.mCallData;
        c.mScreenData = ScreenDataUtils.buildConsultativeConfirmTransfer(callData);
        updateStatusBarNotification(c.mContext, callData, ScreenType.CONSULTATIVE_CONFIRM_TRANSFER);

        // The dialog appears only when wait characters remain and no pause is pending. DTMF events
        // check only the wait characters.
        if (!callData.getFgCallDetails().hasPendingPause() && callData.getFgCallDetails().hasPendingWaitChars()) {
            showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING,
                    callData.getFgCallDetails().getPendingDialString()));
        }
    }

}
