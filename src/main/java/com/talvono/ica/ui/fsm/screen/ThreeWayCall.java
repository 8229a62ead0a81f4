/*
 * Screen state for a three-way call. stateProcessEvent either changes element states of the
 * current screen data in place (hold, resume and statistics events) or picks a next state.
 * stateEnter rebuilds the screen data from the foreground call, so element changes made while in
 * this state last only until the next entry. Transfer and add-call are set to disabled in each
 * hold or resume case.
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

final class ThreeWayCall extends ScreenState {

    private static final String TAG = "ThreeWayCall";

    protected ThreeWayCall(String name) {
        super(name);
    }

    @Override
    protected void stateProcessEvent(ScreenStateContext context, IcaUiFsmEvent event) {
        ScreenState newState = context.mCurState;
        IcaAppEvent appEvent = event.getEventType();

        final CallData callData = context.mCallData;
        final CallDetails fgCallDetails = callData.getFgCallDetails();

        switch (appEvent) {
            // The dial pad opens only when the foreground call is not on hold; otherwise the event
            // is dropped and the state stays.
            case UI_BUTTON_DIALPAD_SHOW:
                if (!callData.getFgCallDetails().isCallOnHold()) {
                    newState = STATE_DIALPAD_THREE_WAY_CALL;
                }
                break;
            // The hold and resume button commands only disable controls. The CALL_PROGRESS_ON_HOLD
            // and CALL_PROGRESS_RESUMED cases below set the final enabled states once the call
            // progress arrives.
            case CMD_BUTTON_HOLD:
                context.mScreenData.setElementValue(ScreenElementType.TRANSFER,
                        ElementStateType.DISABLED);
                context.mScreenData
                        .setElementValue(ScreenElementType.ADD_CALL, ElementStateType.DISABLED);
                context.mScreenData.setAudioElementsDisabled(callData.getAudioVideoDetails());
                context.mScreenData.setElementValue(ScreenElementType.DIALPAD,
                        ElementStateType.DISABLED_OFF);
                context.mScreenData.setElementValue(ScreenElementType.HOLD,
                        ElementStateType.DISABLED_OFF);
                break;
            case CMD_BUTTON_RESUME:
                context.mScreenData.setElementValue(ScreenElementType.TRANSFER,
                        ElementStateType.DISABLED);
                context.mScreenData
                        .setElementValue(ScreenElementType.ADD_CALL, ElementStateType.DISABLED);
                context.mScreenData.setElementValue(ScreenElementType.DIALPAD,
                        ElementStateType.DISABLED_OFF);
                context.mScreenData.setAudioElementsDisabled(callData.getAudioVideoDetails());
                // Resume differs from hold in showing hold as DISABLED_ON and not DISABLED_OFF.
                context.mScreenData
                        .setElementValue(ScreenElementType.HOLD, ElementStateType.DISABLED_ON);
                break;
            case CALL_PROGRESS_ON_HOLD:
                context.mScreenData.setElementValue(ScreenElementType.TRANSFER,
                        ElementStateType.DISABLED);
                context.mScreenData
                        .setElementValue(ScreenElementType.ADD_CALL, ElementStateType.DISABLED);
                // Once held, audio controls are enabled with the held flag true and hold shows
                // ENABLED_ON. The dial pad stays disabled, in line with the dial-pad case above,
                // which ignores the event while on hold.
                context.mScreenData.setAudioElementsEnabled(callData.getAudioVideoDetails(), true);
                context.mScreenData.setElementValue(ScreenElementType.DIALPAD,
                        ElementStateType.DISABLED_OFF);
                context.mScreenData.setElementValue(ScreenElementType.HOLD,
                        ElementStateType.ENABLED_ON);

                // The notification is refreshed as ACTIVE_SINGLE_CALL here, while stateEnter uses
                // THREE_WAY_CALL.
                updateStatusBarNotification(context.mContext, callData, ScreenType.ACTIVE_SINGLE_CALL);
                break;
            case CALL_PROGRESS_RESUMED:
                context.mScreenData.setElementValue(ScreenElementType.TRANSFER,
                        ElementStateType.DISABLED);
                context.mScreenData
                        .setElementValue(ScreenElementType.ADD_CALL, ElementStateType.DISABLED);
                // After resume the held flag is false, and both dial pad and hold become
                // ENABLED_OFF.
                context.mScreenData.setAudioElementsEnabled(callData.getAudioVideoDetails(), false);
                context.mScreenData.setElementValue(ScreenElementType.DIALPAD,
                        ElementStateType.ENABLED_OFF);
                context.mScreenData.setElementValue(ScreenElementType.HOLD,
                        ElementStateType.ENABLED_OFF);

                updateStatusBarNotification(context.mContext, callData, ScreenType.ACTIVE_SINGLE_CALL);
                break;
            case CALL_PROGRESS_ENDED_LOCAL:
                // Stays here only when exactly one call remains and it is a conference. Two calls,
                // or one non-conference call, go to hanging up.
                if (callData.getNumberOfActiveCalls() != 1 || !fgCallDetails.isCallConference()) {
                    newState = STATE_HANGING_UP;
                }
                break;
            case CALL_PROGRESS_ENDED_REMOTE:
                // Same count-and-conference rule as the local end, but the result is the
                // call-ended screen.
                if (callData.getNumberOfActiveCalls() != 1 || !fgCallDetails.isCallConference()) {
                    newState = STATE_CALL_ENDED;
                }
                break;
            case CALL_PROGRESS_DTMF_GENERATED:
                // Shows the part of the dial string still waiting when wait characters remain
                // after DTMF is sent.
                if (null != fgCallDetails && fgCallDetails.hasPendingWaitChars()) {
                    showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING,
                            callData.getFgCallDetails().getPendingDialString()));
                }
                break;
            case CALL_FAILED:
                // A failure on a conference foreground call is shown as an ended call. A null or
                // non-conference foreground call goes to the failed screen.
                newState =
                        (null == fgCallDetails || !fgCallDetails.isCallConference())
                                ? STATE_CALL_FAILED : STATE_CALL_ENDED;
                break;
            case CALL_STATISTICS_UPDATE:
                // Statistics change the existing screen data in place, with no transition.
                context.mScreenData.updateCallStat(callData.getAudioVideoDetails());
                break;
            default:
                D2Log.d(TAG, "Unknown event type:" + appEvent);
                break;
        }

        // Update next state
        context.mNextState = newState;
    }

    @Override
    public void stateEnter(ScreenStateContext context) {
        super.stateEnter(context);

        final CallData callData = context.mCallData;

        // Replaces whatever screen data the previous state left in the context.
        context.mScreenData = ScreenDataUtils.buildThreeWayCall(callData.getFgCallDetails(),
                callData.getAudioVideoDetails());

        updateStatusBarNotification(context.mContext, callData, ScreenType.THREE_WAY_CALL);

        // On entry the wait dialog appears only when no pause is pending. With a pending pause it
        // can still appear later through the CALL_PROGRESS_DTMF_GENERATED case.
        if (!callData.getFgCallDetails().hasPendingPause()
                && callData.getFgCallDetails().hasPendingWaitChars()) {
            showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING,
                    callData.getFgCallDetails().getPendingDialString()));
        }
    }
}
