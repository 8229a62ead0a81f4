/*
 * Defines a fixed set of notification kinds, each with a readable label and a unique integer id
 * counted up from a shared base constant. Every instance registers itself in a public id-to-type
 * map as it is created. StatusBarNotification compares incoming ids with these mId values and uses
 * the labels as channel ids.
 */
package com.talvono.shared.statusbar;

import com.talvono.shared.utils.SharedConstant;

import java.util.HashMap;
import java.util.Map;

public final class StatusBarNotificationType implements Comparable<StatusBarNotificationType> {
    /**
     * Declared before the constants so the counter and map exist when the constructors run;
     * otherwise put would fail.
     */
    private static int mNextId = SharedConstant.ICA_NOTIFICATION_ID_BASE;
    // Id to notification type map
    public static Map<Integer, StatusBarNotificationType> mNotificationTypes =
            new HashMap<Integer, StatusBarNotificationType>();
    /**
     * Ids follow declaration order: in-call gets the base, then missed call base+1, voice mail
     * base+2, pickup base+3, status base+4.
     */
    public static final StatusBarNotificationType IN_CALL_NOTIFICATION = new StatusBarNotificationType(
            "In Call Notification");
    public static final StatusBarNotificationType MISSED_CALL_NOTIFICATION = new StatusBarNotificationType(
            "Missed call Notification");
    public static final StatusBarNotificationType VOICE_MAIL_NOTIFICATION = new StatusBarNotificationType(
            "Voice mail Notification");
    public static final StatusBarNotificationType PICKUP_CALL_NOTIFICATION = new StatusBarNotificationType(
            "Pickup call Notification");
    public static final StatusBarNotificationType STATUS_NOTIFICATION = new StatusBarNotificationType(
            "Status Notification");
    private final String mLabel;
    /**
     * The initializer runs before the constructor body, so mId is already set when the map entry
     * is added.
     */
    public final int mId = mNextId++;

    private StatusBarNotificationType(String label) {
        mLabel = label;
        mNotificationTypes.put(mId, this);
    }

    @Override
    public int compareTo(StatusBarNotificationType another) {
        return mId - another.mId;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on mId, never on the label.
        if (o instanceof StatusBarNotificationType) {
            StatusBarNotificationType e = (StatusBarNotificationType) o;
            if (this.mId == e.mId) {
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
