/*
 * Starting share state, used while the screen does not allow in-call sharing. On entry it installs
 * a fresh IDLE ShareData already marked as processed. Any event handled here moves to
 * STATE_ACTIVE_NO_SHARE once UiUtils.isInCallShareAllowed accepts the screen type. On exit it
 * copies the foreground call's RCS capabilities into the share data.
 */
package com.talvono.ica.ui.fsm.share;

import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.model.screen.ShareData;
import com.talvono.ica.ui.model.types.ShareType;
import com.talvono.ica.ui.util.UiUtils;
import com.talvono.logutil.D2Log;

final class Idle extends ShareState {
    private static final String TAG = "Idle";
    public static final int WIFI_MODE_FULL_HIGH_PERF = 3;

    protected Idle(String tag) {
        super(tag);
    }

    @Override
    protected void stateProcessEvent(final ShareStateContext c, IcaUiFsmEvent e) {
        ShareState nextState = c.mCurState;
        IcaAppEvent eventType = e.getEventType();

        D2Log.d(TAG, "stateProcessEvent:" + eventType.toString());

        // The event type itself is not consulted; only the screen type stored by processEvent
        // decides.
        nextState = UiUtils.isInCallShareAllowed(c.mScreenType) ?
                STATE_ACTIVE_NO_SHARE : nextState;

        c.mNextState = nextState;
    }

    @Override
    public void stateEnterState(ShareStateContext c) {
        c.mShareData = new ShareData(ShareType.IDLE);
        c.mShareData.setUpdatesProcessed();
    }

    @Override
    public void stateExitState(ShareStateContext c) {
        c.mShareData.setRcsCapabilities(c.mCallData.getFgCallDetails());
    }
}
