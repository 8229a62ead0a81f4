/*
 * Drives the screen for one active audio call: each incoming event either edits the current screen
 * data in place (hold and resume controls, call duration, dialogs and toasts) or picks the next
 * screen state. stateProcessEvent starts from the current state and writes the result to the
 * context's mNextState, so any event that changes nothing leaves the screen where it is.
 * stateEnter must run before any event is handled, because it builds the ScreenData that the event
 * handlers later change. The call data, the screen data and the transfer target all live on the
 * shared ScreenStateContext.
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

final class ActiveSingleCall extends ScreenState {

    private static final String TAG = ActiveSingleCall.class.getSimpleName();

    protected ActiveSingleCall(final String stateName) {
        super(stateName);
    }

    @Override protected void stateProcessEvent(final ScreenStateContext context,
            final IcaUiFsmEvent event) {
        // Starting from the current state means any case that does not assign curState keeps this
        // screen.
        ScreenState curState = context.mCurState;
        final IcaAppEvent eventType = event.getEventType();
        final CallData callData = context.mCallData;
        final CallDetails callDetails = callData.getFgCallDetails();

        switch (eventType) {
            // FG call states
            case CALL_PROGRESS_ENDED_LOCAL:
                // The screen stays put only when exactly one call is active and it is a
                // conference. For example, one active conference call stays here, while two active
                // calls, or one ordinary call, go to hanging up. Because of short-circuiting,
                // callDetails is only dereferenced when the count is exactly 1.
                if (callData.getNumberOfActiveCalls() != 1 || !callDetails.isCallConference()) {
                    curState = STATE_HANGING_UP;
                }
                break;
            case CALL_PROGRESS_ENDED_REMOTE:
                // This is the same conference rule as a local end, but the target is the
                // call-ended screen.
                if (callData.getNumberOfActiveCalls() != 1 || !callDetails.isCallConference()) {
                    curState = STATE_CALL_ENDED;
                }
                break;
            case CALL_FAILED:
                // A failed conference call shows the ended screen instead of the failure screen;
                // null call details fall through to the failure screen.
                if (null != callDetails && callDetails.isCallConference()) {
                    curState = STATE_CALL_ENDED;
                } else {
                    curState = STATE_CALL_FAILED;
                }
                break;
            case CMD_BUTTON_HOLD:
                // The user has asked to hold, so the controls are disabled until the network
                // confirms with CALL_PROGRESS_ON_HOLD. HOLD is shown as not held (DISABLED_OFF)
                // while the request is pending.
                context.mScreenData.setElementValue(ScreenElementType.TRANSFER,
                        ElementStateType.DISABLED);
                context.mScreenData.setElementValue(ScreenElementType.ADD_CALL,
                        ElementStateType.DISABLED);
                context.mScreenData.setAudioElementsDisabled(callData.getAudioVideoDetails());
                context.mScreenData.setElementValue(ScreenElementType.DIALPAD,
                        ElementStateType.DISABLED_OFF);
                context.mScreenData
                        .setElementValue(ScreenElementType.HOLD, ElementStateType.DISABLED_OFF);
                break;
            case CMD_BUTTON_RESUME:
                // The user has asked to resume, so the controls are disabled while pending. HOLD
                // stays shown as held (DISABLED_ON) until CALL_PROGRESS_RESUMED arrives.
                context.mScreenData.setElementValue(ScreenElementType.TRANSFER,
                        ElementStateType.DISABLED);
                context.mScreenData.setElementValue(ScreenElementType.ADD_CALL,
                        ElementStateType.DISABLED);
                context.mScreenData.setElementValue(ScreenElementType.DIALPAD,
                        ElementStateType.DISABLED_OFF);
                context.mScreenData.setAudioElementsDisabled(callData.getAudioVideoDetails());
                context.mScreenData.setElementValue(ScreenElementType.HOLD,
                        ElementStateType.DISABLED_ON);
                break;
            case CALL_PROGRESS_TRYING:
                // A call trying to connect while one is already active means a second outgoing
                // call, so the screen moves to the multiple-call outgoing screen.
                curState = STATE_OUTGOING_MULTIPLE_CALL;
                break;
            case CALL_PROGRESS_ACCEPTED:
                curState = STATE_ACTIVE_MULTIPLE_CALL;
                break;
            case CALL_PROGRESS_ON_HOLD:
                // Hold is confirmed: transfer, add call and dialpad stay unavailable, audio
                // elements are re-enabled with the held flag set to true, and HOLD becomes enabled
                // and on. The notification is refreshed so it matches.
                context.mScreenData.setElementValue(ScreenElementType.TRANSFER,
                        ElementStateType.DISABLED);
                context.mScreenData.setElementValue(ScreenElementType.ADD_CALL,
                        ElementStateType.DISABLED);
                context.mScreenData.setAudioElementsEnabled(callData.getAudioVideoDetails(), true);
                context.mScreenData.setElementValue(ScreenElementType.DIALPAD,
                        ElementStateType.DISABLED_OFF);
                context.mScreenData
                        .setElementValue(ScreenElementType.HOLD, ElementStateType.ENABLED_ON);
                updateStatusBarNotification(context.mContext, callData, ScreenType.ACTIVE_SINGLE_CALL);
                break;
            case CALL_PROGRESS_RESUMED:
                // Resume is confirmed: every control that hold or a pending request turned off is
                // enabled again, audio elements get the flag false, and HOLD is enabled but off.
                context.mScreenData.setElementValue(ScreenElementType.TRANSFER,
                        ElementStateType.ENABLED);
                context.mScreenData.setElementValue(ScreenElementType.ADD_CALL,
                        ElementStateType.ENABLED);
                context.mScreenData.setAudioElementsEnabled(callData.getAudioVideoDetails(), false);
                context.mScreenData.setElementValue(ScreenElementType.DIALPAD,
                        ElementStateType.ENABLED_OFF);
                context.mScreenData
                        .setElementValue(ScreenElementType.HOLD, ElementStateType.ENABLED_OFF);
                updateStatusBarNotification(context.mContext, callData, ScreenType.ACTIVE_SINGLE_CALL);
                break;
            case CALL_PROGRESS_DTMF_GENERATED:
                // The wait-pending dialog appears only when the foreground call still has wait
                // characters left to dial after DTMF.
                if (null != callDetails && callDetails.hasPendingWaitChars()) {
                    showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING,
                            callData.getFgCallDetails().getPendingDialString()));
                }
                break;
            // New call
            case NEW_INCOMING_CALL:
                curState = STATE_INCOMING_CALL;
                break;
            case CMD_NEW_OUTGOING_CS_CALL:
                // Both circuit-switched call events only show a toast and leave this screen in
                // place.
                showDialog(new DialogData(DialogType.TOAST,
                        context.getString(R.string.outgoing_cs_call_hold_ip_call_toast)));
                break;
            case CMD_NEW_INCOMING_CS_CALL_RINGING:
                showDialog(new DialogData(DialogType.TOAST,
                        context.getString(R.string.incoming_cs_call_hold_ip_call_toast)));
                break;
            // User actions
            case UI_BUTTON_DIALPAD_SHOW:
                // The dialpad opens only when the foreground call is not on hold; otherwise the
                // event is ignored.
                if (!callData.getFgCallDetails().isCallOnHold()) {
                    curState = STATE_DIAL_PAD_SINGLE_CALL;
                }
                break;
            case VIDEO_SHARE_SEND_ACKNOWLEDGED:
            case VIDEO_SHARE_RECEIVE_ACCEPTED:
            case FILE_SEND_ACKNOWLEDGED:
            case FILE_RECEIVE_ACCEPTED:
            case CMD_BUTTON_VIDEO_SHARE_ACCEPT:
            case CMD_BUTTON_FILE_TRANSFER_ACCEPT:
                // Accepting or finishing a share or file transfer only resyncs the shown duration
                // with the call's real duration.
                context.mScreenData.setCallDurationMs(callData.getFgCallDetails().getCallDurationMs());
                break;
            case UI_BUTTON_TRANSFER_CALL_DIALER_SHOW:
            case UI_BUTTON_ADD_CALL_DIALER_SHOW:
                // These events are listed with no action so they do not reach the default log
                // branch.
                break;
            case CMD_MANAGE_CONFERENCE:
                curState = STATE_MANAGE_CONFERENCE_CALL;
                break;
            case UI_BUTTON_MANAGE_CONFERENCE:
                if (callDetails.isCallConference()) {
                }
                break;
            case UI_BUTTON_CONFIRM_TRANSFER:
                // The transfer target is kept on the shared context, which lasts beyond this
                // state.
                context.mTransferTarget = event.getStringData();

                curState = STATE_TRANSFERRING_CALL;
                break;
            case UI_BUTTON_CONFIRM_CONSULTATIVE_TRANSFER:
                context.mTransferTarget = event.getStringData();

                curState = STATE_OUTGOING_CONSULTATIVE_TRANSFERRING_CALL;
                break;
            case VIDEO_OFFERED:
                // A video upgrade request is offered only for non-conference calls; a conference
                // or null call details shows nothing.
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

        // This is written on every event, including unchanged ones.
        context.mNextState = curState;
    }

    @Override public void stateEnter(final ScreenStateContext context) {
        // The base entry runs first, before this state's screen data is built.
        super.stateEnter(context);
        // Create ScreenData for this state
        final CallData callData = context.mCallData;
        // This replaces mScreenData as a whole, so every setter below must come after it or its
        // values would be lost.
        context.mScreenData = ScreenDataUtils
                .buildActiveSingleCall(callData.getFgCallDetails(),
                        callData.getAudioVideoDetails());
        updateStatusBarNotification(context.mContext, callData, ScreenType.ACTIVE_SINGLE_CALL);

        // The wait dialog is held back while a pause is still pending, and only shown once there
        // are wait characters to confirm.
        if (!callData.getFgCallDetails().hasPendingPause() && callData.getFgCallDetails()
                .hasPendingWaitChars()) {
            showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING,
                    callData.getFgCallDetails().getPendingDialString()));
        }

        // The recording and call-origin flags are copied from the foreground call onto the freshly
        // built screen data.
        context.mScreenData.setRecording(callData.getFgCallDetails().isCallRecording());
        context.mScreenData.setRecordingAutoStart(callData.getFgCallDetails().mIsCallRecordingAutoStart);
        context.mScreenData.setRecordingAcdEnable(callData.getFgCallDetails().mIsCallAcdRecordingEnabled);
        context.mScreenData.setMyRecording(callData.getFgCallDetails().isMyCallRecording());
        context.mScreenData.setInternal(callData.getFgCallDetails().mIsInternal);
        context.mScreenData.setManualRecording(callData.getFgCallDetails().mIsManualRecording);
        context.mScreenData.setForceNoRecording(callData.getFgCallDetails().mForceNoRecording);
        context.mScreenData
                .setInboundCall(callData.getFgCallDetails().direction == 3);
    }
}
