/*
 * In the 3G state, 3G going down falls back to 4G first, then WiFi, and otherwise to no radio. A
 * 4G or WiFi link coming up takes over at once and records its flag and address for later
 * fallbacks.
 */
package com.talvono.rpm.fsm;

import com.talvono.rpm.model.Event;
import com.talvono.rpm.model.EventType;

public final class State3g extends RadioState {

    protected State3g (String label) {
        super(label);
    }

    protected void stateProcessEvent(RadioStateContext context, Event event) {

        RadioState nextState = context.mCurState;

        final EventType eventType = event.getEventType();

        // Clears the flag first, so later states do not fall back to a 3G link that is gone.
        if (EventType.LINK_3G_DOWN.getId() == eventType.getId()) {
            context.mIs3gOn = false;

            // This fallback prefers 4G over WiFi; for example, with both flags set, losing 3G
            // leads to STATE_4G_DATA with m4gIpAddr as the active address.
            if (context.mIs4gOn) {
                nextState = STATE_4G_DATA;
                context.mActiveIpAddr = context.m4gIpAddr;
            } else if (context.mIsWifiOn) {
                nextState = STATE_WIFI;
                context.mActiveIpAddr = context.mWifiIpAddr;
            } else {
                // We do not drop down to 2G
                nextState = STATE_NO_RADIO;
            }
        } else if (EventType.LINK_4G_UP.getId() == eventType.getId()) {
            // The address is stored per link, so a later fallback to 4G can restore it.
            context.mIs4gOn = true;
            context.m4gIpAddr = event.mIpAddress;
            nextState = STATE_4G_DATA;
            context.mActiveIpAddr = event.mIpAddress;
        } else if (EventType.LINK_WIFI_UP.getId() == eventType.getId()) {
            context.mIsWifiOn = true;
            context.mWifiIpAddr = event.mIpAddress;
            nextState = STATE_WIFI;
            context.mActiveIpAddr = event.mIpAddress;
        }

        context.setState(nextState, event);
    }

	protected String stateGetRadioTypeName() {
		return "3G";
	}

	public int stateGetRadioState() {
		return 2;
	}

	protected int stateGetRadioMaxCapacity(int capacityMask) {
		return 0;
	}
}
