/*
 * Drives the screen shown while both a fg and a bg call exist. Each UI or call-progress event is
 * mapped to the next screen state, and the shared screen data is updated. stateProcessEvent starts
 * from the current state and writes its choice to context.mNextState at the end, so an event that
 * picks nothing keeps this screen. stateEnter rebuilds mScreenData from the call data, then copies
 * the fg call's recording and direction flags on top. The swap event copies the same flags, so the
 * two lists must be kept in step. context.mIsMergedCall links a merge request to a later
 * transfer-complete event.
 */
package com.talvono.ica.ui.fsm.screen;

import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.call.CallDetails;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.UiIcaServiceConnector;
import com.talvono.ica.ui.model.screen.DialogData;
import com.talvono.ica.ui.model.screen.ScreenData;
import com.talvono.ica.ui.model.types.DialogType;
import com.talvono.ica.ui.model.types.ElementStateType;
import com.talvono.ica.ui.model.types.ScreenElementType;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.ica.ui.util.ScreenDataUtils;
import com.talvono.logutil.D2Log;

final class ActiveMultipleCall extends ScreenState {
    private static final String TAG = ActiveMultipleCall.class.getSimpleName();

    protected ActiveMultipleCall(String name) {
        super(name);
    }

    @Override
    protected void stateProcessEvent(ScreenStateContext context, IcaUiFsmEvent appEvent) {
        // Defaulting to the current state means unhandled events, and branches that choose
        // nothing, leave the screen as it is.
        ScreenState nextState = context.mCurState;
        IcaAppEvent event = appEvent.getEventType();
        CallData callData = context.mCallData;
        CallDetails fgCallDetails = callData.getFgCallDetails();
        CallDetails bgCallDetails = callData.getBgCallDetails();
        switch(event) {
            case UI_BUTTON_DIALPAD_SHOW:
                // The dial pad opens only when the fg call is not on hold. Otherwise the request
                // is ignored.
                if(!fgCallDetails.isCallOnHold()) {
                    nextState = STATE_DIAL_PAD_MULTIPLE_CALL;
                }
                break;
            case UI_BUTTON_TRANSFER_CALL_DIALER_SHOW:
                nextState = STATE_DIALER_TRANSFER_CALL_MULTIPLE;
                break;
            case CMD_BUTTON_SWAP_CALL:
                // Participants come from both calls, while duration, mute and every recording flag
                // come from the fg call only.
                context.mScreenData.setForegroundCallParticipants(fgCallDetails.getParticipants());
                context.mScreenData.setBackgroundCallParticipants(bgCallDetails.getParticipants());

                context.mScreenData.setCallDurationMs(fgCallDetails.getCallDurationMs());
                context.mScreenData.setElementValue(ScreenElementType.MUTE,
                        ScreenData.getScreenElementStateType(fgCallDetails.mIsMuted, true));

                context.mScreenData.setRecording(fgCallDetails.isCallRecording());
                context.mScreenData.setRecordingAutoStart(fgCallDetails.mIsCallRecordingAutoStart);
                context.mScreenData.setRecordingAcdEnable(fgCallDetails.mIsCallAcdRecordingEnabled);
                context.mScreenData.setMyRecording(fgCallDetails.isMyCallRecording());
                context.mScreenData.setInternal(fgCallDetails.mIsInternal);
                context.mScreenData.setManualRecording(fgCallDetails.mIsManualRecording);
                context.mScreenData.setForceNoRecording(fgCallDetails.mForceNoRecording);
                // The inbound flag is true only when direction equals 3.
                context.mScreenData.setInboundCall((fgCallDetails.direction == 3) ? true : false);
                break;
            case CALL_PROGRESS_ON_HOLD:
                break;
            case CMD_MANAGE_CONFERENCE:
                nextState = STATE_MANAGE_CONFERENCE_CALL;
                break;
            case CALL_PROGRESS_RESUMED:
                UiIcaServiceConnector connector = UiIcaServiceConnector.getInstance();
                // A deferred merge is sent once the fg call is a conference on resume. Clearing
                // the pending flag afterwards stops a later resume from sending a second merge.
                if (callData.getFgCallDetails().isCallConference() && connector.getPendingMerge()) {
                    connector.sendEvent(IcaAppEvent.CMD_BUTTON_MERGE_CALL, "");
                    connector.setPendingMerge(false);
                }
                break;
            case CMD_BUTTON_MERGE_CALL:
                // The flag lets CALL_PROGRESS_XFER_COMPLETED tell a merge result from other
                // transfers. Disabling the button blocks a second merge request meanwhile.
                context.mIsMergedCall = true;
                context.mScreenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.DISABLED);
                break;
            case CALL_PROGRESS_XFER_COMPLETED:
                // Only a transfer completed after a merge leads to the three-way screen. Any other
                // keeps this screen.
                if (context.mIsMergedCall)
                {
                    nextState = STATE_THREE_WAY_CALL;
                }
                break;
            case CALL_FAILED:
                // With more than one active call, the failure is taken as a failed merge. The
                // screen data is rebuilt from the call data, a dialog is shown, and the screen
                // stays.
                if (callData.getNumberOfActiveCalls() > 1) {
                    D2Log.e(TAG, "Conference merge FAILED");
                    context.mScreenData = ScreenDataUtils.buildActiveMultipleCall(context.mCallData);
                    showDialog(new DialogData(DialogType.DIALOG_MERGE_FAILED, ""));
                } else {
                    // If the fg call is not on hold, the next screen is single call. If it is on
                    // hold and the bg call is a conference, the next screen is call ended. If it
                    // is on hold with no bg call or a non-conference bg call, the next screen is
                    // call failed.
                    nextState = !fgCallDetails.isCallOnHold() ? STATE_ACTIVE_SINGLE_CALL :
                            bgCallDetails != null && bgCallDetails.isCallConference() ? STATE_CALL_ENDED : STATE_CALL_FAILED;
                }
                break;
            case CALL_PROGRESS_ACCEPTED:
                // An accepted fg call that is a conference moves to the three-way screen. Other
                // accepted calls keep this screen.
                if (fgCallDetails.isCallConference()) {
                    nextState = STATE_THREE_WAY_CALL;
                }
                break;
            case CALL_OUTGOING_ACCEPT:
                context.mScreenData.setInternal(fgCallDetails.mIsInternal);
                break;
            case CALL_PROGRESS_DTMF_GENERATED:
                // After a DTMF is generated, the wait dialog shows the pending dial string only if
                // wait characters remain.
                if(fgCallDetails.hasPendingWaitChars()) {
                    showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING,
                            fgCallDetails.getPendingDialString()));
                }
                break;
            case CALL_PROGRESS_ENDED_LOCAL:
            case CALL_PROGRESS_ENDED_REMOTE:
                // Any end, local or remote, goes to the single-call screen without checking how
                // many calls remain.
                nextState = STATE_ACTIVE_SINGLE_CALL;
                break;
            case UPDATE_SUPERVISOR_DATA:
                // Merge stays disabled while a supervisor is involved on either call. The button
                // is only touched when both call details exist.
                if (fgCallDetails != null && bgCallDetails != null) {
                    if (fgCallDetails.mIsSupervisorInvolved || bgCallDetails.mIsSupervisorInvolved) {
                        context.mScreenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.DISABLED);
                    } else {
                        context.mScreenData.setElementValue(ScreenElementType.MERGE_CALLS,  ElementStateType.ENABLED);
                    }
                }
                break;
            default:
                D2Log.d(TAG, "Unknown event type:" + event);
                break;
        }
        context.mNextState = nextState;
    }

    @Override
    public void stateEnter(ScreenStateContext context) {
        // super.stateEnter runs first. mScreenData is then replaced, so the setters below must
        // follow the rebuild or their values would be lost.
        super.stateEnter(context);
        CallData callData = context.mCallData;
        context.mScreenData = ScreenDataUtils.buildActiveMultipleCall(context.mCallData);
        updateStatusBarNotification(context.mContext, callData, ScreenType.ACTIVE_MULTIPLE_CALL);
        // On entry, the wait dialog appears only when wait characters are pending and no pause is
        // pending.
        if(!callData.getFgCallDetails().hasPendingPause() && callData.getFgCallDetails().hasPendingWaitChars()) {
            showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING,
                    callData.getFgCallDetails().getPendingDialString()));
        }
        context.mScreenData.setRecording(callData.getFgCallDetails().isCallRecording());
        context.mScreenData.setRecordingAutoStart(callData.getFgCallDetails().mIsCallRecordingAutoStart);
        context.mScreenData.setRecordingAcdEnable(callData.getFgCallDetails().mIsCallAcdRecordingEnabled);
        context.mScreenData.setMyRecording(callData.getFgCallDetails().isMyCallRecording());
        context.mScreenData.setInternal(callData.getFgCallDetails().mIsInternal);
        context.mScreenData.setManualRecording(callData.getFgCallDetails().mIsManualRecording);
        context.mScreenData.setForceNoRecording(callData.getFgCallDetails().mForceNoRecording);
        context.mScreenData.setInboundCall((callData.getFgCallDetails().direction == 3) ? true : false);
    }
}
