/*
 * In the WiFi state, a 3G link coming up is only recorded and 4G coming up takes over. Losing WiFi
 * falls back to 4G first, then 3G, and otherwise to no radio. Link flags and per-link addresses
 * are updated as events arrive, so later fallbacks know which links remain.
 */
package com.talvono.rpm.fsm;

import com.talvono.rpm.model.Event;
import com.talvono.rpm.model.EventType;

public final class StateWifi extends RadioState {

    protected StateWifi (String label) {
        super(label);
    }
	
	protected void stateProcessEvent(RadioStateContext context, Event event) {

        RadioState nextState = context.mCurState;

        final EventType eventType = event.getEventType();

        // 3G ranks below WiFi here, so only its flag and address are kept.
        if (EventType.LINK_3G_UP.getId() == eventType.getId()) {
            context.mIs3gOn = true;
            context.m3gIpAddr = event.mIpAddress;
        } else if (EventType.LINK_4G_UP.getId() == eventType.getId()) {
            context.mIs4gOn = true;
            context.m4gIpAddr = event.mIpAddress;
            nextState = STATE_4G_DATA;
            context.mActiveIpAddr = event.mIpAddress;
        } else if (EventType.LINK_WIFI_DOWN.getId() == eventType.getId()) {
            context.mIsWifiOn = false;
            // For example, with 4G and 3G both recorded, losing WiFi gives STATE_4G_DATA with
            // m4gIpAddr as the active address.
            if (context.mIs4gOn) {
                nextState = STATE_4G_DATA;
                context.mActiveIpAddr = context.m4gIpAddr;
            } else if (context.mIs3gOn) {
                nextState = STATE_3G_DATA;
                context.mActiveIpAddr = context.m3gIpAddr;
            } else {
                // We do not drop down to 2G
                nextState = STATE_NO_RADIO;
            }
        }

        context.setState(nextState, event);
	}

	protected String stateGetRadioTypeName() {
		return "WIFI";
	}

	public int stateGetRadioState() {
		return 2;
	}

	protected int stateGetRadioMaxCapacity(int capacityMask) {
		return 0;
	}
}
