/*
 * In the no-radio state, the first 3G, 4G or WiFi link to come up becomes the current state, and
 * its flag and address are saved for later fallbacks. 2G-up and any down events leave the state as
 * it is.
 */
package com.talvono.rpm.fsm;

import com.talvono.rpm.model.Event;
import com.talvono.rpm.model.EventType;

public final class StateNoRadio extends RadioState {

    protected StateNoRadio (String label) {
        super(label);
    }

	protected void stateProcessEvent(RadioStateContext context, Event event) {

        RadioState nextState = context.mCurState;

        final EventType eventType = event.getEventType();

        // Each branch sets the link flag and address before switching, because the other states
        // choose their fallback from these fields when a link later goes down.
        if (EventType.LINK_3G_UP.getId() == eventType.getId()) {
            context.mIs3gOn = true;
            context.m3gIpAddr = event.mIpAddress;
            nextState = STATE_3G_DATA;
        } else if (EventType.LINK_4G_UP.getId() == eventType.getId()) {
            context.mIs4gOn = true;
            context.m4gIpAddr = event.mIpAddress;
            nextState = STATE_4G_DATA;
        } else if (EventType.LINK_WIFI_UP.getId() == eventType.getId()) {
            context.mIsWifiOn = true;
            context.mWifiIpAddr = event.mIpAddress;
            nextState = STATE_WIFI;
        }

        // When no branch matched, the next state is STATE_NO_RADIO, which setState always skips as
        // unchanged.
        context.setState(nextState, event);
    }

	protected String stateGetRadioTypeName() {
		return "none";
	}

	public int stateGetRadioState() {
		return 0;
	}

	protected int stateGetRadioMaxCapacity(int capacityMask) {
		return 0;
	}
}
