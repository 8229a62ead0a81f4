/*
 * Share state for a single outgoing image share. On entry the share data is built from the
 * foreground call details by ShareDataUtils.buildOutgoingImage. Event handling logs and keeps the
 * current state, so the machine leaves it only through the idle and swap checks in
 * ShareStateContext.processEvent.
 */
package com.talvono.ica.ui.fsm.share;

import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.call.CallDetails;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.util.ShareDataUtils;
import com.talvono.logutil.D2Log;

final class OutgoingImageShare extends ShareState {
    private static final String TAG = "OutgoingImageShare";

    protected OutgoingImageShare(String tag) {
        super(tag);
    }

    @Override
    protected void stateProcessEvent(final ShareStateContext c, IcaUiFsmEvent e) {
        ShareState nextState = c.mCurState;
        IcaAppEvent eventType = e.getEventType();
        CallData callData = c.mCallData;

        callData.getFgCallDetails().getOutgoingShareDetails();

        D2Log.d(TAG, "stateProcessEvent:" + eventType.toString());

        c.mNextState = nextState;
    }

    @Override
    public void stateEnterState(ShareStateContext c) {
        CallDetails fgDetails = c.mCallData.getFgCallDetails();
        c.mShareData = ShareDataUtils.buildOutgoingImage(fgDetails);
    }
}
