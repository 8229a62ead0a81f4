package com.talvono.authenticators.activity.model;

/**
 * Uses a composition pattern and supports for debug string
 */
public class Event {

    public final EventType mEventType;

    public Event(EventType type) {
        mEventType = type;
    }

    @Override
    final public String toString() {
        return mEventType.toString();
    }
}
