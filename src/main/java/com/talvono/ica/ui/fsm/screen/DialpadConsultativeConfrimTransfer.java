/*
 * Handles the dialpad shown over the consultative confirm-transfer screen. Entry builds dialpad
 * screen data from CallData. It updates the status bar with the same confirm-transfer screen type
 * the non-dialpad state uses and may show a wait dialog for pending wait characters. Back or
 * hiding the dialpad returns to the confirm-transfer state, whose entry rebuilds its own screen
 * data. Any failure or ending goes to the single active-call state, and unmatched events keep the
 * current state.
 */
package com.talvono.ica.ui.fsm.screen;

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

final class DialpadConsultativeConfrimTransfer extends ScreenState {

    private static final String TAG = "DialpadConsultativeConfrimTransfer";

    protected DialpadConsultativeConfrimTransfer(String name) {
        super(name);
    }

    @Override
    protected void stateProcessEvent(ScreenState.ScreenStateContext c,
                                     IcaUiFsmEvent data) {
        ScreenState nextState = c.mCurState;
        IcaAppEvent event = data.getEventType();
        CallData callData = c.mCallData;
        CallDetails bgCallDetails = callData.getBgCallDetails();
        CallDetails fgCallDetails = callData.getFgCallDetails();

        switch (event) {
            case CALL_FAILED:
            case CALL_PROGRESS_ENDED_REMOTE:
            case CALL_PROGRESS_ENDED_LOCAL:
                // Any failure or ending goes straight to the single active-call screen, without
                // the conference check the confirm-transfer state makes on acceptance.
                nextState = STATE_ACTIVE_SINGLE_CALL;
                break;

            case CALL_PROGRESS_DTMF_GENERATED:
                // Each generated DTMF tone rechecks for remaining wait characters and shows the
                // pending dial string if any remain.
                if (fgCallDetails.hasPendingWaitChars()) {
                    showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING,
                            fgCallDetails.getPendingDialString()));
                }
                break;

            case UI_BUTTON_BACK:
            case UI_BUTTON_DIALPAD_HIDE:
                // Leaving the dialpad goes back to the confirm-transfer state.
                nextState = STATE_CONSULTATIVE_CONFIRM_TRANSFER;
                break;

            case UPDATE_SUPERVISOR_DATA:
                // Unlike the confirm-transfer state, the merge control is left untouched unless
                // both calls are present, so with one missing this event does nothing.
                if (fgCallDetails != null && bgCallDetails != null) {
                    if (fgCallDetails.mIsSupervisorInvolved || bgCallDetails.mIsSupervisorInvolved) {
                        // In case of supervisor do not allow merge call
                        c.mScreenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.DISABLED);
                    } else {
                        c.mScreenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.ENABLED);
                    }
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
        c.mScreenData = ScreenDataUtils.buildDialpadConsultativeConfirmTransfer(callData);
        // The status bar gets the confirm-transfer screen type rather than a dialpad-specific one.
        updateStatusBarNotification(c.mContext, callData, ScreenType.CONSULTATIVE_CONFIRM_TRANSFER);

        // The wait dialog needs remaining wait characters and no pending pause, the same test the
        // confirm-transfer entry uses.
        if (!callData.getFgCallDetails().hasPendingPause() && callData.getFgCallDetails().hasPendingWaitChars()) {
            showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING,
                    callData.getFgCallDetails().getPendingDialString()));
        }
    }

}
