/*
 * Defines a fixed set of event constants. Each constant receives a sequential integer id when the
 * class loads and registers itself in a static map, so getStatusType can turn an id back into its
 * constant. Ids follow declaration order, from 0 for INIT to 8 for EXIT_ACTIVITY, so inserting or
 * moving a constant renumbers every constant after it.
 */
package com.talvono.authenticators.activity.model;

import java.util.HashMap;

/**
 *  Represents an event
 */
public final class EventType implements Comparable<EventType> {

    // Declared before the constants so they are initialized when the constants are built
    private static int mNextId;
    private static HashMap<Integer, EventType> mStatusMap = new HashMap<>();

    public static final EventType INIT = new EventType("Init");
    public static final EventType SAVE = new EventType("Save");
    public static final EventType DISCARD = new EventType("Discard");
    public static final EventType LOGIN_SUCCESS = new EventType("Login Success");
    public static final EventType LOGIN_FAILURE = new EventType("Login failed");
    public static final EventType GC_LOGIN_SUCCESS = new EventType("GC login Success");
    public static final EventType GC_LOGIN_FAILURE = new EventType("GC login failed");
    public static final EventType SIP_LOGGING_IN = new EventType("Sip logging in");
    public static final EventType EXIT_ACTIVITY = new EventType("Exit Activity");

    /**
     * Instance field initializers run before the constructor body, so mId is already set when the
     * constructor stores this in the map.
     */
    public final int mId = mNextId++;
    private final String mLabel;

    private EventType(String label) {
        mLabel = label;
        mStatusMap.put(mId, this);
    }

    @Override
    public int compareTo(EventType used) {
        // The sign follows the id order; for example, SAVE (1) compared with LOGIN_FAILURE (4)
        // gives -3.
        return mId - used.mId;
    }

    @Override
    public boolean equals(Object used) {
        // Equality is decided by id alone and ignores the label. A null argument fails instanceof
        // and returns false.
        if (used instanceof EventType)
            return mId == ((EventType) used).mId;
        return false;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return mLabel;
    }

    public static EventType getStatusType(int id) {
        // Returns null for any id without a constant, such as -1 or 9.
        if (mStatusMap.containsKey(id)) {
            return mStatusMap.get(id);
        } else {
            return null;
        }
    }
}
