/*
 * Handles the dialpad shown during multiple calls and keeps the shared screen data in step with
 * call events. Entry builds the data from CallData and may show the wait dialog. Events then
 * either edit c.mScreenData in place (swap, duration, merge control, failed merge, toasts) or
 * choose a next state such as the active multiple-call, active single-call, ended or failed
 * screen. The result is published through c.mNextState, which defaults to the current state.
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
import com.talvono.ica.ui.util.ScreenDataUtils;
import com.talvono.logutil.D2Log;

/**
 * Screen flow state class to manage dialpad screens for multiple calls.
 *
 */
final class DialpadMultipleCall extends ScreenState {

    private static final String TAG = "DialpadMultipleCall";

    protected DialpadMultipleCall(String name) {
        super(name);
    }

    @Override
    protected void stateProcessEvent(ScreenStateContext c,
                                     IcaUiFsmEvent data) {
        ScreenState nextState = c.mCurState;
        IcaAppEvent event = data.getEventType();
        CallData callData = c.mCallData;
        CallDetails fgCallDetails = callData.getFgCallDetails();
        CallDetails bgCallDetails = callData.getBgCallDetails();

        switch (event) {
            case CALL_FAILED:
                // More than one active call after a failure is treated as a failed merge. The
                // screen data is rebuilt as the active multiple-call layout and a merge-failed
                // dialog is shown, while the state stays.
                if (callData.getNumberOfActiveCalls() > 1) {
                    // conference merge failed
                    D2Log.e(TAG, "Conference merge FAILED");
                    c.mScreenData = ScreenDataUtils.buildActiveMultipleCall(callData);
                    showDialog(new DialogData(DialogType.DIALOG_MERGE_FAILED, ""));
                } else {
                    // With one call or none left, an active foreground goes to the single-call
                    // screen. A held foreground goes to call ended when the background is a
                    // conference, and to call failed otherwise. For example, a held foreground
                    // with a non-conference background gives STATE_CALL_FAILED.
                    nextState = fgCallDetails.isCallOnHold() ?
                            (bgCallDetails != null && bgCallDetails.isCallConference() ? STATE_CALL_ENDED : STATE_CALL_FAILED) :
                            STATE_ACTIVE_SINGLE_CALL;
                }
                break;

            case CALL_PROGRESS_ENDED_REMOTE:
            case CALL_PROGRESS_ENDED_LOCAL:
                // Any ending moves straight to the single active-call screen, whatever the
                // remaining call count.
                nextState = STATE_ACTIVE_SINGLE_CALL;
                break;

            case CALL_PROGRESS_ACCEPTED:
                // Only an accepted conference leaves the dialpad, for the single active-call
                // screen.
                if (fgCallDetails.isCallConference()) {
                    nextState = STATE_ACTIVE_SINGLE_CALL;
                }
                break;

            case CALL_PROGRESS_DTMF_GENERATED:
                if (callData.getFgCallDetails().hasPendingWaitChars()) {
                    showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING,
                            callData.getFgCallDetails().getPendingDialString()));
                }
                break;

            case UI_BUTTON_BACK:
            case UI_BUTTON_DIALPAD_HIDE:
                nextState = STATE_ACTIVE_MULTIPLE_CALL;
                break;

            case CMD_BUTTON_SWAP_CALL:
                // Swap screen data. State doesn't change.
                c.mScreenData.setForegroundCallParticipants(fgCallDetails.getParticipants());
                c.mScreenData.setBackgroundCallParticipants(bgCallDetails.getParticipants());
                c.mScreenData.setCallDurationMs(fgCallDetails.getCallDurationMs());
                break;

            case CMD_BUTTON_VIDEO_SHARE_ACCEPT:
            case CMD_BUTTON_FILE_TRANSFER_ACCEPT:
            case VIDEO_SHARE_RECEIVE_ACCEPTED:
            case FILE_RECEIVE_ACCEPTED:
                // Accepting a share or file transfer refreshes the duration and closes the dialpad
                // for the active multiple-call screen. The acknowledgements below only refresh the
                // duration.
                c.mScreenData.setCallDurationMs(fgCallDetails.getCallDurationMs());
                nextState = STATE_ACTIVE_MULTIPLE_CALL;
                break;
            case VIDEO_SHARE_SEND_ACKNOWLEDGED:
            case FILE_SEND_ACKNOWLEDGED:
                c.mScreenData.setCallDurationMs(fgCallDetails.getCallDurationMs());
                break;

            case CMD_NEW_INCOMING_CS_CALL_RINGING:
                // Incoming and outgoing CS call notices only raise a toast with localized text;
                // the state does not change.
                showDialog(new DialogData(DialogType.TOAST, c.getString(R.string.incoming_cs_call_hold_ip_call_toast)));
                break;

            case CMD_NEW_OUTGOING_CS_CALL:
                showDialog(new DialogData(DialogType.TOAST, c.getString(R.string.outgoing_cs_call_hold_ip_call_toast)));
                break;

            case UPDATE_SUPERVISOR_DATA:
                // The merge control is set only when both calls exist. It is disabled if either
                // involves a supervisor.
                if (fgCallDetails != null && bgCallDetails != null) {
                    if (fgCallDetails.mIsSupervisorInvolved || bgCallDetails.mIsSupervisorInvolved) {
                        // In case of supervisor do not allow merge call
                        c.mScreenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.DISABLED);
                    } else {
                        c.mScreenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.ENABLED);
                    }
                }
                break;

            case CALL_PROGRESS_RESUMED:
            case CALL_PROGRESS_ON_HOLD:
                // Nothing to update.
                break;

            case UI_BUTTON_MANAGE_CONFERENCE:
                CallDetails foregroundCallDetails = callData.getFgCallDetails();

                if (foregroundCallDetails.isCallConference()) {
                }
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
        c.mScreenData = ScreenDataUtils.buildDialpadMultipleCall(callData);

        // The wait dialog needs remaining wait characters and no pending pause.
        if (!callData.getFgCallDetails().hasPendingPause() && callData.getFgCallDetails().hasPendingWaitChars()) {
            showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING,
                    callData.getFgCallDetails().getPendingDialString()));
        }
    }

}
