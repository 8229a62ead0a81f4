/*
 * Drives the screen for an active video call. stateProcessEvent either updates the hold, dialpad,
 * audio and video-option controls on the current ScreenData, or chooses the next state. Several
 * transitions depend on how many calls are active, so a second call changes which screen follows.
 * stateEnter builds the screen data that the handlers later change, and the chosen state is always
 * written to the context's mNextState.
 */
package com.talvono.ica.ui.fsm.screen;

import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.model.screen.DialogData;
import com.talvono.ica.ui.model.types.DialogType;
import com.talvono.ica.ui.model.types.ElementStateType;
import com.talvono.ica.ui.model.types.ScreenElementType;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.ica.ui.util.ScreenDataUtils;
import com.talvono.logutil.D2Log;

final class ActiveVideoCall extends ScreenState {
    private static final String TAG = ActiveVideoCall.class.getSimpleName();

    protected ActiveVideoCall(final String stateName) {
        super(stateName);
    }

    @Override protected void stateProcessEvent(final ScreenStateContext context,
            final IcaUiFsmEvent event) {
        ScreenState curState = context.mCurState;
        final IcaAppEvent eventType = event.getEventType();
        final CallData callData = context.mCallData;

        switch (eventType) {
            // FG call states
            case CALL_PROGRESS_ENDED_LOCAL:
            case CALL_PROGRESS_ENDED_REMOTE:
            case CALL_FAILED:
                // Every end or failure goes straight to idle, without the hanging-up, ended or
                // failed screens that the audio screen uses.
                curState = STATE_IDLE;
                break;
            case CALL_PROGRESS_TRYING:
                // The outgoing video screen is entered only with fewer than 2 active calls; with 2
                // or more this screen stays.
                if (callData.getNumberOfActiveCalls() < 2) {
                    curState = STATE_OUTGOING_VIDEO_CALL;
                }
                break;
            case CMD_BUTTON_HOLD:
                // While a hold request is pending, the audio controls and dialpad are disabled and
                // HOLD shows not held.
                context.mScreenData.setAudioElementsDisabled(callData.getAudioVideoDetails());
                context.mScreenData.setElementValue(ScreenElementType.DIALPAD,
                        ElementStateType.DISABLED_OFF);
                context.mScreenData
                        .setElementValue(ScreenElementType.HOLD, ElementStateType.DISABLED_OFF);
                break;
            case CMD_BUTTON_RESUME:
                // While a resume request is pending, everything stays disabled and HOLD keeps
                // showing held (DISABLED_ON).
                context.mScreenData.setElementValue(ScreenElementType.DIALPAD,
                        ElementStateType.DISABLED_OFF);
                context.mScreenData.setAudioElementsDisabled(callData.getAudioVideoDetails());
                context.mScreenData.setElementValue(ScreenElementType.HOLD,
                        ElementStateType.DISABLED_ON);
                break;
            case CALL_PROGRESS_ON_HOLD:
                // Hold is confirmed: audio elements are enabled with the held flag true, the
                // dialpad stays disabled, and HOLD becomes enabled and on.
                context.mScreenData.setAudioElementsEnabled(callData.getAudioVideoDetails(), true);
                context.mScreenData
                        .setElementValue(ScreenElementType.DIALPAD, ElementStateType.DISABLED_OFF);
                context.mScreenData
                        .setElementValue(ScreenElementType.HOLD, ElementStateType.ENABLED_ON);
                updateStatusBarNotification(context.mContext, callData, ScreenType.ACTIVE_VIDEO_CALL);
                break;
            case CALL_PROGRESS_RESUMED:
                // With more than one active call, resuming refreshes the foreground and background
                // participant lists and uses the multiple-call notification, but the state does
                // not change. With a single call, the hold and dialpad controls are restored
                // instead.
                if (callData.getNumberOfActiveCalls() > 1) {
                    context.mScreenData.setForegroundCallParticipants(
                            callData.getFgCallDetails().getParticipants());
                    context.mScreenData.setBackgroundCallParticipants(
                            callData.getBgCallDetails().getParticipants());
                    updateStatusBarNotification(context.mContext, callData, ScreenType.ACTIVE_MULTIPLE_CALL);
                } else {
                    context.mScreenData
                            .setAudioElementsEnabled(callData.getAudioVideoDetails(), false);
                    context.mScreenData
                            .setElementValue(ScreenElementType.DIALPAD, ElementStateType.ENABLED_OFF);
                    context.mScreenData
                            .setElementValue(ScreenElementType.HOLD, ElementStateType.ENABLED_OFF);
                    updateStatusBarNotification(context.mContext, callData, ScreenType.ACTIVE_VIDEO_CALL);
                }
                break;
            // New call
            case NEW_INCOMING_CALL:
                // An incoming call leads to the incoming video screen only with fewer than 2
                // active calls.
                if (callData.getNumberOfActiveCalls() < 2) {
                    curState = STATE_INCOMING_VIDEO_CALL;
                }
                break;
            // User actions
            case UI_BUTTON_DIALPAD_SHOW:
                curState = STATE_DIAL_PAD_VIDEO_CALL;
                break;
            case VIDEO_REMOVED:
                // When video is dropped, the screen falls back to audio. For example, 1 active
                // call goes to the single-call screen and 2 go to the multiple-call screen.
                curState = (callData.getNumberOfActiveCalls() < 2) ?
                        STATE_ACTIVE_SINGLE_CALL :
                        STATE_ACTIVE_MULTIPLE_CALL;
                break;
            case UI_REMOTE_VIDEO_CLICK:
                // The duration is resynced first, then the video options are toggled: ENABLED
                // becomes INVALID, and any other value becomes ENABLED.
                context.mScreenData
                        .setCallDurationMs(callData.getFgCallDetails().getCallDurationMs());
                if (context.mScreenData.getElementValue(ScreenElementType.VIDEO_CALL_OPTIONS)
                        == ElementStateType.ENABLED) {
                    context.mScreenData
                            .setElementValue(ScreenElementType.VIDEO_CALL_OPTIONS, ElementStateType.INVALID);
                } else {
                    context.mScreenData
                            .setElementValue(ScreenElementType.VIDEO_CALL_OPTIONS, ElementStateType.ENABLED);
                }
                break;
            default:
                D2Log.d(TAG, "Unknown event type:" + eventType);
                break;
        }
        context.mNextState = curState;
    }

    @Override public void stateEnter(final ScreenStateContext context) {
        super.stateEnter(context);
        // Create ScreenData for this state
        final CallData callData = context.mCallData;
        // This replaces mScreenData with a fresh video-call layout before the notification and
        // dialog below use the call data.
        context.mScreenData = ScreenDataUtils
                .buildActiveVideoCall(callData.getFgCallDetails(),
                        callData.getAudioVideoDetails());

        updateStatusBarNotification(context.mContext, callData, ScreenType.ACTIVE_VIDEO_CALL);

        // The wait dialog is shown only when there is no pending pause but wait characters are
        // still pending.
        if (!callData.getFgCallDetails().hasPendingPause() && callData.getFgCallDetails()
                .hasPendingWaitChars()) {
            showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING,
                    callData.getFgCallDetails().getPendingDialString()));
        }
    }
}
