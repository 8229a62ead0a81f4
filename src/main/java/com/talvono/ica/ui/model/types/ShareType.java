/*
 * Names the share states of the call screen, from no share to combined image and video shares, as
 * type-safe enum constants. Each constructor call takes the next id from a static counter and
 * registers the constant in a public id-keyed map. compareTo and equals use that id, and toString
 * returns the label.
 */
package com.talvono.ica.ui.model.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Call screen share states based on calling state and RCS related interactions.
 */
public final class ShareType implements Comparable<ShareType> {
    public final int mId;
    private final String mLabel;

    private static int mNextId = 0;
    /**
     * Holds the share constants despite its name, keyed by id. It must stay above the constants so
     * it exists when they register.
     */
    public static Map<Integer, ShareType> mScreenTypes = new HashMap<>();

    /* Share Types */
    public static final ShareType IDLE = new ShareType("Idle");
    /**
     * Ids follow declaration order: IDLE 0, ACTIVE_NO_SHARE 1, OUTGOING_IMAGE 2, up to
     * OUTGOING_IMAGE_REMOTE_VIDEO 9.
     */
    public static final ShareType ACTIVE_NO_SHARE = new ShareType("Active CS Call, No Share");

    public static final ShareType OUTGOING_IMAGE = new ShareType("Outgoing Image");
    public static final ShareType INCOMING_IMAGE = new ShareType("Incoming Image");
    public static final ShareType LOCAL_VIDEO = new ShareType("Local Video Share");
    public static final ShareType REMOTE_VIDEO = new ShareType("Remote Video Share");
    public static final ShareType MULTIPLE_IMAGE = new ShareType("Multiple Image Share");
    public static final ShareType INCOMING_IMAGE_LOCAL_VIDEO = new ShareType("Incoming Image, Local Video");

    public static final ShareType MULTIPLE_VIDEO = new ShareType("Multiple Video Share");
    public static final ShareType OUTGOING_IMAGE_REMOTE_VIDEO = new ShareType("Outgoing Image, Remote Video");


    private ShareType(String label) {
        mId = mNextId++;
        mLabel = label;

        mScreenTypes.put(mId, this);
    }

    @Override
    public int compareTo(ShareType another) {
        return mId - another.mId;
    }

    @Override
    public boolean equals(Object o) {
        // Only another ShareType can be equal, so ScreenType.IDLE, which also has id 0, never
        // matches ShareType.IDLE.
        if (o instanceof ShareType) {
            ShareType another = (ShareType) o;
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
