/*
 * Serves the conference management screen, built from the foreground call's duration,
 * participants, hold flag and the call's media details. stateEnter builds that screen data and
 * raises a wait dialog with the pending dial string. The dialog appears when wait characters are
 * pending and no pause is. stateProcessEvent goes back to the active screens on back or call end,
 * follows new incoming or trying calls, and shows the wait dialog again after DTMF. fgCallDetails
 * is read once at the start and dereferenced in the failure and DTMF cases.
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

final class ManageConferenceCall extends ScreenState {

    private static final String TAG = ManageConferenceCall.class.getSimpleName();

    protected ManageConferenceCall(final String name) {
        super(name);
    }

    @Override
    protected void stateProcessEvent(final ScreenStateContext context, final IcaUiFsmEvent event) {

        ScreenState nextState = context.mCurState;
        IcaAppEvent appEvent = event.getEventType();
        CallData callData = context.mCallData;
        CallDetails fgCallDetails = callData.getFgCallDetails();

        // Process event
        switch (appEvent) {
            case UI_BUTTON_BACK:
                // Back picks the multiple-call screen when a background call exists, otherwise the
                // single active call.
                nextState = (callData.getBgCallDetails() != null) ?
                    STATE_ACTIVE_MULTIPLE_CALL : STATE_ACTIVE_SINGLE_CALL;
                break;
            case CALL_FAILED:
                // A failure while the foreground call is on hold leads to call ended; otherwise a
                // split-failed dialog with empty text is shown and the state stays.
                if (fgCallDetails.isCallOnHold()) {
                    nextState = STATE_CALL_ENDED;
                } else {
                    showDialog(new DialogData(DialogType.DIALOG_SPLIT_FAILED, ""));
                }
                break;
            case NEW_INCOMING_CALL:
                nextState = STATE_INCOMING_CALL;
                break;
            case CALL_PROGRESS_TRYING:
                nextState = STATE_OUTGOING_MULTIPLE_CALL;
                break;
            case CALL_PROGRESS_ENDED_LOCAL:
            case CALL_PROGRESS_ENDED_REMOTE:
                // getFgCallDetails is called again here instead of using the cached local; null
                // gives STATE_CALL_ENDED, otherwise the single active call screen.
                nextState = callData.getFgCallDetails() != null ?
                        STATE_ACTIVE_SINGLE_CALL : STATE_CALL_ENDED;
                break;
            case CMD_BUTTON_DTMF:
                // Both the DTMF button and a generated tone show the wait dialog again while wait
                // characters remain, without the pause check used on entry.
                if (fgCallDetails.hasPendingWaitChars()) {
                    showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING, fgCallDetails.getPendingDialString()));
                }
                break;
            case CALL_PROGRESS_DTMF_GENERATED:
                if (fgCallDetails.hasPendingWaitChars()) {
                    showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING, callData.getFgCallDetails().getPendingDialString()));
                }
                break;
            default:
                D2Log.d(TAG, "Unknown event type:" + appEvent);
        }

        // Update next state
        context.mNextState = nextState;
    }

    @Override
    public void stateEnter(final ScreenStateContext context) {
        super.stateEnter(context);

        // Update screen data
        final CallData callData = context.mCallData;
        final CallDetails fgCallDetails = callData.getFgCallDetails();
        // Only the foreground call feeds this screen. The wait dialog after it is skipped while a
        // pause is pending, even if wait characters exist.
        context.mScreenData = ScreenDataUtils.buildManageConfSingleCall(fgCallDetails.getCallDurationMs(),
                                                                        fgCallDetails.getParticipants(),
                                                                        fgCallDetails.isCallOnHold(),
                                                                        callData.getAudioVideoDetails());

        // Show dialog box to forward pending dial string (if there is one).
        if (!fgCallDetails.hasPendingPause() && fgCallDetails.hasPendingWaitChars()) {
            // Pending dialstring is waiting for response.  Show the dialog box.
            showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING, fgCallDetails.getPendingDialString()));
        }
    }

}
