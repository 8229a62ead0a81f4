/*
 * Lists the call screen states as type-safe enum constants, covering outgoing, incoming, active,
 * transfer, dialpad, conference and video screens. Each private constructor call assigns the next
 * id from a static counter and registers the instance in a public id-to-instance map, so code
 * holding only an int can recover the constant. Ordering follows declaration order through
 * compareTo, equality compares ids, and toString yields the label.
 */
package com.talvono.ica.ui.model.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Call screen enum based on call state, transfer state, conference state, etc
 */
public final class ScreenType implements Comparable<ScreenType> {
    public final int mId;
    private final String mLabel;

    private static int mNextId = 0;
    /**
     * Filled as the constants initialize, in textual order; it must stay declared above them or it
     * will be null inside the constructor.
     */
    public static Map<Integer, ScreenType> mScreenTypes = new HashMap<>();

    /* Screen Types */
    public static final ScreenType IDLE = new ScreenType("Idle");
    /**
     * Ids run from IDLE at 0 through VIDEO_CALL_FAILED at 29, one per constant in declaration
     * order. For example, INCOMING_CALL is 6 and ACTIVE_SINGLE_CALL is 9.
     */
    public static final ScreenType OUTGOING_SINGLE_CALL = new ScreenType("Outgoing Single Call");
    public static final ScreenType OUTGOING_MULTIPLE_CALL = new ScreenType("Outgoing Multiple Call");
    public static final ScreenType OUTGOING_CONSULTATIVE_TRANSFERRING_CALL = new ScreenType("Outgoing Consultative Transferring Call");
    public static final ScreenType TRANSFERRING_CALL = new ScreenType("Transferring Call");
    public static final ScreenType TRANSFERRING_CALL_MULTIPLE = new ScreenType("Transferring Call in Multiple Calls");
    public static final ScreenType INCOMING_CALL = new ScreenType("Incoming Call");
    public static final ScreenType CONNECTING_CALL = new ScreenType("Connecting Call");
    public static final ScreenType INCOMING_CALL_DECLINE = new ScreenType("Incoming Call Decline");
    public static final ScreenType ACTIVE_SINGLE_CALL = new ScreenType("Active Single Call");
    public static final ScreenType THREE_WAY_CALL = new ScreenType("Three Way Call");
    public static final ScreenType DIALPAD_THREE_WAY_CALL = new ScreenType("Dialpad Three Way Call");
    public static final ScreenType ACTIVE_MULTIPLE_CALL = new ScreenType("Active Multiple Call");
    public static final ScreenType CONSULTATIVE_CONFIRM_TRANSFER = new ScreenType("Consultative Confirm Transfer");
    public static final ScreenType DIALPAD_CONSULTATIVE_CONFIRM_TRANSFER = new ScreenType("Dialpad Consultative Confirm Transfer");
    public static final ScreenType DIALPAD_SINGLE_CALL = new ScreenType("Dialpad Single Call");
    public static final ScreenType DIALPAD_MULTIPLE_CALL = new ScreenType("Dialpad Multiple Call");
    public static final ScreenType DIALER_SINGLE_CALL = new ScreenType("Extended Dialer Single Call");
    public static final ScreenType DIALPAD_TRANSFER_CALL = new ScreenType("Dialpad Transfer Call");
    public static final ScreenType DIALER_TRANSFER_CALL_MULTPLE = new ScreenType("Dialper Transfer Call in Multiple Calls");
    public static final ScreenType HANGING_UP = new ScreenType("Hanging Up");
    public static final ScreenType CALL_ENDED = new ScreenType("Call Ended");
    public static final ScreenType MANAGE_CONFERENCE_SINGLE_CALL = new ScreenType("Manage Conference Single Call");
    public static final ScreenType MANAGE_CONFERENCE_MULTIPLE_CALL = new ScreenType("Manage Conference Multiple Call");
    public static final ScreenType CALL_FAILED = new ScreenType("Call Failed");
    public static final ScreenType OUTGOING_VIDEO_CALL = new ScreenType("Outgoing Video Call");
    public static final ScreenType INCOMING_VIDEO_CALL = new ScreenType("Incoming Video Call");
    public static final ScreenType ACTIVE_VIDEO_CALL = new ScreenType("Active Video Call");
    public static final ScreenType DIALPAD_VIDEO_CALL = new ScreenType("Dialpad Video Call");
    public static final ScreenType VIDEO_CALL_FAILED = new ScreenType("Video Call Failed");

    /**
     * Both the counter increment and the map insert run once per constant during class
     * initialization, so the map ends with exactly 30 entries.
     */
    private ScreenType(String label) {
        mId = mNextId++;
        mLabel = label;

        mScreenTypes.put(mId, this);
    }

    @Override
    public int compareTo(ScreenType another) {
        // Sorting screens puts them in declaration order. INCOMING_CALL compared with
        // ACTIVE_SINGLE_CALL gives 6 - 9 = -3.
        return mId - another.mId;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof check keeps constants of other classes unequal even when their ids match,
        // such as ShareType.IDLE, which is also 0.
        if (o instanceof ScreenType) {
            ScreenType another = (ScreenType) o;
            if (mId == another.mId) {
                return true;
            }
        }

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

}
