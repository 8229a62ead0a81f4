/*
 * Handles events while the dialpad is shown to choose a transfer target. stateEnter builds the
 * transfer dialpad screen data and may show a wait-pending dialog. stateProcessEvent stores the
 * target in context.mTransferTarget on both transfer paths, maps call progress to the next state,
 * and edits the screen data in place for hold and resume. Events that pick no state keep the
 * current one.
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

final class DialpadTransferCall extends ScreenState {
    private static final String TAG = DialpadTransferCall.class.getSimpleName();

    protected DialpadTransferCall(String state) {
        super(state);
    }

    @Override
    protected void stateProcessEvent(ScreenStateContext context, IcaUiFsmEvent event) {
        ScreenState curState = context.mCurState;
        IcaAppEvent eventType = event.getEventType();
        CallData callData = context.mCallData;
        CallDetails fgCall = callData.getFgCallDetails();

        switch (eventType) {
            case CALL_PROGRESS_TRYING:
                // An outgoing call attempt starts a consultative transfer. The event's string data
                // is kept in the shared context as the target, so it outlives this state.
                context.mTransferTarget = event.getStringData();
                curState = STATE_OUTGOING_CONSULTATIVE_TRANSFERRING_CALL;
                break;
            case UI_BUTTON_CONFIRM_TRANSFER:
                // Confirming from the dialer starts a direct transfer, with the target taken from
                // the event's string data.
                context.mTransferTarget = event.getStringData();
                curState = STATE_TRANSFERRING_CALL;
                break;
            case UI_BUTTON_TRANSFER_CALL_DIALER_HIDE:
                // Hiding the transfer dialer returns to the single active call screen.
                curState = STATE_ACTIVE_SINGLE_CALL;
                break;
            case CALL_FAILED:
                // A failed conference foreground call is shown as ended; any other failure,
                // including no foreground call, is shown as failed.
                curState = fgCall != null && fgCall.isCallConference() ? STATE_CALL_ENDED : STATE_CALL_FAILED;
                break;
            case CALL_PROGRESS_ACCEPTED:
                // Once the consultation call is accepted, the multiple-call screen takes over.
                curState = STATE_ACTIVE_MULTIPLE_CALL;
                break;
            case CALL_PROGRESS_ENDED_LOCAL:
                // A local hang-up goes to hanging up unless the only active call is a conference;
                // for example, 1 conference call keeps this dialpad.
                if (!(callData.getNumberOfActiveCalls() == 1 && fgCall.isCallConference())) {
                    curState = STATE_HANGING_UP;
                }
                break;
            case CALL_PROGRESS_ENDED_REMOTE:
                // Uses the same single-conference exception as the local end, but leads to
                // STATE_CALL_ENDED.
                if (!(callData.getNumberOfActiveCalls() == 1 && fgCall.isCallConference())) {
                    curState = STATE_CALL_ENDED;
                }
                break;
            case CALL_PROGRESS_ON_HOLD:
                // A confirmed hold greys out transfer, add-call and dialpad, enables audio with
                // the true flag, shows hold enabled and on, and refreshes the notification as
                // ACTIVE_SINGLE_CALL.
                context.mScreenData.setElementValue(ScreenElementType.TRANSFER, ElementStateType.DISABLED);
                context.mScreenData.setElementValue(ScreenElementType.ADD_CALL, ElementStateType.DISABLED);
                context.mScreenData.setAudioElementsEnabled(callData.getAudioVideoDetails(), true);
                context.mScreenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.DISABLED_OFF);
                context.mScreenData.setElementValue(ScreenElementType.HOLD, ElementStateType.ENABLED_ON);
                updateStatusBarNotification(context.mContext, callData, ScreenType.ACTIVE_SINGLE_CALL);
                break;
            // A resume command greys out the controls and shows hold disabled and on; this state
            // has no CALL_PROGRESS_RESUMED case to re-enable them.
            case CMD_BUTTON_RESUME:
                context.mScreenData.setElementValue(ScreenElementType.TRANSFER, ElementStateType.DISABLED);
                context.mScreenData.setElementValue(ScreenElementType.ADD_CALL, ElementStateType.DISABLED);
                context.mScreenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.DISABLED_OFF);
                context.mScreenData.setAudioElementsDisabled(callData.getAudioVideoDetails());
                context.mScreenData.setElementValue(ScreenElementType.HOLD, ElementStateType.DISABLED_ON);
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
        // Unlike the three-way dialpad, entry here posts no status bar notification update.
        context.mScreenData = ScreenDataUtils.buildDialpadTransferCall(callData.getFgCallDetails(),
                                                       callData.getAudioVideoDetails());

        // The wait dialog appears on entry only when wait characters are pending and no pause is
        // pending.
        if (!callData.getFgCallDetails().hasPendingPause() && callData.getFgCallDetails().hasPendingWaitChars()) {
            showDialog(new DialogData(DialogType.DIALOG_WAIT_PENDING, callData.getFgCallDetails().getPendingDialString()));
        }
    }
}
