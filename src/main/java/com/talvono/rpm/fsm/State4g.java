/*
 * In the 4G state, a 3G link coming up is only recorded and WiFi coming up takes over. Losing 4G
 * falls back to WiFi first, then 3G, and otherwise to no radio.
 */
package com.talvono.rpm.fsm;

import com.talvono.rpm.model.Event;
import com.talvono.rpm.model.EventType;

public final class State4g extends RadioState {

    protected State4g (String label) {
        super(label);
    }

    protected void stateProcessEvent(RadioStateContext context, Event event) {

        RadioState nextState = context.mCurState;

        final EventType eventType = event.getEventType();

        // 3G ranks below 4G, so its flag and address are stored for fallback while the state stays
        // 4G.
        if (EventType.LINK_3G_UP.getId() == eventType.getId()) {
            context.mIs3gOn = true;
            context.m3gIpAddr = event.mIpAddress;
        } else if (EventType.LINK_4G_DOWN.getId() == eventType.getId()) {
            context.mIs4gOn = false;
            // Unlike the 3G state, this checks WiFi before 3G; for example, with WiFi and 3G both
            // up, losing 4G gives STATE_WIFI.
            if (context.mIsWifiOn) {
                nextState = STATE_WIFI;
                context.mActiveIpAddr = context.mWifiIpAddr;
            } else if (context.mIs3gOn) {
                nextState = STATE_3G_DATA;
                context.mActiveIpAddr = context.m3gIpAddr;
            } else {
                // We do not drop down to 2G
                nextState = STATE_NO_RADIO;
            }
        } else if (EventType.LINK_WIFI_UP.getId() == eventType.getId()) {
            // The active address is not set here; setState then takes it from the event.
            context.mIsWifiOn = true;
            context.mWifiIpAddr = event.mIpAddress;
            nextState = STATE_WIFI;
        }

        context.setState(nextState, event);
    }

	protected String stateGetRadioTypeName() {
		return "4G";
	}

	public int stateGetRadioState() {
		return 2;
	}

	protected int stateGetRadioMaxCapacity(int capacityMask) {
		return 0;
	}
}
