/*
 * In the 2G state, losing 2G leads to no radio, and a 3G, 4G or WiFi link coming up leads to that
 * link's state; any other event keeps 2G.
 */
package com.talvono.rpm.fsm;

import com.talvono.rpm.model.Event;
import com.talvono.rpm.model.EventType;

public final class State2g extends RadioState {

    protected State2g(String label) {
        super(label);
    }

    protected void stateProcessEvent(RadioStateContext context, Event event) {

        RadioState nextState = context.mCurState;

        final EventType eventType = event.getEventType();

        // Unlike the other states, this one records no link flags or per-link addresses. Only the
        // event's address reaches the context, through setState.
        if (EventType.LINK_2G_DOWN.getId() == eventType.getId()) {
            nextState = STATE_NO_RADIO;
        } else if (EventType.LINK_3G_UP.getId() == eventType.getId()) {
            nextState = STATE_3G_DATA;
        } else if (EventType.LINK_4G_UP.getId() == eventType.getId()) {
                nextState = STATE_4G_DATA;
        } else if (EventType.LINK_WIFI_UP.getId() == eventType.getId()) {
            nextState = STATE_WIFI;
        }

        context.setState(nextState, event);
    }

	protected String stateGetRadioTypeName() {
		return "2G";
	}

	protected int stateGetRadioState() {
		return 2;
	}

	protected int stateGetRadioMaxCapacity(int capacityMask) {
		return 0;
	}
}
