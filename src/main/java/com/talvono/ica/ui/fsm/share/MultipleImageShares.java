/*
 * Share state for several simultaneous image shares. Entering it sets c.mShareData from
 * ShareDataUtils.buildMultipleImage applied to the foreground call details. Event handling logs
 * the event and leaves the state unchanged, so transitions out come only from the idle and swap
 * checks in ShareStateContext.processEvent.
 */
package com.talvono.ica.ui.fsm.share;

import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.call.CallDetails;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.util.ShareDataUtils;
import com.talvono.logutil.D2Log;

final class MultipleImageShares extends ShareState {
    private static final String TAG = "MultipleImageShares";

    protected MultipleImageShares(String tag) {
        super(tag);
    }

    @Override
    protected void stateProcessEvent(final ShareStateContext c, IcaUiFsmEvent e) {
        ShareState nextState = c.mCurState;
        IcaAppEvent eventType = e.getEventType();
        CallData callData = c.mCallData;

        callData.getFgCallDetails().getOutgoingShareDetails();
        callData.getFgCallDetails().getIncomingShareDetails();

        D2Log.d(TAG, "stateProcessEvent:" + eventType.toString());

        c.mNextState = nextState;
    }

    @Override
    public void stateEnterState(ShareStateContext c) {
        CallDetails fgDetails = c.mCallData.getFgCallDetails();
        c.mShareData = ShareDataUtils.buildMultipleImage(fgDetails);
    }
}
