/*
 * Drives the screen shown while an audio call is ringing in, as one state of the UI state machine.
 * stateEnter brings a backgrounded activity forward and builds the incoming-call screen data and
 * status bar entry through updateScreen. stateProcessEvent then checks each event against the
 * shared CallData. It either rebuilds the screen data and keeps this state, or picks another
 * state. The choice is only written to context.mNextState, and events that pick nothing leave
 * context.mCurState in place.
 */
package com.talvono.ica.ui.fsm.screen;

import com.talvono.contacts.R;
import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.call.CallDetails;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.model.screen.DialogData;
import com.talvono.ica.ui.model.types.DialogType;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.ica.ui.util.ScreenDataUtils;
import com.talvono.logutil.D2Log;

final class IncomingCall extends ScreenState {

    private static final String TAG = IncomingCall.class.getSimpleName();

    protected IncomingCall(final String name) {
        super(name);
    }

    @Override
    protected void stateProcessEvent(final ScreenStateContext context, final IcaUiFsmEvent event) {

        // Defaults to the current state, so events that pick no other state, such as
        // NEW_INCOMING_CALL or the accepting progress, keep this screen.
        ScreenState nextState = context.mCurState;
        IcaAppEvent appEvent = event.getEventType();
        CallData callData = context.mCallData;

        // Process event
        switch (appEvent) {
            // Answer and reject share one rule. They move to the decline screen only when the
            // call-not-sent error equals the vport mismatch string resource; for any other error
            // text the state is kept.
            case CMD_BUTTON_ANSWER:
            case CMD_BUTTON_REJECT:
                // If the call was not sent because of a vport mismatch, then show the call declined screen.
                if (context.mCallData.getCallNotSentError().equals(context.mContext.getString(R.string.err_mcue_vport_call_mismatch))) {
                    nextState = STATE_INCOMING_CALL_DECLINE;
                }
                break;
            case NEW_INCOMING_CALL:
                // A further incoming call rebuilds the screen data and status bar from the current
                // foreground and background calls without changing state.
                updateScreen(context);
                break;
            case CALL_PROGRESS_ACCEPTING:
                D2Log.d(TAG, "buildConnectingCall screen data");
                final CallDetails connectingFgCallDetails = context.mCallData.getFgCallDetails();
                final CallDetails connectingBgCallDetails = context.mCallData.getBgCallDetails();
                // Only the screen data is replaced here, with a connecting screen built from the
                // foreground participants and the background call; the state stays until an
                // accepted or failed event arrives.
                context.mScreenData = ScreenDataUtils.buildConnectingCall(connectingFgCallDetails.getParticipants(),
                                                                          connectingBgCallDetails);
                break;
            case CALL_FAILED:
                // With active calls, an answered foreground call returns to the single active
                // call; otherwise a conference background call gives call ended and anything else
                // gives call failed. Example: 2 active calls, unanswered foreground,
                // non-conference background gives STATE_CALL_FAILED; 0 active calls gives
                // STATE_IDLE.
                nextState = callData.getNumberOfActiveCalls() > 0
                        ? callData.getFgCallDetails().hasCallBeenAnswered() ? STATE_ACTIVE_SINGLE_CALL
                        : callData.getBgCallDetails() != null && callData.getBgCallDetails().isCallConference() ? STATE_CALL_ENDED : STATE_CALL_FAILED
                        : STATE_IDLE;
                break;
            case CALL_PROGRESS_ACCEPTED:
                // The multiple-call screen needs at least two active calls and both call detail
                // fields set; otherwise the foreground video flag picks video or single. Example:
                // 2 calls with mBgCallDetails null gives the video or single active screen.
                nextState = (callData.getNumberOfActiveCalls() >= 2 && callData.mFgCallDetails != null
                        && callData.mBgCallDetails != null) ? STATE_ACTIVE_MULTIPLE_CALL
                        : callData.getFgCallDetails().isCallVideo() ? STATE_ACTIVE_VIDEO_CALL
                        : STATE_ACTIVE_SINGLE_CALL;
                break;
            case CALL_PROGRESS_ENDED_REMOTE:
                // Update current state per call data when remote party ends call.
                if (callData.getNumberOfActiveCalls() > 0 ) {
                    if (callData.getFgCallDetails().hasCallBeenAnswered()) {
                        nextState = STATE_ACTIVE_SINGLE_CALL;
                    } else {
                        // Foreground call not yet answered: the ended background call's
                        // participants are dropped, then the screen is rebuilt from call data
                        // while this state is kept.
                        context.mScreenData.clearBackgroundCallParticipants();
                        updateScreen(context);
                    }
                } else {
                    nextState = STATE_IDLE;
                }
                break;
            case CALL_PROGRESS_ENDED_LOCAL:
                final CallDetails fgCallDetails = callData.getFgCallDetails();
                // A ringing foreground call keeps this screen with background participants
                // cleared; a null or non-ringing foreground call leads to the decline screen.
                if (fgCallDetails != null && fgCallDetails.isCallRinging()) {
                    context.mScreenData.clearBackgroundCallParticipants();
                } else {
                    nextState = STATE_INCOMING_CALL_DECLINE;
                }
                break;
            case CMD_NEW_INCOMING_CS_CALL_RINGING:
                // Only a toast from a string resource is shown; the state is unchanged.
                showDialog(new DialogData(DialogType.TOAST,
                                          context.getString(R.string.incoming_cs_call_reject_incoming_ip_call_toast)));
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

        // Launch the app.
        if ((ScreenType.IDLE != context.mScreenData.getScreenType()) && context.mIsActivityBackgrounded) {
            createScreen(context.mContext);
        }
        updateScreen(context);
    }

    /**
     * Used by stateEnter, NEW_INCOMING_CALL and the remote-end branch. It calls getParticipants on
     * the foreground call, so a foreground call must exist.
     */
    private void updateScreen(final ScreenStateContext context) {
        final CallData callData = context.mCallData;
        final CallDetails fgCallDetails = callData.getFgCallDetails();
        final CallDetails bgCallDetails = callData.getBgCallDetails();

        // Update screen and status bar.
        context.mScreenData = ScreenDataUtils.buildIncomingCall(fgCallDetails.getParticipants(), bgCallDetails);
        updateStatusBarNotification(context.mContext, context.mCallData, ScreenType.INCOMING_CALL);
    }

}
