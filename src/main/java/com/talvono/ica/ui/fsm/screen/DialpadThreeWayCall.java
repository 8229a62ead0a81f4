/*
 * Handles events while the dialpad is shown over a three-way call. stateEnter builds the dialpad
 * screen data from the foreground call and audio/video details, posts the status bar notification,
 * and may show a wait-pending dialog. stateProcessEvent then either edits that screen data in
 * place for hold and resume events or picks a next state, writing the result to
 * context.mNextState. Events that pick no state keep the current one. The in-place edits rely on
 * stateEnter having set context.mScreenData first.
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

final class DialpadThreeWayCall extends ScreenState {
    private static final String TAG = DialpadThreeWayCall.class.getSimpleName();

    protected DialpadThreeWayCall(String state) {
        super(state);
    }

    @Override
    protected void stateProcessEvent(ScreenStateContext context, IcaUiFsmEvent event) {
        // Starts from the current state, so any event that chooses nothing keeps this screen; the
        // final value is copied to mNextState after the switch.
        ScreenState curState = context.mCurState;
        IcaAppEvent eventType = event.getEventType();
        CallData callData = context.mCallData;
        CallDetails fgCall = callData.getFgCallDetails();

        switch (eventType) {
            case UI_BUTTON_DIALPAD_HIDE:
            case UI_BUTTON_BACK:
                // Leaving the dialpad returns to the three-way call screen only when the
                // foreground call is not held; while it is held, back and hide keep the dialpad
                // shown.
                if (!callData.getFgCallDetails().isCallOnHold()) {
                    curState = STATE_THREE_WAY_CALL;
                }
                break;
            // A hold command greys out transfer, add-call, audio, dialpad and hold (hold shown
            // off) without changing state; CALL_PROGRESS_ON_HOLD later re-enables hold as on.
            case CMD_BUTTON_HOLD:
                context.mScreenData.setElementValue(ScreenElementType.TRANSFER, ElementStateType.DISABLED);
                context.mScreenData.setElementValue(ScreenElementType.ADD_CALL, ElementStateType.DISABLED);
                context.mScreenData.setAudioElementsDisabled(callData.getAudioVideoDetails());
                context.mScreenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.DISABLED_OFF);
                context.mScreenData.setElementValue(ScreenElementType.HOLD, ElementStateType.DISABLED_OFF);
                break;
            // A resume command greys out the same elements, but hold is shown disabled and on
            // until CALL_PROGRESS_RESUMED enables the controls again.
            case CMD_BUTTON_RESUME:
                context.mScreenData.setElementValue(ScreenElementType.TRANSFER, ElementStateType.DISABLED);
                context.mScreenData.setElementValue(ScreenElementType.ADD_CALL, ElementStateType.DISABLED);
                context.mScreenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.DISABLED_OFF);
                context.mScreenData.setAudioElementsDisabled(callData.getAudioVideoDetails());
                context.mScreenData.setElementValue(ScreenElementType.HOLD, ElementStateType.DISABLED_ON);
                break;
            // Once the hold is confirmed, hold becomes enabled and on, audio elements are enabled
            // with the true flag, and the notification is refreshed using the ACTIVE_SINGLE_CALL
            // type.
            case CALL_PROGRESS_ON_HOLD:
                context.mScreenData.setElementValue(ScreenElementType.TRANSFER, ElementStateType.DISABLED);
                context.mScreenData.setElementValue(ScreenElementType.ADD_CALL, ElementStateType.DISABLED);
                context.mScreenData.setAudioElementsEnabled(callData.getAudioVideoDetails(), true);
                context.mScreenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.DISABLED_OFF);
                context.mScreenData.setElementValue(ScreenElementType.HOLD, ElementStateType.ENABLED_ON);
                updateStatusBarNotification(context.mContext, callData, ScreenType.ACTIVE_SINGLE_CALL);
                break;
            // Once resumed, transfer, add-call, dialpad and hold are all enabled again, with
            // dialpad and hold shown off.
            case CALL_PROGRESS_RESUMED:
                context.mScreenData.setElementValue(ScreenElementType.TRANSFER, ElementStateType.ENABLED);
                context.mScreenData.setElementValue(ScreenElementType.ADD_CALL, ElementStateType.ENABLED);
                context.mScreenData.setAudioElementsEnabled(callData.getAudioVideoDetails(), false);
                context.mScreenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.ENABLED_OFF);
                context.mScreenData.setElementValue(ScreenElementType.HOLD, ElementStateType.ENABLED_OFF);
                updateStatusBarNotification(context.mContext, callData, ScreenType.ACTIVE_SINGLE_CALL);
                break;
            case CALL_PROGRESS_ENDED_LOCAL:
                // A local hang-up moves to STATE_HANGING_UP unless exactly one active call remains
                // and it is a conference. For example, 2 active calls go to hanging up, while 1
                // conference call stays here.
                if (!(callData.getNumberOfActiveCalls() == 1 && fgCall.isCallConference())) {
                    curState = STATE_HANGING_UP;
                }
                break;
            case CALL_PROGRESS_ENDED_REMOTE:
                // Same rule as the local end, but a remote end leads to STATE_CALL_ENDED.
                if (!(callData.getNumberOfActiveCalls() == 1 && fgCall.isCallConference())) {
                    curState = STATE_CALL_ENDED;
                }
                break;
            case CALL_PROGRESS_DTMF_GENERATED:
                // A generated DTMF tone shows the wait dialog with the remaining dial string when
                // the foreground call still has wait characters pending.
                if (fgCall != null && fgCall.hasPendingWaitChars()) {
                    showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING, callData.getFgCallDetails().getPendingDialString()));
                }
                break;
            case CALL_FAILED:
                // A failed conference foreground call is shown as ended rather than failed; a
                // missing foreground call counts as not a conference.
                curState = fgCall != null && fgCall.isCallConference() ? STATE_CALL_ENDED : STATE_CALL_FAILED;
                break;
            default:
                D2Log.d(TAG, "Unknown event type:" + eventType);
                break;
        }

        context.mNextState = curState;
    }

    @Override
    public void stateEnter(ScreenStateContext context) {
        super.stateEnter(context);
        final CallData callData = context.mCallData;
        context.mScreenData = ScreenDataUtils.buildDialpadThreeWayCall(callData.getFgCallDetails(),
                                                       callData.getAudioVideoDetails());
        // The notification type starts as DIALPAD_THREE_WAY_CALL; the hold and resume progress
        // events later replace it with ACTIVE_SINGLE_CALL.
        updateStatusBarNotification(context.mContext, callData, ScreenType.DIALPAD_THREE_WAY_CALL);

        // On entry the wait dialog appears only when wait characters are pending and no pause is
        // pending ahead of them.
        if (!callData.getFgCallDetails().hasPendingPause() && callData.getFgCallDetails().hasPendingWaitChars()) {
            showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING, callData.getFgCallDetails().getPendingDialString()));
        }
    }
}
