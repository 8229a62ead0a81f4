/*
 * Shows a single outgoing call while it is being placed. stateEnter relaunches a backgrounded
 * activity unless the previous screen type was IDLE, and logs the call data. It builds screen data
 * from the foreground participants, or from an empty list when there is no foreground call, and
 * posts the outgoing status bar entry. stateProcessEvent maps each handled event to one fixed next
 * state, apart from acceptance, which checks the video flag.
 */
package com.talvono.ica.ui.fsm.screen;

import com.talvono.contacts.R;
import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.model.screen.DialogData;
import com.talvono.ica.ui.model.types.DialogType;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.ica.ui.util.ScreenDataUtils;
import com.talvono.logutil.D2Log;

import java.util.ArrayList;

final class OutgoingSingleCall extends ScreenState {

    private static final String TAG = OutgoingSingleCall.class.getSimpleName();

    protected OutgoingSingleCall(final String name) {
        super(name);
    }

    @Override
    protected void stateProcessEvent(final ScreenStateContext context, final IcaUiFsmEvent event) {

        ScreenState nextState = context.mCurState;
        IcaAppEvent appEvent = event.getEventType();
        CallData callData = context.mCallData;

        // Process event
        switch (appEvent) {
            case NEW_INCOMING_CALL:
                nextState = STATE_INCOMING_CALL;
                break;
            case CALL_PROGRESS_ACCEPTED:
                // Acceptance picks the video or audio active screen from the foreground call's
                // video flag; a foreground call must exist here.
                nextState = callData.getFgCallDetails().isCallVideo() ?
                    STATE_ACTIVE_VIDEO_CALL : STATE_ACTIVE_SINGLE_CALL;
                break;
            case CALL_FAILED:
                nextState = STATE_CALL_FAILED;
                break;
            case UI_BUTTON_DIALPAD_SHOW:
                nextState = STATE_DIAL_PAD_SINGLE_CALL;
                break;
            case CALL_PROGRESS_ENDED_REMOTE:
                // A remote end shows call ended, while a local end goes to hanging up and cancel
                // returns straight to idle.
                nextState = STATE_CALL_ENDED;
                break;
            case CALL_PROGRESS_ENDED_LOCAL:
                nextState = STATE_HANGING_UP;
                break;
            case UI_BUTTON_CANCEL:
                nextState = STATE_IDLE;
                break;
            case CMD_NEW_OUTGOING_CS_CALL:
                // Only a toast from a string resource is shown; the outgoing call state is kept.
                showDialog(new DialogData(DialogType.TOAST,
                           context.getString(R.string.outgoing_cs_call_end_outgoing_ip_call_toast)));
                break;
            default:
                D2Log.d(TAG, "Unhandled event type:" + appEvent);
        }

        // Update next state
        context.mNextState = nextState;
    }

    @Override
    public void stateEnter(final ScreenStateContext context) {
        super.stateEnter(context);

        // Tested before mScreenData is replaced below, so it checks the screen type left by the
        // previous state.
        if ((ScreenType.IDLE != context.mScreenData.getScreenType()) && context.mIsActivityBackgrounded) {
            createScreen(context.mContext);
        }

        final CallData callData = context.mCallData;
        D2Log.d(TAG, "mCallData:" + context.mCallData);

        // With no foreground call the screen is built from an empty participant list rather than
        // null.
        context.mScreenData = ScreenDataUtils.buildOutgoingSingleCall((callData.getFgCallDetails() != null) ?
        											 callData.getFgCallDetails().getParticipants() : new ArrayList<>(),
                                                                      callData.getAudioVideoDetails());
        updateStatusBarNotification(context.mContext, context.mCallData, ScreenType.OUTGOING_SINGLE_CALL);
    }

}
